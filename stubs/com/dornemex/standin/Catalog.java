// Stands in for the company's KIS sales server (part of the stand-in server): customers,
// receivables, trade records, materials, units, prices and stock, answered from the seed data.
package com.dornemex.standin;

import static com.dornemex.standin.Json.has;
import static com.dornemex.standin.Json.integer;
import static com.dornemex.standin.Json.list;
import static com.dornemex.standin.Json.num;
import static com.dornemex.standin.Json.of;
import static com.dornemex.standin.Json.str;
import static com.dornemex.standin.StandInServer.fail;
import static com.dornemex.standin.StandInServer.ok;
import static com.dornemex.standin.StandInServer.reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Catalog {

	static final String NO_DATA = "没有数据";

	final List<Map<String, Object>> customers;
	final List<Map<String, Object>> materials;
	final List<Map<String, Object>> inventory;
	private final Map<String, Object> seed;
	/** Out-stock bills the server took in, by month of the current year, for trade records. */
	Bills bills;

	Catalog(Map<String, Object> seed) {
		this.seed = seed;
		customers = list(seed, "customers");
		materials = list(seed, "materials");
		inventory = list(seed, "inventory");
	}

	void register(Map<String, StandInServer.Action> a) {
		a.put("QueryCustomers", (u, p) -> paged(filter(customers, c -> matches(p, "Keyword", c,
				"CustomerNo", "CustomerName", "Phone", "Mobile", "ContactName")), p, this::customerRow));
		a.put("QueryArByCustomer", (u, p) -> receivables(p));
		a.put("TradeRecord", (u, p) -> trades(p));
		a.put("SubmitCustomer", this::submitCustomer);
		a.put("MaterialTypeList", (u, p) -> lookup(list(seed, "materialTypes"), p, t -> t));
		a.put("MaterialSearch", (u, p) -> paged(filter(materials, m -> materialMatches(m, p)), p, this::materialRow));
		a.put("OtherPropertyList", (u, p) -> lookup(filter(list(seed, "auxProperties"), x -> integer(x, "AuxClassID") != 0
				&& integer(x, "AuxClassID") == integer(material(integer(p, "MaterialID")), "AuxClassID")), p,
				x -> of("OtherPropertyID", x.get("OtherPropertyID"), "OtherProperty", x.get("OtherProperty"))));
		a.put("GetItemUnit", (u, p) -> lookup(units(material(integer(p, "MaterialID"))), p,
				x -> of("UnitID", x.get("UnitID"), "UnitName", x.get("UnitName"), "Coefficient", x.get("Coefficient"))));
		a.put("GetStockList", (u, p) -> lookup(filter(list(seed, "stocks"), s -> matches(p, "Keyword", s, "Name")), p, s -> s));
		a.put("GetStockPlaceList", (u, p) -> stockPlaces(p));
		a.put("GetMaterialBatch", (u, p) -> batches(p));
		a.put("Inventory", (u, p) -> stock(p));
		a.put("GetPicture", (u, p) -> picture(p));
		a.put("GetPricePolicy", (u, p) -> policies(p));
		a.put("NewSellPrice", (u, p) -> newSellPrice(p));
		a.put("SellPriceDetail", (u, p) -> sellPriceDetail(p));
		a.put("GetMaterialPrice", (u, p) -> materialPrice(p));
		a.put("GetSaleStyle", (u, p) -> lookup(filter(list(seed, "saleStyles"), s -> String.valueOf(s.get("TranTypes"))
				.contains(str(p, "TranType"))), p, s -> of("InterID", s.get("InterID"), "Name", s.get("Name"))));
	}

	// ---------------------------------------------------------------- paging and lookups

	static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Predicate<Map<String, Object>> keep) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			if (keep.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Does the request's keyword (case-insensitive) occur in one of the fields? An empty keyword matches. */
	static boolean matches(Map<String, Object> p, String key, Map<String, Object> row, String... fields) {
		String kw = str(p, key).trim().toLowerCase();
		if (kw.isEmpty()) {
			return true;
		}
		for (String f : fields) {
			if (str(row, f).toLowerCase().contains(kw)) {
				return true;
			}
		}
		return false;
	}

	/** From/To are 1-based and inclusive; To -1 (or none) means to the end. */
	static List<Object> page(List<Map<String, Object>> rows, Map<String, Object> p,
			java.util.function.Function<Map<String, Object>, Map<String, Object>> view) {
		int from = Math.max(1, has(p, "From") ? integer(p, "From") : 1);
		int to = has(p, "To") ? integer(p, "To") : -1;
		int end = to < 0 ? rows.size() : Math.min(to, rows.size());
		List<Object> out = new ArrayList<>();
		for (int k = from - 1; k < end; k++) {
			out.add(view.apply(rows.get(k)));
		}
		return out;
	}

	/** A search: the page with TotalCount; nothing found answers "没有数据". */
	static Map<String, Object> paged(List<Map<String, Object>> rows, Map<String, Object> p,
			java.util.function.Function<Map<String, Object>, Map<String, Object>> view) {
		if (rows.isEmpty()) {
			return reply(0, NO_DATA, new ArrayList<>(), 0);
		}
		return reply(1, "成功", page(rows, p, view), rows.size());
	}

	/** A look-up list: always Result 1, possibly empty. */
	static Map<String, Object> lookup(List<Map<String, Object>> rows, Map<String, Object> p,
			java.util.function.Function<Map<String, Object>, Map<String, Object>> view) {
		return reply(1, "成功", page(rows, p, view), rows.size());
	}

	static Map<String, Object> byId(List<Map<String, Object>> rows, String key, int id) {
		for (Map<String, Object> r : rows) {
			if (integer(r, key) == id) {
				return r;
			}
		}
		return null;
	}

	static double round(double v, int decimals) {
		double f = Math.pow(10, decimals);
		return Math.round(v * f) / f;
	}

	Map<String, Object> customer(int id) {
		return byId(customers, "CustomerID", id);
	}

	Map<String, Object> material(int id) {
		return byId(materials, "MaterialID", id);
	}

	Map<String, Object> unit(int id) {
		return byId(list(seed, "units"), "UnitID", id);
	}

	String unitName(int id) {
		return str(unit(id), "UnitName");
	}

	double coefficient(int unitId) {
		Map<String, Object> u = unit(unitId);
		return u == null ? 1 : num(u, "Coefficient");
	}

	Map<String, Object> stockOf(int id) {
		return byId(list(seed, "stocks"), "ItemID", id);
	}

	String placeName(int spId) {
		return str(byId(list(seed, "stockPlaces"), "SPID", spId), "Name");
	}

	String auxName(int id) {
		return str(byId(list(seed, "auxProperties"), "OtherPropertyID", id), "OtherProperty");
	}

	Map<String, Object> saleStyle(int id) {
		return byId(list(seed, "saleStyles"), "InterID", id);
	}

	List<Map<String, Object>> units(Map<String, Object> m) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (m != null && m.get("Units") instanceof List) {
			for (Object id : (List<?>) m.get("Units")) {
				Map<String, Object> u = unit(((Number) id).intValue());
				if (u != null) {
					out.add(u);
				}
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- customers

	private Map<String, Object> customerRow(Map<String, Object> c) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (String k : new String[] { "CustomerID", "CustomerNo", "CustomerName", "Address", "Employee",
				"ContactName", "Phone", "Mobile", "Email", "Fax" }) {
			row.put(k, c.get(k));
		}
		double ar = 0;
		for (Map<String, Object> r : list(seed, "receivables")) {
			if (integer(r, "CustomerID") == integer(c, "CustomerID")) {
				ar += num(r, "Amount");
			}
		}
		row.put("Amount", round(ar, 2));
		return row;
	}

	/** Three rows, as the app's pie reads them: due before this month, this month, after it. */
	private Map<String, Object> receivables(Map<String, Object> p) {
		int id = integer(p, "CustomerID");
		if (customer(id) == null) {
			return fail("客户不存在");
		}
		double[] sum = new double[3];
		for (Map<String, Object> r : list(seed, "receivables")) {
			if (integer(r, "CustomerID") == id && matches(p, "Employee", r, "Employee")) {
				sum[Integer.signum(integer(r, "DueMonth")) + 1] += num(r, "Amount");
			}
		}
		double total = sum[0] + sum[1] + sum[2];
		String[] names = { "本月之前到期", "本月到期", "本月之后到期" };
		List<Object> out = new ArrayList<>();
		for (int k = 0; k < 3; k++) {
			out.add(of("Duration", names[k], "Amount", round(sum[k], 2),
					"Rate", total == 0 ? 0.0 : round(sum[k] * 100 / total, 2)));
		}
		return reply(1, "成功", out, 3);
	}

	/** Sales by month of the current year: the seeded history plus the QueryType's bills (2 out-stock, else sale orders) since. */
	private Map<String, Object> trades(Map<String, Object> p) {
		int id = integer(p, "CustomerID");
		double[] month = new double[13];
		boolean any = false;
		List<Map<String, Object>> rows = new ArrayList<>(list(seed, "trades"));
		rows.addAll(bills.tradesThisYear(integer(p, "QueryType")));
		for (Map<String, Object> t : rows) {
			if ((id <= 0 || integer(t, "CustomerID") == id) && matches(p, "Emp", t, "Employee")) {
				month[integer(t, "Month")] += num(t, "Amount");
				any = true;
			}
		}
		if (!any) {
			return reply(0, NO_DATA, new ArrayList<>(), 0);
		}
		List<Object> out = new ArrayList<>();
		for (int m = 1; m <= 12; m++) {
			if (month[m] != 0) {
				out.add(of("ItemID", m, "Amount", round(month[m], 2)));
			}
		}
		return reply(1, "成功", out, out.size());
	}

	private Map<String, Object> submitCustomer(Map<String, Object> user, Map<String, Object> p) {
		String no = str(p, "CustomerNo").trim();
		String name = str(p, "CustomerName").trim();
		if (no.isEmpty() || name.isEmpty()) {
			return fail("客户编码和名称不能为空");
		}
		int next = 1;
		for (Map<String, Object> c : customers) {
			if (str(c, "CustomerNo").equalsIgnoreCase(no)) {
				return fail("客户编码" + no + "已存在");
			}
			next = Math.max(next, integer(c, "CustomerID") + 1);
		}
		customers.add(of("CustomerID", next, "CustomerNo", no, "CustomerName", name, "Address", str(p, "Address"),
				"Employee", str(user, "Employee"), "ContactName", str(p, "ContactName"), "Phone", str(p, "Phone"),
				"Mobile", str(p, "Mobile"), "Email", "", "Fax", "", "Class", "零售客户"));
		return reply(1, "新增客户成功", null, null);
	}

	// ---------------------------------------------------------------- materials

	private boolean materialMatches(Map<String, Object> m, Map<String, Object> p) {
		String ids = str(p, "MaterialID").trim();
		if (!ids.isEmpty()) {
			Set<Integer> set = new HashSet<>();
			for (String s : ids.split(",")) {
				try {
					set.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException e) {
					// not an id
				}
			}
			if (!set.contains(integer(m, "MaterialID"))) {
				return false;
			}
		}
		String barcode = str(p, "Barcode").trim();
		if (!barcode.isEmpty() && !hasBarcode(m, barcode)) {
			return false;
		}
		int typeId = has(p, "MaterialTypeID") ? integer(p, "MaterialTypeID") : -1;
		if (typeId > 0 && integer(m, "MaterialTypeID") != typeId) {
			Map<String, Object> t = byId(list(seed, "materialTypes"), "MaterialTypeID", integer(m, "MaterialTypeID"));
			String typeNo = str(p, "MaterialTypeNo");
			if (typeNo.isEmpty() || !str(t, "MaterialTypeNo").startsWith(typeNo + ".")) {
				return false;
			}
		}
		return matches(p, "Keyword", m, "MaterialNo", "MaterialName", "Model") || hasBarcode(m, str(p, "Keyword").trim());
	}

	private static boolean hasBarcode(Map<String, Object> m, String code) {
		return m.get("Barcodes") instanceof List && ((List<?>) m.get("Barcodes")).contains(code);
	}

	double[] stockTotal(int materialId) {
		double[] t = new double[2];
		for (Map<String, Object> r : inventory) {
			if (integer(r, "MaterialID") == materialId) {
				t[0] += num(r, "Qty");
				t[1] += num(r, "LockQty");
			}
		}
		return t;
	}

	Map<String, Object> materialRow(Map<String, Object> m) {
		int id = integer(m, "MaterialID");
		int base = integer(m, "UnitID");
		int sale = integer(m, "SaleUnitID");
		int store = integer(m, "StoreUnitID");
		int sec = integer(m, "SecUnitID");
		double saleCoef = coefficient(sale);
		double storeCoef = coefficient(store);
		double[] qty = stockTotal(id);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("MaterialID", id);
		row.put("MaterialNo", m.get("MaterialNo"));
		row.put("MaterialName", m.get("MaterialName"));
		row.put("Model", m.get("Model"));
		row.put("Qty", qty[0]);
		row.put("LockQty", qty[1]);
		for (String k : new String[] { "Accuracy", "ErpClsID", "AuxClassID", "IsSnManage", "ISKFPeriod",
				"BatchManager", "PriceDecimal", "QtyDecimal" }) {
			row.put(k, integer(m, k));
		}
		row.put("UnitID", base);
		row.put("Unit", unitName(base));
		row.put("Price", round(num(m, "Price") * saleCoef, integer(m, "PriceDecimal")));
		row.put("SecUnitID", sec);
		row.put("SecUnitIDName", sec > 0 ? unitName(sec) : "");
		row.put("SecCoefficient", Json.write(sec > 0 ? num(m, "SecCoefficient") : 0.0));
		row.put("SaleUnitID", sale);
		row.put("SaleUnitIDName", unitName(sale));
		row.put("SaleUnitIDQty", round(qty[0] / saleCoef, 4));
		row.put("StoreUnitID", store);
		row.put("StoreUnitIDName", unitName(store));
		row.put("StoreUnitIDQty", round(qty[0] / storeCoef, 4));
		row.put("SaleUnitCoefficient", saleCoef);
		row.put("StoreUnitCoefficient", storeCoef);
		row.put("UnitCoefficient", coefficient(base));
		return row;
	}

	private Map<String, Object> picture(Map<String, Object> p) {
		Map<String, Object> m = material(integer(p, "MaterialID"));
		if (m == null) {
			return fail("物料不存在");
		}
		String pic = str(m, "Picture");
		return pic.isEmpty() ? fail("该物料没有图片") : reply(1, "成功", pic, null);
	}

	// ---------------------------------------------------------------- stock

	private Map<String, Object> stockPlaces(Map<String, Object> p) {
		Map<String, Object> s = stockOf(integer(p, "StockID"));
		int group = s == null ? 0 : integer(s, "SPGroupID");
		return lookup(filter(list(seed, "stockPlaces"), x -> group != 0 && integer(x, "SPGroupID") == group
				&& matches(p, "Keyword", x, "Name")), p, x -> of("SPID", x.get("SPID"), "Name", x.get("Name")));
	}

	private Map<String, Object> batches(Map<String, Object> p) {
		int item = integer(p, "FItemID");
		int stock = integer(p, "FDCStockID");
		int aux = integer(p, "FAuxPropID");
		List<Map<String, Object>> rows = filter(inventory, r -> integer(r, "MaterialID") == item
				&& !str(r, "BatchNo").isEmpty() && num(r, "Qty") > 0
				&& (stock <= 0 || integer(r, "StockID") == stock) && (aux <= 0 || integer(r, "AuxPropID") == aux));
		return lookup(rows, p, r -> of("FStockID", integer(r, "StockID"), "FStockName", str(stockOf(integer(r, "StockID")), "Name"),
				"FStockPlaceID", integer(r, "SPID"), "FName", placeName(integer(r, "SPID")), "FBatchNo", str(r, "BatchNo"),
				"FAuxPropID", integer(r, "AuxPropID"), "FAuxPropName", auxName(integer(r, "AuxPropID")), "FQty", num(r, "Qty")));
	}

	/** Stock of one material by warehouse (rows of one warehouse together), auxiliary property and batch. */
	private Map<String, Object> stock(Map<String, Object> p) {
		Map<String, Object> m = material(integer(p, "MaterialID"));
		if (m == null) {
			return fail("物料不存在");
		}
		Map<String, Map<String, Object>> grouped = new LinkedHashMap<>();
		List<Map<String, Object>> rows = filter(inventory, r -> integer(r, "MaterialID") == integer(m, "MaterialID"));
		rows.sort(Comparator.comparingInt(r -> integer(r, "StockID")));
		for (Map<String, Object> r : rows) {
			String key = integer(r, "StockID") + "|" + integer(r, "AuxPropID") + "|" + str(r, "BatchNo");
			Map<String, Object> g = grouped.computeIfAbsent(key, k -> of("StockID", integer(r, "StockID"),
					"AuxPropID", integer(r, "AuxPropID"), "BatchNo", str(r, "BatchNo"), "Qty", 0.0, "LockQty", 0.0));
			g.put("Qty", num(g, "Qty") + num(r, "Qty"));
			g.put("LockQty", num(g, "LockQty") + num(r, "LockQty"));
		}
		int base = integer(m, "UnitID");
		int sale = integer(m, "SaleUnitID");
		int store = integer(m, "StoreUnitID");
		int acct = has(p, "AcctID") ? integer(p, "AcctID") : 1;
		return paged(new ArrayList<>(grouped.values()), p, g -> {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("WarehouseID", g.get("StockID"));
			row.put("WarehouseName", str(stockOf(integer(g, "StockID")), "Name"));
			row.put("WQty", num(g, "Qty"));
			row.put("WLockQty", num(g, "LockQty"));
			row.put("AcctID", acct);
			row.put("AcctName", accountName(acct));
			row.put("IsHasOwner", 0);
			row.put("OtherPropertyID", g.get("AuxPropID"));
			row.put("OtherProperty", auxName(integer(g, "AuxPropID")));
			row.put("BatchNo", g.get("BatchNo"));
			row.put("BaseUnitID", base);
			row.put("BaseUnitIDName", unitName(base));
			row.put("SaleUnitID", sale);
			row.put("SaleUnitIDName", unitName(sale));
			row.put("SaleUnitIDQty", round(num(g, "Qty") / coefficient(sale), 4));
			row.put("StoreUnitID", store);
			row.put("StoreUnitIDName", unitName(store));
			row.put("StoreUnitIDQty", round(num(g, "Qty") / coefficient(store), 4));
			return row;
		});
	}

	/** Books a quantity (in base units, negative = out) to one stock row, adding the row if needed. */
	void moveStock(int materialId, int stockId, int spId, int auxId, String batch, double baseQty) {
		for (Map<String, Object> r : inventory) {
			if (integer(r, "MaterialID") == materialId && integer(r, "StockID") == stockId && integer(r, "SPID") == spId
					&& integer(r, "AuxPropID") == auxId && str(r, "BatchNo").equals(batch)) {
				r.put("Qty", num(r, "Qty") + baseQty);
				return;
			}
		}
		inventory.add(of("MaterialID", materialId, "StockID", stockId, "SPID", spId, "AuxPropID", auxId,
				"BatchNo", batch, "Qty", baseQty, "LockQty", 0.0));
	}

	String accountName(int acctId) {
		for (Map<String, Object> e : list(seed, "enterprises")) {
			Map<String, Object> a = byId(list(e, "accounts"), "AcctID", acctId);
			if (a != null) {
				return str(a, "AcctName");
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- prices

	private Map<String, Object> policies(Map<String, Object> p) {
		int acct = has(p, "AcctID") ? integer(p, "AcctID") : 1;
		List<Map<String, Object>> rows = new ArrayList<>(list(seed, "pricePolicies"));
		rows.sort(Comparator.comparingInt(x -> integer(x, "SortNo")));
		return lookup(rows, p, x -> of("PolicyID", x.get("PolicyID"), "PolicyNo", x.get("PolicyNo"),
				"PolicyName", x.get("PolicyName"), "PricePolicy", x.get("PricePolicy"), "SortNo", x.get("SortNo"),
				"AcctID", acct, "AcctName", accountName(acct), "Policys", x.get("Policys")));
	}

	private Map<String, Object> policy(int id) {
		return byId(list(seed, "pricePolicies"), "PolicyID", id);
	}

	/** The name of a price entry's item: a customer's name, or the class name itself. */
	private String itemName(Map<String, Object> pol, String item) {
		if ("customer".equals(str(pol, "ItemKind"))) {
			for (Map<String, Object> c : customers) {
				if (str(c, "CustomerNo").equals(item)) {
					return str(c, "CustomerName");
				}
			}
		}
		return item;
	}

	private List<Map<String, Object>> prices(int policyId, int materialId) {
		List<Map<String, Object>> rows = filter(list(seed, "prices"),
				x -> integer(x, "PolicyID") == policyId && integer(x, "MaterialID") == materialId);
		rows.sort(Comparator.comparing((Map<String, Object> x) -> str(x, "EffectDate")).reversed());
		return rows;
	}

	/** Per item of the policy, its newest price for the material; Items filter the item number or name. */
	private Map<String, Object> newSellPrice(Map<String, Object> p) {
		Map<String, Object> pol = policy(integer(p, "PolicyID"));
		Map<String, Object> m = material(integer(p, "MaterialID"));
		if (pol == null || m == null) {
			return fail(pol == null ? "价格政策不存在" : "物料不存在");
		}
		Map<String, Map<String, Object>> newest = new LinkedHashMap<>();
		for (Map<String, Object> x : prices(integer(pol, "PolicyID"), integer(m, "MaterialID"))) {
			newest.putIfAbsent(str(x, "Item"), x);
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> x : newest.values()) {
			Map<String, Object> row = of("ItemNo", str(x, "Item"), "ItemName", itemName(pol, str(x, "Item")));
			boolean keep = true;
			if (p.get("Items") instanceof List) {
				for (Object f : (List<?>) p.get("Items")) {
					Map<String, Object> q = of("k", String.valueOf(f));
					keep &= matches(q, "k", row, "ItemNo", "ItemName");
				}
			}
			if (keep) {
				row.put("MaterialNo", m.get("MaterialNo"));
				row.put("MaterialName", m.get("MaterialName"));
				row.put("Unit", unitName(integer(x, "UnitID")));
				row.put("Model", m.get("Model"));
				row.put("NewPrice", num(x, "Price"));
				row.put("CurrencyID", 1);
				row.put("Currency", "人民币");
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing(r -> str(r, "ItemNo")));
		return paged(rows, p, r -> r);
	}

	private Map<String, Object> sellPriceDetail(Map<String, Object> p) {
		String item = str(p, "ItemNo");
		List<Map<String, Object>> rows = filter(prices(integer(p, "PolicyID"), integer(p, "MaterialID")),
				x -> str(x, "Item").equals(item));
		return paged(rows, p, x -> of("Unit", unitName(integer(x, "UnitID")), "PriceType", str(x, "PriceType"),
				"Price", num(x, "Price"), "CurrencyID", 1, "Currency", "人民币", "QtyFrom", num(x, "QtyFrom"),
				"QtyTo", num(x, "QtyTo"), "EffectDate", str(x, "EffectDate"), "ExpireDate", str(x, "ExpireDate"),
				"AuxPropName", auxName(integer(x, "AuxPropID"))));
	}

	/**
	 * The price of one row for a customer: the first policy (by SortNo) with an entry for the
	 * customer (or its class) valid today for the quantity and auxiliary property, converted to the
	 * row's unit; else the material's standard price in that unit. The floor is the material's low price.
	 */
	double[] priceFor(Map<String, Object> cust, Map<String, Object> m, int unitId, double qty, int aux) {
		String today = StandInServer.now("yyyy-MM-dd");
		double coef = coefficient(unitId);
		double price = num(m, "Price") * coef;
		List<Map<String, Object>> pols = new ArrayList<>(list(seed, "pricePolicies"));
		pols.sort(Comparator.comparingInt(x -> integer(x, "SortNo")));
		search:
		for (Map<String, Object> pol : pols) {
			String item = "customer".equals(str(pol, "ItemKind")) ? str(cust, "CustomerNo") : str(cust, "Class");
			List<Map<String, Object>> entries = prices(integer(pol, "PolicyID"), integer(m, "MaterialID"));
			// entries in the row's own unit come first
			entries.sort(Comparator.comparingInt(x -> integer(x, "UnitID") == unitId ? 0 : 1));
			for (Map<String, Object> x : entries) {
				double ec = coefficient(integer(x, "UnitID"));
				double baseQty = qty * coef;
				if (cust != null && str(x, "Item").equals(item)
						&& (integer(x, "AuxPropID") == 0 || integer(x, "AuxPropID") == aux)
						&& str(x, "EffectDate").compareTo(today) <= 0 && str(x, "ExpireDate").compareTo(today) >= 0
						&& baseQty >= num(x, "QtyFrom") * ec && (num(x, "QtyTo") == 0 || baseQty <= num(x, "QtyTo") * ec)) {
					price = num(x, "Price") / ec * coef;
					break search;
				}
			}
		}
		int dec = integer(m, "PriceDecimal");
		return new double[] { round(price, dec), round(num(m, "LowPrice") * coef, dec) };
	}

	private Map<String, Object> materialPrice(Map<String, Object> p) {
		Map<String, Object> cust = customer(integer(p, "FCustID"));
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> r : list(p, "MaterialPriceDetail")) {
			Map<String, Object> m = material(integer(r, "FItemID"));
			if (m == null) {
				return fail("第" + integer(r, "FRowNo") + "行物料不存在");
			}
			int unitId = integer(r, "FUnitID") > 0 ? integer(r, "FUnitID") : integer(m, "SaleUnitID");
			double[] pr = priceFor(cust, m, unitId, num(r, "FQty"), integer(r, "FAuxPropID"));
			rows.add(of("FRowNo", integer(r, "FRowNo"), "FItemID", integer(r, "FItemID"), "FUnitID", unitId,
					"FAuxPropID", integer(r, "FAuxPropID"), "FQty", num(r, "FQty"), "FPrice", pr[0], "FSellPrice", pr[0],
					"FLPriceCtrl", pr[1] > 0 ? 1 : 0, "FLowPrice", pr[1]));
		}
		List<Object> data = new ArrayList<>();
		data.add(of("MaterialPriceDetail", rows));
		return ok(data);
	}
}
