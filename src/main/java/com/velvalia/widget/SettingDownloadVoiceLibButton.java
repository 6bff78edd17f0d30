/*
 * Extends the settings button for the voice-library download entry. It keeps a downloaded icon and
 * a not-downloaded icon and swaps the shared icon slot for that type between them. While a
 * download runs, it draws the percentage text to the right of the icon. Callers drive it with
 * downloadStarted, setDownloadProgress and then downloadFinished or downloadStoppedOrCancelled,
 * each of which invalidates the view.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velvalia.Utils.DrawableMgr;

/**
 * 设置界面中的语音库下载按钮
 */
public class SettingDownloadVoiceLibButton extends SettingButton {

	private Drawable iconDownloaded; //语音库已经下载了的图标
	private Drawable iconNotDownloaded;	//语音库未下载的图标

	private boolean isDownloading;	//指示是否在下载中（在下载中就绘制进度）
	private int downloadProgress;	//下载的进度
	/**
	 * Read only in onSizeChanged, so setDownloaded alone changes the icon only at the next size
	 * change.
	 */
	private boolean isDownloaded;	//语音库是否已经下载

	private Paint paint;
	private static final int TEXT_SIZE = 20;
	
	public SettingDownloadVoiceLibButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SettingDownloadVoiceLibButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SettingDownloadVoiceLibButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		iconDownloaded = DrawableMgr.instance().getDrawable("@drawable/setting_button_icon_voice_lib_downloaded");
		iconNotDownloaded = DrawableMgr.instance().getDrawable("@drawable/setting_button_icon_voice_lib_not_downloaded");
		
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(TEXT_SIZE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDownloading) { //绘制进度
			drawDownloadProgress(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// super runs first so that rectIcon exists before the chosen icon gets its bounds. The
		// swap writes the static array, so every button of this type draws the new icon.
		super.onSizeChanged(w, h, oldw, oldh);
		//根据下载与未下载设置图标
		if (isDownloaded) {
			titleIconDrawables[TYPE_VOICE_LIB_DOWNLOAD] = iconDownloaded;
			titleIconDrawables[TYPE_VOICE_LIB_DOWNLOAD].setBounds(rectIcon);
		} else {
			titleIconDrawables[TYPE_VOICE_LIB_DOWNLOAD] = iconNotDownloaded;
			titleIconDrawables[TYPE_VOICE_LIB_DOWNLOAD].setBounds(rectIcon);
		}
	}

	/**
	 * 绘制下载进度
	 * @param canvas
	 */
	private void drawDownloadProgress(Canvas canvas) {
		String percentage = downloadProgress + "%";
		//获得下载百分比的所占宽度
		paint.measureText(percentage);
		// The baseline is the icon's vertical centre plus half the text size: an icon from y 35 to
		// 65 gives 50 + 10 = 60. The text starts 2 pixels right of the icon.
		canvas.drawText(percentage,
				rectIcon.right + 2, //图标右侧2个像素
				(rectIcon.top + rectIcon.bottom) / 2 + TEXT_SIZE / 2, //图标内部
				paint);
	}
	
	/**
	 * 设置下载进度
	 * @param downloadProgress
	 */
	public void setDownloadProgress(int downloadProgress) {
		// The value is drawn as given, followed by a percent sign, with no clamping.
		this.downloadProgress = downloadProgress;
		invalidate();
	}
	
	/**
	 * 下载开始事件处理
	 */
	public void downloadStarted() {
		this.isDownloading = true;
		// Resetting progress here makes the first frame show 0%.
		downloadProgress = 0;
		invalidate();
	}
	
	/**
	 * 下载完成事件处理
	 */
	public void downloadFinished() {
		this.isDownloading = false;
		// The icon switches at once, using the rect from the last layout.
		titleIconDrawables[TYPE_VOICE_LIB_DOWNLOAD] = iconDownloaded;
		titleIconDrawables[TYPE_VOICE_LIB_DOWNLOAD].setBounds(rectIcon);
		invalidate();
	}

	/**
	 * 下载取消或者停止事件处理
	 */
	public void downloadStoppedOrCancelled() {
		// Only hides the percentage; the icon stays as it was.
		this.isDownloading = false;
		invalidate();
	}

	/**
	 * 设置语音库是否已经下载
	 * @param isDownloaded
	 */
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
}
