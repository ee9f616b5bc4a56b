package com.dornemex.emp.net;

/**
 * Stand-in for the cloud sign-in client's response type: whether the step succeeded.
 */
public class Response {

	private boolean ok;

	public Response(boolean ok) {
		this.ok = ok;
	}

	public boolean isOk() {
		return ok;
	}
}
