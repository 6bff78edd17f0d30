/*
 * Draws a row of up to five candidate characters, each centered in a square cell over a grid
 * drawable, and lets the user pick one by touch. init() has to run before the view is sized, drawn
 * or touched, because it creates the paints, the cell rectangle array and the highlight flags that
 * onSizeChanged, onDraw and onTouchEvent all use. onSizeChanged derives the cell geometry from the
 * activity's screen width and holds back drawing until the view reaches that size. A touch
 * highlights the cell under the finger, and lifting inside the view hands the highlighted
 * character to the activity; show() and hide() decide whether touches are handled at all.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.Tools;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.util.debug.JTLog;

public class CandidateView extends View {

	/**
	 * Number of cells; setResult may pass more characters, but drawResult draws at most this many.
	 */
	public static final int CANDIDATE_NUM = 5;
	private Paint paint = null;
	private Paint highLightBorderPaint = null;
	private Paint highLightFillPaint = null;

	private Paint dottedPaint = null;
	private Paint paintBorder = null;

	private Rect rectBg = new Rect();
	/**
	 * Characters to show, one per cell; null means no characters are drawn and getCurrentAnwser
	 * returns null.
	 */
	private char[] resultCharArray = null;

	private Rect[] resultRects;
	/**
	 * One flag per cell, 1 for highlighted and 0 otherwise; setHighLight leaves at most one flag
	 * set.
	 */
	private int[] highLightArray;

	private int width;
	private int height;

	/**
	 * Start y of each of four dash segments, filled in onSizeChanged together with dottedLength.
	 */
	private float[] dottedLine;

	private float dottedLength;

	private final int DOTTED_SPACE = 8;

	public ImageButton rewriteButton;
	private HanziHeroActivity activity;

	private Drawable tianGrid;

	/**
	 * When false, onTouchEvent returns false without handling the event.
	 */
	private boolean isShown = false;

	/**
	 * True while the stored size does not match the target size; onDraw draws nothing while it is
	 * set.
	 */
	private boolean lockDraw = false;

	public CandidateView(Context context) {
		super(context);
	}

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CandidateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before the first onSizeChanged, which writes into resultRects and would
	 * otherwise fail on a null array.
	 */
	public void init() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);

		dottedPaint = new Paint();
		dottedPaint.setColor(0x40000000);
		dottedPaint.setStrokeWidth(2);

		highLightBorderPaint = new Paint();
		highLightBorderPaint.setColor(Color.BLUE);
		highLightBorderPaint.setStrokeWidth(1);
		highLightBorderPaint.setStyle(Style.STROKE);
		highLightBorderPaint.setStrokeCap(Cap.ROUND);
		highLightBorderPaint.setStrokeJoin(Join.ROUND);
		highLightBorderPaint.setAntiAlias(true);

		highLightFillPaint = new Paint();
		highLightFillPaint.setColor(0x400000FF);

		paintBorder = new Paint();
		paintBorder.setColor(Color.BLACK);
		paintBorder.setStrokeWidth(5);
		paintBorder.setStyle(Style.STROKE);
		paintBorder.setStrokeCap(Cap.ROUND);
		paintBorder.setStrokeJoin(Join.ROUND);
		paintBorder.setAntiAlias(true);

		resultRects = new Rect[CANDIDATE_NUM];
		highLightArray = new int[CANDIDATE_NUM];

		tianGrid = DrawableMgr.instance().getDrawable("@drawable/tian_grid");
	}

	public void setActivity(HanziHeroActivity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the array reference as given and requests a redraw; entries past the fifth are never
	 * drawn.
	 */
	public void setResult(char[] resultCharArray) {
		this.resultCharArray = resultCharArray;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (lockDraw) {
			return;
		}
		super.onDraw(canvas);
		drawBg(canvas);
		drawResult(canvas);

	}

	public void hide() {
		isShown = false;
		clear();
	}

	public void show() {
		isShown = true;
	}

	public boolean isWindowShown() {
		return isShown;
	}

	/**
	 * Does not call invalidate, so characters already on screen stay there until something else
	 * triggers a redraw.
	 */
	public void clear() {
		resultCharArray = null;
		for (int i = 0; i < highLightArray.length; i++) {
			highLightArray[i] = 0;
		}
		isShown = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Compares the stored width and height fields, not w and h, with the target size. On the
		// first call the fields are still 0, so drawing is locked, the geometry is computed and a
		// resize is posted. The size change caused by that resize finds the fields already
		// matching, unlocks drawing, shows rewriteButton and returns early.
		if (height != (int) ((HanziHeroActivity.screenWidth * StrokeView.SCALE_FACTOR - 24) / 5)
				|| width != (int) (HanziHeroActivity.screenWidth * StrokeView.SCALE_FACTOR)) {
			lockDraw = true;
			if (rewriteButton != null) {
				rewriteButton.setVisibility(View.INVISIBLE);
			}
		} else {
			lockDraw = false;
			if (rewriteButton != null) {
				rewriteButton.setVisibility(View.VISIBLE);
			}
			return;
		}

		height = (int) ((HanziHeroActivity.screenWidth * StrokeView.SCALE_FACTOR - 24) / 5);
		width = (int) (HanziHeroActivity.screenWidth * StrokeView.SCALE_FACTOR);
		dottedLine = new float[4];
		// Integer division happens before the float conversion; with height 100, (100 - 24) / 4
		// gives 19, and the dashes start at y 0, 27, 54 and 81.
		dottedLength = (height - 24) / 4;
		for (int i = 0; i < dottedLine.length; i++) {
			dottedLine[i] = (dottedLength + DOTTED_SPACE) * i;
		}

		int individualHeight = height;

		// square cells, 6px apart
		for (int i = 0; i < CANDIDATE_NUM; i++) {
			// Cell i spans x from i*h + 6i + 1 to i*h + h + 6i - 1. With h = 100, cell 0 covers
			// 1..99 and cell 4 covers 425..523, so five cells plus four 6px gaps exactly fill
			// width = 5h + 24 = 524.
			resultRects[i] = new Rect(i * individualHeight + i * 6 + 1, 1,
					i * individualHeight + individualHeight + i * 6 - 1,
					height - 1);
		}

		// Posted so that the layout params change runs after the current size-change callback
		// rather than inside it.
		post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
				lp.width = width;
				lp.height = height;
				setLayoutParams(lp);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rewriteButton
						.getLayoutParams();
				// Only the last two assignments take effect: the button ends up 0.9 times the cell
				// height tall and about 1.386 times it wide, for example 90 by 138 when height is
				// 100.
				lp1.width = height;
				lp1.height = (int) (height * 0.721519f);
				lp1.height = (int) (height * 0.9f);
				lp1.width = (int) (height * 1.3859649f);
				rewriteButton.setLayoutParams(lp1);
			}
		});
	}

	private void drawResult(Canvas canvas) {
		if (resultCharArray == null) {
			return;
		}

		// Draws min(length, 5) characters, so a short array leaves the remaining cells empty.
		int count = resultCharArray.length < CANDIDATE_NUM ? resultCharArray.length : CANDIDATE_NUM;
		for (int i = 0; i < count; i++) {
			drawResult(i, canvas);
		}
	}

	private void drawResult(int index, Canvas canvas) {
		Paint paintTips = new Paint();
		paintTips.setColor(Color.BLACK);
		paintTips.setAntiAlias(true);
		// The font size is recomputed for every character on every draw, using a fifth of the view
		// width and the full height as limits.
		float textSize = Tools.getBiggestFontSizeToFillTheView(Tools.dip2px(activity, 50), resultCharArray[index] + "", width / 5, height);
		paintTips.setTextSize(textSize);
		int textWidth = (int) paintTips.measureText(resultCharArray[index] + "");
		// x centers the measured text inside its cell. The baseline is (height - textSize) / 2 -
		// ascent; since ascent is negative, with height 100, text size 60 and an ascent of, say,
		// -55, the baseline lands at 20 + 55 = 75.
		canvas.drawText(
				resultCharArray[index] + "",
				resultRects[index].left
						+ (resultRects[index].right - resultRects[index].left - textWidth)
						/ 2,
						(int)((height - paintTips.getTextSize()) / 2f - paintTips.ascent()),
				paintTips);
	}

	private void drawBg(Canvas canvas) {

		// rectBg spans the whole view and is what ACTION_UP tests against; until the first draw it
		// is an empty Rect, so every lift counts as outside.
		rectBg = new Rect(0, 0, width, height);
		for (int i = 0; i < CANDIDATE_NUM; i++) {
			// The same drawable is re-bounded to each cell in turn; highlights are painted
			// afterwards so they sit on top of the grid.
			tianGrid.setBounds(resultRects[i]);

			tianGrid.draw(canvas);
		}

		drawHighLight(canvas);
	}

	private void drawHighLight(Canvas canvas) {
		for (int i = 0; i < highLightArray.length; i++) {
			if (highLightArray[i] == 1) {
				canvas.drawRect(resultRects[i], highLightFillPaint);
				canvas.drawRect(resultRects[i], highLightBorderPaint);
			}
		}
	}

	private void drawDottedLines(Canvas canvas, float x) {
		for (int i = 0; i < dottedLine.length; i++) {
			canvas.drawLine(x, dottedLine[i], x, dottedLine[i] + dottedLength,
					dottedPaint);
		}
	}

	/**
	 * All flags are cleared first, but invalidate only runs on a hit. When the finger sits in a
	 * gap between cells, the old highlight stays on screen even though no flag is set.
	 */
	private void setHighLight(float x, float y) {
		for (int i = 0; i < highLightArray.length; i++) {
			highLightArray[i] = 0;
		}
		for (int i = 0; i < resultRects.length; i++) {
			if (resultRects[i].contains((int) x, (int) y)) {
				highLightArray[i] = 1;
				invalidate();
				break;
			}
		}
	}

	private void clearHighLight() {
		for (int i = 0; i < highLightArray.length; i++) {
			highLightArray[i] = 0;
		}
	}

	/**
	 * Returns the character of the first highlighted cell, or null when there is no result or when
	 * the highlighted cell lies past the result's length; for example, with 3 characters and cell
	 * 4 highlighted it returns null.
	 */
	private String getCurrentAnwser() {
		String result = null;
		if (resultCharArray != null) {
			for (int i = 0; i < resultCharArray.length && i < highLightArray.length; i++) {
				if (highLightArray[i] == 1) {
					result = resultCharArray[i] + "";
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isShown) {
			return false;
		}

		// While the activity locks touch, the event is still consumed but ignored.
		if (activity.isLockTouch()) {
		} else {
			float x = event.getX();
			float y = event.getY();

			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setHighLight(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				setHighLight(x, y);
				break;
			case MotionEvent.ACTION_UP:
				// A lift inside the view commits the highlighted character and leaves the
				// highlight in place. With nothing highlighted, or on a lift outside the view, the
				// highlight is cleared and redrawn instead.
				if (rectBg.contains((int) x, (int) y)) {
					String anwser = getCurrentAnwser();
					if (!TextUtils.isEmpty(anwser)) {
						activity.commitAnwser(anwser);
					} else {
						clearHighLight();
						invalidate();
					}
				} else {
					JTLog.e("CandidateView", "clear high light");
					clearHighLight();
					invalidate();
				}
			}
		}

		return true;
	}
}
