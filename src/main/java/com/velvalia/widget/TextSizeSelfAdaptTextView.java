/*
 * Draws its own single line of text with a private Paint sized to fill 90% of the view each way,
 * up to 40. onSizeChanged stores the size and asks Tools.getBiggestFontSizeToFillTheView for the
 * font size; setText stores the string, reruns that fit and invalidates; onDraw places the text by
 * alignment and centres it vertically.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvalia.Utils.Tools;

public class TextSizeSelfAdaptTextView extends TextView {
	protected static final float TEXT_WIDTH_RATIO = 0.9f;
	protected static final float TEXT_HEIGHT_RATIO = 0.9f;
	protected static final float MAX_FONT_SIZE = 40;

	protected Paint textPaint;
	protected String text = "";
	protected Paint.Align align;
	protected int width;
	protected int height;

	public TextSizeSelfAdaptTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextSizeSelfAdaptTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextSizeSelfAdaptTextView(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One ideograph's width stands in for the text height, as such glyphs are about square;
		// the baseline sits half that below the centre, then 4 px higher.
		float textHeight = textPaint.measureText("我");
		float x = width / 2;

		switch (align) {
		case CENTER:
			x = width / 2;
			break;
		case LEFT:
			x = 0;
			break;
		case RIGHT:
			x = width;
			break;
		}

		float y = height / 2 + textHeight / 2;
		canvas.drawText(text, x, y - 4, textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// The size uses the text present at layout time; setText fits it again and redraws.
		textPaint.setTextSize(Tools.getBiggestFontSizeToFillTheView(
				MAX_FONT_SIZE, text, (int) (width * TEXT_WIDTH_RATIO),
				(int) (height * TEXT_HEIGHT_RATIO)));
	}

	private void init() {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// Sets align before any draw, since onDraw switches on it.
		setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public String getText() {
		return text;
	}

	/**
	 * A String overload, so other CharSequence arguments reach TextView.setText and leave the
	 * drawn text unchanged.
	 */
	public void setText(String text) {
		this.text = text;
		onSizeChanged(width, height, width, height);
		invalidate();
	}

	@Override
	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	public void setTextBold(boolean isBold) {
		textPaint.setFakeBoldText(isBold);
	}

	public void setTextAlign(Paint.Align align) {
		this.align = align;
		this.textPaint.setTextAlign(align);
	}
}
