/*
 * Holds one price-policy record in public fields, filled from a JSON object by valueOf. A missing
 * key gives 0 for the int fields and "" for the string fields. The Policys JSON array is copied
 * element by element into a String array.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 价格政策
 *
 */
public class PricePolicy implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int policyID ;
	public int policyNo ;
	public String policyName ;
	public String pricePolicy ;
	public int sortNo ;
	public int acctID ;
	public String acctName ;
	public String[] policys ;
	
	public static PricePolicy valueOf(JSONObject jO) {
		PricePolicy pp = new PricePolicy();
		pp.policyID = jO.optInt("PolicyID");
		pp.policyNo = jO.optInt("PolicyNo");
		pp.policyName = jO.optString("PolicyName");
		pp.pricePolicy = jO.optString("PricePolicy");
		pp.sortNo = jO.optInt("SortNo");
		pp.acctID = jO.optInt("AcctID");
		pp.acctName = jO.optString("AcctName");
		
		JSONArray arr = jO.optJSONArray("Policys");
		// When Policys is missing or is not an array, the length is 0, so after valueOf policys is
		// an empty array and never null.
		int lenOfPolicys = arr != null ? arr.length() : 0;
		pp.policys = new String[lenOfPolicys];
		for (int k = 0; k < lenOfPolicys; k++) {
			pp.policys[k] = arr.optString(k);
		}
		
		return pp;
	}
	
	/**
	 * Only acctID, acctName, policyID and policyNo are compared. policyName, pricePolicy, sortNo
	 * and policys play no part, so two records that differ only in those fields are equal.
	 */
	public boolean equals(Object obj) {

		boolean isEqual = false;

		if (obj == null) {

		} else if (!(obj instanceof PricePolicy)) {

		} else {

			PricePolicy pp = (PricePolicy) obj;

			if ((pp.acctID == this.acctID) 
					&& (pp.acctName.equals(this.acctName))
					&& (pp.policyID == this.policyID)
					&& (pp.policyNo == this.policyNo)) {
				isEqual = true;
			}
		}

		return isEqual;
	}
}
