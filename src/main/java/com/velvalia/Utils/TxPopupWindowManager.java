/*
 * Builds and shows the game's popup windows: timed answer and round-result banners, a debug clock
 * panel, and reusable "live tips" windows. Every window is built from the context and activity
 * given to setService, so that call must come first. Each banner method first calls
 * clearAllWindow, then inflates a layout and sizes its text with
 * Tools.getBiggestFontSizeToFillTheView. It then shows the window and starts a 3000 ms Timer that
 * calls back into the activity. Live tips windows can be kept in storedList, keyed by id, so they
 * can be shown again later with new text.
 */
package com.velvalia.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.R;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.widget.MyButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * instance() creates the single object on its first call with a plain null check. After that,
 * every caller shares the same fields, timer and stored list.
 */
public class TxPopupWindowManager {
	private static final String TAG = TxPopupWindowManager.class.getSimpleName();
	private static TxPopupWindowManager instance = null;

	private Context context = null;
	private HanziHeroActivity activity = null;
	/**
	 * The window that clearAllWindow dismisses. Each banner method and showLiveTipsPopupWindow
	 * replace it; the debug and stored-only paths do not.
	 */
	private TxPopupWindow currPopupWindow = null;
	/**
	 * Only read as the fallback anchor when showDebugTimePopupWindow is passed a null parent.
	 */
	private View parentView = null;
	/**
	 * Only changed through lockTouchEvent and unlockTouchEvent. The banner methods lock touch
	 * through activity.lockTouch instead.
	 */
	private boolean touchLock = false;
	/**
	 * In this class, only dismissPopupWindow writes this flag, and it sets it to false.
	 */
	private boolean isSelectedWindowShown = false;

	/**
	 * The activity is both the inflation context and the target of the timer callbacks. parentView
	 * is reset here, so setParent has to be called again before the debug window can fall back to
	 * it.
	 */
	public void setService(HanziHeroActivity hanziHeroActivity) {
		activity = hanziHeroActivity;
		context = hanziHeroActivity;
		parentView = null;
	}
	
	public void setParent(View view) {
		parentView = view;
	}
	
	private TxPopupWindowManager() {
		super();
	}
	public static TxPopupWindowManager instance() {
		if(instance == null) {
			instance = new TxPopupWindowManager();
		}
		return instance;
	}
	
	public boolean isSelectedWindowShown() {
		return isSelectedWindowShown;
	}
	
	/**
	 * One shared Timer field. Every banner method begins with clearAllWindow, which cancels the
	 * previous Timer, so a pending 3-second callback from an older banner never fires after a new
	 * banner is shown.
	 */
	private Timer timer = null;
	
