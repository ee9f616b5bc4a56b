/*
 * Turns a server's JSON reply text into a QueryResponse envelope, with one static method per kind
 * of query. Each method builds the envelope with QueryResponse.valueOf. The list parsers then
 * continue only when result is 1: they walk getjArray() and append to the envelope's data list
 * each element that the matching entity's valueOf turns into a non-null object. The photo, login,
 * rights and product-line parsers return the envelope without reading any array. Any exception on
 * the way is logged under the tag KISFLAGSALE and the method returns null, so callers must tell a
 * null (unparseable) reply apart from a non-null reply whose result is not 1.
 */
package com.dornemex.kisflag.data.parser;

import android.util.Log;

import com.dornemex.entity.Account;
import com.dornemex.kisflag.data.entity.MaterialBuy;
import com.dornemex.kisflag.data.entity.MaterialBuyDetail;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.MaterialInventory;
import com.dornemex.kisflag.data.entity.MaterialInventoryOwners;
import com.dornemex.kisflag.data.entity.MaterialSell;
import com.dornemex.kisflag.data.entity.MaterialSellDetail;
import com.dornemex.kisflag.data.entity.MaterialType;
import com.dornemex.kisflag.data.entity.PricePolicy;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.SaleOrder;

import org.json.JSONObject;

public class JsonParser {
	/**
	 * Sale-order list parser. The other list parsers repeat the same steps: build the envelope
	 * first, then make one SaleOrder per array element and append them in array order.
	 */
	public static QueryResponse parseSOResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			// new JSONObject throws JSONException on malformed text, which lands in the catch
			// below and yields null.
			data = QueryResponse.valueOf(new JSONObject(response));
			// Any result other than 1 returns the envelope as built, with nothing added to data
			// and the array never touched, so the caller can still read the envelope's own fields.
			if (data.result != 1) {
				return data;
			}
			// The length is read once before the loop; each pass fetches the array again through
			// getjArray() and takes element i.
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				// optJSONObject yields null for an element that is not a JSON object, and that
				// null is handed to valueOf as it is.
				SaleOrder so = SaleOrder.valueOf(data.getjArray().optJSONObject(i));
				// Null results are skipped, so data can hold fewer items than the array: if one of
				// three elements maps to null, data ends with two.
				if (so != null) {
					data.data.add(so);
				}
			}
		} catch (Exception e) {
			// The catch covers JSON errors and anything thrown by valueOf or by reading the
			// envelope's fields; the cause is only logged, and the caller just receives null.
			Log.e("KISFLAGSALE", "json parseSOResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	/**
	 * Same flow as parseSOResponse, with MaterialInformation as the element type.
	 */
	public static QueryResponse parserMaterialResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialInformation mi = MaterialInformation.valueOf(data.getjArray().optJSONObject(i));
				if (mi != null) {
					data.data.add(mi);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserMaterialResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	public static QueryResponse parserStoreResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialInventory ml = MaterialInventory.valueOf(data.getjArray().optJSONObject(i));
				if (ml != null) {
					data.data.add(ml);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserStoreResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	public static QueryResponse parserStoreOwnersResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialInventoryOwners mlo = MaterialInventoryOwners.valueOf(data.getjArray().optJSONObject(i));
				if (mlo != null) {
					data.data.add(mlo);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserStoreOwnersResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	/**
	 * Returns the envelope alone, whatever its result; this method adds nothing to data.
	 */
	public static QueryResponse parserPhotoResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserPhotoResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	public static QueryResponse parserBuyResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialBuy mb = MaterialBuy.valueOf(data.getjArray().optJSONObject(i));
				if (mb != null) {
					data.data.add(mb);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserBuyResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	public static QueryResponse parserBuyDetailResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialBuyDetail mbd = MaterialBuyDetail.valueOf(data.getjArray().optJSONObject(i));
				if (mbd != null) {
					data.data.add(mbd);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserBuyDetailResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	public static QueryResponse parserSellResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialSell ms = MaterialSell.valueOf(data.getjArray().optJSONObject(i));
				if (ms != null) {
					data.data.add(ms);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserSellResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	public static QueryResponse parserSellDetailResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialSellDetail msd = MaterialSellDetail.valueOf(data.getjArray().optJSONObject(i));
				if (msd != null) {
					data.data.add(msd);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserSellResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	public static QueryResponse parserAccountResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				Account ac = Account.valueOf(data.getjArray().optJSONObject(i));
				if (ac != null) {
					data.data.add(ac);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserAccountResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	/**
	 * Envelope only, like parserPhotoResponse: a reply whose result is not 1 still comes back as a
	 * non-null envelope, and only a parse failure gives null.
	 */
	public static QueryResponse parserLoginResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserLoginResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	/**
	 * This does the same as the other envelope-only parsers.
	 */
	public static QueryResponse parserRightsResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserRightsResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	/**
	 * There is no element loop here, so the envelope comes back exactly as QueryResponse.valueOf
	 * built it, whatever its result.
	 */
	public static QueryResponse parserProductLineResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserProductLineResponse error = " + e);
			data = null;
		}
		return data;
	}
	
	/**
	 * PricePolicy list parser, with the same result-1 gate and null-skipping loop as the other
	 * list parsers.
	 */
	public static QueryResponse parserPricePolicyResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				PricePolicy pp = PricePolicy.valueOf(data.getjArray().optJSONObject(i));
				if (pp != null) {
					data.data.add(pp);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserPricePolicyResponse error = " + e);
			data = null;
		}
		return data;
	}

	/**
	 * MaterialType list parser; like the rest, it returns null on any exception.
	 */
	public static QueryResponse parserMaterialTypeResponse(String response) {
		// 解析服务器返回的JSON数据
		QueryResponse data = null;
		try {
			data = QueryResponse.valueOf(new JSONObject(response));
			if (data.result != 1) {
				return data;
			}
			for (int i = 0, len = data.getjArray().length(); i < len; i++) {
				MaterialType mt = MaterialType.valueOf(data.getjArray().optJSONObject(i));
				if (mt != null) {
					data.data.add(mt);
				}
			}
		} catch (Exception e) {
			Log.e("KISFLAGSALE", "json parserMaterialTypeResponse error = " + e);
			data = null;
		}
		return data;
	}
}
