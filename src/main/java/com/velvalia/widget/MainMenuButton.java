/*
 * Draws a main-menu button with a centred headline and, in its normal state, a subheadline near
 * the bottom. It can switch into a live-tips state that shows only the headline at full brightness
 * and makes the button clickable. initHeadAndPaint must run before the view is sized or drawn,
 * since onSizeChanged and drawText use the strings and paints it creates. onSizeChanged fits font
 * sizes to the button and registers a tips popup with TxPopupWindowManager; showLiveTips and
 * hideLiveTips flip the state, and onTouchEvent tracks presses so onDraw can dim the background
 * while the button is held.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvalia.Utils.Tools;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.hanzihero.HanziHeroActivity;

public class MainMenuButton extends MyButton {
	private static final float TIPS_OFFSET_Y = 5f/9f;
	private static final float SUB_HEAD_WIDTH = 0.9f;
	private static final float SUB_HEAD_HEIGHT = 1f/3f;
	private String buttonHeadString;
	private String buttonSubHeadString;
	private Paint headTextHighLightPaint;
	private Paint headTextDarknessPaint;
	private Paint subHeadTextHighLightPaint;
	public boolean isShowLiveTips = false;
	private boolean isTouching = false;

	public MainMenuButton(Context context) {
		super(context);
	}

	public MainMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		//给个默认透明度
		if(!isShowLiveTips) getBackground().setAlpha(112);
		//如果显示直播标志则背景恢复满明度
		else getBackground().setAlpha(255);
		
		int tipsHeight;
		// Narrow screens get a taller tips strip: a 120px-high button gives 50px at a screen width
		// of 320px or less, and 40px otherwise.
		if(HanziHeroActivity.screenWidth <= 320 ){
			tipsHeight = (int)(h / 2.4f);
		}else{
			tipsHeight = (int)(h / 3f);
		}
		
		TxPopupWindowManager.instance().storedLiveTipsPopupWindow(this, "河南卫视正在热播!", w , tipsHeight , 0 , (int)(h * TIPS_OFFSET_Y) );

		// The headline gets the largest size, starting from 18sp, that fits the full width and the
		// top five-ninths of the height.
		float headFontSize = Tools.getBiggestFontSizeToFillTheView(
				Tools.sp2px( HanziHeroActivity.self, 18) , buttonHeadString, w,
				(int) (h * TIPS_OFFSET_Y));
		// A result within one pixel of 18sp is snapped to exactly 18sp.
		if (headFontSize >= Tools.sp2px( HanziHeroActivity.self, 18) - 1)
			headFontSize = Tools.sp2px( HanziHeroActivity.self, 18);
		headTextHighLightPaint.setTextSize(headFontSize);
		headTextDarknessPaint.setTextSize(headFontSize);

		// The subheadline must fit 90% of the width and a third of the height, starting from 13dp.
		float subHeadFontSize = Tools.getBiggestFontSizeToFillTheView(
				Tools.dip2px(getContext(), 13), buttonSubHeadString,
				(int) (w * SUB_HEAD_WIDTH),(int)(h * SUB_HEAD_HEIGHT));
		subHeadTextHighLightPaint.setTextSize(subHeadFontSize);

	}
	
	/**
	 * 显示直播提示框
	 */
	public void showLiveTipsOnlyPopupWindow(){
		// Shows the tips popup through the shared manager, passing the same text that
		// onSizeChanged stored.
		TxPopupWindowManager.instance().showStoreTXPopupWindow( 1 , "河南卫视正在热播!" );
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawText(canvas);
		// Full alpha only while tips are shown and the button is not held; a press, or the normal
		// state, uses 144.
		if(isShowLiveTips && !isTouching) getBackground().setAlpha(255);
		else getBackground().setAlpha(144);
	}

	private void drawText(Canvas canvas) {
		if (isShowLiveTips) {
			canvas.drawText(buttonHeadString,
					this.getWidth() / 2 - headTextHighLightPaint.measureText(buttonHeadString) / 2,
					Tools.getFontHeight(headTextHighLightPaint) - 1,
					headTextHighLightPaint);
		} else {
			canvas.drawText(buttonHeadString,
					this.getWidth() / 2 - headTextHighLightPaint.measureText(buttonHeadString) / 2,
					Tools.getFontHeight(headTextHighLightPaint) - 1,
					headTextDarknessPaint);

			// The baseline sits 10dp above the bottom, but never higher than the two font heights
			// stacked, so on a short button the subheadline is pushed down rather than overlapping
			// the headline.
			int BOTTOM = this.getHeight() - Tools.dip2px(getContext(), 10);
			BOTTOM = BOTTOM > Tools.getFontHeight(headTextHighLightPaint)
					+ Tools.getFontHeight(subHeadTextHighLightPaint) ? BOTTOM
					: Tools.getFontHeight(headTextHighLightPaint)
							+ Tools.getFontHeight(subHeadTextHighLightPaint);

			canvas.drawText(buttonSubHeadString, this.getWidth()
					/ 2
					- subHeadTextHighLightPaint
							.measureText(buttonSubHeadString) / 2, BOTTOM,
					subHeadTextHighLightPaint);

		}
	}

	public void initHeadAndPaint(String head, String subHead) {
		buttonHeadString = head;
		buttonSubHeadString = subHead;

		headTextHighLightPaint = new Paint();
		headTextHighLightPaint.setAntiAlias(true);
		headTextHighLightPaint.setColor(0xFFFFFFFF);

		headTextDarknessPaint = new Paint();
		headTextDarknessPaint.setAntiAlias(true);
		headTextDarknessPaint.setColor(0x80FFFFFF);

		subHeadTextHighLightPaint = new Paint();
		subHeadTextHighLightPaint.setAntiAlias(true);
		subHeadTextHighLightPaint.setColor(0xDDFFFFFF);
		
		// Clicks stay disabled until showLiveTips enables them.
		this.setClickable(false);
	}
	

	public void showLiveTips() {
		isShowLiveTips = true;

		//透明度变化处理
		if(!isShowLiveTips) getBackground().setAlpha(144);
		else getBackground().setAlpha(255);
		this.setClickable(true);
		this.postInvalidate();
	}

	public void hideLiveTips() {
		isShowLiveTips = false;

		//透明度变化处理
		if(!isShowLiveTips) getBackground().setAlpha(144);
		else getBackground().setAlpha(255);
		this.setClickable(false);
		this.postInvalidate();

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move mark the button as held; up, cancel and outside release it; the event is
		// still passed to the parent class.
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) isTouching = true;
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) isTouching = false;
		return super.onTouchEvent(event);
	}

}
