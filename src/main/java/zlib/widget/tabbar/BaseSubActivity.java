/*
 * Base for pages that may run inside a BaseGroupActivity. Each call checks the parent and hands
 * navigation to the group, falling back to plain activity behaviour when the page stands alone.
 */
package zlib.widget.tabbar;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面组中的页面。返回、跳转和 startActivityForResult 都交给所在的页面组；
 * 结果经页面组回到 OnActivityResultHandler.handleActivityResult，请求码不变。
 */
public class BaseSubActivity extends Activity {

	/**
	 * 返回上一页面；不在页面组中时关闭自己
	 */
	public void back() {
		if (getParent() instanceof BaseGroupActivity) {
			((BaseGroupActivity) getParent()).back();
		} else {
			finish();
		}
	}

	/**
	 * 在所在页面组中打开页面 id
	 */
	public void jumpToActivity(String id, Intent intent) {
		if (getParent() instanceof BaseGroupActivity) {
			((BaseGroupActivity) getParent()).switchActivity(id, intent);
		} else {
			// Outside a group the id is not used.
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * 嵌入的页面收不到结果，所以由父页面发出请求
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (getParent() != null) {
			getParent().startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached when the page stands alone; inside a group the result goes to the group instead.
		if (this instanceof OnActivityResultHandler) {
			((OnActivityResultHandler) this).handleActivityResult(requestCode, resultCode, data);
		}
	}
}
