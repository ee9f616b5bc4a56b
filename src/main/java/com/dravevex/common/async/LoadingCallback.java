/*
 * Lets a long task drive its host's progress indicator without knowing the host's views.
 */
package com.dravevex.common.async;

/**
 * Shows the progress of a long task (the sign-in). The methods touch views, so they are called
 * on the UI thread.
 */
public interface LoadingCallback {

	void showLoading();

	void hideLoading();

	void setMessage(String msg);
}
