/*
 * Holds one purchase price row for a material from a vendor, as public fields filled by valueOf
 * from JSON or set through the full constructor.
 */
package com.dornemex.kisflag.data.entity;

import org.json.JSONObject;

public class MaterialBuy {
    public String vendorNo;
    public String vendorName;
    public String materialNo;
    public String materialName;
    public String unit;
    public double newPrice;

    public String model;
    
    public int 	  currencyID;
    public String currency;

    public MaterialBuy(String vendorNo, String vendorName, String materialNo, String materialName, String unit,
                      double newPrice, String model, int currencyID, String currency) {
        this.vendorNo = vendorNo;
        this.vendorName = vendorName;
        this.materialNo = materialNo;
        this.materialName = materialName;
        this.unit = unit;
        this.newPrice = newPrice;

        this.model = model;

        this.currencyID = currencyID;
        this.currency = currency;
    }
    
    /**
     * Private, so the only way to build an empty instance is through valueOf.
     */
    private MaterialBuy() {
    	
    }
    
    public static MaterialBuy valueOf(JSONObject jo) {
    	MaterialBuy mb = new MaterialBuy();
    	
    	mb.vendorNo = jo.optString("VendorNo");
    	mb.vendorName = jo.optString("VendorName");
    	mb.materialNo = jo.optString("MaterialNo");
    	mb.materialName = jo.optString("MaterialName");
    	mb.unit = jo.optString("Unit");
    	// NaN when NewPrice is absent or not numeric.
    	mb.newPrice = jo.optDouble("NewPrice");
    	
    	// A CurrencyID of 1 forces the label "元" and ignores any "Currency" text; other IDs,
    	// including 0 for a missing key, take the label from JSON.
    	mb.currencyID = jo.optInt("CurrencyID");
    	if (mb.currencyID == 1) {
    		mb.currency = "元";
    	}else{
    		mb.currency = jo.optString("Currency");
    	}
    	
    	mb.model = jo.optString("Model");
    	
    	return mb;
    }
}
