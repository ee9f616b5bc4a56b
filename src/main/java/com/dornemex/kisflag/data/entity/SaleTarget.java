/*
 * Holds a year's sales target and how much of it is complete, together with lists of quarter and
 * month figures. valueOf reads the year values, then walks the Quarter and Month arrays and hands
 * each element to the matching nested valueOf. A failure while walking the arrays makes the whole
 * result null. The outer class is not Serializable, but both nested classes are.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 销售指标封装实体
public class SaleTarget {
	
	/**
	 * Set with optDouble, so this is NaN when YearTarget is missing. mYearComplete behaves the
	 * same way.
	 */
	private double mYearTarget;
	private double mYearComplete;
	private ArrayList<QuarterTarget> quarters ;
	private ArrayList<MonthTarget> months ;
	
	public double getYearTarget() {
		return mYearTarget;
	}

	public double getYearComplete() {
		return mYearComplete;
	}
	
	public ArrayList<QuarterTarget> getquarters() {
		return quarters;
	}
	
	public ArrayList<MonthTarget> getMonths() {
		return months;
	}
	
	/**
	 * The lists are stored by reference, so the getters return the same list objects that were
	 * passed in.
	 */
	public SaleTarget(double mYearTarget, double mYearComplete, 
			          ArrayList<QuarterTarget> quarters,ArrayList<MonthTarget> months) {
		this.mYearTarget = mYearTarget;
		this.mYearComplete = mYearComplete;
		this.quarters = quarters;
		this.months = months;
	}
	
	/**
	 * 实例化销售指标数据
	 * @param jo
	 * @return 销售指标数据实体
	 */
	public static SaleTarget valueOf(JSONObject jo) {
		SaleTarget target = null;
		try {
			double yearTarget = jo.optDouble("YearTarget");
			double yearComplete = jo.optDouble("YearComplete");
			
			ArrayList<QuarterTarget> _quarters = new ArrayList<QuarterTarget>();
			JSONArray jaq = jo.optJSONArray("Quarter");
			
			if ( jaq != null ) {
				int len = jaq.length();
				for ( int i = 0; i < len; i ++ ){
					// getJSONObject throws when an element is not an object, and the catch below
					// then makes the whole valueOf return null. QuarterTarget.valueOf does not
					// throw: it returns null instead, so an element with bad fields is added to
					// the list as a null entry.
					_quarters.add(QuarterTarget.valueOf(jaq.getJSONObject(i)));
				}
			}
			
			ArrayList<MonthTarget> _months = new ArrayList<MonthTarget>();
			JSONArray jam = jo.optJSONArray("Month");
			
			if ( jam != null ) {
				int len = jam.length();
				for ( int i = 0; i < len; i ++ ){
					_months.add(MonthTarget.valueOf(jam.getJSONObject(i)));
				}
			}
			
			target = new SaleTarget(yearTarget, yearComplete, _quarters,_months);
		} catch (Exception e) {
			Log.i("SaleTarget", "Error parsing JSON SaleTarget object");
		}
		return target;
	}
	
	/***
	 * 季度销售指标数据实体
	 *
	 */
	public static class QuarterTarget implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		private int mQuarterID;
		private double mTarget;
		private double mComplete;
		public int getQuarterID() {
			return mQuarterID;
		}

		public double getTarget() {
			return mTarget;
		}
		
		public double getComplete() {
			return mComplete;
		}
		
		public QuarterTarget(int mQuarterID, double mTarget, double mComplete) {
			this.mQuarterID = mQuarterID;
			this.mTarget = mTarget;
			this.mComplete = mComplete;
		}
		
		public static QuarterTarget valueOf(JSONObject jo) {
			QuarterTarget target = null;
			try {
				// These reads use get, not opt, so a missing or non-numeric QuarterID, Target or
				// Complete throws. The catch then makes this return null, not a NaN or zero-filled
				// object.
				int quarterID = jo.getInt("QuarterID");
				double targetValue = jo.getDouble("Target");
				double complete = jo.getDouble("Complete");
				target = new QuarterTarget(quarterID, targetValue, complete);
			} catch (Exception e) {
				Log.i("QuarterTarget", "Error parsing JSON QuarterTarget object");
			}
			return target;
		}
	}
	
	/***
	 * 月销售指标数据实体
	 *
	 */
	public static class MonthTarget implements Serializable{
		private static final long serialVersionUID = 1L;
		private int mMothID;
		private double mTarget;
		private double mComplete;
	
		public int getMothID() {
			return mMothID;
		}

		public double getTarget() {
			return mTarget;
		}
		
		public double getComplete() {
			return mComplete;
		}
		
		public MonthTarget(int mMothID, double mTarget, double mComplete) {
			this.mMothID = mMothID;
			this.mTarget = mTarget;
			this.mComplete = mComplete;
		}
		
		public static MonthTarget valueOf(JSONObject jo) {
			MonthTarget target = null;
			try {
				// The key is read as "MothID". Just as in QuarterTarget, a missing or non-numeric
				// value makes this return null.
				int mothID = jo.getInt("MothID");
				double targetValue = jo.getDouble("Target");
				double complete = jo.getDouble("Complete");
				target = new MonthTarget(mothID, targetValue, complete);
			} catch (Exception e) {
				Log.i("MonthTarget", "Error parsing JSON MonthTarget object");
			}
			return target;
		}
	}

}
