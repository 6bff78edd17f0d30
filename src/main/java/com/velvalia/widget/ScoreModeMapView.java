/*
 * Draws a stage's question map. Once startStage supplies a stage, onDraw lets MapView draw first
 * and then adds marks on each cell. Before showAnswer it draws a mark for each question's state;
 * after showAnswer it draws each question's answer text instead. The mark drawables come from
 * loadImage and are dropped by recycle, so loadImage must run before any state mark is drawn.
 * isWrongAndNearBorder and isRightAndInLastGrid read the same stage states for callers, using
 * match mode when the activity's play mode is live match.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.Tools;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.HanziQuestion;
import com.velvalia.hanzihero.HanziStage;

/**
 * 计分模式地图显示
 */
public class ScoreModeMapView extends MapView {

	private Drawable bitmapArrowDown;
	private Drawable bitmapArrowRightDown;
	private Drawable bitmapArrowLeftDown;
	private Drawable bitmapYellow;
	private Drawable bitmapPass;
	private Drawable bitmapWrongAnwser;
	/**
	 * Stage whose questions are drawn; while it is null, onDraw draws nothing at all, not even
	 * MapView's own drawing.
	 */
	private HanziStage currentStage = null;

	private final int ALPHA_MAX = 255;
	private final int ALPHA_MIN = 80;
	private final int ALPHA_CHANGE_STEP = 15;
	private final int ALPHA_ADD = ALPHA_CHANGE_STEP;
	private final int ALPHA_DEC = -ALPHA_CHANGE_STEP;
	private int currentAlphaDir = ALPHA_DEC;
	private int currentAlpha = ALPHA_MAX;

	private final int GRAY_COLOR = 0x80000000;

	private Drawable target = null;
	private boolean isShowAnswer = false;

	public ScoreModeMapView(Context context) {
		super(context);
	}

	public ScoreModeMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreModeMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fetches the six mark drawables from DrawableMgr. Call it before drawing, and again after
	 * recycle, because the drawing methods call setBounds on these fields directly.
	 */
	public void loadImage() {
		bitmapArrowDown = DrawableMgr.instance().getDrawable("@drawable/map_arrow_down");
		bitmapArrowRightDown = DrawableMgr.instance().getDrawable("@drawable/map_arrow_right_down");
		bitmapArrowLeftDown = DrawableMgr.instance().getDrawable("@drawable/map_arrow_left_down");
		bitmapYellow = DrawableMgr.instance().getDrawable("@drawable/map_arrow_yellow");
		bitmapPass = DrawableMgr.instance().getDrawable("@drawable/map_pass");
		bitmapWrongAnwser = DrawableMgr.instance().getDrawable("@drawable/map_wrong_anwser");
	}

