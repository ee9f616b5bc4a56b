/*
 * Implemented by pages to receive results routed through their page group.
 */
package zlib.widget.tabbar;

import android.content.Intent;

/**
 * 页面组中的页面通过它接收 startActivityForResult 的结果
 */
public interface OnActivityResultHandler {
	void handleActivityResult(int requestCode, int resultCode, Intent data);
}
