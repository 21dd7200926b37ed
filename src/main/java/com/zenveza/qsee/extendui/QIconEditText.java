/*
 * Extends EditText with a tappable icon in the right compound-drawable slot. In DELETE mode the
 * icon shows only while the field has focus and text, and tapping it clears the text. In SCAN mode
 * the icon stays as set, and a tap is reported to the CALLBACK with the type.
 */
package com.zenveza.qsee.extendui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class QIconEditText extends EditText  implements View.OnFocusChangeListener, TextWatcher{


	private Drawable				__clearDrawable;

	private CALLBACK                __cb;
	/**
	 * Last focus state from onFocusChange; text changes toggle the icon only while it is true.
	 */
	private boolean                 __hasFoucs;
	private int                     __type = TYPE_ICON.DELETE;
	public QIconEditText(Context context) {
		this(context, null);
	}

	public QIconEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}


	@SuppressWarnings("deprecation")
	public QIconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Keeps the right drawable from the layout so it can be put back after
		// setClearIconVisible(false) removes it.
		__clearDrawable = this.getCompoundDrawables()[2];

		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}
	/**
	 * SCAN mode needs a non-null callback, because a tap on the icon calls it.
	 */
	public void setCallBack(int type,CALLBACK cb){
		__type = type;
		__cb  = cb;
		if(__type == TYPE_ICON.DELETE){
			this.setClearIconVisible(false);
		}
	}

	/**
	 * Does nothing outside DELETE mode; otherwise it swaps only the right slot and keeps the other
	 * three drawables.
	 */
	protected void setClearIconVisible(boolean visible) {
		if(__type == TYPE_ICON.DELETE){
			Drawable clearDrawable = visible ? __clearDrawable : null;
			setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearDrawable,
					getCompoundDrawables()[3]);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {

				// Accepts only the strip over the right drawable. For example, width 400, total
				// right padding 60 and plain right padding 10 accept x from 340 to 390.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));

				if (touchable) {
					if(__type == TYPE_ICON.DELETE)
						this.setText("");
					else{
						__cb.cb_onclickListener(__type);
					}
				}
			}
		}

		// The event still reaches EditText afterwards, so normal cursor and focus handling runs.
		return super.onTouchEvent(event);
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		__hasFoucs = hasFocus;
		if (__hasFoucs) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 监听输入框变化，变化时出现一键清除图标
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if(__hasFoucs){
			setClearIconVisible(s.length() > 0);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public interface CALLBACK {
		public void cb_onclickListener(int v);
	}
	public static class TYPE_ICON{
		public static final int DELETE = 0;
		public static final int SCAN = 1;
	}
}
