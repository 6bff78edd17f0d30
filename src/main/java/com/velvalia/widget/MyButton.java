package com.velvalia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that dims its background while touched, the same way MyImageAndTextButton does.
 */
public class MyButton extends Button {
	private int touchColor = 144;
	private int normalColor = 255;

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable background = getBackground();
		if (background != null) {
			switch (event.getAction()) {
			// Full alpha on release, cancel or outside; every other action dims.
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				background.setAlpha(normalColor);
				break;
			default:
				background.setAlpha(touchColor);
				break;
			}
			invalidate();
		}
		return super.onTouchEvent(event);
	}
}
