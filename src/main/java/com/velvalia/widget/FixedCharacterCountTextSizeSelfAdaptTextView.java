/*
 * Sets the inherited text paint's size so that characterCount copies of one wide CJK character fit
 * within 90% of the view's width and height, and recomputes it on every size change.
 * setCharacterCount only affects the next size change, so it should be called before the view is
 * laid out; a count of 0 measures an empty sample.
 */
package com.velvalia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvalia.Utils.Tools;

public class FixedCharacterCountTextSizeSelfAdaptTextView extends TextSizeSelfAdaptTextView {

	public FixedCharacterCountTextSizeSelfAdaptTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedCharacterCountTextSizeSelfAdaptTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedCharacterCountTextSizeSelfAdaptTextView(Context context) {
		super(context);
	}

	private int characterCount;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < characterCount; i++) {
			sb.append("我");
		}
		String sample = sb.toString();
		textPaint.setTextSize(Tools.getBiggestFontSizeToFillTheView(40, sample, (int)(width * 0.9f), (int)(height * 0.9f)));
	}

	/**
	 * Stores the count without re-measuring; the text size changes only on the next onSizeChanged.
	 */
	public void setCharacterCount(int count) {
		characterCount = count;
	}
}
