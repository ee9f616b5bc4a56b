/*
 * Declares one post-login step, doAfterLogin, which is handed a K3ExtraDelegate listener.
 */
package com.dornemex.business;

public interface BusinessAfterLogin {

	public abstract void doAfterLogin(K3ExtraDelegate listener);
}
