package com.dornemex.emp.feedback;

import android.content.Context;

/**
 * Stand-in for the maker's feedback client, which tells whether the user has unread feedback
 * replies. No feedback service exists here, so there is never anything new.
 */
public class FeedBackController {

	private static FeedBackController instance = new FeedBackController();

	private boolean needUpdate = false;

	public static FeedBackController getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String cust3gNo, String userId) {
		needUpdate = false;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void destory() {
		needUpdate = false;
	}
}
