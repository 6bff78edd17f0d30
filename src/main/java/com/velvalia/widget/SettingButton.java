/*
 * Draws a settings-screen button as a title image plus a small icon, both picked by a type index
 * into two static drawable arrays shared by all instances. setButtonType records the type and
 * fills the arrays on first use, so it must run before the first layout. onSizeChanged then fits
 * both images into rectangles and sets their bounds, and onDraw draws them over MyButton's
 * drawing. Touches turn the background gray until release, cancel or outside.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvalia.Utils.DrawableMgr;

/**
 * 设置界面里面的button
 */
public class SettingButton extends MyButton {

	//按钮类型
	public static final int TYPE_HELP = 0;  //帮助
	public static final int TYPE_RECOMMEND = 1; //推荐
	public static final int TYPE_SELF_UPDATE = 2;   //自动更新
	public static final int TYPE_VOICE_LIB_DOWNLOAD = 3;    //语音库下载
	public static final int TYPE_USER_NAME_SETTING = 4; //用户名设置
	public static final int TYPE_COUNT = 5; //按钮总数

	/**
	 * Both arrays are indexed by the TYPE_ constants. They are static, so they load once, and any
	 * change to an entry is seen by every button of that type.
	 */
	protected static Drawable[] titleDrawables; //按钮标题图标数组
	protected static Drawable[] titleIconDrawables; //按钮图标数组

	/**
	 * Both rects are computed in onSizeChanged; subclasses reuse rectIcon after calling super.
	 */
	Rect rectTitle;
	Rect rectIcon;

	public SettingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingButton(Context context) {
		super(context);
	}

	private int type;   //按钮类型

	/**
	 * 设置按钮类型（其实就是确定按钮标题和按钮图标）
	 * @param type
	 */
	public void setButtonType(int type) {
		this.type = type;

		// Each array is filled only while it is null, so later buttons just set their type and
		// reuse the loaded drawables.
		if (titleDrawables == null) {
			titleDrawables = new Drawable[TYPE_COUNT];
			titleDrawables[TYPE_HELP] = DrawableMgr.instance().getDrawable("@drawable/setting_button_title_help");
			titleDrawables[TYPE_RECOMMEND] = DrawableMgr.instance().getDrawable("@drawable/setting_button_title_recommend");
			titleDrawables[TYPE_SELF_UPDATE] = DrawableMgr.instance().getDrawable("@drawable/setting_button_title_self_update");
			titleDrawables[TYPE_VOICE_LIB_DOWNLOAD] = DrawableMgr.instance().getDrawable("@drawable/setting_button_title_voice_lib_download");
			titleDrawables[TYPE_USER_NAME_SETTING] = DrawableMgr.instance().getDrawable("@drawable/setting_button_title_user_name_setting");
		}

		if (titleIconDrawables == null) {
			titleIconDrawables = new Drawable[TYPE_COUNT];
			titleIconDrawables[TYPE_HELP] = DrawableMgr.instance().getDrawable("@drawable/setting_button_icon_help");
			titleIconDrawables[TYPE_RECOMMEND] = DrawableMgr.instance().getDrawable("@drawable/setting_button_icon_recommend");
			titleIconDrawables[TYPE_SELF_UPDATE] = DrawableMgr.instance().getDrawable("@drawable/setting_button_icon_self_update");
			titleIconDrawables[TYPE_VOICE_LIB_DOWNLOAD] = DrawableMgr.instance().getDrawable("@drawable/setting_button_icon_voice_lib_not_downloaded");    //初始语音库是没有被下载的
			titleIconDrawables[TYPE_USER_NAME_SETTING] = DrawableMgr.instance().getDrawable("@drawable/setting_button_icon_user_name_setting");
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//获取原始图片以及其宽高和宽高比例
		BitmapDrawable bd = (BitmapDrawable) titleDrawables[type];
		// The title drawable must be a BitmapDrawable or the cast above throws; its bitmap size
		// gives the aspect ratio that the scaled title keeps.
		Bitmap bitmap = bd.getBitmap();	//获取标题对应的Bitmap对象
		int originTitleWidth = bitmap.getWidth(); 	//标题的原宽度
		int originTitleHeight = bitmap.getHeight();		//标题的原高度
		float originWidthToHeightRatio = originTitleWidth * 1.0f / originTitleHeight;	//宽高比例
		//缩放后标题的宽和高最多各为总宽度和总高度的40%
		int titleWidth = (int)(w / 2.5f);
		// Worked example: a 300x100 view with a 200x50 title (ratio 4) starts at 120x40, ratio 3.
		// Since 3 is not above 4, the else branch sets the height to 120/4 = 30, giving 120x30
		// inside the box.
		int titleHeight = (int)(h / 2.5f);
		float afterScalingWidthToHeightRatio = titleWidth * 1.0f / titleHeight;
		//如果缩放后图片比原图更修长，则为了保证图片的比例不变以及最大程度的显示，需要换个参数计算
		if (afterScalingWidthToHeightRatio > originWidthToHeightRatio) {
			titleWidth = (int)(titleHeight * originWidthToHeightRatio);
		} else {
			titleHeight = (int)(titleWidth / originWidthToHeightRatio);
		}
		//标题水平居中于总宽度的3/5处，垂直居中
		int titleStartX = (w / 5 + w) / 2 - titleWidth / 2;
		// The title centre is at (w/5 + w)/2, which is 180 for a width of 300, or 3/5 of the
		// width; the example title starts at x 120, y 35.
		int titleStartY = h / 2 - titleHeight / 2;
		rectTitle = new Rect(titleStartX, titleStartY, titleStartX + titleWidth, titleStartY + titleHeight);
		//图标的宽为标题宽度的四分之一，高与标题相同
		int iconWidth = titleWidth / 4;
		// The icon is a quarter of the title width, 30 wide in the example, and as tall as the
		// title.
		int iconHeight = titleHeight;
		//图标水平居中于总宽度的1/6处，垂直居中
		int iconStartX = w / 3 / 2 - iconWidth / 2;
		// The icon centre is at w/6, which is 50 for a width of 300, so the example icon runs from
		// x 35 to 65. That ends left of the title at 120, so the shift below does not happen.
		int iconStartY = h / 2 - iconHeight / 2;
		//如果因为图标有padding导致其和标题图标重叠，则图标向左移动，以保证视觉角度不突兀
		if (iconStartX + iconWidth > titleStartX) iconStartX = titleStartX - iconWidth;
		rectIcon = new Rect(iconStartX, iconStartY, iconStartX + iconWidth, iconStartY + iconHeight);

		// Bounds are set only here, so a drawable put into an array entry later needs its own
		// setBounds call, as the download subclass does.
		titleDrawables[type].setBounds(rectTitle);
		titleIconDrawables[type].setBounds(rectIcon);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// MyButton draws first, so the title and icon sit on top of its background.
		super.onDraw(canvas);
		drawTitleAndIcon(canvas);
	}

	/**
	 * 绘制按钮标题和图标
	 * @param canvas
	 */
	private void drawTitleAndIcon(Canvas canvas) {
		//绘制按钮标题
		titleDrawables[type].draw(canvas);
		//绘制图标
		titleIconDrawables[type].draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any action other than up, cancel or outside, such as down or move, sets a gray
		// background. The event is still passed to MyButton, and its result is returned.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_OUTSIDE) { //释放或者取消
			setBackgroundColor(android.graphics.Color.TRANSPARENT);
		} else {	//按下
			setBackgroundColor(android.graphics.Color.GRAY);
		}
		invalidate();
		return super.onTouchEvent(event);
	}
}
