/*
 * Draws a level button that shows "第", the level number as digit images, and "关". setStageNumber
 * splits the number into digit drawables, and setState picks the background. onSizeChanged then
 * loads the backgrounds and gives every picture its bounds, so both setters must run before the
 * first layout. onDraw paints the pictures over the background, and onTouchEvent swaps in the
 * pressed background while a finger is down.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.hanzihero.HanziHeroActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 闯关模式中关卡按钮
 */
public class StageButton extends MyButton {

	/**
	 * Static, so every instance shares these two drawables and the bounds last set on them in
	 * onSizeChanged.
	 */
	private static Drawable stageWordDi;
	private static Drawable stageWordGuan;

	// 列表传入的参数：
	private int stageNumber;
	private Drawable numberGe;
	private Drawable numberShi;
	private Drawable numberBai;
	/**
	 * Digit drawables ordered from most to least significant, so index 0 is the leftmost digit.
	 */
	private List<Drawable> numberList;
	/**
	 * Read only in onSizeChanged; calling setState after layout does not change the background
	 * until the next size change.
	 */
	private int state;

	public static final int STATE_BG_UNPLAYED = 0;
	public static final int STATE_BG_PLAYED_BUT_NOT_PERFECT = 1;
	public static final int STATE_BG_PLAYED_AND_PERFECT = 2;

	// 背景色设置
	private int bgResourceID;// drawable 中的背景id
	private Drawable bgDrawable;// 当前背景
	private Drawable bgDrawablePressed;// 按下按钮的背景

	// 绘制控制
	private boolean lockDraw = false;

	// 文字各组成部分原图尺寸
	private final int WORD_ORI_WIDTH = 40;
	private final int WORD_ORI_HEIGHT = 40;

	// 字体栏绘制相关变量
	// 字体和控件的对比系数
	private float WORD_WEIGHT_HORIZONTAL = 0.15f;
	/**
	 * Word height as a share of the view height; it becomes 0.40 on 240-pixel-wide screens.
	 */
	private float WORD_WEIGHT = 0.35f;

	// 各组成部分
	private final float SPACE_TO_HORIZONTAL_EDGE = 0.06f;// 文本中边缘到邻近文字的距离

	//一个数字图片的宽度/一个数字图片的高度
	private final float NUMBER_FAC = 0.83f;

	public StageButton(Context context) {
		super(context);
	}

