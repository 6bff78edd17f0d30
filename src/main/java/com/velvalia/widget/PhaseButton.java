/*
 * Draws a stage selector button with several layers. The background is chosen from match progress
 * or from the stage's score. The stageWordDi and stageWordQi images sit at the left and right
 * edges. The stage number is shown as one to three digit images centred between them, and a live
 * tip label marks the stage of the current match. setStageNumber must run before the first
 * onSizeChanged, which loads the word images and sizes everything; configBounds repeats that
 * layout for the current size. While the button is clickable, touch events swap between the normal
 * and pressed backgrounds.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.Tools;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.match.HanziHeroMatch;

import java.util.ArrayList;
import java.util.List;

public class PhaseButton extends MyButton {

	public final static int STATE_BG_UNPLAYED = 0;
	public final static int STATE_BG_PLAYED_BUT_NOT_PERFECT = 1;
	public final static int STATE_BG_PLAYED_AND_PERFECT = 2;
	
	/**
	 * Normal background, picked in onSizeChanged; onTouchEvent puts it back when a press ends.
	 */
	private Drawable bgDrawable;
	/**
	 * Shown while a finger is down on a clickable button.
	 */
	private Drawable bgDrawablePressed;
	@SuppressWarnings("unused")
	private int bgResourceID;

	private static int currentStageNumber;
	/**
	 * -1 means no number has been set yet; setStageNumber uses it to decide whether to load the
	 * digit images.
	 */
	private int stageNumber = -1;
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	private int state;
	
	private boolean lockDraw = false;

	private Drawable stageWordDi;
	private Drawable stageWordQi;

	// 回合阿拉伯数字
	private Drawable numberGe;
	private Drawable numberShi;
	private Drawable numberBai;
	/**
	 * Digit images in reading order, hundreds first: one entry for stages 0 to 9, two for 10 to
	 * 99, three from 100 up.
	 */
	private List<Drawable> numberList;

	// “第”“期”字图的原始尺寸
	private final int WORD_ORI_WIDTH = 40;
	/**
	 * The drawn word size keeps this 40 by 40 ratio and is capped at 40 px.
	 */
	private final int WORD_ORI_HEIGHT = 40;

	/**
	 * A word may take at most 22% of the button width or 55% of its height, whichever is smaller;
	 * each word sits 10% of the width in from its edge.
	 */
	private final float WORD_WEIGHT_HORIZONTAL = 0.22f;
	private final float WORD_WEIGHT = 0.55f;

	private final float SPACE_TO_HORIZONTAL_EDGE = 0.1f;

	/**
	 * Digit width as a fraction of digit height.
	 */
	private final float NUMBER_FAC = 0.83f;

	private Paint textPaint;
	
	// 热播
	private boolean isShowLiveTips = false;
	
	/**
	 * Label drawn over the lower part of the button for the stage that matches the live match.
	 */
	private Drawable liveTipsDrawable;
	
	public PhaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhaseButton(Context context) {
		super(context);
	}
	
	/**
	 * The first call (stageNumber still -1) loads the digit images and fills numberList; later
	 * calls only store the number, and configBounds reloads the images for it.
	 */
	public void setStageNumber(int stageNumber) {
		if (this.stageNumber != -1) {
			this.stageNumber = stageNumber;
		} else {
			this.stageNumber = stageNumber;
			// Digits come from integer arithmetic: 123 gives ones 3, tens 2 and hundreds 1, so
			// numberList becomes the images for 1, 2, 3.
			numberGe = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/number_stage_" + stageNumber % 10);
			numberShi = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/number_stage_" + stageNumber % 100 / 10);
			numberBai = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/number_stage_" + stageNumber / 100);

			// Leading zeros are dropped: 7 loads images for 7, 0 and 0, then keeps only the 7.
			if (stageNumber < 10) {
				numberShi = null;
				numberBai = null;
			} else if (stageNumber < 100) {
				numberBai = null;
			}
			
			this.stageNumber = stageNumber;
			
			if(numberList == null){
				numberList = new ArrayList<Drawable>();
			}
			
			// Cleared before refilling so repeated calls don't stack digits.
			numberList.clear();
			
			if (numberBai != null) {
				numberList.add(numberBai);
			}
			if(numberShi != null){
				numberList.add(numberShi);
			}
			if(numberGe != null){
				numberList.add(numberGe);
			}
		}
	}

	/**
	 * Reloads digit images for the current stageNumber and recomputes word and digit bounds the
	 * same way onSizeChanged does; stageWordDi and stageWordQi must already exist, which
	 * onSizeChanged ensures.
	 */
	public void configBounds() {

		// 尺寸尚未确定时不做处理
		if (this.getWidth() == 0 || this.getHeight() == 0) {
			return;
		}
	
		numberGe = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_stage_" + stageNumber % 10);
		numberShi = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_stage_" + stageNumber % 100 / 10);
		numberBai = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/number_stage_" + stageNumber / 100);

		if (stageNumber < 10) {
			numberShi = null;
			numberBai = null;
		} else if (stageNumber < 100) {
			numberBai = null;
		}
		
		if(numberList == null){
			numberList = new ArrayList<Drawable>();
		}
		
		numberList.clear();
		
		if (numberBai != null) {
			numberList.add(numberBai);
		}
		if(numberShi != null){
			numberList.add(numberShi);
		}
		if(numberGe != null){
			numberList.add(numberGe);
		}

		int w = this.getWidth();
		int h = this.getHeight();

		// Word size is the smaller of 22% of the width and 55% of the height, capped at 40: for a
		// 200x60 button, 44 against 33 gives 33, so each word is 33x33.
		int widthCalcByHorizontal = (int) (w * WORD_WEIGHT_HORIZONTAL);
		int widthCalcByVertical = (int) (h * WORD_WEIGHT * WORD_ORI_WIDTH / WORD_ORI_HEIGHT);
		int WORD_WIDTH = widthCalcByHorizontal > widthCalcByVertical ? widthCalcByVertical
				: widthCalcByHorizontal;
		if (WORD_WIDTH > WORD_ORI_WIDTH) {
			WORD_WIDTH = WORD_ORI_WIDTH;
		}

		int WORD_HEIGHT = WORD_WIDTH * WORD_ORI_HEIGHT / WORD_ORI_WIDTH;
		int SPACE = (int) (w * SPACE_TO_HORIZONTAL_EDGE);
		
		// Both words are vertically centred, SPACE px in from their edges: for 200x60 with SPACE
		// 20, the left word spans x 20 to 53, the right 147 to 180, y 13 to 46.
		stageWordDi.setBounds(new Rect(SPACE,
				(h - WORD_HEIGHT) / 2,
				SPACE + WORD_WIDTH,
				(h - WORD_HEIGHT) / 2 + WORD_HEIGHT));
		stageWordQi.setBounds(new Rect(w - SPACE - WORD_WIDTH,
				(h - WORD_HEIGHT) / 2,
				w - SPACE,
				(h - WORD_HEIGHT) / 2 + WORD_HEIGHT));

		int numberWidth;
		int numberHeight = WORD_HEIGHT;
		if (stageNumber < 10) {
			// A single digit keeps the word height, with width 0.83 times that, if it fits between
			// the words less 4 px; otherwise the gap sets the width and the height becomes width /
			// 0.83. For 200x60 the gap is 90 and 27 fits, giving a 27x33 digit at x 86 to 113.
			if (w - SPACE * 2 - WORD_WIDTH * 2 - 4 >= WORD_HEIGHT * NUMBER_FAC) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = w - SPACE * 2 - WORD_WIDTH * 2 - 4;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
			numberList.get(0).setBounds(
					new Rect((w - numberWidth) / 2,
							(h - numberHeight) / 2,
							(w + numberWidth) / 2,
							(h - numberHeight) / 2 + numberHeight));
		} else if (stageNumber < 100) {
			// Two digits meet at the horizontal centre: at width 200 with digit width 27 they span
			// 73 to 100 and 100 to 127.
			if (w - SPACE * 2 - WORD_WIDTH * 2 >= WORD_HEIGHT * NUMBER_FAC * 2) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = (w - SPACE * 2 - WORD_WIDTH * 2 - 4) / 2;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
			numberList.get(0).setBounds(
					new Rect(w / 2 - numberWidth,
							(h - numberHeight) / 2,
							w / 2,
							(h - numberHeight) / 2 + numberHeight));
			numberList.get(1).setBounds(
					new Rect(w / 2,
							(h - numberHeight) / 2,
							w / 2 + numberWidth,
							(h - numberHeight) / 2 + numberHeight));
		} else if (stageNumber < 1000) {
			// Three digits: the middle one is centred and the others sit directly left and right
			// of it; a narrow gap is split equally by three.
			if (w - SPACE * 2 - WORD_WIDTH * 2 >= WORD_HEIGHT * NUMBER_FAC * 3) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = (w - SPACE * 2 - WORD_WIDTH * 2) / 3;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
			numberList.get(0).setBounds(
					new Rect((w - numberWidth) / 2 - numberWidth,
							(h - numberHeight) / 2,
							(w - numberWidth) / 2,
							(h - numberHeight) / 2 + numberHeight));
			numberList.get(1).setBounds(
					new Rect((w - numberWidth) / 2,
							(h - numberHeight) / 2,
							(w + numberWidth) / 2,
							(h - numberHeight) / 2 + numberHeight));
			numberList.get(2).setBounds(
					new Rect((w + numberWidth) / 2,
							(h - numberHeight) / 2,
							(w + numberWidth) / 2 + numberWidth,
							(h - numberHeight) / 2 + numberHeight));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// White antialiased paint for the live tip text.
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		
		// In match mode a later stage shows the lock image, the live stage the light image plus
		// the tip, and an earlier stage the dark image; stageNumber is offset by one, so stage 3
		// is compared with match ID 2.
		if(HanziHeroActivity.isMatch()){
			if (stageNumber - 1 > HanziHeroMatch.instance().getCurrentLiveMatchID()) {
				//背景图
				bgDrawable = DrawableMgr.instance().getDrawableNewInstance(
						"@drawable/button_phase_lock");
			} else if (stageNumber - 1 == HanziHeroMatch.instance().getCurrentLiveMatchID()) {
				//背景图
				bgDrawable = DrawableMgr.instance().getDrawableNewInstance(
						"@drawable/phase_bg_light_fix");
				isShowLiveTips = true;
				liveTipsDrawable = DrawableMgr.instance().getDrawableNewInstance("@drawable/live_tips_bg_normal");
				//提示图
				liveTipsDrawable.setBounds(new Rect((int)(w * 0.13), (int)(h * 0.65), (int)(w * 0.86), (int)(h * 0.83)));
				if (HanziHeroActivity.screenWidth == 240) {
					liveTipsDrawable.setBounds(new Rect((int)(w * 0.13), (int)(h * 0.65), (int)(w * 0.86), (int)(h * 0.88)));
				}
			} else {
				//背景图
				bgDrawable = DrawableMgr
						.instance()
						.getDrawableNewInstance(
								"@drawable/phase_bg_dark_fix");
			}
		}else{
			// 闯关模式下根据该阶段的成绩选择背景
			int score = HanziHeroActivity.phaseListQuestionPassedMode.get(stageNumber - 1).totalScoreInPassedMode;
			if (score == 0) {// 阶段的成绩是0分
				bgDrawable = DrawableMgr
						.instance()
						.getDrawableNewInstance(
								"@drawable/phase_bg_dark_fix");
			} else {
				bgDrawable = DrawableMgr
						.instance()
						.getDrawableNewInstance(
								"@drawable/phase_bg_light_fix");
			}
		}
		
		
		// The pressed image is the same in both modes.
		bgDrawablePressed = DrawableMgr.instance().getDrawableNewInstance(
				"@drawable/phase_bg_light_fix_pressed");

		// 当前设置的背景色取决于可点击性
		if (HanziHeroActivity.isMatch()) {
			this.setBackgroundDrawable(bgDrawable);
		} else if (this.isClickable()) {
			// Alpha is reset to fully opaque before use; a non-clickable button outside match mode
			// shows no background at all.
			bgDrawable.setAlpha(255);
			this.setBackgroundDrawable(bgDrawable);
		} else {
			this.setBackgroundColor(Color.TRANSPARENT);
		}

		// 获取汉字第、期
		if (stageWordDi == null || stageWordQi == null) {
			stageWordDi = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/word_stage_di");
			stageWordQi = DrawableMgr.instance().getDrawableNewInstance(
					"@drawable/word_question_passed_qi");
		}

		// Same layout as configBounds, but it reuses the digit images already in numberList, which
		// setStageNumber must have filled.
		int widthCalcByHorizontal = (int) (w * WORD_WEIGHT_HORIZONTAL);
		int widthCalcByVertical = (int) (h * WORD_WEIGHT * WORD_ORI_WIDTH / WORD_ORI_HEIGHT);
		int WORD_WIDTH = widthCalcByHorizontal > widthCalcByVertical ? widthCalcByVertical
				: widthCalcByHorizontal;
		if (WORD_WIDTH > WORD_ORI_WIDTH) {
			WORD_WIDTH = WORD_ORI_WIDTH;
		}

		int WORD_HEIGHT = WORD_WIDTH * WORD_ORI_HEIGHT / WORD_ORI_WIDTH;
		int SPACE = (int) (w * SPACE_TO_HORIZONTAL_EDGE);

		stageWordDi.setBounds(new Rect(SPACE,
				(h - WORD_HEIGHT) / 2,
				SPACE + WORD_WIDTH,
				(h - WORD_HEIGHT) / 2 + WORD_HEIGHT));
		stageWordQi.setBounds(new Rect(w - SPACE - WORD_WIDTH,
				(h - WORD_HEIGHT) / 2,
				w - SPACE,
				(h - WORD_HEIGHT) / 2 + WORD_HEIGHT));

		int numberWidth;
		int numberHeight = WORD_HEIGHT;
		if (stageNumber < 10) {
			if (w - SPACE * 2 - WORD_WIDTH * 2 - 4 >= WORD_HEIGHT * NUMBER_FAC) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = w - SPACE * 2 - WORD_WIDTH * 2 - 4;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
			numberList.get(0).setBounds(
					new Rect((w - numberWidth) / 2,
							(h - numberHeight) / 2,
							(w + numberWidth) / 2,
							(h - numberHeight) / 2 + numberHeight));
		} else if (stageNumber < 100) {
			if (w - SPACE * 2 - WORD_WIDTH * 2 >= WORD_HEIGHT * NUMBER_FAC * 2) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = (w - SPACE * 2 - WORD_WIDTH * 2 - 4) / 2;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
			numberList.get(0).setBounds(
					new Rect(w / 2 - numberWidth,
							(h - numberHeight) / 2,
							w / 2,
							(h - numberHeight) / 2 + numberHeight));
			numberList.get(1).setBounds(
					new Rect(w / 2,
							(h - numberHeight) / 2,
							w / 2 + numberWidth,
							(h - numberHeight) / 2 + numberHeight));
		} else if (stageNumber < 1000) {
			if (w - SPACE * 2 - WORD_WIDTH * 2 >= WORD_HEIGHT * NUMBER_FAC * 3) {
				numberWidth = (int) (WORD_HEIGHT * NUMBER_FAC);
			} else {
				numberWidth = (w - SPACE * 2 - WORD_WIDTH * 2) / 3;
				numberHeight = (int) (numberWidth / NUMBER_FAC);
			}
			numberList.get(0).setBounds(
					new Rect((w - numberWidth) / 2 - numberWidth,
							(h - numberHeight) / 2,
							(w - numberWidth) / 2,
							(h - numberHeight) / 2 + numberHeight));
			numberList.get(1).setBounds(
					new Rect((w - numberWidth) / 2,
							(h - numberHeight) / 2,
							(w + numberWidth) / 2,
							(h - numberHeight) / 2 + numberHeight));
			numberList.get(2).setBounds(
					new Rect((w + numberWidth) / 2,
							(h - numberHeight) / 2,
							(w + numberWidth) / 2 + numberWidth,
							(h - numberHeight) / 2 + numberHeight));
		}

		// The parent's size handling runs after all bounds are set.
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The superclass draws first, then the words and digits, then the tip label with its text
		// on top.
		if (!lockDraw) {
			// 绘制“第”“期”与对应的阿拉伯数字
				super.onDraw(canvas);
				drawWord(canvas);
				if (isShowLiveTips) {
					liveTipsDrawable.draw(canvas);
					
					String txt = "正在热播！";
					
					// The text box is 90% of the tip's width and 85% of its height, or 90% on a
					// 240 px wide screen.
					int textWidthMax = (int)((liveTipsDrawable.getBounds().right - liveTipsDrawable.getBounds().left) * 0.9);
					int textHeightMax = (int)((liveTipsDrawable.getBounds().bottom - liveTipsDrawable.getBounds().top)*0.85);
					if (HanziHeroActivity.screenWidth == 240) {
						textHeightMax = (int)((liveTipsDrawable.getBounds().bottom - liveTipsDrawable.getBounds().top)*0.9);
					}
					
					// Font size comes from Tools, given 25 dp in pixels and the text box limits;
					// it is recomputed on every draw.
					float fontSize = Tools.getBiggestFontSizeToFillTheView(
							Tools.dip2px(getContext(), 25), txt, textWidthMax,
							textHeightMax);

					textPaint.setTextSize(fontSize);
					
					int textWidth = (int)textPaint.measureText(txt);
					
					// x is the tip's left edge plus 5% of the box, plus half the unused box width,
					// plus 7.5% of the text width; y is the tip top plus the font height, raised 3
					// px.
					canvas.drawText(txt,
							(int)(liveTipsDrawable.getBounds().left
									+ textWidthMax * 0.05
									+ (textWidthMax - textWidth) / 2
									+ textWidth
									* 0.075),
							liveTipsDrawable.getBounds().top
									+ Tools.getFontHeight(textPaint)
									- 3,
							textPaint);
				}
		}
	}

	private void drawWord(Canvas canvas) {
		// Needs onSizeChanged to have run, since the word images are created and sized there;
		// digits are drawn hundreds first.
		stageWordDi.draw(canvas);
		stageWordQi.draw(canvas);

		for (int i = 0; i < numberList.size(); i++) {
			numberList.get(i).draw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-clickable button still returns true, taking the whole gesture with no visual
		// change.
		boolean result = true;
		if(this.isClickable()){
			switch (event.getAction()) {
			// The end of a gesture restores the normal image; every other action, such as down or
			// move, shows the pressed one.
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundDrawable(bgDrawable);
				break;
			default:
				setBackgroundDrawable(bgDrawablePressed);
				break;
			}
			invalidate();
			// The parent's handling, including click dispatch, runs only for clickable buttons.
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
