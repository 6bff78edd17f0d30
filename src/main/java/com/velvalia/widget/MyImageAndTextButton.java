/*
 * Draws one arrow beside the button's centre, with a label on the opposite side of the centre. The
 * left or right layout comes from setTypeLeft or setTypeRight, and left is the default because
 * type starts at 0. setText creates the label's only Paint, so it must run before the first draw
 * that shows an arrow. Touches change the background alpha and then pass on to ImageButton.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.Tools;

/**
 * Button that draws an arrow drawable and a label beside it, and dims its background while
 * touched.
 */
public class MyImageAndTextButton extends ImageButton {
	/**
	 * Background alpha values on the 0–255 scale: touchColor while a finger is down, normalColor
	 * otherwise.
	 */
	private int touchColor = 144;
	private int normalColor = 255;
	/**
	 * Each instance has its own two arrows, placed by its own onSizeChanged.
	 */
	private Drawable leftArrow;
	private Drawable rightArrow;
	private final int COLOR = 0xff654836;

	private final int TYPE_LEFT = 0;
	private final int TYPE_RIGHT = 1;

	private int type;

	private Paint paint;
	private String textOnButton = "";

	private final float HEIGHT_FAC = 0.8F;
	private final float WIDTH_FAC = 0.33F;

	public MyImageAndTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageAndTextButton(Context context) {
		super(context);
	}

	public MyImageAndTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (leftArrow != null && type == TYPE_LEFT) {
			leftArrow.draw(canvas);
			// Left layout: the text starts 3 px right of centre, after the arrow; ascent is
			// negative, so subtracting half of it drops the baseline below the midline and roughly
			// centres the glyphs.
			canvas.drawText(textOnButton, getWidth() / 2 + 3, getHeight() / 2 - paint.ascent() / 2, paint);
		}
		if (rightArrow != null && type == TYPE_RIGHT) {
			rightArrow.draw(canvas);
			// Right layout: the measured width right-aligns the text so it ends 3 px left of
			// centre, before the arrow.
			int wid = (int) paint.measureText(textOnButton);
			canvas.drawText(textOnButton, getWidth() / 2 - 3 - wid, getHeight() / 2 - paint.ascent() / 2, paint);
		}
	}

	public void setText(String text) {
		textOnButton = text;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(Tools.dip2px(getContext(), 11));
		paint.setColor(COLOR);
	}

	public void setTypeLeft() {
		type = TYPE_LEFT;
	}

	public void setTypeRight() {
		type = TYPE_RIGHT;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int widthCalculated = (int) (w * WIDTH_FAC);
		int heightCalculated = (int) (h * HEIGHT_FAC);

		// The arrow side is the smaller of 33% of the width and 80% of the height; e.g. 300×60
		// gives min(99, 48) = 48, so the left arrow gets (102, 6, 150, 54) and the right arrow
		// (150, 6, 198, 54).
		int edgeLength = widthCalculated < heightCalculated ? widthCalculated : heightCalculated;
		if (leftArrow == null || rightArrow == null) {
			leftArrow = DrawableMgr.instance().getDrawableNewInstance("@drawable/left_arrow");
			rightArrow = DrawableMgr.instance().getDrawableNewInstance("@drawable/right_arrow");
		}

		leftArrow.setBounds(new Rect(w / 2 - edgeLength, h / 2 - edgeLength / 2, w / 2, h / 2 + edgeLength / 2));
		rightArrow.setBounds(new Rect(w / 2, h / 2 - edgeLength / 2, w / 2 + edgeLength, h / 2 + edgeLength / 2));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();
		// Up, cancel and outside restore full alpha; every other action, including down and move,
		// dims the background. invalidate forces the redraw, and returning the superclass result
		// keeps normal click handling.
		switch (act) {
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getBackground().setAlpha(normalColor);
			break;
		default:
			getBackground().setAlpha(touchColor);
			break;
		}
		invalidate();
		return super.onTouchEvent(event);
	}
}
