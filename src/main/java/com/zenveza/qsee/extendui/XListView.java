package com.zenveza.qsee.extendui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that calls onRefresh when pulled down at its top and onLoadMore when pulled up at its
 * end. A started pull blocks further pulls until stopRefresh or stopLoadMore ends it.
 */
public class XListView extends ListView {

	private IXListViewListener		__listener;
	private boolean					__pullLoadEnable = false;
	private boolean					__refreshing = false;
	private boolean					__loadingMore = false;
	private boolean					__hasDownY = false;
	private float					__downY;
	/** Pull distance in px (50 dp) a release must exceed to start a refresh or a load. */
	private float					__threshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		__threshold = 50 * context.getResources().getDisplayMetrics().density;
	}

	public void setXListViewListener(IXListViewListener listener) {
		__listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		__pullLoadEnable = enable;
	}

	public void stopRefresh() {
		__refreshing = false;
	}

	public void stopLoadMore() {
		__loadingMore = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			__downY = ev.getRawY();
			__hasDownY = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// The list gets no DOWN when a child took it and the list stole the gesture later, so
			// the first MOVE stands in for it.
			if (!__hasDownY) {
				__downY = ev.getRawY();
				__hasDownY = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (__hasDownY) {
				float dy = ev.getRawY() - __downY;
				if (!__refreshing && !__loadingMore) {
					if (dy > __threshold && isAtTop()) {
						__refreshing = true;
						if (__listener != null)
							__listener.onRefresh();
					} else if (-dy > __threshold && __pullLoadEnable && isAtEnd()) {
						__loadingMore = true;
						if (__listener != null)
							__listener.onLoadMore();
					}
				}
			}
			__hasDownY = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			__hasDownY = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		if (getCount() == 0 || getChildCount() == 0)
			return true;
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	private boolean isAtEnd() {
		if (getCount() == 0 || getChildCount() == 0)
			return true;
		return getLastVisiblePosition() == getCount() - 1;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
