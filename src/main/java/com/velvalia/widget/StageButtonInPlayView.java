/*
 * Draws a stage badge: a background image with digit and word drawables painted over it, in one of
 * two layouts chosen by HanziHeroActivity.currentPlayMode. setStageNumber turns the number into
 * per-digit drawables held in numberList, and onSizeChanged builds every rectangle from the view
 * size and assigns bounds. setStageNumber applies bounds only once the rectangles exist, and
 * onSizeChanged reads numberList, so setStageNumber must run before the first layout. onDraw
 * paints either stageWordDi, the digits and stageWordGuan or stageWordQi, or the
 * PLAY_MODE_QUESTION_PASSED row of digits followed by stageWordHao, stageWordXuan and
 * stageWordShou.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.R;

import java.util.ArrayList;
import java.util.List;

public class StageButtonInPlayView extends ImageView {

	public static final int STATE_BG_UNPLAYED = 0;
	public static final int STATE_BG_PLAYED_BUT_NOT_PERFECT = 1;
	public static final int STATE_BG_PLAYED_AND_PERFECT = 2;

	private int stageNumber;
	private Drawable numberGe;
	private Drawable numberShi;
	private Drawable numberBai;

	private List<Drawable> numberList;

	/**
	 * Static, so each word drawable is shared by every instance of this view, and all instances
	 * draw with the bounds set by whichever instance was sized last.
	 */
	private static Drawable stageWordDi;
	private static Drawable stageWordGuan;
	private static Drawable stageWordQi;
	private Drawable stageWordJi;
	private static Drawable stageWordHao;
	private static Drawable stageWordXuan;
	private static Drawable stageWordShou;

	/**
	 * Digit slots built in onSizeChanged; null until the first size change, which setStageNumber
	 * checks before using them.
	 */
	private Rect rectLeftFar;
	private Rect rectLeft;
	private Rect rectCenter;
	private Rect rectRight;
	private Rect rectRightFar;

	/**
	 * Slots for the ones and tens digit in the PLAY_MODE_QUESTION_PASSED layout, placed left of
	 * stageWordHao.
	 */
	private Rect liveRect;
	private Rect liveRectTen;

	private int state;
	private int bgResourceID;

	private boolean lockDraw = false;

	/**
	 * Native size of a word glyph; gives the 45:60 aspect ratio and caps the computed word width.
	 */
	private final int WORD_ORI_WIDTH = 45;
	private final int WORD_ORI_HEIGHT = 60;

	private final float WORD_WEIGHT = 0.4f;
	private final float WORD_WEIGHT_HORIZONTAL = 0.15f;

	private final float SPACE_TO_HORIZONTAL_EDGE = 0.06f;

	private final float NUMBER_FAC = 1F;

	public StageButtonInPlayView(Context context) {
		super(context);
	}

	public StageButtonInPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public StageButtonInPlayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setStageNumber(int number) {

		// Splits the number into digits: for 254, ones is 254 % 10 = 4, tens is 254 % 100 / 10 =
		// 5, hundreds is 254 / 100 = 2; all three are loaded and the leading ones a short number
		// doesn't need are dropped below.
		numberGe = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_playview_" + number % 10);
		numberShi = DrawableMgr.instance()
				.getDrawableNewInstance(
						"@drawable/number_playview_" + number % 100 / 10);
		numberBai = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_playview_" + number / 100);

		if (number < 10) {
			numberShi = null;
			numberBai = null;
		} else if (number < 100) {
			numberBai = null;
		}

		stageNumber = number;

		if (null == numberList) {
			numberList = new ArrayList<Drawable>();
		}

		// Reused across calls, so cleared first; filled most significant digit first to match the
		// left-to-right slots.
		numberList.clear();
		if (numberBai != null) {
			numberList.add(numberBai);
		}
		if (numberShi != null) {
			numberList.add(numberShi);
		}
		if (numberGe != null) {
			numberList.add(numberGe);
		}

		// The slots exist only after the first onSizeChanged; before that, onSizeChanged assigns
		// these bounds itself from stageNumber.
		if (null != rectCenter & (null != rectLeft) & (null != rectRight)
				& (null != rectLeftFar) & (null != rectRightFar)) {
			if (numberList.size() == 1) {
				numberList.get(0).setBounds(rectCenter);
			} else if (numberList.size() == 2) {
				numberList.get(0).setBounds(rectLeft);
				numberList.get(1).setBounds(rectRight);
			} else if (numberList.size() == 3) {
				numberList.get(0).setBounds(rectLeftFar);
				numberList.get(1).setBounds(rectCenter);
				numberList.get(2).setBounds(rectRightFar);
			}
		}

		// 处理人物模式下
		if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_QUESTION_PASSED) {
			// Rebuilds the list as ones glyph then tens glyph, two entries even for a single
			// digit; drawPerson hides the tens glyph when stageNumber < 10, and no hundreds glyph
			// is kept in this layout.
			numberList.clear();
			int person = number;
			stageNumber = person;
			Drawable drawable = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/number_playview_" + person % 10);
			if (null != liveRect) {
				drawable.setBounds(liveRect);
			}
			numberList.add(drawable);
			drawable = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/number_playview_" + person % 100 / 10);
			if (null != liveRectTen) {
				drawable.setBounds(liveRectTen);
			}
			numberList.add(drawable);
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		setBackgroundResource(R.drawable.stage_in_play_view);

		// Loaded the first time any instance is sized, and again only while one of them is still
		// null.
		if (stageWordDi == null || stageWordGuan == null || stageWordQi == null
				|| stageWordHao == null || stageWordXuan == null
				|| stageWordShou == null) {
			stageWordDi = DrawableMgr.instance().getDrawable(
					"@drawable/word_playview_di");
			stageWordQi = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/word_question_passed_qi");
			stageWordGuan = DrawableMgr.instance().getDrawable(
					"@drawable/word_playview_guan");
			stageWordHao = DrawableMgr.instance().getDrawable(
					"@drawable/word_hao");
			stageWordXuan = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/word_xuan");
			stageWordShou = DrawableMgr.instance().getDrawable(
					"@drawable/word_shou");
		}

		// 计算汉字图片尺寸
		int widthCalcByHorizontal = (int) (w * WORD_WEIGHT_HORIZONTAL);
		// Word width is the smaller of 15% of the view width and the width that keeps 40% of the
		// height at 45:60, capped at WORD_ORI_WIDTH; for w = 300, h = 100 that is 45 vs 100 * 0.4
		// * 45 / 60 = 30, giving width 30 and height 30 * 60 / 45 = 40.
		int widthCalcByVertical = (int) ((h * WORD_WEIGHT * WORD_ORI_WIDTH) / WORD_ORI_HEIGHT);
		int WORD_WIDTH = (widthCalcByHorizontal > widthCalcByVertical) ? widthCalcByVertical
				: widthCalcByHorizontal;
		if (WORD_WIDTH > WORD_ORI_WIDTH) {
			WORD_WIDTH = WORD_ORI_WIDTH;
		} else if (widthCalcByHorizontal > widthCalcByVertical) {
			WORD_WIDTH = widthCalcByVertical;
		} else {
			WORD_WIDTH = widthCalcByHorizontal;
		}
		int WORD_HEIGHT = WORD_WIDTH * WORD_ORI_HEIGHT / WORD_ORI_WIDTH;

		// 设置汉字的位置
		int SPACE = (int) (w * SPACE_TO_HORIZONTAL_EDGE);
		// With those sizes SPACE = 18, so stageWordDi spans x 18..48 and the right-hand word x
		// 252..282, both at y 30..70; stageWordGuan and stageWordQi share one slot because only
		// one is drawn.
		stageWordDi.setBounds(new Rect(SPACE, (h - WORD_HEIGHT) / 2, SPACE
				+ WORD_WIDTH, (h - WORD_HEIGHT) / 2 + WORD_HEIGHT));
		stageWordGuan.setBounds(new Rect(w - SPACE - WORD_WIDTH,
				(h - WORD_HEIGHT) / 2, w - SPACE,
				(h - WORD_HEIGHT) / 2 + WORD_HEIGHT));
		stageWordQi.setBounds(new Rect(w - SPACE - WORD_WIDTH,
				(h - WORD_HEIGHT) / 2, w - SPACE,
				(h - WORD_HEIGHT) / 2 + WORD_HEIGHT));

		// 计算数字图片的尺寸
		int textAreaWidth = w - SPACE * 2 - WORD_WIDTH * 2 - 4;
		// With NUMBER_FAC 1 the three checks reduce to a square slot of side min(WORD_HEIGHT,
		// textAreaWidth / 3), because the last check always sets the width and, when it shrinks,
		// the height too; for textAreaWidth = 300 - 36 - 60 - 4 = 200 the side stays 40, for 90 it
		// becomes 30.
		int textAreaFreeVertical = WORD_HEIGHT;
		int textAreaFreeHorizontal;
		if (textAreaWidth >= WORD_HEIGHT * NUMBER_FAC * 1) {
			textAreaFreeHorizontal = (int) (WORD_HEIGHT * NUMBER_FAC);
		} else {
			textAreaFreeVertical = (int) (textAreaWidth / NUMBER_FAC);
		}
		if (textAreaWidth >= WORD_HEIGHT * NUMBER_FAC * 2) {
			textAreaFreeHorizontal = (int) (WORD_HEIGHT * NUMBER_FAC);
		} else {
			textAreaFreeVertical = (int) (textAreaWidth / 2 / NUMBER_FAC);
		}
		if (textAreaWidth >= WORD_HEIGHT * NUMBER_FAC * 3) {
			textAreaFreeHorizontal = (int) (WORD_HEIGHT * NUMBER_FAC);
		} else {
			textAreaFreeHorizontal = textAreaWidth / 3;
			textAreaFreeVertical = (int) (textAreaFreeHorizontal / NUMBER_FAC);
		}

		// 设置位置
		rectLeft = new Rect(w / 2 - textAreaFreeHorizontal,
				(h - textAreaFreeVertical) / 2, w / 2,
				(h - textAreaFreeVertical) / 2 + textAreaFreeVertical);
		// Slots are centred on w / 2: the left/right pair meets at the middle and the far pair
		// flanks rectCenter; with side 40 and w = 300, rectCenter is 130..170, rectLeft 110..150,
		// rectRight 150..190, rectLeftFar 90..130, rectRightFar 170..210.
		rectRight = new Rect(w / 2, (h - textAreaFreeVertical) / 2, w / 2
				+ textAreaFreeHorizontal, (h - textAreaFreeVertical) / 2
				+ textAreaFreeVertical);
		rectCenter = new Rect((w - textAreaFreeHorizontal) / 2,
				(h - textAreaFreeVertical) / 2,
				(w + textAreaFreeHorizontal) / 2, (h - textAreaFreeVertical)
						/ 2 + textAreaFreeVertical);
		rectLeftFar = new Rect((w - textAreaFreeHorizontal) / 2
				- textAreaFreeHorizontal, (h - textAreaFreeVertical) / 2,
				(w - textAreaFreeHorizontal) / 2, (h - textAreaFreeVertical) / 2
						+ textAreaFreeVertical);
		rectRightFar = new Rect((w + textAreaFreeHorizontal) / 2,
				(h - textAreaFreeVertical) / 2, (w + textAreaFreeHorizontal)
						/ 2 + textAreaFreeHorizontal,
				(h - textAreaFreeVertical) / 2 + textAreaFreeVertical);
		// Assumes numberList holds one glyph per digit; numbers of 1000 and up get no bounds here.
		// Mode 1 keeps two glyphs in another order, so its list is skipped here and placed below.
		if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_QUESTION_PASSED) {
			// 人物模式下的数字在下面设置位置
		} else if (stageNumber < 10) {
			// Reads numberList filled by setStageNumber, so that call has to come before the view
			// is first sized.
			numberList.get(0).setBounds(rectCenter);
		} else if (stageNumber < 100) {
			numberList.get(0).setBounds(rectLeft);
			numberList.get(1).setBounds(rectRight);
		} else if (stageNumber < 1000) {
			numberList.get(0).setBounds(rectLeftFar);
			numberList.get(1).setBounds(rectCenter);
			numberList.get(2).setBounds(rectRightFar);
		}

		// 计算人物模式下数字的位置
		int innerAdjust = 0;
		// From two digits up the whole row shifts right by half a word to stay centred; with
		// WORD_WIDTH 30 and 25, innerAdjust is 15, liveRect x 105..135, liveRectTen 75..105,
		// stageWordHao 135..165; for 7, liveRect is 90..120 and stageWordHao 120..150.
		if (stageNumber >= 10) {
			innerAdjust = (int) (WORD_WIDTH * 0.5f);
		}
		liveRect = new Rect(w / 2 - WORD_WIDTH * 2 + innerAdjust,
				(h - WORD_HEIGHT) / 2, w / 2 - WORD_WIDTH * 1 + innerAdjust,
				(h + WORD_HEIGHT) / 2);
		liveRectTen = new Rect((int) (w / 2 - 2.5f * WORD_WIDTH),
				(h - WORD_HEIGHT) / 2, (int) (w / 2 - 1.5f * WORD_WIDTH),
				(h + WORD_HEIGHT) / 2);

		// 处理人物模式下
		if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_QUESTION_PASSED) {
			// Index 0 is the ones glyph and index 1 the tens glyph, as setStageNumber builds them
			// in this mode.
			if (null != numberList.get(0)) {
				numberList.get(0).setBounds(liveRect);
			}
			if (null != numberList.get(1)) {
				numberList.get(1).setBounds(liveRectTen);
			}
		}

		// 设置“号选手”三个字的大小和位置
		stageWordHao
				.setBounds(new Rect(w / 2 - WORD_WIDTH * 1 + innerAdjust,
						(h - WORD_HEIGHT) / 2, w / 2 + WORD_WIDTH * 0
								+ innerAdjust, (h + WORD_HEIGHT) / 2));

		stageWordXuan
				.setBounds(new Rect(w / 2 + WORD_WIDTH * 0 + innerAdjust,
						(h - WORD_HEIGHT) / 2, w / 2 + WORD_WIDTH * 1
								+ innerAdjust, (h + WORD_HEIGHT) / 2));

		stageWordShou.setBounds(new Rect(w / 2 + WORD_WIDTH * 1 + innerAdjust,
				(h - WORD_HEIGHT) / 2, w / 2 + WORD_WIDTH * 2 + innerAdjust,
				(h + WORD_HEIGHT) / 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!lockDraw) {
			super.onDraw(canvas);

			// The mode is read on each draw, but numberList content and bounds follow the mode at
			// the last setStageNumber and onSizeChanged calls.
			if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_QUESTION_PASSED) {
				// 在人物模式下
				drawPerson(canvas);
			} else {
				// 在汉字模式下
				drawWord(canvas);
			}
		}
	}

	/**
	 * 人物模式下的绘制
	 * 
	 * @param canvas
	 */
	private void drawPerson(Canvas canvas) {
		// 序号
		int index = 0;
		for (index = 0; index < numberList.size(); index++) {
			// Hides the tens glyph, which would show a leading 0, for numbers under 10.
			if (stageNumber < 10 && index > 0) {
				continue;
			} else if (stageNumber < 100 && index > 1) {
				continue;
			}
			numberList.get(index).draw(canvas);
		}
		stageWordHao.draw(canvas);
		stageWordXuan.draw(canvas);
		stageWordShou.draw(canvas);

	}

	/**
	 * 汉字模式下的绘制
	 * 
	 * @param canvas
	 */
	private void drawWord(Canvas canvas) {
		// 首先画上边的“第”和“关/期”
		stageWordDi.draw(canvas);
		// HanziHeroActivity.isMatch picks stageWordQi over stageWordGuan in their shared slot.
		if (HanziHeroActivity.isMatch()) {
			stageWordQi.draw(canvas);
		} else {
			stageWordGuan.draw(canvas);
		}
		for (int i = 0; i < numberList.size(); i++) {
			numberList.get(i).draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		default:
			return super.onTouchEvent(event);
		}
	}

}
