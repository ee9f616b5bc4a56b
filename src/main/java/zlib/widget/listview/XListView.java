/*
 * A ListView whose header and footer grow as the user drags past the top or bottom. Releasing far
 * enough starts a refresh or a load and tells the IXListViewListener. onTouchEvent tracks the
 * finger, resizes the header's content height or the footer's bottom padding, and decides what to
 * do on release. The owner ends a refresh or a load with stopRefresh or stopLoadMore. Header and
 * footer each move between normal, ready and loading states.
 */
package zlib.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import zlib.widget.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。表头和表尾是列表的 header/footer view，
 * 所以它们在 OnItemClickListener 中的 id 为 -1。
 */
public class XListView extends ListView {

	/** 拉动距离与表头/表尾变化的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离（dp）松开时加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 表头内容的高度（dp），下拉超过它松开时刷新 */
	private static final int HEADER_HEIGHT = 60;

	/**
	 * Shared by header and footer. READY means releasing now would start the action; LOADING means
	 * the action is running.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
	 */
	private float lastY = -1;
	private IXListViewListener mListViewListener;

	private View headerContent;
	private View headerArrow;
	private View headerProgressBar;
	private TextView headerHint;
	private TextView headerTime;
	private int headerHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from the release that starts a refresh until stopRefresh or
	 * setPullRefreshEnable(false). While true it freezes the header state and blocks new pulls.
	 */
	private boolean mPullRefreshing = false;

	private View footerContent;
	private View footerProgressBar;
	private TextView footerHint;
	private int pullLoadDelta;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2, 60 dp becomes 120 pixels and 50 dp becomes 100.
		headerHeight = (int) (HEADER_HEIGHT * density);
		pullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * density);

		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		setHeaderVisibleHeight(0);
		// Not selectable. The header is present from the start but at height 0.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer starts a load just as a pull does, under the same guards.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Cleared before the collapse so that setHeaderVisibleHeight also resets the arrow and
			// hint.
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否可以加载更多；不可以时隐藏表尾
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			footerContent.setVisibility(View.GONE);
		} else {
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 刷新完成，收起表头
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 本次加载完成
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 全部加载完成：不再加载更多，直到再次 setPullLoadEnable(true)
	 */
	public void completeLoadMore() {
		stopLoadMore();
		setPullLoadEnable(false);
	}

	/**
	 * 上次刷新的时间
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// No DOWN has been seen since the last release, so this event becomes the starting point
		// and its move counts as zero.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger only while the list is at its top and the header is
			// either already open or being dragged down. setSelection(0) keeps the first row in
			// view as it grows. Dividing by 1.8 means a 90-pixel drag opens 50 pixels.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight((int) (headerVisibleHeight() + deltaY / OFFSET_RADIO));
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerContent.getPaddingBottom() > 0 || deltaY < 0)) {
				// deltaY is negative when dragging up, so subtracting it grows the bottom padding;
				// a 90-pixel upward drag adds 50.
				setFooterBottom((int) (footerContent.getPaddingBottom() - deltaY / OFFSET_RADIO));
			}
			break;
		// Any other action, such as UP or CANCEL, ends the gesture.
		default:
			lastY = -1;
			// At density 2, a header opened to 130 pixels is past 120, so it snaps to 120 and
			// refreshes; at 100 it closes to 0. mPullRefreshing is set first so
			// setHeaderVisibleHeight keeps the loading state.
			if (mEnablePullRefresh && !mPullRefreshing && headerVisibleHeight() > headerHeight) {
				mPullRefreshing = true;
				setHeaderState(STATE_LOADING);
				setHeaderVisibleHeight(headerHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderVisibleHeight(0);
			}
			// At density 2, bottom padding over 100 pixels starts a load. Either way, the padding
			// returns to 0 afterwards.
			if (mEnablePullLoad && footerContent.getPaddingBottom() > pullLoadDelta) {
				startLoadMore();
			}
			setFooterBottom(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Blocks a second load while one is running, and any load while disabled, for both the
		// pull and the footer tap.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int headerVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// A negative height from an upward drag clamps to 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
		// During a refresh the loading state stays. Otherwise the header reads ready only past the
		// refresh threshold.
		if (!mPullRefreshing) {
			setHeaderState(height > headerHeight ? STATE_READY : STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			headerArrow.setRotation(180);
			headerHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setRotation(0);
			headerHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterBottom(int bottom) {
		if (bottom < 0) {
			bottom = 0;
		}
		footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
				footerContent.getPaddingRight(), bottom);
		// While loading, the footer keeps its loading look whatever the padding.
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(bottom > pullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
	}

	private void setFooterState(int state) {
		footerProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 下拉刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
