package com.velvalia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TextSizeSelfAdaptTextView that takes presses: it draws its own fitted text the same way and
 * answers clicks like a button.
 */
public class TextSizeSelfAdaptButton extends TextSizeSelfAdaptTextView {

	public TextSizeSelfAdaptButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public TextSizeSelfAdaptButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public TextSizeSelfAdaptButton(Context context) {
		super(context);
		setClickable(true);
	}
}
