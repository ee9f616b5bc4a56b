/*
 * Holds one serializable material type: a numeric ID, a code number and a name. valueOf builds it
 * from a JSON object, where a missing key gives 0 or "". toString returns only the name. equals
 * matches on ID and name.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MaterialType implements Serializable {

	private static final long serialVersionUID = 5996349816566041613L;
	
	private int materialTypeID;
	private String materialTypeName;
	private String materialTypeNo;

	/**
	 * The parameter order is (id, no, name), not the field order, so valueOf passes MaterialTypeNo
	 * second and MaterialTypeName third.
	 */
	public MaterialType(int id, String no, String name) {
		this.materialTypeID = id;
		this.materialTypeName = name;
		this.materialTypeNo = no;
	}
	
	public static MaterialType valueOf(JSONObject jo) {		
		return new MaterialType(jo.optInt("MaterialTypeID"), jo.optString("MaterialTypeNo"), jo.optString("MaterialTypeName"));
	}

	public int getMaterialTypeID() {
		return materialTypeID;
	}

	public String getMaterialTypeName() {
		return materialTypeName;
	}
	
	public String toString() {
		return this.materialTypeName;
	}

	public String getMaterialTypeNo() {
		return materialTypeNo;
	}
	
	/**
	 * Equal when the IDs match and the names match, where two null names also count as a match.
	 * The code number is not compared, so (3, "A", "X") equals (3, "B", "X").
	 */
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj == null) {
			
		} else if (!(obj instanceof MaterialType)) {
		
		} else {
			MaterialType type = (MaterialType)obj;
			if (type.materialTypeID == this.materialTypeID
					&& (type.materialTypeName == null ? this.materialTypeName == null
							: type.materialTypeName.equals(this.materialTypeName))) {
				isEqual = true;
			} 
		}
		return isEqual;
	}
}
