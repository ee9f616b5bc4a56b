/*
 * Wraps the app's server calls in one object. Most methods put their arguments, often with the
 * shared Const.currentAccount, into a JSONObject. postJson then sends it as an asynchronous POST
 * to url plus an action name, with a body of KdAppCls.LoginSession, "*KD*" and the JSON. Each
 * request carries an integer flag, and the listener set through setLinstener tells responses apart
 * by that flag, so it must be set before any request is issued. Every started request is kept in
 * stack so that release can cancel them all. A few methods block and return the body instead, and
 * static helpers cut wrapper text away from JSON responses.
 */
package com.dornemex.kisflag.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dornemex.business.EntranceHttpRequest;
import com.dornemex.kisflag.activity.KdAppCls;
import com.dornemex.kisflag.common.Const;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.util.net.KDHttpRequest.HttpMethod;

public class HttpUtil {
	public static final String TAG = "HttpUtil";
	public final static String DATA_FACE = "/Kis/FlagSaler/";

	/**
	 * Read once when the instance is created and never reassigned, so every action URL from this
	 * object uses the base URL that was current at construction.
	 */
	private String url = KdAppCls.GetBaseUrl();

	/**
	 * Used to build every EntranceHttpRequest and to show the parameter-error toasts, so it must
	 * stay valid while requests are being made.
	 */
	private Context context;

	/**
	 * Copied onto each request only when that request is created, so changing it later doesn't
	 * affect requests already started; while it is null, requests start with no listener attached.
	 */
	private KDHttpRequest.KDHttpRequestLinstener linstener;

	/**
	 * Holds every request started since construction or the last release, finished or not; only
	 * release empties it.
	 */
	private ArrayList<KDHttpRequest> stack;

	/**
	 * Only the context is taken here; the listener must be supplied separately through
	 * setLinstener.
	 */
	public HttpUtil(Context context) {
		this.context = context;
		stack = new ArrayList<KDHttpRequest>();
	}

	// 请求账套列表
	public final static String ACCOUNT_LIST_ACTION = "AccountList";

	/**
	 * Each *_FLAG value is set on its request so that the shared listener can tell which call a
	 * response belongs to, and each *_ACTION string is appended to url to form the endpoint.
	 */
	public final static int ACCOUNT_LIST_FLAG = 0;

	// 登录
	public final static String LOGIN_ACTION = "K3Login";

	public final static int LOGIN_FLAG = 1;

	// 退出
	public final static String LOGOUT_ACTION = "K3Logout";

	public final static int LOGOUT_FLAG = 2;

	// 产品线
	public final static String PRODUCTLINE_ACTION = "K3ProductLine";

	public final static int PRODUCTLINE_FLAG = 3;

	// 权限
	public final static String RIGHTS_ACTION = "GetRights";

	public final static int RIGHTS_FLAG = 4;

	/**
	 * 销售目标
	 */
	public final static String SALE_TARGET_ACTION = "SaleTarget";

	public final static int SALE_TARGET_FLAG = 12;

	public final static String SALE_TARGET_MONTH_ACTION = "SaleTargetByMonth";

	public final static int SALE_TARGET_MONTH_FLAG = 13;

	/**
	 * 日程安排
	 */
	public final static String SCHEDULE_TODAY_ACTION = "ScheduleByToday";

	public final static int SCHEDULE_TODAY_FLAG = 11;

	// 物料
	/**
	 * 请求物料类型
	 */
	public final static int MATERIAL_TYPE_FLAG = 14;

	public final static String MATERIAL_TYPE_ACTION = "MaterialTypeList";

	/**
	 * 请求物料信息
	 */
	public final static int MATERIAL_LIST_FLAG = 16;

	public final static String MATERIAL_LIST_ACTION = "MaterialSearch";

	/**
	 * 请求物料属性
	 */
	public final static int MATERIAL_PROPERTY_FLAG = 15;

	public final static String MATERIAL_PROPERTY_ACTION = "OtherPropertyList";

	/**
	 * 库存
	 */
	public final static int INVENTORY_LIST_FLAG = 17;

	public final static String INVENTORY_LIST_ACTION = "Inventory";

	/**
	 * 库存货主明细
	 */
	public final static int INVENTORY_OWNERS_FLAG = 18;

	public final static String INVENTORY_OWNERS_ACTION = "Owners";

	/**
	 * 价格
	 */
	// 请求各类价格政策信息
	public final static String PRICE_POLICY_ACTION = "GetPricePolicy";

	public final static int PRICE_POLICY_FLAG = 23;

	/**
	 * 采购价 NewPurchasePrice
	 */
	// 查询采购价
	public final static int PURCHASE_PRICE_LIST_FLAG = 21;

	public final static String PURCHASE_PRICE_LIST_ACTION = "NewPurchasePrice";

	// 查询采购价明细
	public final static int PURCHASE_PRICE_DETAIL_FLAG = 22;

