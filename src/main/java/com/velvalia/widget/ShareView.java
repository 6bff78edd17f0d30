/*
 * Shows a share panel as an image and maps touches on it to three share targets and a close
 * control. onSizeChanged scales fixed fractions of the artwork into hit rectangles. onTouchEvent
 * turns DOWN and MOVE into a selected type and a grey highlight, and on release doButtonClick
 * routes that type to the activity's handlers or to the registered OnItemSelectedListener. The
 * type field stays set after release, so doShareAfterViewClose can report it later.
 */
package com.velvalia.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.othersdk.WeiboMgr;

/*
 * 分享界面
 */
public class ShareView extends ImageView {

	private HanziHeroActivity activity;

	/**
	 * The fractions below come from this artwork size, e.g. 0.1340388 × 567 ≈ 76 px and 0.43413174
	 * × 334 ≈ 145 px.
	 */
	private final int PIC_WIDTH_ORI = 567;// 分享边框图片原圖宽度
	private final int PIC_HEIGHT_ORI = 334;// 分享边框图片原圖高度

	private final float START_X_PERCENT_WECHAT = 0.1340388f;// 分享至微信的左上角点X坐标比例系数
	private final float START_Y_PERCENT_WECHAT = 0.43413174f;// 分享至微信的左上角点Y坐标比例系数

	private final float START_X_PERCENT_FRIEND = 0.41269842f;// 分享至朋友圈的左上角点X坐标比例系数
	private final float START_Y_PERCENT_FRIEND = 0.43413174f;// 分享至朋友圈的左上角点Y坐标比例系数

	private final float START_X_PERCENT_WEIBO = 0.69135803f;// 分享至新浪微博的左上角点X坐标比例系数
	private final float START_Y_PERCENT_WEIBO = 0.43413174f;// 分享至新浪微博的左上角点Y坐标比例系数

	private final float START_X_PERCENT_CLOSE = 0.86419755f;// 关闭按钮的左上角点X坐标比例系数
	private final float START_Y_PERCENT_CLOSE = 0.053892214f;// 关闭按钮的左上角点Y坐标比例系数

	private final float BUTTON_CLOSE_WIDTH_PERCENT = 0.0952381f;// 关闭按钮宽度比例系数
	private final float BUTTON_CLOSE_HEIGHT_PERCENT = 0.15568863f;// 关闭按钮高度比例系数

	private final float BUTTON_WIDTH_PERCENT = 0.17107584f;// 分享按钮宽度比例系数
	private final float BUTTON_HEIGHT_PERCENT = 0.33532935f;// 分享按钮高度比例系数

	public static final String SHARE_CONTENT_DEFAULT = "汉字英雄 - 一起来玩吧！";// 默认分享内容

	public static final int TYPE_WECHAT = 0;// 分享至微信类型值
	public static final int TYPE_FRIEND = 1;// 分享至朋友圈类型值
	public static final int TYPE_WEIBO = 2;// 分享至新浪微博类型值
	public static final int TYPE_CLOSE = 3;// 关闭类型值

	/**
	 * Only drawButtonPressed uses it; its fill colour is the same translucent grey as
	 * buttonPressed.
	 */
	private Paint paint;
	private Rect boundWechat;
	private Rect boundFriend;
	private Rect boundWeibo;
	private Rect boundClose;

	private Drawable buttonPressed;// 被按下按钮显示的背景
	private boolean isShowButtonPressed;

	/**
	 * -1 means nothing is selected; the other values are the TYPE_ constants.
	 */
	private int type = -1;// 当前选择的类型

