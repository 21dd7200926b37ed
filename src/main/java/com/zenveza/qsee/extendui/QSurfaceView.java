/*
 * Turns touches on a SurfaceView into fling directions and tap events for an ISlidEvent listener.
 * A GestureDetector receives each touch, and onFling sorts the swipe into one of eight direction
 * codes. Single and double taps are forwarded as separate callbacks. The listener must be set
 * through setISlidEvent before any gesture arrives.
 */
package com.zenveza.qsee.extendui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class QSurfaceView extends SurfaceView {

	/**
	 * Direction codes passed to onSlidEvent; each fling sends exactly one of them.
	 */
	public static final int EVENT_LEFT = 0;
	public static final int EVENT_TOP = 1;
	public static final int EVENT_RIGHT = 2;
	public static final int EVENT_BOTTOM = 3;
	public static final int EVENT_LEFT_TOP = 4;
	public static final int EVENT_LEFT_BOTTOM = 5;
	public static final int EVENT_RIGHT_TOP = 6;
	public static final int EVENT_RIGHT_BOTTOM = 7;

	private GestureDetector __gesture;
	private ISlidEvent      __onSlidEvent;

	public void setISlidEvent(ISlidEvent slidEvent){
		__onSlidEvent = slidEvent;
	}
	public QSurfaceView(Context context) {
		super(context);
	}

	public QSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public QSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i("slid", "----create gesture----");
		 __gesture = new GestureDetector(context, mGestureListener);
		 __gesture.setOnDoubleTapListener(mDoubleTapListener);

	}
	/**
	 * Field initializers run before the constructor body, so both listeners exist when the
	 * detector is built.
	 */
	private android.view.GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.i("slid", "----onFling----");
			float x, y, x_abs, y_abs;
			boolean b_left = false;
			boolean b_right = false;
			boolean b_top = false;
			boolean b_bottom = false;
			x = e2.getX() - e1.getX();
			y = e2.getY() - e1.getY();
			x_abs = Math.abs(x);
			y_abs = Math.abs(y);
			// The larger axis sets the main direction, and the other axis adds a diagonal when it
			// exceeds 0.4476 of the larger. For example, dx 100 and dy -50 gives right, and since
			// 44.76 < 50 it adds top, giving EVENT_RIGHT_TOP. With dy -40 it stays EVENT_RIGHT.
			if (x_abs > y_abs) {
				if (x > 0)
					b_right = true;
				else
					b_left = true;
				if (x_abs * 0.4476F < y_abs) {
					if (y > 0)
						b_bottom = true;
					else
						b_top = true;

				}
			}
			// Ties land here with vertical as the main direction. A fling with no movement counts
			// as EVENT_TOP, since y > 0 fails and 0 < 0 adds no diagonal.
			if (x_abs <= y_abs) {
				if (y > 0)
					b_bottom = true;
				else
					b_top = true;
				if (y_abs * 0.4476F < x_abs) {
					if (x > 0)
						b_right = true;
					else
						b_left = true;
				}

			}
			// At most one horizontal and one vertical flag can be set, so exactly one event is
			// sent.
			if (b_left) {
				int event = EVENT_LEFT;
				if (b_top)
					event = EVENT_LEFT_TOP;
				if (b_bottom)
					event = EVENT_LEFT_BOTTOM;
				__onSlidEvent.onSlidEvent(event);
			} else if (b_right) {

				int event = EVENT_RIGHT;
				if (b_top)
					event = EVENT_RIGHT_TOP;
				if (b_bottom)
					event = EVENT_RIGHT_BOTTOM;
				__onSlidEvent.onSlidEvent(event);
			} else {
				if(b_bottom)
					__onSlidEvent.onSlidEvent(EVENT_BOTTOM);
				if(b_top)
					__onSlidEvent.onSlidEvent(EVENT_TOP);
			}

			return true;
		}
	};
	private android.view.GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i("slid", "---onsingletap----");
	        __onSlidEvent.onSingleClickEvent();		
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			__onSlidEvent.onDoubleClickEvent();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.i("slid", "---ondoubletapevent----");
			return false;
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Log.i("slid", "----onTouchEvent----");
		// only the (Context, AttributeSet) constructor creates the detector
		if (__gesture == null) {
			return super.onTouchEvent(event);
		}
		return __gesture.onTouchEvent(event);
	}
	
	public interface ISlidEvent{
		public void onSlidEvent(int event);
		public void onSingleClickEvent();
		public void onDoubleClickEvent();
	}

}
