package com.dornemex.emp.net.message.mcloud;

import com.dornemex.emp.net.Response;

/**
 * Stand-in for the cloud sign-in client's mCloud authentication reply (the stand-in accepts).
 */
public class AuthResponse extends Response {

	public AuthResponse() {
		super(true);
	}
}
