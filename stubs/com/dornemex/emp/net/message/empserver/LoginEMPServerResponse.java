package com.dornemex.emp.net.message.empserver;

import com.dornemex.emp.net.Response;

/**
 * Stand-in for the cloud sign-in client's EMP server login reply (the stand-in accepts).
 */
public class LoginEMPServerResponse extends Response {

	public LoginEMPServerResponse() {
		super(true);
	}
}