	public ShareView(Context context) {
		super(context);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before the user releases a finger on any button or the close area, because
	 * doButtonClick dereferences activity.
	 */
	public void setActivity(HanziHeroActivity act) {
		this.activity = act;
	}

	/**
	 * The hit rectangles exist only after the first size change, so touches before layout would
	 * find them null.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(0xa0c0c0c0);

		buttonPressed = new ColorDrawable(Color.argb(160, 192, 192, 192));// 按钮被按下后的样式

		// For a 567×334 view this gives roughly (76,145)-(173,257). The boxes scale with any view
		// size, since each edge is a fraction of w or h.
		boundWechat = new Rect((int) (w * START_X_PERCENT_WECHAT),
				(int) (h * START_Y_PERCENT_WECHAT),
				(int) (w * START_X_PERCENT_WECHAT + w * BUTTON_WIDTH_PERCENT),
				(int) (h * START_Y_PERCENT_WECHAT + h * BUTTON_HEIGHT_PERCENT));

		boundFriend = new Rect((int) (w * START_X_PERCENT_FRIEND),
				(int) (h * START_Y_PERCENT_FRIEND),
				(int) (w * START_X_PERCENT_FRIEND + w * BUTTON_WIDTH_PERCENT),
				(int) (h * START_Y_PERCENT_FRIEND + h * BUTTON_HEIGHT_PERCENT));

		boundWeibo = new Rect((int) (w * START_X_PERCENT_WEIBO),
				(int) (h * START_Y_PERCENT_WEIBO),
				(int) (w * START_X_PERCENT_WEIBO + w * BUTTON_WIDTH_PERCENT),
				(int) (h * START_Y_PERCENT_WEIBO + h * BUTTON_HEIGHT_PERCENT));

		boundClose = new Rect((int) (w * START_X_PERCENT_CLOSE),
				(int) (h * START_Y_PERCENT_CLOSE),
				(int) (w * START_X_PERCENT_CLOSE + w
						* BUTTON_CLOSE_WIDTH_PERCENT), (int) (h
						* START_Y_PERCENT_CLOSE + h
						* BUTTON_CLOSE_HEIGHT_PERCENT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawButtonPressed(canvas);
	}

	/**
	 * Only the bounds of buttonPressed are used; the overlay itself is painted with paint.
	 */
	private void drawButtonPressed(Canvas canvas) {
		if (isShowButtonPressed) {
			canvas.drawRect(buttonPressed.getBounds(), paint);
		}
	}

	/**
	 * Reports the type as it stands now, so it relies on type not being cleared after the release
	 * that chose it.
	 */
	public void doShareAfterViewClose() {
		notifyOnItemSelectedListener(type);
	}

	public void doButtonClick(boolean isBoardShowing) {
		// Close is handled before the highlight test, because touching the close area never sets
		// isShowButtonPressed.
		if (type == TYPE_CLOSE) {
			activity.viewChangingHandler.sendEmptyMessage(HanziHeroActivity.MSG_CLOSE_SHARE_BOARD);
		} else if (isShowButtonPressed && type != -1) {

			if (isBoardShowing) {
				// Weibo first asks for free text, which goes to WeiboMgr before the listener hears
				// the choice. An empty entry is passed on as it is, and cancelling reports
				// nothing.
				if (type == TYPE_WEIBO) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("请输入分享内容");
					final EditText editText = new EditText(activity);
					builder.setView(editText);
					builder.setPositiveButton("分享",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String content = editText.getText().toString();
									WeiboMgr.instance().setUserContent(content);
									doShareAfterViewClose();
								}
							});
					builder.setNegativeButton("取消", null);
					Dialog dialog = builder
							.create();
					dialog.show();
				} else {
					// The listener is not called here; the share waits for this message to be
					// handled.
					activity.loadingHandler
							.sendEmptyMessage(HanziHeroActivity.MSG_CLOSE_SHARE_BOARD_AND_DO_SHARE);
				}
			} else {
				// With no board showing, the activity is told sharing has started and the listener
				// is called at once.
				activity.loadingHandler
						.sendEmptyMessage(HanziHeroActivity.MSG_SHARING);
				notifyOnItemSelectedListener(type);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_UP:
			// doButtonClick runs before the highlight is cleared, because it acts only while
			// isShowButtonPressed is still true.
			doButtonClick(true);
			isShowButtonPressed = false;
			break;
		case MotionEvent.ACTION_DOWN:
		// MOVE repeats the hit test, so sliding onto another button switches the selection and
		// sliding off clears it.
		case MotionEvent.ACTION_MOVE:
			if (boundWechat.contains(x, y)) {
				type = TYPE_WECHAT;
				isShowButtonPressed = true;
				buttonPressed.setBounds(boundWechat);
			} else if (boundFriend.contains(x, y)) {
				type = TYPE_FRIEND;
				isShowButtonPressed = true;
				buttonPressed.setBounds(boundFriend);
			} else if (boundWeibo.contains(x, y)) {
				type = TYPE_WEIBO;
				isShowButtonPressed = true;
				buttonPressed.setBounds(boundWeibo);
			} else if (boundClose.contains(x, y)) {
				// Only the type changes here; the highlight flag and its bounds keep their
				// previous values.
				type = TYPE_CLOSE;
			} else {
				isShowButtonPressed = false;
				type = -1;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}
		invalidate();
		// Returning true consumes every event, which keeps MOVE and UP for this gesture coming to
		// this view.
		return true;
	}

	/**
	 * 自定义选项监听接口
	 * 
	 * @param onItemSelectedListener
	 */
	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	/**
	 * Optional: if it is null, notifyOnItemSelectedListener does nothing.
	 */
	private OnItemSelectedListener onItemSelectedListener;

	/**
	 * 分发选择条目的行为
	 * 
	 * @param index
	 */
	private void notifyOnItemSelectedListener(int index) {
		if (onItemSelectedListener != null)
			onItemSelectedListener.onItemSelected(index);
	}

	/**
	 * ItemSelectedListener监听接口
	 * 
	 */
	public static interface OnItemSelectedListener {
		/**
		 * 当分享类型被选择后调用
		 * 
		 * @param index
		 *            选择的类型值
		 */
		void onItemSelected(int index);
	}
}