	/**
	 * 退出时把图片引用指空
	 */
	public void recycle() {
		bitmapArrowDown = null;
		bitmapArrowRightDown = null;
		bitmapArrowLeftDown = null;
		bitmapYellow = null;
		bitmapPass = null;
		bitmapWrongAnwser = null;
		// Also clears the answer flag, so the next stage shows state marks again.
		isShowAnswer = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentStage != null) {
			super.onDraw(canvas);
			// These two calls never both draw: drawQuestionsState draws only while isShowAnswer is
			// false, and drawAnswer only while it is true.
			drawQuestionsState(canvas);
			drawAnswer(canvas);
		}
	}

	/**
	 * 绘制正确答案
	 * 
	 * @param canvas
	 */
	private void drawAnswer(Canvas canvas) {

		if (this.isShowAnswer) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);

			// On a 240-pixel-wide screen the fitting box grows by 2 pixels here, and the final
			// size grows by 1 below.
			int add = 0;
			if (HanziHeroActivity.screenWidth == 240) {
				add = 2;
			}

			// Takes the largest size, up to 35 dip converted to pixels, at which the sample glyph
			// fits a square of smallEdgeLength plus add; that one wide glyph stands in for every
			// answer's width.
			float size = Tools.getBiggestFontSizeToFillTheView(Tools.dip2px(getContext(), 35), "我", smallEdgeLength + add, smallEdgeLength + add);
			// Sizes above 30 lose 2 pixels, so 32 becomes 30, leaving some margin in the cell.
			if (size > 30) {
				size = size - 2;
			}
			if (HanziHeroActivity.screenWidth == 240) {
				size = size + 1;
			}

			paint.setTextSize(size);

			int fontWidth = (int) paint.measureText("我");

			// x centres the sample glyph's width in the cell; y is the baseline, raised from the
			// cell bottom by half the unused height plus 5 pixels. Question i goes in mapRects[i],
			// so the stage needs a question for every rect index.
			for (int i = 0; i < mapRects.length; i++) {
				canvas.drawText(currentStage.getQuesionByID(i).getAnwser(), mapRects[i].left + (smallEdgeLength - fontWidth) / 2, mapRects[i].bottom - (smallEdgeLength - Tools.getFontHeight(paint)) / 2 - 5, paint);
			}
		}
	}

	/**
	 * Switches onDraw to answer text; nothing is invalidated here, so the text appears on the next
	 * draw.
	 */
	public void showAnswer() {
		this.isShowAnswer = true;
	}

	/**
	 * 绘制各个题目正误
	 */
	private void drawQuestionsState(Canvas canvas) {
		if (!this.isShowAnswer) {
            // In live-match mode the stage is asked for its match-mode states.
            boolean matchMode = (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_LIVE_MATCH);
			for (int i = 0; i < mapRects.length; i++) {
				// Each state is tested on its own and the waiting flag is tested last, so a yellow
				// mark is drawn over any state mark in the same cell.
				if (currentStage.getStateOfQuestions(i, matchMode) == HanziQuestion.STATE_CORRECT_ANWSER) {
					drawQuestionPass(canvas, mapRects[i]);
				}

				if (currentStage.getStateOfQuestions(i, matchMode) == HanziQuestion.STATE_WRONG_ANWSER) {
					drawQuestionWrongAnwser(canvas, mapRects[i]);
				}

				if (currentStage.getStateOfQuestions(i, matchMode) == HanziQuestion.STATE_SHOWING) {
					drawQuestionDoing(canvas, mapRects[i]);
				}

				if (currentStage.getWaittingFlagOfQuestions(i)) {
					drawQuestionWaittingForSelection(canvas, mapRects[i]);
				}
			}

		}
	}

	/**
	 * 题目通过的显示（即加杠）
	 * 
	 * @param canvas
	 * @param rect
	 */
	private void drawQuestionPass(Canvas canvas, Rect rect) {
		bitmapPass.setBounds(rect);
		bitmapPass.draw(canvas);
	}

	/**
	 * 题目错误的显示（即加叉）
	 * 
	 * @param canvas
	 * @param rect
	 */
	private void drawQuestionWrongAnwser(Canvas canvas, Rect rect) {
		bitmapWrongAnwser.setBounds(rect);
		bitmapWrongAnwser.draw(canvas);
	}

	/**
	 * 题目正在进行中的显示（即绘制箭头）
	 * 
	 * @param canvas
	 * @param rect
	 */
	private void drawQuestionDoing(Canvas canvas, Rect rect) {

		// The arrow follows the stage direction: DIR_TO_DOWN gives the down arrow, DIR_TO_LEFT
		// gives the right-down drawable, and any other value gives the left-down one.
		if (this.currentStage.getDirection() == HanziStage.DIR_TO_DOWN) {
			target = bitmapArrowDown;
		} else if (this.currentStage.getDirection() == HanziStage.DIR_TO_LEFT) {
			target = bitmapArrowRightDown;
		} else {
			target = bitmapArrowLeftDown;
		}

		target.setBounds(rect);
		target.draw(canvas);
	}

	/**
	 * 题目正在等待输入的显示（即绘制黄色标记）
	 * 
	 * @param canvas
	 * @param rect
	 */
	private void drawQuestionWaittingForSelection(Canvas canvas, Rect rect) {
		bitmapYellow.setBounds(rect);
		bitmapYellow.draw(canvas);

	}

	private void createFlashEffect(Drawable img) {
	}

	/**
	 * 当前闯关是否有答错的题目在边角
	 * 
	 * @return 是否错的题目在边角
	 */
	public boolean isWrongAndNearBorder() {
		boolean matchMode = false;
		if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_LIVE_MATCH) {
			matchMode = true;
		}

		// 边角题目的编号
		int[] linearIndex = { 0, 1, 3, 4, 8, 9, 11, 12 };

		// Returns true at the first listed index whose question is wrong; other states and cells
		// not in the list are ignored.
		for (int i = 0; i < linearIndex.length; i++) {
			if (currentStage.getStateOfQuestions(linearIndex[i], matchMode) == HanziQuestion.STATE_WRONG_ANWSER) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 地图最后一个格子的题目是否已不处于初始状态
	 * 
	 * @return 最后一个格子的题目状态是否不为0
	 */
	public boolean isRightAndInLastGrid() {
		boolean matchMode = false;
		if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_LIVE_MATCH) {
			matchMode = true;
		}

		// True for any state other than STATE_UNUSED in the last rect's cell, so a wrong answer
		// there also counts.
		if (currentStage.getStateOfQuestions(mapRects.length - 1, matchMode) != HanziQuestion.STATE_UNUSED) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Starts a new stage: hides answers, swaps in the stage and resets the alpha to full; it does
	 * not invalidate the view itself.
	 */
	public void startStage(HanziStage stage) {
		isShowAnswer = false;
		currentStage = stage;
		currentAlpha = ALPHA_MAX;
	}

	/**
	 * Hides answers only; the stage and alpha stay as they were.
	 */
	public void reset() {
		this.isShowAnswer = false;
	}
}
