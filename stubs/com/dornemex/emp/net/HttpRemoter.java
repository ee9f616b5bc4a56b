package com.dornemex.emp.net;

import ch.boye.httpclientandroidlib.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud sign-in client's connection to the EMP server. No EMP server exists here,
 * so its session holds no cookies.
 */
public class HttpRemoter {

	private static HttpRemoter empServerRemoter = new HttpRemoter();

	private List<Cookie> cookies = new ArrayList<Cookie>();

	public static HttpRemoter getEMPServerRemoter() {
		return empServerRemoter;
	}

	public List<Cookie> getCookie() {
		return cookies;
	}
}
