// Stands in for the company's KIS sales server (part of the stand-in server): sale orders and
// sales out-stock bills: lists, details, submits and edits, with bill numbers and stock bookings.
package com.dornemex.standin;

import static com.dornemex.standin.Json.has;
import static com.dornemex.standin.Json.integer;
import static com.dornemex.standin.Json.list;
import static com.dornemex.standin.Json.num;
import static com.dornemex.standin.Json.obj;
import static com.dornemex.standin.Json.of;
import static com.dornemex.standin.Json.str;
import static com.dornemex.standin.StandInServer.fail;
import static com.dornemex.standin.StandInServer.reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Bills {

	/** BillType 1: sale orders; 2: sales out-stock bills. */
	private final List<Map<String, Object>> orders;
	private final List<Map<String, Object>> outStock;
	private final Catalog catalog;

	Bills(Map<String, Object> seed, Catalog catalog) {
		this.catalog = catalog;
		catalog.bills = this;
		orders = list(seed, "saleOrders");
		outStock = list(seed, "outStockBills");
		for (Map<String, Object> b : orders) {
			b.put("Seeded", true);
		}
		for (Map<String, Object> b : outStock) {
			b.put("Seeded", true);
		}
	}

	void register(Map<String, StandInServer.Action> a) {
		a.put("QuerySO", (u, p) -> query(orders, p, false));
		a.put("QuerySellOutBill", (u, p) -> query(outStock, p, true));
		a.put("SODetail", (u, p) -> detail(orders, p, false));
		a.put("QuerySellOutBillDetail", (u, p) -> detail(outStock, p, true));
		a.put("SubmitSO", (u, p) -> save(u, p, false, false));
		a.put("EditSaleOrder", (u, p) -> save(u, p, false, true));
		a.put("SubmitSellOutBill", (u, p) -> save(u, p, true, false));
		a.put("EditSellOutBill", (u, p) -> save(u, p, true, true));
	}

	List<Map<String, Object>> listAll(int billType) {
		List<Map<String, Object>> rows = new ArrayList<>(billType == 2 ? outStock : orders);
		rows.sort(newestFirst());
		return rows;
	}

	private static Comparator<Map<String, Object>> newestFirst() {
		return Comparator.comparing((Map<String, Object> b) -> str(b, "SODate"))
				.thenComparingInt(b -> integer(b, "OrderID")).reversed();
	}

	/** Bills of the type (2 out-stock bills, else sale orders) taken in since the start, dated this year, as trade records. */
	List<Map<String, Object>> tradesThisYear(int billType) {
		String year = StandInServer.now("yyyy");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> b : billType == 2 ? outStock : orders) {
			if (!has(b, "Seeded") && str(b, "SODate").startsWith(year)) {
				out.add(of("CustomerID", b.get("CustomerID"), "Month", Integer.parseInt(str(b, "SODate").substring(5, 7)),
						"Amount", amount(b), "Employee", b.get("Employee")));
			}
		}
		return out;
	}

	private static double amount(Map<String, Object> b) {
		double sum = 0;
		for (Map<String, Object> l : list(b, "Lines")) {
			sum += num(l, "Qty") * num(l, "Price");
		}
		return Catalog.round(sum, 2);
	}

	// ---------------------------------------------------------------- lists and details

	/** QueryParams: CustomerID (-1 = all), Keyword, BuildFromMobile (1 = only bills made on the phone). */
	private Map<String, Object> query(List<Map<String, Object>> store, Map<String, Object> p, boolean stockOut) {
		Map<String, Object> q = obj(p, "QueryParams");
		int cust = has(q, "CustomerID") ? integer(q, "CustomerID") : -1;
		boolean mobileOnly = integer(q, "BuildFromMobile") == 1;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> b : store) {
			Map<String, Object> c = catalog.customer(integer(b, "CustomerID"));
			Map<String, Object> probe = of("OrderNo", b.get("OrderNo"), "Employee", b.get("Employee"),
					"Explanation", b.get("Explanation"), "CustomerNo", str(c, "CustomerNo"), "CustomerName", str(c, "CustomerName"));
			if ((cust <= 0 || integer(b, "CustomerID") == cust) && (!mobileOnly || integer(b, "BuildFromMobile") == 1)
					&& Catalog.matches(q, "Keyword", probe, "OrderNo", "Employee", "Explanation", "CustomerNo", "CustomerName")) {
				rows.add(b);
			}
		}
		rows.sort(newestFirst());
		int acct = has(p, "AcctID") ? integer(p, "AcctID") : 1;
		return Catalog.paged(rows, p, b -> {
			Map<String, Object> row = of("OrderID", b.get("OrderID"), "OrderNo", b.get("OrderNo"), "AcctID", acct,
					"CustomerID", b.get("CustomerID"), "CustomerName", str(catalog.customer(integer(b, "CustomerID")), "CustomerName"),
					"DeliverDate", deliverDate(b), "SODate", b.get("SODate"), "Employee", b.get("Employee"),
					"AllAmount", amount(b), "ISOverDue", stockOut ? 0 : overdue(b), "CheckStatus", integer(b, "CheckStatus"));
			if (stockOut) {
				row.put("SManagerName", str(b, "SManagerName"));
				row.put("FManagerName", str(b, "FManagerName"));
				row.put("FROB", integer(b, "FROB"));
			}
			return row;
		});
	}

	private static String deliverDate(Map<String, Object> b) {
		String d = "";
		for (Map<String, Object> l : list(b, "Lines")) {
			if (d.isEmpty() || str(l, "DeliverDate").compareTo(d) < 0) {
				d = str(l, "DeliverDate");
			}
		}
		return d.isEmpty() ? str(b, "SODate") : d;
	}

	private static int lineOverdue(Map<String, Object> l) {
		return !str(l, "DeliverDate").isEmpty() && str(l, "DeliverDate").compareTo(StandInServer.now("yyyy-MM-dd")) < 0
				&& num(l, "StockQty") < num(l, "Qty") ? 1 : 0;
	}

	private static int overdue(Map<String, Object> b) {
		for (Map<String, Object> l : list(b, "Lines")) {
			if (lineOverdue(l) == 1) {
				return 1;
			}
		}
		return 0;
	}

	private Map<String, Object> detail(List<Map<String, Object>> store, Map<String, Object> p, boolean stockOut) {
		Map<String, Object> b = Catalog.byId(store, "OrderID", integer(p, "OrderID"));
		if (b == null) {
			return fail("单据不存在");
		}
		Map<String, Object> c = catalog.customer(integer(b, "CustomerID"));
		Map<String, Object> d = of("CustomerID", b.get("CustomerID"), "CustomerNumber", str(c, "CustomerNo"),
				"CustomerName", str(c, "CustomerName"), "OrderNo", b.get("OrderNo"), "OrderID", b.get("OrderID"),
				"SODate", b.get("SODate"), "Explanation", str(b, "Explanation"), "SaleStyle", integer(b, "SaleStyle"),
				"SaleStyleName", str(catalog.saleStyle(integer(b, "SaleStyle")), "Name"), "AllAmount", amount(b));
		if (stockOut) {
			d.put("FROB", integer(b, "FROB"));
		}
		List<Object> lines = new ArrayList<>();
		for (Map<String, Object> l : list(b, "Lines")) {
			lines.add(stockOut ? outLine(l) : orderLine(l));
		}
		d.put(stockOut ? "SellOutDetail" : "SODetail", lines);
		return reply(1, "成功", d, null);
	}

	private Map<String, Object> commonLine(Map<String, Object> l, Map<String, Object> row) {
		int unit = integer(l, "UnitID");
		int sec = integer(l, "SecUnitID");
		row.put("UnitID", unit);
		row.put("UnitName", catalog.unitName(unit));
		row.put("AuxPropID", integer(l, "AuxPropID"));
		row.put("AuxPropName", catalog.auxName(integer(l, "AuxPropID")));
		row.put("SecQty", num(l, "SecQty"));
		row.put("SecCoefficient", num(l, "SecCoefficient"));
		row.put("SecUnitID", sec);
		row.put("SecUnitIDName", sec > 0 ? catalog.unitName(sec) : "");
		row.put("Coefficient", num(l, "Coefficient") > 0 ? num(l, "Coefficient") : catalog.coefficient(unit));
		row.put("Note", str(l, "Note"));
		return row;
	}

	private Map<String, Object> orderLine(Map<String, Object> l) {
		Map<String, Object> m = catalog.material(integer(l, "MaterialID"));
		Map<String, Object> row = of("MaterialID", integer(l, "MaterialID"), "MaterialNo", str(m, "MaterialNo"),
				"MaterialName", str(m, "MaterialName"), "DeliverDate", str(l, "DeliverDate"), "Qty", num(l, "Qty"),
				"CommitQty", num(l, "CommitQty"), "StockQty", num(l, "StockQty"), "Price", num(l, "Price"),
				"ISOverDue", lineOverdue(l), "AuxPrice", num(l, "Price"),
				"AllStdAmount", Catalog.round(num(l, "Qty") * num(l, "Price"), 2));
		return commonLine(l, row);
	}

	private Map<String, Object> outLine(Map<String, Object> l) {
		Map<String, Object> m = catalog.material(integer(l, "MaterialID"));
		int sp = integer(l, "SPID");
		Map<String, Object> row = of("ItemID", integer(l, "MaterialID"), "ItemNumber", str(m, "MaterialNo"),
				"ItemName", str(m, "MaterialName"), "AuxQty", num(l, "Qty"), "ConsignPrice", num(l, "Price"),
				"StockID", integer(l, "StockID"), "StockName", str(catalog.stockOf(integer(l, "StockID")), "Name"),
				"SPID", sp, "SPName", sp > 0 ? catalog.placeName(sp) : "*", "BatchNo", str(l, "BatchNo"),
				"AllAmount", Catalog.round(num(l, "Qty") * num(l, "Price"), 2));
		return commonLine(l, row);
	}

	// ---------------------------------------------------------------- submit and edit

	private Map<String, Object> save(Map<String, Object> user, Map<String, Object> p, boolean stockOut, boolean edit) {
		List<Map<String, Object>> store = stockOut ? outStock : orders;
		Map<String, Object> old = null;
		if (edit) {
			old = Catalog.byId(store, "OrderID", integer(p, "InterID"));
			if (old == null) {
				return fail("单据不存在");
			}
			if (integer(old, "CheckStatus") == 1) {
				return fail("单据" + str(old, "OrderNo") + "已审核,不能修改");
			}
		}
		if (catalog.customer(integer(p, "CustomerID")) == null) {
			return fail("客户不存在,请选择客户");
		}
		if (has(p, "SaleStyle") && catalog.saleStyle(integer(p, "SaleStyle")) == null) {
			return fail("销售方式不存在");
		}
		int frob = stockOut && integer(p, "FROB") == -1 ? -1 : 1;
		List<Map<String, Object>> in = list(p, stockOut ? "SellOutBillDetail" : "SODetail");
		if (in.isEmpty()) {
			return fail("单据明细为空,不能保存单据");
		}
		List<Object> lines = new ArrayList<>();
		for (int k = 0; k < in.size(); k++) {
			Map<String, Object> l = in.get(k);
			double qty = num(l, stockOut ? "AuxQty" : "Qty");
			if (catalog.material(integer(l, "MaterialID")) == null) {
				return fail("第" + (k + 1) + "行物料不存在");
			}
			if (qty == 0) {
				return fail("第" + (k + 1) + "行数量不能为0");
			}
			if (stockOut && catalog.stockOf(integer(l, "StockID")) == null) {
				return fail("第" + (k + 1) + "行仓库不存在");
			}
			Map<String, Object> line = new LinkedHashMap<>();
			line.put("MaterialID", integer(l, "MaterialID"));
			line.put("UnitID", integer(l, "UnitID"));
			line.put("AuxPropID", integer(l, stockOut ? "AuxPropID" : "OtherPropertyID"));
			// a red out-stock bill keeps its quantities negative
			line.put("Qty", stockOut ? frob * Math.abs(qty) : qty);
			line.put("Price", num(l, stockOut ? "ConsignPrice" : "Price"));
			line.put("SecUnitID", integer(l, "SecUnitID"));
			line.put("SecQty", num(l, "SecUnitIDQty"));
			line.put("SecCoefficient", num(l, "SecCoefficient"));
			line.put("Coefficient", num(l, "Coefficient"));
			line.put("Note", str(l, "Note"));
			if (stockOut) {
				line.put("StockID", integer(l, "StockID"));
				line.put("SPID", integer(l, "SPID"));
				line.put("BatchNo", str(l, "BatchNo"));
			} else {
				line.put("DeliverDate", str(l, "DeliverDate").isEmpty() ? StandInServer.now("yyyy-MM-dd") : str(l, "DeliverDate"));
				line.put("CommitQty", 0.0);
				line.put("StockQty", 0.0);
			}
			lines.add(line);
		}
		Map<String, Object> b;
		if (edit) {
			b = old;
			if (stockOut) {
				book(b, 1);
			}
		} else {
			int id = (stockOut ? 2000 : 1000) + 1;
			for (Map<String, Object> x : store) {
				id = Math.max(id, integer(x, "OrderID") + 1);
			}
			b = of("OrderID", id, "OrderNo", String.format(stockOut ? "XOUT%06d" : "SEORD%06d", store.size() + 1),
					"SODate", StandInServer.now("yyyy-MM-dd"), "Employee", str(user, "Employee"),
					"BuildFromMobile", 1, "CheckStatus", 0);
			store.add(b);
		}
		b.put("CustomerID", integer(p, "CustomerID"));
		b.put("Explanation", str(p, "Explanation"));
		b.put("SaleStyle", has(p, "SaleStyle") ? integer(p, "SaleStyle") : 101);
		b.put("FROB", frob);
		b.put("Lines", lines);
		if (stockOut) {
			b.put("SManagerName", str(user, "Employee"));
			b.put("FManagerName", "");
			book(b, -1);
		}
		List<Object> data = new ArrayList<>();
		data.add(of("OrderID", b.get("OrderID"), "OrderNo", b.get("OrderNo")));
		String kind = stockOut ? "销售出库单" : "销售订单";
		return reply(1, kind + (edit ? "修改成功,单号:" : "保存成功,单号:") + b.get("OrderNo"), data, 1);
	}

	/** Books an out-stock bill's lines to stock: sign -1 takes them out, +1 puts them back. */
	private void book(Map<String, Object> b, int sign) {
		for (Map<String, Object> l : list(b, "Lines")) {
			catalog.moveStock(integer(l, "MaterialID"), integer(l, "StockID"), integer(l, "SPID"), integer(l, "AuxPropID"),
					str(l, "BatchNo"), sign * num(l, "Qty") * catalog.coefficient(integer(l, "UnitID")));
		}
	}
}
