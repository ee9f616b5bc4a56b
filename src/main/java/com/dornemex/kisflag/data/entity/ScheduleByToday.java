/*
 * Holds one schedule entry read from a JSON object. valueOf reads four keys, turns the integer
 * flag into a boolean and builds the instance through the constructor; there are no setters, so
 * the values stay as parsed.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import org.json.JSONObject;

public class ScheduleByToday {
	private String mScheduleRemark;
	private boolean mIsNeedFlag;
	private int mScheduleType;
	private int mRelatedID;
	
	public String getScheduleRemark() {
		return mScheduleRemark;
	}

	public boolean getIsNeedFlag() {
		return mIsNeedFlag;
	}

	public int getScheduleType() {
		return mScheduleType;
	}

	public int getRelatedID() {
		return mRelatedID;
	}
	
	public ScheduleByToday(String scheduleRemark, boolean isNeedFlag, int scheduleType, int relatedID) {
		mScheduleRemark = scheduleRemark;
		mIsNeedFlag = isNeedFlag;
		mScheduleType = scheduleType;
		mRelatedID = relatedID;
	}
	
	/**
	 * If any key is missing or cannot be coerced, this returns null instead of throwing, so
	 * callers must check for null. Example: IsNeedFlag 1 gives true, while 0 or 2 gives false.
	 */
	public static ScheduleByToday valueOf(JSONObject jo) {
		ScheduleByToday ins = null;
		try {
			String scheduleRemark = jo.getString("ScheduleRemark");
			boolean isNeedFlag = jo.getInt("IsNeedFlag") == 1;
			int scheduleType = jo.getInt("ScheduleType");
			int relatedID = jo.getInt("RelatedID");
			ins = new ScheduleByToday(scheduleRemark, isNeedFlag, scheduleType ,relatedID);
		} catch (Exception e) {
			Log.i("ScheduleByToday", "Error parsing JSON ScheduleByToday object");
		}
		return ins;
	}
}