	public final static String PURCHASE_PRICE_DETAIL_ACTION = "PurchasePriceDetail";

	/**
	 * 售价查询
	 */
	public final static int SELL_PRICE_LIST_FLAG = 24;

	public final static String SELL_PRICE_LIST_ACTION = "NewSellPrice";

	/**
	 * 售价明细
	 */
	public final static int SELL_PRICE_DETAIL_FLAG = 25;

	public final static String SELL_PRICE_DETAIL_ACTION = "SellPriceDetail";

	/**
	 * 其它
	 */
	// 请求物料图片
	public final static int PICTURE_FLAG = 19;

	public final static String PICTURE_ACTION = "GetPicture";

	// 查询客户应收款
	public final static int AR_BYCUSTOMER_FLAG = 39;

	public final static String AR_BYCUSTOMER_ACTION = "QueryArByCustomer";

	// 查询客户
	public final static int CUSTOMER_LIST_FLAG = 31;

	public final static String CUSTOMER_LIST_ACTION = "QueryCustomers";

	// 查询交易记录
	public final static int TRADE_RECORD_FLAG = 32;

	public final static String TRADE_RECORD_ACTION = "TradeRecord";

	// 查询销售订单
	public final static int SO_LIST_FLAG = 32;

	public final static String SO_LIST_ACTION = "QuerySO";

	// 查询销售订单详情
	public final static int SO_DETAIL_FLAG = 33;

	public final static String SO_DETAIL_ACTION = "SODetail";

	// 提交销售订单
	public final static int SO_SUBMIT_FLAG = 34;

	public final static String SO_SUBMIT_ACTION = "SubmitSO";

	// 币别
	public final static int CURRENCY_LIST_FLAG = 35;

	public final static String CURRENCY_LIST_ACTION = "CurrencyList";

	public final static int SO_EDIT_FLAG = 36;
	public final static String SO_Edit_ACTION = "EditSaleOrder";
	public final static int SO_DELETE_FLAG = 37;
	public final static String SO_Delete_ACTION = "DeleteOrder";

	public final static int SELL_GETPRICE_FLAG = 38;
	public final static String SELL_GETPRICE = "GetMaterialPrice";
	/**
	 * Sent with the same SELL_GETPRICE action as SELL_GETPRICE_FLAG; only the flag differs, which
	 * lets a listener handle a price check apart from a price lookup.
	 */
	public final static int SELL_CHECKPRICE_FLAG = 51;

	public final static int CustNo_FLAG = 50;

	/**
	 * 出库单
	 */
	// 出库单列表 OutStock_LIST_FLAG
	public final static int OutStock_LIST_FLAG = 40;

	public final static String OutStock_LIST_ACTION = "QuerySellOutBill";
	// 出库单详情 OutStock_Detail_ACTION
	public final static int OutStock_Detail_FLAG = 41;

	public final static String OutStock_Detail_ACTION = "QuerySellOutBillDetail";

	/**
	 * 仓库列表
	 */
	public final static int Stock_LIST_FLAG = 42;

	public final static String GetStock_List = "GetStockList";

	// 批次列表
	public final static int MaterialBatch_List_FLAG = 43;
	public final static String GetMaterialBatch_List = "GetMaterialBatch";

	// 仓位列表
	public final static int StockPlace_LIST_FLAG = 44;

	public final static String GetStockPlace_List = "GetStockPlaceList";

	// 提交出库单
	public final static int SubmitSellOutBill_FLAG = 45;

	public final static String SubmitSellOutBill = "SubmitSellOutBill";

	// 修改出库单
	public final static int EditSellOutBill_FLAG = 46;

	public final static String EditSellOutBill = "EditSellOutBill";

	// 删除出库单
	public final static int DeleteSellOutBill_FLAG = 47;

	public final static String DeleteSellOutBill = "DeleteSellOutBill";

	// 得到系统时间
	public final static int GetSystemTime_FLAG = 48;

	public final static String GetSystemTime = "GetSystemTime";
	/**
	 * Used by materialSearch2 with the same MATERIAL_LIST_ACTION, so two material searches can be
	 * in flight and still be told apart by flag.
	 */
	public final static int MATERIAL_LIST_FLAG2 = 49;

	// Customer 客户
	public final static int getServerInfo_FLAG = 54;
	public final static int getCustNo_FLAG = 55;
	public final static int GetMaterialUnit_FLAG = 52;
	public final static String GetMaterialUnit = "GetItemUnit";

	public final static int SubmitCustomer_FLAG = 53;
	public final static String SubmitCustomer = "SubmitCustomer";

	public final static String GetSaleStyle = "GetSaleStyle";
	
	public final static int GetSaleStyle_FLAG = 56;
	/**
	 * Cancels every tracked request, including ones that have already finished, and then empties
	 * the list so the object can be reused for new calls.
	 */
	public void release() {

		for (KDHttpRequest requset : stack) {
			requset.cancel();
		}
		stack.clear();
	}

