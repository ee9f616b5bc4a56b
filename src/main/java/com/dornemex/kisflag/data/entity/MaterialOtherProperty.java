/*
 * Pairs an auxiliary property's id with its name, built from a JSON object by valueOf; toString
 * returns the name, so the object turns into that name wherever it is converted to text.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialOtherProperty {

	private int otherPropertyID;
	private String otherProperty;

	
	public MaterialOtherProperty(int otherPropertyID, String otherProperty) {
		super();
		this.otherPropertyID = otherPropertyID;
		this.otherProperty = otherProperty;
	}

	/**
	 * Both keys are required. If OtherPropertyID is missing or not an integer, or OtherProperty is
	 * missing, the JSONException is logged and null is returned.
	 */
	public static MaterialOtherProperty valueOf(JSONObject jo) {
		MaterialOtherProperty result = null;
		try {		
			result = new MaterialOtherProperty(
					jo.getInt("OtherPropertyID"), 
					jo.getString("OtherProperty"));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", "MaterialOtherProperty parser exception");
		}
		return result;
	}

	public int getOtherPropertyID() {
		return otherPropertyID;
	}

	public String getOtherProperty() {
		return otherProperty;
	}

	/**
	 * Gives only the name and not the id, so two properties with the same name print the same.
	 */
	@Override
	public String toString() {
		return otherProperty;
	}
}