	public StageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置控件需要显示的关卡数值
	 * 
	 * @param number
	 */
	public void setStageNumber(int number) {
		// All three digits are looked up first, then the unused high ones are dropped. For 47 the
		// ones digit is 7, the tens 4 and the hundreds 0, which is discarded, so the list becomes
		// [4, 7].
		numberGe = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_stage_" + number % 10);
		numberShi = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_stage_" + (number % 100) / 10);
		numberBai = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_stage_" + number / 100);
		if (number < 10) {
			numberShi = null;
			numberBai = null;
		} else if (number < 100) {
			numberBai = null;
		}
		stageNumber = number;
		// The list is created here, so this must run before onSizeChanged, which indexes into it.
		if (numberList == null)
			numberList = new ArrayList<Drawable>();
		numberList.clear();
		if (numberBai != null)
			numberList.add(numberBai);
		if (numberShi != null)
			numberList.add(numberShi);
		if (numberGe != null)
			numberList.add(numberGe);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// These weights are instance fields, so the larger values stay for later size changes of
		// this button.
		if (HanziHeroActivity.screenWidth == 240) {
			// 宽度240的屏幕设置特殊表现
			WORD_WEIGHT_HORIZONTAL = 0.20f;
			WORD_WEIGHT = 0.40f;
		}

		if (state == STATE_BG_UNPLAYED) {
			bgDrawable = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/stage_button_unplayed");
			setBackgroundDrawable(bgDrawable);
		} else if (state == STATE_BG_PLAYED_BUT_NOT_PERFECT) {
			bgDrawable = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/stage_button_not_perfect");
			setBackgroundDrawable(bgDrawable);
		} else {
			bgDrawable = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/stage_button_perfect");
			setBackgroundDrawable(bgDrawable);
		}
		bgDrawablePressed = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/stage_button_pressed");

		// Loaded once for the whole class; later buttons only re-position them.
		if (stageWordDi == null || stageWordGuan == null) {
			stageWordDi = DrawableMgr.instance().getDrawable(
					"@drawable/word_stage_di");
			stageWordGuan = DrawableMgr.instance().getDrawable(
					"@drawable/word_stage_guan");
		}

		int WORD_WIDTH;
		int WORD_HEIGHT;
		// 计算文字尺寸
		int widthCalcByHorizontal = (int) (w * WORD_WEIGHT_HORIZONTAL);// 通过控件水平方向尺寸计算文字所得的尺寸
		int widthCalcByVertical = (int) (h * WORD_WEIGHT * WORD_ORI_WIDTH / WORD_ORI_HEIGHT); // 根据控件垂直方向尺寸计算文字所得的尺寸
		// The word width is capped at the 40 px artwork size and otherwise takes the smaller of
		// the two estimates. For w=200 and h=100 the estimates are 30 and 35, so the width is 30
		// and the height is also 30.
		if (Math.min(widthCalcByHorizontal, widthCalcByVertical) > WORD_ORI_WIDTH) {
			// 横纵方向上取较小值后不超过原图尺寸
			WORD_WIDTH = WORD_ORI_WIDTH;
		} else if (widthCalcByHorizontal > widthCalcByVertical) {
			// 横纵方向上取较小值即为最终值
			WORD_WIDTH = widthCalcByVertical;
		} else {
			WORD_WIDTH = widthCalcByHorizontal;
		}
		WORD_HEIGHT = WORD_WIDTH * WORD_ORI_HEIGHT / WORD_ORI_WIDTH;

		// 文字到水平边缘的距离
		int SPACE;
		// With w=200 this is 12, so "第" spans x 12–42 and "关" spans x 158–188.
		SPACE = (int) (w * SPACE_TO_HORIZONTAL_EDGE);
		stageWordDi.setBounds(new Rect(SPACE, (h - WORD_HEIGHT) / 2, SPACE
				+ WORD_WIDTH, (h - WORD_HEIGHT) / 2 + WORD_HEIGHT));// 绘制“第”
		stageWordGuan.setBounds(new Rect(w - SPACE - WORD_WIDTH,
				(h - WORD_HEIGHT) / 2, w - SPACE, (h - WORD_HEIGHT) / 2
						+ WORD_HEIGHT));// 绘制“关”

		int numberWidth = 0;
		int numberHeight = WORD_HEIGHT;
		// A digit keeps the word height and takes width 0.83 × height, unless the space between
		// the words is too small. In that case the digits share that space and the height shrinks
		// to keep the ratio. For 47 at 200×100, the space is 116 and the need is 49.8, so each
		// digit is 24×30.
		if (stageNumber < 10) {
			if (w - SPACE * 2 - WORD_WIDTH * 2 - 4 >= WORD_HEIGHT * NUMBER_FAC) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = w - SPACE * 2 - WORD_WIDTH * 2 - 4;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
		} else if (stageNumber < 100) {
			if (w - SPACE * 2 - WORD_WIDTH * 2 >= WORD_HEIGHT * NUMBER_FAC * 2) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = (w - SPACE * 2 - WORD_WIDTH * 2 - 4) / 2;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
		} else if (stageNumber < 1000) {
			if (w - SPACE * 2 - WORD_WIDTH * 2 >= WORD_HEIGHT * NUMBER_FAC * 3) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = (w - SPACE * 2 - WORD_WIDTH * 2) / 3;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
		}

		// Digits are centred as a group: one on the midline, two on either side of w/2 (76–100 and
		// 100–124 in the example), and three with the middle one centred.
		if (stageNumber < 10) {
			numberList.get(0).setBounds(
					new Rect((w - numberWidth) / 2, (h - numberHeight) / 2,
							(w + numberWidth) / 2, (h - numberHeight) / 2
									+ numberHeight));
		} else if (stageNumber < 100) {
			numberList.get(0).setBounds(
					new Rect(w / 2 - numberWidth, (h - numberHeight) / 2,
							w / 2, (h - numberHeight) / 2 + numberHeight));
			numberList.get(1).setBounds(
					new Rect(w / 2, (h - numberHeight) / 2, w / 2
							+ numberWidth, (h - numberHeight) / 2
							+ numberHeight));
		} else if (stageNumber < 1000) {
			numberList.get(0).setBounds(
					new Rect((w - numberWidth) / 2 - numberWidth,
							(h - numberHeight) / 2, (w - numberWidth) / 2,
							(h - numberHeight) / 2 + numberHeight));
			numberList.get(1).setBounds(
					new Rect((w - numberWidth) / 2, (h - numberHeight) / 2,
							(w + numberWidth) / 2, (h - numberHeight) / 2
									+ numberHeight));
			numberList.get(2).setBounds(
					new Rect((w + numberWidth) / 2, (h - numberHeight) / 2,
							(w + numberWidth) / 2 + numberWidth,
							(h - numberHeight) / 2 + numberHeight));
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When lockDraw is true, neither the background nor the pictures are painted.
		if (lockDraw == false) {
			super.onDraw(canvas);
			drawWord(canvas);
		}
	}

	/**
	 * 绘制按钮上的文字
	 * 
	 * @param canvas
	 *            绘制对象
	 */
	private void drawWord(Canvas canvas) {
		stageWordDi.draw(canvas);
		stageWordGuan.draw(canvas);
		for (int index = 0; index < numberList.size(); index++) {
			numberList.get(index).draw(canvas);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Any action other than up, cancel or outside, including DOWN and MOVE, shows the pressed
		// background. The event still goes on to MyButton's handler afterwards.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			setBackgroundDrawable(bgDrawable);
			break;
		default:
			setBackgroundDrawable(bgDrawablePressed);
		}
		invalidate();
		return super.onTouchEvent(event);
	}
}
