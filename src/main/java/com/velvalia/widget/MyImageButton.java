package com.velvalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * ImageButton that dims its background while touched: MyImageAndTextButton without the arrows and
 * the label.
 */
public class MyImageButton extends ImageButton {
	public MyImageButton(Context context) {
		super(context);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MyButton.dimWhileTouched(this, event);
		return super.onTouchEvent(event);
	}
}
