/*
 * Wraps a request to the business server as a KDHttpRequest; the context argument is accepted but
 * not used.
 */
package com.dornemex.business;

import android.content.Context;

import zlib.util.net.KDHttpRequest;

/**
 * 应用内对业务服务器的请求
 */
public class EntranceHttpRequest extends KDHttpRequest {

	public EntranceHttpRequest(Context context, String url, HttpMethod method) {
		super(url, method);
	}
}
