package com.dornemex.emp.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud sign-in client's request type: the extra fields a caller adds.
 */
public class Request {

	private Map<String, String> extras = new HashMap<String, String>();

	public void putExtra(String key, String value) {
		extras.put(key, value);
	}
}
