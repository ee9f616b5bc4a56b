/*
 * Holds a unit of measure's ID, name and conversion coefficient. valueOf builds one from the JSON
 * keys "UnitID", "UnitName" and "Coefficient", and returns null if any key is missing or has the
 * wrong type.
 */
package com.dornemex.kisflag.activity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//基础资料-计量单位
public class MaterialUnit{

	private int UnitId;
	private String UnitName;
	private double Coefficient;
	
	public MaterialUnit(int UnitId,String UnitName){
		this.UnitId=UnitId;
		this.UnitName=UnitName;
		// Defaults to 1.0 for units created directly; valueOf overwrites it with the parsed value.
		this.Coefficient=1.0;
	}
	
    public static MaterialUnit valueOf(JSONObject jo){
    	MaterialUnit unit=null;
    	
    	try {    		
    		unit=new MaterialUnit(jo.getInt("UnitID"),jo.getString("UnitName"));
    		unit.setCoefficient(jo.getDouble("Coefficient"));
    		return unit;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", "MaterialUnit parser exception");
			unit=null;
		}
    	return unit;
    }
	
	public int getUnitId() {
		return UnitId;
	}

	public void setUnitId(int unitId) {
		UnitId = unitId;
	}

	public String getUnitName() {
		return UnitName;
	}

	public void setUnitName(String unitName) {
		UnitName = unitName;
	}

	public double getCoefficient() {
		return Coefficient;
	}

	public void setCoefficient(double coefficient) {
		Coefficient = coefficient;
	}
}