	/**
	 * 请求所有账套列表
	 */
	public void getAccountList() {
		get(ACCOUNT_LIST_ACTION, ACCOUNT_LIST_FLAG);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 * @param account
	 */
	public void login(String username, String password, int account) {
		// Any exception from building the JSON or from creating the request inside postJson ends
		// up here; it is printed and shown as a short toast, and nothing is returned to the
		// caller.
		try {
			JSONObject jo = new JSONObject();
			jo.put("UserName", username);
			jo.put("Password", password);
			jo.put("AcctID", account);
			postJson(jo.toString(), LOGIN_ACTION, LOGIN_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "登录请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 退出
	 */
	public void logout() {
		// Goes through post, which attaches no body, so neither the session string nor any JSON is
		// sent with this call.
		post(LOGOUT_ACTION, LOGOUT_FLAG);
	}

	/**
	 * 产品线
	 */
	public void getProductLine() {
		post(PRODUCTLINE_ACTION, PRODUCTLINE_FLAG);
	}

	/**
	 * 请求权限
	 */
	public void getRights() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("type", 1);
			postJson(jo.toString(), RIGHTS_ACTION, RIGHTS_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求工作安排
	 */
	public void scheduleByToday() {
		try {
			JSONObject jo = new JSONObject();
			// Const.currentAccount is read at call time, so the account must already be chosen
			// before this and the other AcctID-bearing requests are made.
			jo.put("AcctID", Const.currentAccount);
			postJson(jo.toString(), SCHEDULE_TODAY_ACTION, SCHEDULE_TODAY_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售目标请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求销售目标
	 */
	public void saleTarget() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			postJson(jo.toString(), SALE_TARGET_ACTION, SALE_TARGET_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售目标请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 根据月份查询销售目标
	 * 
	 * @param monthID
	 */
	public void saleTargetByMonth(int monthID) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MonthID", monthID);
			jo.put("AcctID", Const.currentAccount);
			postJson(jo.toString(), SALE_TARGET_MONTH_ACTION,
					SALE_TARGET_MONTH_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "月销售目标请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求物料类别数据
	 * 
	 * @param From
	 * @param To
	 */
	public void getMaterialTypeList(int From, int To) {
		// From and To are passed through unchanged, with no check of their order or sign, and the
		// server decides the paging.
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), MATERIAL_TYPE_ACTION, MATERIAL_TYPE_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "物料类型请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求物料属性
	 * 
	 * @param From
	 * @param To
	 */
	public void getMaterialPropertyList(int materialID, int From, int To) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialID", materialID);
			jo.put("AcctID", Const.currentAccount);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), MATERIAL_PROPERTY_ACTION,
					MATERIAL_PROPERTY_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "物料附属属性请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 物料搜索
	 * 
	 * @param Keyword
	 * @param MaterialTypeID
	 * @param MaterialTypeNo
	 * @param From
	 * @param To
	 * @param Barcode
	 * @param MaterialID
	 */
	public void materialSearch(String Keyword, int MaterialTypeID,
			String MaterialTypeNo,
			int From, int To, String Barcode, String MaterialID) {
		// All seven arguments are sent as given; null strings are passed straight to
		// JSONObject.put, and what the server receives for them depends on org.json.
		try {
			JSONObject jo = new JSONObject();
			jo.put("Keyword", Keyword);
			jo.put("MaterialTypeID", MaterialTypeID);
			jo.put("MaterialTypeNo", MaterialTypeNo);
			jo.put("AcctID", Const.currentAccount);
			jo.put("From", From);
			jo.put("To", To);
			jo.put("Barcode", Barcode);
			jo.put("MaterialID", MaterialID);
			postJson(jo.toString(), MATERIAL_LIST_ACTION, MATERIAL_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "物料请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same body as materialSearch, but the response comes back under MATERIAL_LIST_FLAG2 instead
	 * of MATERIAL_LIST_FLAG.
	 */
	public void materialSearch2(String Keyword, int MaterialTypeID,
			String MaterialTypeNo,
			int From, int To, String Barcode, String MaterialID) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("Keyword", Keyword);
			jo.put("MaterialTypeID", MaterialTypeID);
			jo.put("MaterialTypeNo", MaterialTypeNo);
			jo.put("AcctID", Const.currentAccount);
			jo.put("From", From);
			jo.put("To", To);
			jo.put("Barcode", Barcode);
			jo.put("MaterialID", MaterialID);
			postJson(jo.toString(), MATERIAL_LIST_ACTION, MATERIAL_LIST_FLAG2);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "物料请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询物料库存
	 * 
	 * @param materailID
	 * @param From
	 * @param To
	 */
	public void inventorySearch(int materailID, int From, int To) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialID", materailID);
			jo.put("AcctID", Const.currentAccount);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), INVENTORY_LIST_ACTION, INVENTORY_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "库存请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 库存货主明细
	 * 
	 * @param materialNo
	 * @param warehouseID
	 */
	public void inventoryOwnersSearch(String materialNo, String warehouseID) {
		// Unlike most queries here, no AcctID is added, so the body holds only the material number
		// and warehouse ID.
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialNo", materialNo);
			jo.put("WarehouseID", warehouseID);
			postJson(jo.toString(), INVENTORY_OWNERS_ACTION,
					INVENTORY_OWNERS_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "库存货主明细请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询采购价
	 * 
	 * @param materailID
	 * @param Vendor
	 *            供应商
	 * @param From
	 * @param To
	 */
	public void purchasepriceSearch(int materailID, String Vendor, int From,
			int To) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialID", materailID);
			jo.put("AcctID", Const.currentAccount);
			jo.put("Vendor", Vendor);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), PURCHASE_PRICE_LIST_ACTION,
					PURCHASE_PRICE_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "采购价请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 采购价明细
	 * 
	 * @param materialNo
	 * @param VendorNo
	 * @param From
	 * @param To
	 */
	public void purchasepriceDetailSearch(String materialNo, String VendorNo,
			int From, int To) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialNo", materialNo);
			jo.put("AcctID", Const.currentAccount);
			jo.put("VendorNo", VendorNo);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), PURCHASE_PRICE_DETAIL_ACTION,
					PURCHASE_PRICE_DETAIL_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "采购价明细请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取各类价格政策
	 * 
	 */
	public void getPricePolicy() {
		try {

			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);

			postJson(jo.toString(), PRICE_POLICY_ACTION, PRICE_POLICY_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "价格政策请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * strParam becomes the JSON part of the body as is, so the caller must pass a complete,
	 * already-serialised JSON string; no error toast is shown here.
	 */
	public void GetSellPrice(String strParam) {
		postJson(strParam, SELL_GETPRICE, SELL_GETPRICE_FLAG);
	}

	public void CheckSellPrice(String strParam) {
		postJson(strParam, SELL_GETPRICE, SELL_CHECKPRICE_FLAG);
	}

	/**
	 * 查询售价
	 * 
	 * @param materailID
	 * @param PolicyID
	 * @param PolicyNo
	 * @param items
	 * @param From
	 * @param To
	 */
	public void sellPriceSearch(int materailID, int PolicyID, int PolicyNo,
			ArrayList<String> items, int From, int To) {
		// A null items list makes the for-each loop throw a NullPointerException, which the catch
		// below turns into the toast, and then no request is sent.
		try {
			JSONArray ja = new JSONArray();

			// Items keep the list's order in the resulting JSON array; for example ["A","B"] is
			// sent as "Items":["A","B"].
			for (String string : items) {
				ja.put(string);
			}

			JSONObject jo = new JSONObject();
			jo.put("MaterialID", materailID);
			jo.put("AcctID", Const.currentAccount);
			jo.put("PolicyID", PolicyID);
			jo.put("PolicyNo", PolicyNo);
			jo.put("Items", ja);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), SELL_PRICE_LIST_ACTION, SELL_PRICE_LIST_FLAG);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售价请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询销售价明细
	 */
	public void sellPriceDetailSearch(int PolicyID, int PolicyNo,
			int materailID, String ItemNo, int From, int To, JSONArray ja) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialID", materailID);
			jo.put("AcctID", Const.currentAccount);
			jo.put("PolicyID", PolicyID);
			jo.put("PolicyNo", PolicyNo);
			jo.put("ItemNo", ItemNo);
			jo.put("Items", ja);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), SELL_PRICE_DETAIL_ACTION,
					SELL_PRICE_DETAIL_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售价明细请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求物料图片
	 * 
	 * @param materialID
	 */
	public void getPicture(int materialID) {
		// The material ID goes out as a JSON number here, while getPictureSync sends the same ID
		// as a string.
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialID", materialID);
			postJson(jo.toString(), PICTURE_ACTION, PICTURE_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "物料图片请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 同步请求物料图片
	 * 
	 * @param materialID
	 * @return
	 */
	public String getPictureSync(int materialID) {
		// Starts empty so that any failure, whether building the JSON or the request itself, makes
		// the method return "" rather than null.
		String responseString = "";
		try {
			JSONObject jo = new JSONObject();
			// Appending "" turns the ID into a string, so 42 is sent as "MaterialID":"42" instead
			// of 42.
			jo.put("MaterialID", materialID + "");
			EntranceHttpRequest request = new EntranceHttpRequest(context, url
					+ PICTURE_ACTION, HttpMethod.POST);
			String params = jo.toString();
			StringBuffer strSb = new StringBuffer();
			strSb.append(KdAppCls.LoginSession);
			strSb.append("*KD*");
			strSb.append(params);
			params = strSb.toString();

			StringEntity entity = new StringEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			request.setFlag(PICTURE_FLAG);
			// Blocks the calling thread until the request completes, unlike the asynchronous
			// helpers; this request is also never added to stack, so release can't cancel it.
			request.startSynchronous();
			responseString = request.getResponseString();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return responseString;
	}

	/**
	 * 同步请求客户应收款信息
	 * 
	 * @param customerID
	 */
	public String queryARByCustomerSync(int customerID) {
		// Builds the same body as queryARByCustomer with an empty Employee, but sends it directly
		// and returns the response text, or "" on any failure.
		String responseString = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("CustomerID", customerID);
			jo.put("Employee", "");
			EntranceHttpRequest request = new EntranceHttpRequest(context, url
					+ AR_BYCUSTOMER_ACTION, HttpMethod.POST);

			String params = jo.toString();
			StringBuffer strSb = new StringBuffer();
			strSb.append(KdAppCls.LoginSession);
			strSb.append("*KD*");
			strSb.append(params);
			params = strSb.toString();

			StringEntity entity = new StringEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			request.setFlag(PICTURE_FLAG);
			request.startSynchronous();
			responseString = request.getResponseString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseString;
	}

	/**
	 * 请求查询客户
	 * 
	 */
	public void queryCustomers(String customer, int From, int To) {
		// customer is sent under the key "Keyword", so this looks customers up by keyword rather
		// than by ID.
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("Keyword", customer);

			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), CUSTOMER_LIST_ACTION, CUSTOMER_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "价格政策请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求交易记录
	 * 
	 * @param QueryType
	 *            查询类型
	 * @param customer
	 * @param materialID
	 * @param empName
	 */
	public void queryTraderecord(int QueryType, int customer, int materialID,
			String empName) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("QueryType", QueryType);
			jo.put("CustomerID", customer);
			jo.put("MaterialID", materialID);
			jo.put("Emp", empName);
			postJson(jo.toString(), TRADE_RECORD_ACTION, TRADE_RECORD_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "交易记录请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询销售订单
	 * 
	 * @param queryType
	 * @param From
	 * @param queryParams
	 * @param To
	 */
	public void querySO(int queryType, JSONObject queryParams, int From, int To) {
		// queryParams is nested as a JSON object under "QueryParams"; its fields are defined by
		// the caller, not checked here.
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("QueryType", queryType);
			jo.put("QueryParams", queryParams);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), SO_LIST_ACTION, SO_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售订单请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询销售订单详情
	 * 
	 * @param orderID
	 */
	public void querySO(int orderID) {
		// This overload with only an order ID asks for a single order's detail through
		// SO_DETAIL_ACTION rather than the list.
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("OrderID", orderID);
			postJson(jo.toString(), SO_DETAIL_ACTION, SO_DETAIL_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售订单详情请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提交销售订单
	 * 
	 * @param jsonString
	 */
	public void submitSO(String jsonString) {
		// jsonString must already be the whole order JSON; it is sent unchanged after the session
		// prefix. The same holds for editSO and deleteSO.
		postJson(jsonString, SO_SUBMIT_ACTION, SO_SUBMIT_FLAG);
	}

	/**
	 * 修改销售订单
	 * 
	 * @param jsonString
	 */
	public void editSO(String jsonString) {
		postJson(jsonString, SO_Edit_ACTION, SO_EDIT_FLAG);
	}

	public void deleteSO(String jsonString) {
		postJson(jsonString, SO_Delete_ACTION, SO_DELETE_FLAG);
	}

	/**
	 * 查询客户应收款
	 * 
	 * @param customerID
	 */
	public void queryARByCustomer(int customerID, String employee) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("CustomerID", customerID);
			jo.put("Employee", employee);
			postJson(jo.toString(), AR_BYCUSTOMER_ACTION, AR_BYCUSTOMER_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "查询客户应收款参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求币别
	 */
	public void getCurrencyList() {
		post(CURRENCY_LIST_ACTION, CURRENCY_LIST_FLAG);
	}

	/**
	 * get请求
	 * 
	 * @param action
	 * @param flag
	 */
	private void get(String action, int flag) {
		// Sends no body at all, so unlike postJson neither the session string nor JSON parameters
		// reach the server; only the action URL identifies the call.
		EntranceHttpRequest request = new EntranceHttpRequest(context, url
				+ action, HttpMethod.GET);
		// 这个就是用来做标记的，如果有多个请求，他的最大作用就是看这个标记。便于后面的传递
		request.setFlag(flag);
		if (linstener != null) {
			request.setLinstener(linstener);
		}
		// 开始不同步请求
		request.startAsynchronous();
		// add函数将指定的元素添加到此列表的尾部
		stack.add(request);
	}

	/**
	 * post请求
	 * 
	 * @param action
	 * @param flag
	 */
	private void post(String action, int flag) {
		// Like get but as a POST with no entity, used for calls that need no parameters.
		EntranceHttpRequest eRequest = new EntranceHttpRequest(context, url
				+ action, HttpMethod.POST);
		eRequest.setFlag(flag);
		if (linstener != null) {
			eRequest.setLinstener(linstener);
		}
		eRequest.startAsynchronous();
		stack.add(eRequest);
	}

	/**
	 * 封装了json的请求
	 * 
	 * @param params
	 * @param action
	 */
	private void postJson(String params, String action, int flag) {
		// Only the action name is logged, never the body, so the session string and parameters
		// stay out of the log.
		Log.d(this.getClass().getSimpleName(), "post json : " + action);

		EntranceHttpRequest eRequest = new EntranceHttpRequest(context, url
				+ action, HttpMethod.POST);
		try {
			// 请求体格式：会话 + "*KD*" + json参数
			StringBuffer strSb = new StringBuffer();
			strSb.append(KdAppCls.LoginSession);
			strSb.append("*KD*");
			strSb.append(params);
			params = strSb.toString();

			StringEntity entity = new StringEntity(params, HTTP.UTF_8);
			eRequest.setEntity(entity);
			eRequest.setFlag(flag);
			if (linstener != null) {
				eRequest.setLinstener(linstener);
			}
			// Starting happens before the request is recorded, so release can only cancel it after
			// this method returns.
			eRequest.startAsynchronous();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try block, so the request is recorded even when building the body or
		// starting it threw; release will then call cancel on it as well.
		stack.add(eRequest);
	}

	public KDHttpRequest.KDHttpRequestLinstener getLinstener() {
		return linstener;
	}

	/**
	 * Call this before issuing requests; requests created while it was null, or with an older
	 * listener, keep what they got at creation.
	 */
	public void setLinstener(KDHttpRequest.KDHttpRequestLinstener linstener) {
		this.linstener = linstener;
	}

	/**
	 * Sends a fixed login JSON through postJsonTest1, which ignores CUSTOMER_LIST_ACTION and posts
	 * to its own fixed URL; the reply comes back under flag 717817.
	 */
	public void GetLoginSession() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("UserID", "administrator");
			jo.put("Password", "");
			postJsonTest1(jo.toString(), CUSTOMER_LIST_ACTION, 717817);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "价格政策请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Trims text outside the outermost braces. For example, xx{"a":1}yy gives i1 = 2, then
	 * {"a":1}yy; its last "}" is at 6 and its length is 9, so it is cut to {"a":1}. Empty input
	 * returns empty, and input with no "}" at all becomes empty, because -1 + 1 = 0.
	 */
	private static String DealJsonStr1(String strjson) {
		String strResult = strjson;
		//去掉{ 大括号前面的东西
		int i1 = strResult.indexOf("{");
		// Greater than zero rather than not -1: at 0 there is nothing to trim, and at -1 there is
		// no brace, so the string is kept as is.
		if (i1 > 0) {
			strResult = strResult.substring(i1);
		}
		//去掉} 大括号后面的东西
		int i2 = strResult.lastIndexOf("}");
		int ilen = strResult.length();
		// Cuts only when something follows the last "}"; when it is already the final character,
		// the string is left as is.
		if (i2 < (ilen - 1)) {
			i2 = i2 + 1;
			try {
				strResult = strResult.substring(0, i2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return strResult;
	}

	/**
	 * Unescapes quotes first and then backslashes, and then trims through DealJsonStr1. For
	 * example, the text "{\"a\":1}" (outer quotes included) becomes "{"a":1}" after the first
	 * replace, and then {"a":1} after trimming.
	 */
	public static String DealJsonStr2(String strjson) {
		String strResult = strjson;
		String strOrg = "\\\"";
		String strDst = "\"";
		strResult = strResult.replace(strOrg, strDst);
		// Runs after the quote replace, so each \" is turned into a plain quote before any doubled
		// backslash is collapsed to one.
		strOrg = "\\\\";
		strDst = "\\";
		strResult = strResult.replace(strOrg, strDst);

		return DealJsonStr1(strResult);
	}

	/**
	 * Trims before and after unescaping. For "{\"a\":1}" with outer quotes, the first pass drops
	 * the outer quotes to give {\"a\":1}, and DealJsonStr2 then gives {"a":1}.
	 */
	public static String DealJsonStr(String strjson) {
		String strResult = strjson;
		strResult = DealJsonStr1 (strResult) ;
		strResult = DealJsonStr2 (strResult) ;
		return strResult ;
		
	}

	

	/**
	 * The action argument is overwritten below, so only params and flag from the caller matter;
	 * the URL always comes from KdAppCls.Ip, Port, UserName and PassWord.
	 */
	public void CheckLogin(String params, String action, int flag) {
		String strUrl = "http://" + KdAppCls.Ip + ":" + KdAppCls.Port;
		strUrl = strUrl + DATA_FACE;
		// Uri.encode percent-encodes reserved characters, so a user name such as a&b is sent as
		// a%26b and can't break the query string.
		action = strUrl + "Login?UserID=" + Uri.encode(KdAppCls.UserName) + "&Password="
				+ Uri.encode(KdAppCls.PassWord);

		// Logs the URL only up to the user name, so the password part is left out of the log.
		Log.d("flagsaler", "CheckLogin param action： " + strUrl
				+ "Login?UserID=" + KdAppCls.UserName);

		Log.d(this.getClass().getSimpleName(), "post json : " + params);

		EntranceHttpRequest eRequest = new EntranceHttpRequest(context, action,
				HttpMethod.POST);
		try {
			// params is sent exactly as given, without the LoginSession and "*KD*" prefix that
			// postJson adds.
			StringEntity entity = new StringEntity(params, HTTP.UTF_8);
			eRequest.setEntity(entity);
			eRequest.setFlag(flag);
			if (linstener != null) {
				eRequest.setLinstener(linstener);
			}
			eRequest.startAsynchronous();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stack.add(eRequest);
	}

	/**
	 * Builds the same body as queryCustomers but sends it through postJsonTest2 with flag 717818,
	 * which ignores CUSTOMER_LIST_ACTION and uses a fixed URL.
	 */
	public void TestNewInterFace(String fromkeyWord, int From, int To) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("Keyword", fromkeyWord);

			jo.put("From", From);
			jo.put("To", To);
			postJsonTest2(jo.toString(), CUSTOMER_LIST_ACTION,
					717818);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "价格政策请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The action argument isn't used; the request always goes to the fixed strUrl below, with
	 * params as the raw body.
	 */
	private void postJsonTest1(String params, String action, int flag) {

		String strUrl = "http://172.20.192.192:8080/api/Products/Login?UserID=administrator&Password=";
		Log.d(this.getClass().getSimpleName(), "post json : " + params);

		EntranceHttpRequest eRequest = new EntranceHttpRequest(context, strUrl,
				HttpMethod.POST);
		try {
			StringEntity entity = new StringEntity(params, HTTP.UTF_8);
			eRequest.setEntity(entity);
			eRequest.setFlag(flag);
			if (linstener != null) {
				eRequest.setLinstener(linstener);
			}
			eRequest.startAsynchronous();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stack.add(eRequest);
	}

	private void postJsonTest2(String params, String action, int flag) {

		String strUrl = "http://172.20.192.192:8080/api/Products/GetData?type=QUERYCUSTOMERS";
		Log.d(this.getClass().getSimpleName(), "post json : " + params);

		StringBuffer strSb = new StringBuffer();
		// Writes the trimmed value back into the shared KdAppCls.LoginSession, so every later
		// postJson call also sends the trimmed session.
		KdAppCls.LoginSession = DealJsonStr1(KdAppCls.LoginSession);
		strSb.append(KdAppCls.LoginSession);
		strSb.append("*KD*");
		strSb.append(params);
		params = strSb.toString();

		EntranceHttpRequest eRequest = new EntranceHttpRequest(context, strUrl,
				HttpMethod.POST);
		try {
			StringEntity entity = new StringEntity(params, HTTP.UTF_8);
			eRequest.setEntity(entity);
			eRequest.setFlag(flag);
			if (linstener != null) {
				eRequest.setLinstener(linstener);
			}
			eRequest.startAsynchronous();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stack.add(eRequest);
	}

	/**
	 * Blocking GET that returns the body decoded as UTF-8 on status 200. Any other outcome is
	 * thrown as NoHttpResponseException, including a non-200 status, which is caught again below
	 * and rethrown.
	 */
	public static String GetUrlRespondStr(String StrUrl)
			throws NoHttpResponseException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpParams httpParams = client.getParams();
			// Connect and read timeouts are 20000 ms each, so a single wait on the calling thread
			// can last up to about 20 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpResponse response = client.execute(new HttpGet(StrUrl));
			HttpEntity entity = response.getEntity();
			int reCode = response.getStatusLine().getStatusCode();
			// A 200 status with no entity is also treated as failure, and the status code is used
			// as the exception message.
			if (entity != null && reCode == HttpStatus.SC_OK) {
				return EntityUtils.toString(entity, HTTP.UTF_8);
			} else {
				throw new NoHttpResponseException(String.valueOf(reCode));
			}
		} catch (Exception e) {
			// Also catches the exception thrown just above, so a non-200 status reaches the caller
			// with that exception's toString as its message, not the bare code.
			throw new NoHttpResponseException(e.toString());
		} finally {
			// Runs on both success and failure; the client is created per call and its connections
			// are closed here, so nothing is reused between calls.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Same body shape as querySO (account, query type, nested QueryParams, From/To), sent to the
	 * outbound-bill list action.
	 */
	public void queryOutStock(int queryType, JSONObject queryParams, int From,
			int To) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("QueryType", queryType);
			jo.put("QueryParams", queryParams);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), OutStock_LIST_ACTION, OutStock_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售订单请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询出库单详情
	 * 
	 * @param orderID
	 */
	public void queryOutStock(int orderID) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("AcctID", Const.currentAccount);
			jo.put("OrderID", orderID);
			postJson(jo.toString(), OutStock_Detail_ACTION,
					OutStock_Detail_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售订单详情请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求仓库列表
	 */
	public void getStockList(String Keyword, int From, int To) {
		// No AcctID is sent; only the keyword and the From/To range go in the body.
		try {
			JSONObject jo = new JSONObject();
			jo.put("Keyword", Keyword);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), GetStock_List, Stock_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "仓库列表请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求仓位列表
	 */
	public void getStockPlaceList(String Keyword, int From, int To,
			int StockID) {
		// Always sent as 0; callers can't choose the group.
		int SPGroupID = 0;
		try {
			JSONObject jo = new JSONObject();
			jo.put("StockID", StockID);
			jo.put("SPGroupID", SPGroupID);
			jo.put("Keyword", Keyword);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), GetStockPlace_List, StockPlace_LIST_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "仓库列表请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	public void getBatchNoList(String FItemID, String FDCStockID,
			String FAuxPropID) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("FItemID", FItemID);
			jo.put("FDCStockID", FDCStockID);
			jo.put("FAuxPropID", FAuxPropID);
			// Unlike the other list calls, the range is fixed here rather than taken from the
			// caller.
			jo.put("From", 1);
			jo.put("To", -1);
			postJson(jo.toString(), GetMaterialBatch_List,
					MaterialBatch_List_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "批次列表请求参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提交出库单
	 * 
	 * @param jsonString
	 */
	public void submitStockOut(String jsonString) {
		postJson(jsonString, SubmitSellOutBill, SubmitSellOutBill_FLAG);
	}

	/**
	 * 修改出库单
	 * 
	 * @param jsonString
	 */
	public void editStockOut(String jsonString) {
		postJson(jsonString, EditSellOutBill, EditSellOutBill_FLAG);
	}

	public void deleteStockBill(String jsonString) {
		postJson(jsonString, DeleteSellOutBill, DeleteSellOutBill_FLAG);
	}

	/**
	 * 服务端日期查询
	 */
	public void GetSystemTime() {
		// The body's JSON part is always "{}", so the request carries only the session prefix and
		// an empty object.
		try {
			JSONObject jo = new JSONObject();
			postJson(jo.toString(), GetSystemTime, GetSystemTime_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "服务端日期查询参数错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The caller supplies the flag, and the URL is built from KdAppCls.Ip and Port plus DATA_FACE
	 * rather than from url.
	 */
	public void getCustNo(int flag) {

		String strUrl = "http://" + KdAppCls.Ip + ":" + KdAppCls.Port;
		strUrl = strUrl + DATA_FACE;
		strUrl = strUrl + "GetCloudName";

		EntranceHttpRequest eRequest = new EntranceHttpRequest(context, strUrl,
				HttpMethod.POST);
		try {
			// The body is empty, so, unlike postJson, no session string is sent.
			StringEntity entity = new StringEntity("", HTTP.UTF_8);
			eRequest.setEntity(entity);
			eRequest.setFlag(flag);
			if (linstener != null) {
				eRequest.setLinstener(linstener);
			}
			eRequest.startAsynchronous();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stack.add(eRequest);
	}

	public void GetMaterialUnit(int materailID, int From, int To) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MaterialID", materailID);
			jo.put("AcctID", Const.currentAccount);
			jo.put("From", From);
			jo.put("To", To);
			postJson(jo.toString(), GetMaterialUnit, GetMaterialUnit_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "物料单位查询参数错误", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 添加新客户
	 */
	public void AddNewCustom(String customerNo, String customerName,
			String contactName, String phone, String mobile, String address) {
		// All six fields are sent as given, without AcctID; a failure here only shows the toast
		// and sends nothing.
		try {
			JSONObject jo = new JSONObject();
			jo.put("CustomerNo", customerNo);
			jo.put("CustomerName", customerName);
			jo.put("ContactName", contactName);
			jo.put("Phone", phone);
			jo.put("Mobile", mobile);
			jo.put("Address", address);
			postJson(jo.toString(), SubmitCustomer, SubmitCustomer_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "新增客户参数出错", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * urlServer must be a complete URL, because nothing is prefixed; like post, it sends no body,
	 * and it is tracked in stack for release.
	 */
	public void postExt(String urlServer, int flag) {
		EntranceHttpRequest eRequest = new EntranceHttpRequest(context,
				urlServer, HttpMethod.POST);

		eRequest.setFlag(flag);
		if (linstener != null) {
			eRequest.setLinstener(linstener);
		}
		eRequest.startAsynchronous();
		stack.add(eRequest);
	} 
	/**
	 * The transaction type string is the only field in the body, sent under "TranType", and the
	 * response comes back with GetSaleStyle_FLAG.
	 */
	public void getSaleStyle(String strTran)
	{
		try {
			JSONObject jo = new JSONObject();
			jo.put("TranType", strTran); 
			postJson(jo.toString(), GetSaleStyle, GetSaleStyle_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "销售方式请求参数错误", Toast.LENGTH_SHORT).show();
		}
		
	}
}
