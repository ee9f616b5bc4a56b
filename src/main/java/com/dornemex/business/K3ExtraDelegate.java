/*
 * Callback with one method that receives a success flag.
 */
package com.dornemex.business;

public interface K3ExtraDelegate {
	public abstract void onFinish(boolean success);
}
