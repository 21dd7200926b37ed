package com.zenveza.qsee.extendui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView moved with one finger and zoomed (1x to 4x) with two, by changing its layout
 * bounds. It is kept inside the screen area set with setScreen_W/setScreen_H: while smaller than
 * that area it stays inside it, while larger it still covers it. A layout pass of the parent puts
 * it back at its laid-out bounds.
 */
public class DragImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 4.0f;

	private Activity		__activity;
	private cb				__cb;
	private int				__screen_W = 0;
	private int				__screen_H = 0;
	private int				__mode = MODE_NONE;

	private float			__start_x;
	private float			__start_y;
	private int				__start_left;
	private int				__start_top;
	private float			__start_distance;
	private int				__start_width;
	/** Laid-out size (scale 1), taken again whenever the size is not the one set by a zoom. */
	private int				__base_width;
	private int				__base_height;
	/** Size last set by a zoom. */
	private int				__zoom_width = -1;
	private int				__zoom_height = -1;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		__activity = activity;
	}

	public void setScreen_W(int screen_W) {
		__screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		__screen_H = screen_H;
	}

	public void setCB(cb callback) {
		__cb = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (__cb != null)
				__cb.cb_down();
			if (getWidth() != __zoom_width || getHeight() != __zoom_height) {
				__base_width = getWidth();
				__base_height = getHeight();
			}
			__mode = MODE_DRAG;
			__start_x = event.getRawX();
			__start_y = event.getRawY();
			__start_left = getLeft();
			__start_top = getTop();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			__start_distance = distance(event);
			// Fingers too close together give no usable ratio.
			if (__start_distance > 10f) {
				__mode = MODE_ZOOM;
				__start_width = getWidth();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (__mode == MODE_DRAG) {
				int left = __start_left + (int) (event.getRawX() - __start_x);
				int top = __start_top + (int) (event.getRawY() - __start_y);
				place(left, top, getWidth(), getHeight());
			} else if (__mode == MODE_ZOOM && event.getPointerCount() >= 2 && __base_width > 0) {
				// Example: fingers 100 px apart at the second touch and 200 px now double the
				// size the view had at the second touch.
				float scale = (float) __start_width / __base_width * distance(event) / __start_distance;
				scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
				int width = (int) (__base_width * scale);
				int height = (int) (__base_height * scale);
				// Zooms about the view's centre.
				int left = (getLeft() + getRight()) / 2 - width / 2;
				int top = (getTop() + getBottom()) / 2 - height / 2;
				__zoom_width = width;
				__zoom_height = height;
				place(left, top, width, height);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			__mode = MODE_NONE;
			break;
		default:
			break;
		}
		super.onTouchEvent(event);
		return true;
	}

	/** Lays the view out at left/top with the given size, kept within the screen area. */
	private void place(int left, int top, int width, int height) {
		if (__screen_W > 0)
			left = Math.max(Math.min(0, __screen_W - width), Math.min(Math.max(0, __screen_W - width), left));
		if (__screen_H > 0)
			top = Math.max(Math.min(0, __screen_H - height), Math.min(Math.max(0, __screen_H - height), top));
		layout(left, top, left + width, top + height);
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public interface cb {
		void cb_down();
	}
}
