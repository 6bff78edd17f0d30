package com.velvalia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Button that dims its background while touched, the same way MyImageAndTextButton does.
 */
public class MyButton extends Button {
	private static final int TOUCH_COLOR = 144;
	private static final int NORMAL_COLOR = 255;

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
		dimWhileTouched(this, event);
		return super.onTouchEvent(event);
	}

	/**
	 * Dims the view's background while it is touched: full alpha on release, cancel or outside;
	 * every other action dims. MyImageButton answers a press the same way.
	 */
	static void dimWhileTouched(View view, MotionEvent event) {
		Drawable background = view.getBackground();
		if (background != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				background.setAlpha(NORMAL_COLOR);
				break;
			default:
				background.setAlpha(TOUCH_COLOR);
				break;
			}
			view.invalidate();
		}
	}
}