	/**
	 * Correct banner: the written character count only affects the bonus text in the score line.
	 */
	public void showNotifyCorrectPopupWindow(View parentView, String notifyMsg, int writtenCharacterCount) {
		showNotifyPopupWindow(parentView, notifyMsg, true, writtenCharacterCount);
	}
	/**
	 * Passes 0 for the count because the score section is skipped when isCorrect is false.
	 */
	public void showNotifyWrongPopupWindow(View parentView, String notifyMsg) {
		showNotifyPopupWindow(parentView, notifyMsg, false, 0);
	}
	/**
	 * Shows a notify banner over the parent's width and dismisses everything through the activity
	 * after 3 seconds. It does not lock touch or report a result.
	 */
	public void showNotifyPopupWindow(View parentView, String notifyMsg, boolean isCorrect, int writtenCharacterCount) {
		// Clearing first keeps a single banner on screen and cancels the earlier timer before a
		// new one is stored in the field.
		this.clearAllWindow();
		TxPopupWindow popupWindow = new TxPopupWindow(this.context);
		this.currPopupWindow = popupWindow;
		// 装载弹出显示的视图
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View logoPopupView; 
		if(isCorrect) {
			logoPopupView = inflater.inflate(R.layout.top_notify_popup_view, null);
		}else {
			logoPopupView = inflater.inflate(R.layout.top_notify_popup_view_wrong, null);
		}
		popupWindow.setContentView(logoPopupView);
		
		// 设置父类
		popupWindow.setParentView(parentView);
		
		// 设置背景
		if(isCorrect) {
			popupWindow.setBackgroundDrawable(DrawableMgr.instance().getDrawable("@drawable/answer_ok"));
		}else {
			popupWindow.setBackgroundDrawable(DrawableMgr.instance().getDrawable("@drawable/answer_wrong"));
		}
		
		// Used both as the window height and as the negative y offset when showing, so the window
		// is pulled up by exactly its own height.
		int dropDownHeight = Tools.dip2px(context, 50);
		
		// Padding taken off the window size before fitting text, so the fitted text stays clear of
		// the background's edges.
		final int SOLID_WIDTH = Tools.dip2px(context, 60);
		final int SOLID_HEIGHT = Tools.dip2px(context, 10);
		// 设置弹出的窗口大小
		popupWindow.setWidth((int) (parentView.getWidth() * 1.0f));
		popupWindow.setHeight(dropDownHeight);
		// 调整字体大小
		TextView notifyText = (TextView) logoPopupView.findViewById(R.id.notify_text);
		float maxTextSize = Tools.dip2px(context, 25);
		// In the correct layout the message shares the row with the score texts, so it gets 60% of
		// the padded width; the wrong layout gives it all of it.
		float allowWidthRatio = isCorrect ? 0.6f : 1.0f;
		// For example, with a 1080 px window and a 180 px SOLID_WIDTH, a correct message may use
		// (int)(0.6 * 900) = 540 px of width.
		float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, (int)(allowWidthRatio * (popupWindow.getWidth() - SOLID_WIDTH)), popupWindow.getHeight() - SOLID_HEIGHT);
		// Fitted sizes above 20 px lose 2 px to leave some margin, e.g. 26 becomes 24; a size of
		// 18 is kept.
		if(textSize > 20) {
			textSize -= 2;
		}
		// The fit works in pixels, so the result goes through px2dip before TextView.setTextSize,
		// which takes scaled units.
		notifyText.setTextSize(Tools.px2dip(context, textSize));
		notifyText.setText(notifyMsg);
		
		if(isCorrect) {
			// The base is always "50". A count of 8 gives "50奖励50", a count of 12 gives "50奖励150",
			// and any other count leaves "50".
			String scoreTextInDropDown = String.valueOf(50);
			switch (writtenCharacterCount) {
			case 8:
				scoreTextInDropDown += "奖励50";
				break;
			case 12:
				scoreTextInDropDown += "奖励150";
				break;
			default:
				break;
			}
			
			TextView scoreText = (TextView) logoPopupView.findViewById(R.id.score_text_in_notify);
			float scoreTextSize = Tools.dip2px(context, 22);
			// Score text may use 2/5 of the padded width and half of the padded height. With a
			// 1080 px window and a 180 px pad, that is 900 * 2 / 5 = 360 px wide.
			float textScoreSize = Tools.getBiggestFontSizeToFillTheView(scoreTextSize, scoreTextInDropDown, (popupWindow.getWidth() - SOLID_WIDTH) * 2/5, (dropDownHeight - SOLID_HEIGHT)/2);
			if(textScoreSize > 16) {
				textScoreSize -= 1;
			}
			scoreText.setTextSize(Tools.px2dip(context, textScoreSize));
			scoreText.setText(scoreTextInDropDown);
			
			// The title is fitted in the same box as the score, so the two lines get sizes
			// independently.
			String scoreTextTitleInDropDown = "获得积分：";
			TextView scoreTextTitle = (TextView) logoPopupView.findViewById(R.id.score_text_title_in_notify);
			scoreTextSize = Tools.dip2px(context, 22);
			textScoreSize = Tools.getBiggestFontSizeToFillTheView(scoreTextSize, scoreTextTitleInDropDown, (popupWindow.getWidth() - SOLID_WIDTH) * 2/5, (dropDownHeight - SOLID_HEIGHT)/2);
			if(textScoreSize > 16) {
				textScoreSize -= 1;
			}
			scoreTextTitle.setTextSize(Tools.px2dip(context, textScoreSize));
			scoreTextTitle.setText(scoreTextTitleInDropDown);
		}
		
		// 设置不能响应窗口以外的点击
		popupWindow.setOutsideTouchable(false);
		
