/*
 * Holds one owner's share of a material's stock, with its total and usable quantity parsed from
 * JSON into public fields that the constructor sets.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MaterialInventoryOwners implements Serializable{

	private static final long serialVersionUID = -1654093474823251082L;
	public String ownerName;
	public double qty;
	public double usableQty;
	
	public MaterialInventoryOwners(String ownerName, double qty,
			double usableQty) {
		super();
		this.ownerName = ownerName;
		this.qty = qty;
		this.usableQty = usableQty;
	}

	/**
	 * Never throws or returns null: an absent OwnerName becomes an empty string and an absent
	 * quantity becomes NaN. Both quantities pass through float before being stored as double, so
	 * they lose precision; for example, 0.1 is stored as 0.10000000149011612.
	 */
	public static MaterialInventoryOwners valueOf(JSONObject jo) {
		String ownerName = jo.optString("OwnerName");
		float usableQty = (float)jo.optDouble("UsableQty");
		float qty = (float)jo.optDouble("Qty");
		return new MaterialInventoryOwners(ownerName, qty, usableQty);
	}
	
}
