/*
 * Hosts child activities inside one activity through its LocalActivityManager, keeping their ids
 * and Intents in a PageStack. Only the top page's window is shown in the content container. Every
 * change pops and destroys pages as needed, then show starts the new top page and swaps its window
 * into the container. Results of startActivityForResult calls made by pages arrive here and go to
 * the top page.
 */
package zlib.widget.tabbar;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;

import zlib.widget.R;

/**
 * 页面组：在一个标签页内按栈管理多个页面（子 Activity）。
 * switchActivity 压入新页面，back 弹出顶部页面，popSome 弹出指定页面及其上的页面；
 * 页面的 startActivityForResult 结果交给顶部页面的 OnActivityResultHandler。
 */
@SuppressWarnings("deprecation")
public class BaseGroupActivity extends ActivityGroup {

	/**
	 * Each id occurs at most once, since switchActivity removes an id before pushing it again.
	 */
	protected PageStack stack = new PageStack();

	private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		container = (ViewGroup) findViewById(R.id.content);
	}

	public void switchActivity(String id, Intent intent) {
		switchActivity(id, intent, -1, -1);
	}

	/**
	 * 打开页面 id 放在栈顶；该页面已在栈中时先关闭它和它上面的页面
	 * 
	 * @param animIn
	 *            新页面的进入动画，-1 无动画
	 * @param animOut
	 *            原页面的退出动画，-1 无动画
	 */
	public void switchActivity(String id, Intent intent, int animIn, int animOut) {
		// Example: with stack A, B, C, switching to B destroys C and then B. B then returns with
		// the new Intent, leaving A, B.
		if (stack.contains(id)) {
			removeFrom(id);
		}
		stack.push(id, intent);
		show(id, animIn, animOut);
	}

	/**
	 * 关闭顶部页面，显示下面的页面；只剩一个页面时关闭页面组
	 */
	public void back() {
		// The last page is never popped; Back from it closes the whole group.
		if (stack.size() <= 1) {
			finish();
			return;
		}
		destroy(stack.pop());
		show(stack.top(), -1, -1);
	}

	/**
	 * 关闭页面 id 及其上面的页面，显示它下面的页面
	 */
	public void popSome(String id) {
		if (!stack.contains(id)) {
			return;
		}
		removeFrom(id);
		// Popping the bottom page leaves the stack empty, and nothing is shown.
		if (stack.top() != null) {
			show(stack.top(), -1, -1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity top = stack.top() == null ? null : getLocalActivityManager().getActivity(stack.top());
		if (top instanceof OnActivityResultHandler) {
			((OnActivityResultHandler) top).handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Pops and destroys from the top down to and including id. id must be in the stack; otherwise
	 * pop runs on an empty list and throws.
	 */
	private void removeFrom(String id) {
		String popped;
		do {
			popped = stack.pop();
			destroy(popped);
		} while (!id.equals(popped));
	}

	private void destroy(String id) {
		// Finishing the child returns its window, and that window's view is then taken out of the
		// container.
		Window w = getLocalActivityManager().destroyActivity(id, true);
		if (w != null) {
			container.removeView(w.getDecorView());
		}
	}

	private void show(String id, int animIn, int animOut) {
		Window w = getLocalActivityManager().startActivity(id, stack.intentOf(id));
		final View view = w.getDecorView();
		// Walks backwards because immediate removals shift the indexes of later children. Every
		// view except the new one goes, either at once or when its exit animation ends.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			final View old = container.getChildAt(i);
			if (old == view) {
				continue;
			}
			if (animOut != -1) {
				Animation out = AnimationUtils.loadAnimation(this, animOut);
				out.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation a) {
					}

					public void onAnimationRepeat(Animation a) {
					}

					public void onAnimationEnd(Animation a) {
						// Posted so the view is not removed during the animation's own drawing
						// pass.
						container.post(new Runnable() {
							public void run() {
								container.removeView(old);
							}
						});
					}
				});
				old.startAnimation(out);
			} else {
				container.removeView(old);
			}
		}
		// A view can have only one parent, so it is detached from any other parent before being
		// added.
		if (view.getParent() != container) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (animIn != -1) {
			view.startAnimation(AnimationUtils.loadAnimation(this, animIn));
		}
		view.requestFocus();
	}

	/**
	 * 页面栈：页面 id 及打开它的 Intent
	 */
	public static class PageStack {
		private final ArrayList<String> ids = new ArrayList<String>();
		private final HashMap<String, Intent> intents = new HashMap<String, Intent>();

		void push(String id, Intent intent) {
			ids.add(id);
			intents.put(id, intent);
		}

		String pop() {
			// Throws IndexOutOfBoundsException on an empty stack.
			String id = ids.remove(ids.size() - 1);
			intents.remove(id);
			return id;
		}

		/**
		 * 顶部页面的 id，栈空时为 null
		 */
		public String top() {
			return ids.isEmpty() ? null : ids.get(ids.size() - 1);
		}

		public int size() {
			return ids.size();
		}

		boolean contains(String id) {
			return ids.contains(id);
		}

		Intent intentOf(String id) {
			return intents.get(id);
		}
	}
}