		// The margin is 0, so offsetX is always 0 and the window is aligned with the parent's left
		// edge.
		int marginScreenForTouch = 0;
		int offsetX = (int) (marginScreenForTouch * 1.0f/2);
		// 显示窗口
		popupWindow.showAsDropDown(parentView, offsetX, -dropDownHeight);
		// Touchability and the animation style are set after showing; the update call that follows
		// applies them to the window already on screen.
		popupWindow.setTouchable(false);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 更新弹出窗口
		popupWindow.update();
		
		// The TimerTask runs on the Timer's own thread 3000 ms after this point, unless
		// clearAllWindow cancels it first.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				activity.dismissAllPopupWindow();
			}
		}, 3000);
	}
	/**
	 * Like showNotifyPopupWindow, but the score depends on match mode and isPerfect. It locks
	 * touch on the activity and, after 3 seconds, reports the answer through
	 * questionResultCallBack. It does not call unlockTouch itself.
	 */
	public void showTopNotifyPopupWindow(View parentView, String notifyMsg, boolean isOk, boolean isPerfect) {
		this.clearAllWindow();
		TxPopupWindow popupWindow = new TxPopupWindow(this.context);
		this.currPopupWindow = popupWindow;
		// 装载弹出显示的视图
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View logoPopupView;
		if(isOk) {
			logoPopupView = inflater.inflate(R.layout.top_notify_popup_view, null);
		}else {
			logoPopupView = inflater.inflate(R.layout.top_notify_popup_view_wrong, null);
		}
		popupWindow.setContentView(logoPopupView);
		
		// 设置父类
		popupWindow.setParentView(parentView);
		
		// 设置背景
		if(isOk) {
			popupWindow.setBackgroundDrawable(DrawableMgr.instance().getDrawable("@drawable/answer_ok"));
		}else {
			popupWindow.setBackgroundDrawable(DrawableMgr.instance().getDrawable("@drawable/answer_wrong"));
		}
		
		int dropDownHeight = Tools.dip2px(context, 50);
		
		final int SOLID_WIDTH = Tools.dip2px(context, 60);
		final int SOLID_HEIGHT = Tools.dip2px(context, 10);
		// 设置弹出的窗口大小
		popupWindow.setWidth((int) (parentView.getWidth() * 1.0f));
		popupWindow.setHeight(dropDownHeight);
		// 调整字体大小
		TextView notifyText = (TextView) logoPopupView.findViewById(R.id.notify_text);
		float maxTextSize = Tools.dip2px(context, 25);
		float allowWidthRatio = isOk ? 0.6f : 1.0f;
		float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, (int)(allowWidthRatio * (popupWindow.getWidth() - SOLID_WIDTH)), popupWindow.getHeight() - SOLID_HEIGHT);
		if(textSize > 20) {
			textSize -= 2;
		}
		notifyText.setTextSize(Tools.px2dip(context, textSize));
		notifyText.setText(notifyMsg);
		
		if(isOk) {
			// Score choices: normal "100", match "100*2=200". With isPerfect, the text becomes
			// "100+奖励300" in normal play or "200+奖励600" in a match.
			String scoreTextInDropDown = "100";
			if(HanziHeroActivity.isMatch()) {
				scoreTextInDropDown = "100*2=200";
			}
			
			if(isPerfect) {
				if(HanziHeroActivity.isMatch()) {
					scoreTextInDropDown = "200+奖励600";
				}else {
					scoreTextInDropDown = "100+奖励300";
				}
			}
			
			TextView scoreText = (TextView) logoPopupView.findViewById(R.id.score_text_in_notify);
			float scoreTextSize = Tools.dip2px(context, 22);
			float textScoreSize = Tools.getBiggestFontSizeToFillTheView(scoreTextSize, scoreTextInDropDown, (popupWindow.getWidth() - SOLID_WIDTH) * 2/5, (dropDownHeight - SOLID_HEIGHT)/2);
			if(textScoreSize > 16) {
				textScoreSize -= 1;
			}
			scoreText.setTextSize(Tools.px2dip(context, textScoreSize));
			scoreText.setText(scoreTextInDropDown);
			
			String scoreTextTitleInDropDown = "获得积分：";
			TextView scoreTextTitle = (TextView) logoPopupView.findViewById(R.id.score_text_title_in_notify);
			scoreTextSize = Tools.dip2px(context, 22);
			textScoreSize = Tools.getBiggestFontSizeToFillTheView(scoreTextSize, scoreTextTitleInDropDown, (popupWindow.getWidth() - SOLID_WIDTH) * 2/5, (dropDownHeight - SOLID_HEIGHT)/2);
			if(textScoreSize > 16) {
				textScoreSize -= 1;
			}
			scoreTextTitle.setTextSize(Tools.px2dip(context, textScoreSize));
			scoreTextTitle.setText(scoreTextTitleInDropDown);
		}
		
		// 设置不能响应窗口以外的点击
		popupWindow.setOutsideTouchable(false);
		
		int marginScreenForTouch = 0;
		int offsetX = (int) (marginScreenForTouch * 1.0f/2);
		// 显示窗口
		popupWindow.showAsDropDown(parentView, offsetX, -dropDownHeight);
		popupWindow.setTouchable(false);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 更新弹出窗口
		popupWindow.update();
		
		/**
		 * 锁定所有的触摸事件
		 */
		activity.lockTouch();
		// The popup is dismissed before the result callback runs, so the callback sees no banner
		// left on screen.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.dismissAllPopupWindow();
				activity.questionResultCallBack(isOk);
			}
		}, 3000);
	}
	
	/**
	 * Round-result banner: it uses raw pixel sizes (80 px height, 90 px side pad) instead of dp.
	 * Its timer also unlocks touch after the callback.
	 */
	public void showTopNotifyRoundRetPopupWindow(View parentView, String notifyMsg, final boolean isOk) {
		this.clearAllWindow();
		TxPopupWindow popupWindow = new TxPopupWindow(this.context);
		this.currPopupWindow = popupWindow;
		// 装载弹出显示的视图
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View logoPopupView;
		if(isOk) {
			logoPopupView = inflater.inflate(R.layout.top_notify_popup_view, null);
		}else {
			logoPopupView = inflater.inflate(R.layout.top_notify_popup_view_wrong, null);
		}
		popupWindow.setContentView(logoPopupView);
		
		// 设置父类
		popupWindow.setParentView(parentView);
		
		// 设置背景
		if(isOk) {
			popupWindow.setBackgroundDrawable(DrawableMgr.instance().getDrawable("@drawable/answer_ok"));
		}else {
			popupWindow.setBackgroundDrawable(DrawableMgr.instance().getDrawable("@drawable/answer_wrong"));
		}
		
		// Raw pixels, so the banner is the same pixel height on every screen density.
		int dropDownHeight = 80;

		// 设置弹出的窗口大小
		popupWindow.setWidth((int) (parentView.getWidth() * 1.0f));
		popupWindow.setHeight(dropDownHeight);
		// 调整字体大小
		TextView notifyText = (TextView) logoPopupView.findViewById(R.id.notify_text);
		float maxTextSize = Tools.dip2px(context, 25);
		// For a 1080 px parent, the message may use (1080 - 90) * 3 / 5 = 594 px of width and the
		// full 80 px of height.
		float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, (popupWindow.getWidth() - 90) * 3/5, popupWindow.getHeight());
		if(textSize > 20) {
			textSize -= 2;
		}
		notifyText.setTextSize(Tools.px2dip(context, textSize));
		notifyText.setText(notifyMsg);
		
		if(isOk) {
			String scoreTextInDropDown = "100";
			if(HanziHeroActivity.isMatch()) {
				scoreTextInDropDown = "100*2=200";
			}
			
			TextView scoreText = (TextView) logoPopupView.findViewById(R.id.score_text_in_notify);
			float scoreTextSize = Tools.dip2px(context, 18);
			// The score may use (1080 - 90) * 2 / 5 = 396 px by 40 px for the same parent, with an
			// 18 dp size ceiling.
			float textScoreSize = Tools.getBiggestFontSizeToFillTheView(scoreTextSize, scoreTextInDropDown, (popupWindow.getWidth() - 90) * 2/5, popupWindow.getHeight()/2);
			if(textScoreSize > 16) {
				textScoreSize -= 1;
			}
			scoreText.setTextSize(Tools.px2dip(context, textScoreSize));
			scoreText.setText(scoreTextInDropDown);
			
			String scoreTextTitleInDropDown = "获得积分：";
			TextView scoreTextTitle = (TextView) logoPopupView.findViewById(R.id.score_text_title_in_notify);
			scoreTextSize = Tools.dip2px(context, 18);
			textScoreSize = Tools.getBiggestFontSizeToFillTheView(scoreTextSize, scoreTextTitleInDropDown, (popupWindow.getWidth() - 90) * 2/5, popupWindow.getHeight()/2);
			if(textScoreSize > 16) {
				textScoreSize -= 1;
			}
			scoreTextTitle.setTextSize(Tools.px2dip(context, textScoreSize));
			scoreTextTitle.setText(scoreTextTitleInDropDown);
		}
		
		// 设置不能响应窗口以外的点击
		popupWindow.setOutsideTouchable(false);
		
		int marginScreenForTouch = 0;
		int offsetX = (int) (marginScreenForTouch * 1.0f/2);
		// 显示窗口
		popupWindow.showAsDropDown(parentView, offsetX, -dropDownHeight);
		popupWindow.setTouchable(false);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 更新弹出窗口
		popupWindow.update();
		
		/**
		 * 锁定所有的触摸事件
		 */
		activity.lockTouch();
		// Order in the callback: dismiss, report the round result, then unlock the touch that was
		// locked just before.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				activity.dismissAllPopupWindow();
				activity.roundResultCallBack(isOk);
				// This is the only place in this class where activity.unlockTouch is called.
				activity.unlockTouch();
			}
		}, 3000);
	}

	/**
	 * Id given to every live tips window; storedList and the lookup methods match windows by this
	 * id.
	 */
	public static final int TYPE_WINDOW_LIVE_TIPS = 1;
	/**
	 * Holds at most one window per id, because storeWindow skips any id already present.
	 */
	private List<TxPopupWindow> storedList = new ArrayList<TxPopupWindow>();

	/**
	 * Kept as a field so later debug calls can change only the text without rebuilding the window.
	 */
	public TextView debugTextView;
	public TxPopupWindow debugTimeWindow = null;
	/**
	 * Does nothing unless HanziHeroMatch.debug is set. The first call builds the panel; later
	 * calls only replace its text and update it.
	 */
	public void showDebugTimePopupWindow(View parentView, String notifyMsg) {
		if(HanziHeroMatch.debug) {
			if(debugTimeWindow != null) {
				debugTextView.setText(notifyMsg);
				debugTimeWindow.update();
			} else
			{
				// A null argument falls back to the view set through setParent. That field is null
				// again after each setService.
				if(parentView == null) {
					parentView = this.parentView;
				}
				TxPopupWindow popupWindow = new TxPopupWindow(this.context);
				this.debugTimeWindow = popupWindow;
				// 装载弹出显示的视图
				LayoutInflater inflater = LayoutInflater.from(this.context);
				View logoPopupView = inflater.inflate(R.layout.debug_time_popup_view, null);
				
				MyButton debug_10s = (MyButton) logoPopupView.findViewById(R.id.debug_button_10s);
				MyButton debug_1m = (MyButton) logoPopupView.findViewById(R.id.debug_button_1m);
				MyButton debug_5m = (MyButton) logoPopupView.findViewById(R.id.debug_button_5m);
				MyButton debug_1h = (MyButton) logoPopupView.findViewById(R.id.debug_button_1h);
				
				// Each button asks the match singleton to shift the synced time forward by a fixed
				// amount: 10 seconds, 1 minute, 5 minutes or 1 hour.
				debug_10s.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HanziHeroMatch.instance().requestSyncTimeAddSec(10);
					}
				});

				debug_1m.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HanziHeroMatch.instance().requestSyncTimeAddMin(1);
					}
				});
				
				debug_5m.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HanziHeroMatch.instance().requestSyncTimeAddMin(5);
					}
				});
				
				debug_1h.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HanziHeroMatch.instance().requestSyncTimeAddHour(1);
					}
				});
				
				
				popupWindow.setContentView(logoPopupView);
				
				// 设置父类
				popupWindow.setParentView(parentView);
				// Semi-transparent black, so the game stays visible behind the debug panel.
				Drawable drawable = new ColorDrawable(0x43000000);
				
				// 设置背景
				popupWindow.setBackgroundDrawable(drawable);
				
				int TOP_TITLE = 120;
				// Raw pixels. The window is narrowed by 90 px and shifted right by 90 px, so its
				// right edge lines up with the parent's right edge.
				int MARGIN_LEFT_PARENT_SOLID = 90;
				
				int dropDownHeight = TOP_TITLE;
				// 设置弹出的窗口大小
				popupWindow.setWidth((int) (parentView.getWidth() * 1.0f - MARGIN_LEFT_PARENT_SOLID));
				popupWindow.setHeight(dropDownHeight);
				
				// 调整字体大小
				debugTextView = (TextView) logoPopupView.findViewById(R.id.debug_time_text);
				// Unlike the other windows, the ceiling is converted with px2dip before fitting,
				// and the fitted value goes straight to setTextSize.
				float maxTextSize = Tools.px2dip(context, 50);
				float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, popupWindow.getWidth() * 1/2, popupWindow.getHeight());
				if(textSize > 20) {
					textSize -= 2;
				}
				debugTextView.setTextSize(textSize);
				debugTextView.setText(notifyMsg);
				
				// 设置不能响应窗口以外的点击
				popupWindow.setOutsideTouchable(false);
				int marginScreenForTouch = 0;
				int offsetX = (int) (marginScreenForTouch * 1.0f/2) + MARGIN_LEFT_PARENT_SOLID;
				
				// 显示窗口
				popupWindow.showAsDropDown(parentView, offsetX, -parentView.getHeight());
				// Left touchable, unlike the banners, so the four time buttons can receive clicks.
				popupWindow.setTouchable(true);
				popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
				// 更新弹出窗口
				popupWindow.update();
			}
		}
	}
	
	/**
	 * Shows a tips window immediately and makes it the current window, so clearAllWindow will
	 * dismiss it. With storeObj set, it is also offered to storedList for later reuse.
	 */
	public void showLiveTipsPopupWindow(View parentView, String notifyMsg, int width, int height, int anchorX, int anchorY, boolean storeObj) {
		TxPopupWindow popupWindow = new TxPopupWindow(this.context);
		popupWindow.id = TYPE_WINDOW_LIVE_TIPS;
		this.currPopupWindow = popupWindow;
		// 装载弹出显示的视图
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View logoPopupView = inflater.inflate(R.layout.live_tips_popup_view, null);
		popupWindow.setContentView(logoPopupView);
		
		// 设置父类
		popupWindow.setParentView(parentView);
		
		// 设置背景
		popupWindow.setBackgroundDrawable(DrawableMgr.instance().getDrawable("@drawable/live_tips_bg"));
		// 设置弹出的窗口大小
		popupWindow.setWidth((int) (width * 0.55f));
		popupWindow.setHeight(height);
		// 调整字体大小
		TextView textView = (TextView) logoPopupView.findViewById(R.id.live_tips_text);
		float maxTextSize = Tools.dip2px(this.context, 20);
		// Text is fitted to the full 55% width with no padding; sizes above 10 px lose 1 px.
		float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, (int) (width * 0.55f), height);
		if(textSize > 10) {
			textSize -= 1;
		}
		textSize = Tools.px2dip(this.context, textSize);
		textView.setTextSize(textSize);
		textView.setText(notifyMsg);
		
		// 设置不能响应窗口以外的点击
		popupWindow.setOutsideTouchable(false);
		// Centres the 55% window across the given width. For width 1000, the window is 550 px and
		// offsetX starts at 225, leaving 225 px on each side, before anchorX is added.
		int offsetX = (int) (width * 0.45f/2);
		offsetX += anchorX;
		// Subtracting the parent's height measures anchorY from the parent's top rather than from
		// the drop-down position below it.
		int offsetY = -parentView.getHeight() + anchorY;
		// 显示窗口
		popupWindow.showAsDropDown(parentView, offsetX, offsetY);
		popupWindow.setTouchable(false);
		popupWindow.update();
		
		if(storeObj) {
			this.storeWindow(popupWindow);
		}
	}
	
	/**
	 * Prepares a live tips window without showing it, through showAsDropDownNotShow, and stores
	 * it. It gets a transparent background and 8 dp by 3 dp text padding. It is not made the
	 * current window.
	 */
	public void storedLiveTipsPopupWindow(View parentView, String notifyMsg, int width, int height, int anchorX, int anchorY) {
		TxPopupWindow popupWindow = new TxPopupWindow(this.context);
		popupWindow.id = TYPE_WINDOW_LIVE_TIPS;
		View logoPopupView = LayoutInflater.from(this.context).inflate(R.layout.live_tips_popup_view, null);
		popupWindow.setContentView(logoPopupView);
		
		// 设置父类
		popupWindow.setParentView(parentView);
		
		// 设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置弹出的窗口大小
		popupWindow.setWidth((int) (width * 0.55f));
		popupWindow.setHeight(height);
		final int SOLID_WIDTH = Tools.dip2px(this.context, 8);
		final int SOLID_HEIGHT = Tools.dip2px(this.context, 3);
		// 调整字体大小
		TextView textView = (TextView) logoPopupView.findViewById(R.id.live_tips_text);
		
		float maxTextSize = Tools.dip2px(this.context, 20);
		float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, (int) (width * 0.55f)-SOLID_WIDTH, height-SOLID_HEIGHT);
		if(textSize > 15) {
			textSize -= 1;
		}
		textSize = Tools.px2dip(this.context, textSize);
		textView.setTextSize(textSize);
		textView.setText(notifyMsg);
		
		// 设置不能响应窗口以外的点击
		popupWindow.setOutsideTouchable(false);
		int offsetX = (int) (width * 0.45f/2);
		offsetX += anchorX;
		int offsetY = -parentView.getHeight() + anchorY;
		// 显示窗口
		popupWindow.showAsDropDownNotShow(parentView, offsetX, offsetY);
		popupWindow.setTouchable(false);
		popupWindow.update();
		
		
		this.storeWindow(popupWindow);
	}
	
	/**
	 * Re-shows a stored window with new text, and only while the activity reports being in the
	 * hall. An unknown id does nothing.
	 */
	public void showStoreTXPopupWindow(int id, String notifyMsg) {
		if(!HanziHeroActivity.isInHall) {
			return;
		}
		TxPopupWindow toBeShowWindow = null;
		// The loop keeps the last match. Because storeWindow rejects duplicate ids, there is at
		// most one.
		for (int i = 0; i < storedList.size(); i++) {
			TxPopupWindow item = storedList.get(i);
			if(item.id == id) {
				toBeShowWindow = item;
			}
		}
		if(toBeShowWindow != null) {
			
			// create runs before new content is set, so the fresh view below is what the window
			// shows.
			toBeShowWindow.create();
			
			// 装载弹出显示的视图
			LayoutInflater inflater = LayoutInflater.from(this.context);
			View logoPopupView = inflater.inflate(R.layout.live_tips_popup_view, null);
			// 调整字体大小
			TextView textView = (TextView) logoPopupView.findViewById(R.id.live_tips_text);
			
			float maxTextSize = Tools.dip2px(this.context, 20);
			// The fit uses the stored window's own size minus 20 px of width. There is no extra
			// shrink step here.
			float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, toBeShowWindow.getWidth()-20, toBeShowWindow.getHeight());
			textSize = Tools.px2dip(this.context, textSize);
			textView.setTextSize(textSize);
			textView.setText(notifyMsg);
			// the new text shows only in the window's own content
			toBeShowWindow.setContentView(logoPopupView);
			
			// Uses the platform's default window animation rather than the custom style used by
			// the banners.
			toBeShowWindow.setAnimationStyle(android.R.style.Animation);
			
			// 设置不能响应窗口以外的点击
			toBeShowWindow.setOutsideTouchable(false);
			toBeShowWindow.showAsDropDown();
			toBeShowWindow.setTouchable(false);
			toBeShowWindow.update();
		}
	}
	
	/**
	 * Same as the two-argument version, but re-anchors the window to the given parent first and
	 * leaves the animation style unchanged.
	 */
	public void showStoreTXPopupWindow(int id, String notifyMsg, View parentView) {
		if(!HanziHeroActivity.isInHall) {
			return;
		}
		TxPopupWindow toBeShowWindow = null;
		for (int i = 0; i < storedList.size(); i++) {
			TxPopupWindow item = storedList.get(i);
			if(item.id == id) {
				toBeShowWindow = item;
			}
		}
		if(toBeShowWindow != null) {
			
			toBeShowWindow.create();
			
			// 装载弹出显示的视图
			LayoutInflater inflater = LayoutInflater.from(this.context);
			View logoPopupView = inflater.inflate(R.layout.live_tips_popup_view, null);
			// 调整字体大小
			TextView textView = (TextView) logoPopupView.findViewById(R.id.live_tips_text);
			float maxTextSize = Tools.dip2px(this.context, 20);
			float textSize = Tools.getBiggestFontSizeToFillTheView(maxTextSize, notifyMsg, toBeShowWindow.getWidth()-20, toBeShowWindow.getHeight());
			textSize = Tools.px2dip(this.context, textSize);
			textView.setTextSize(textSize);
			textView.setText(notifyMsg);
			toBeShowWindow.setContentView(logoPopupView);
			
			toBeShowWindow.setParentView(parentView);
			// 设置不能响应窗口以外的点击
			toBeShowWindow.setOutsideTouchable(false);
			toBeShowWindow.showAsDropDown();
			toBeShowWindow.setTouchable(false);
			toBeShowWindow.update();
		}
	}
	
	/**
	 * The first window stored for an id wins; a later window with the same id is not added.
	 */
	private void storeWindow(TxPopupWindow popupWindow) {
		for (int i = 0; i < storedList.size(); i++) {
			TxPopupWindow item = storedList.get(i);
			if(item.id == popupWindow.id) {
				return;
			}
		}
		this.storedList.add(popupWindow);
	}
	
	/**
	 * Dismisses the stored window but keeps it in storedList, so showStoreTXPopupWindow can bring
	 * it back later.
	 */
	public void clearStoredWindow(int id) {
		TxPopupWindow toBeDismiss = null;
		for (int i = 0; i < storedList.size(); i++) {
			TxPopupWindow item = storedList.get(i);
			if(item.id == id) {
				toBeDismiss = item;
			}
		}
		if(toBeDismiss != null) {
			toBeDismiss.dismiss();
			toBeDismiss.update();
		}
	}
	
	/**
	 * Dismisses every stored window and empties the list. Later show calls for those ids find
	 * nothing until a window is stored again.
	 */
	public void clearStoredList() {
		for (int i = 0; i < storedList.size(); i++) {
			TxPopupWindow item = storedList.get(i);
			if(item != null) {
				item.dismiss();
				item.update();
			}
		}
		storedList.clear();
	}
	
	/**
	 * 清除本管理类创建的所有弹出窗口
	 */
	public void clearAllWindow() {
		// The do-while(false) runs its body exactly once.
		do {
			// The reference is only cleared when the window is showing. A hidden current window
			// stays referenced until the next show replaces it.
			if(this.currPopupWindow != null && this.currPopupWindow.isShowing()) 
			{
				this.currPopupWindow.dismiss();
				this.currPopupWindow.update();
				this.currPopupWindow = null;
			}
		}while(false);
		//关闭所有正在显示的stored窗口
		for (TxPopupWindow item : storedList) {
			if(item.isShowing()) {
				item.dismiss();
				item.update();
			}
		}
		// The field keeps the cancelled Timer. java.util.Timer ignores repeated cancel calls, so
		// clearing again does no harm.
		if(timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * 彻底清理所有window
	 */
	public void clearAll() {
		// Clears the banners and timer first, then the stored windows and the list, then the debug
		// panel. After this, the next debug call builds a new panel.
		clearAllWindow();
		clearStoredWindow(TYPE_WINDOW_LIVE_TIPS);
		clearStoredList();
		
		if(debugTimeWindow != null) {
			debugTimeWindow.dismiss();
			debugTimeWindow.update();
			debugTimeWindow = null;
		}
	}
	
	/**
	 * 释放指定的弹出窗口
	 */
	public void dismissPopupWindow(TxPopupWindow popupWindow) {
		// Clears the flag before dismissing, whichever window is passed in.
		isSelectedWindowShown = false;
		popupWindow.dismiss();
		popupWindow.update();
	}
	
	/**
	 * Only sets the local flag that isLockTouch reports; it does not change the activity's touch
	 * lock.
	 */
	public void lockTouchEvent() {
		this.touchLock = true;
	}
	public void unlockTouchEvent() {
		this.touchLock = false;
	}
	public boolean isLockTouch() {
		return this.touchLock;
	}
}
