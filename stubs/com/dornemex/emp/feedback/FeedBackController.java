package com.dornemex.emp.feedback;

import android.content.Context;

import com.dornemex.mcloud.MCloudHttpExcuter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

/**
 * Stand-in for the maker's feedback client, which tells whether the user has unread feedback
 * replies. It asks the mCloud address (MCloudHttpExcuter.MCLOUDSERVER + "/feedback.action", form
 * cust3gNo, appId, userId) in the background, one question at a time; isNeedUpdate returns the
 * latest answer and asks again.
 */
public class FeedBackController implements KDHttpRequest.KDHttpRequestLinstener {

	private static FeedBackController instance = new FeedBackController();

	private List<BasicNameValuePair> asker;

	private KDHttpRequest asking;

	private boolean needUpdate = false;

	public static FeedBackController getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String cust3gNo, String userId) {
		destory();
		asker = new ArrayList<BasicNameValuePair>();
		asker.add(new BasicNameValuePair("cust3gNo", cust3gNo));
		asker.add(new BasicNameValuePair("appId", appId));
		asker.add(new BasicNameValuePair("userId", userId));
		ask();
	}

	public boolean isNeedUpdate() {
		ask();
		return needUpdate;
	}

	/** Forgets the last answer and the question under way, whose answer is then not taken. */
	public void destory() {
		asking = null;
		needUpdate = false;
	}

	private void ask() {
		if (asking != null) {
			return;
		}
		try {
			asking = new KDHttpRequest(MCloudHttpExcuter.MCLOUDSERVER + "/feedback.action", KDHttpRequest.HttpMethod.POST);
			asking.setEntity(new UrlEncodedFormEntity(asker, "UTF-8"));
			asking.setLinstener(this);
			asking.startAsynchronous();
		} catch (UnsupportedEncodingException e) {
			asking = null;
		}
	}

	/** Whether the answer is to the question under way; the next question may then go out. */
	private boolean answered(KDHttpRequest request) {
		boolean current = request == asking;
		if (current) {
			asking = null;
		}
		return current;
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		if (!answered(request)) {
			return;
		}
		try {
			JSONObject data = new JSONObject(request.getResponseString()).optJSONObject("data");
			needUpdate = data != null && data.optBoolean("needUpdate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		answered(request);
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		answered(request);
	}
}
