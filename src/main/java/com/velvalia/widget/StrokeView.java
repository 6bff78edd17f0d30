package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvalia.Utils.Tools;
import com.velvalia.hanzihero.HanziHeroActivity;

/**
 * 手写区
 * The player writes a character here with a finger. Each stroke is drawn and recorded in
 * StrokeMgr; each time the finger lifts, the activity's startRecog() reads StrokeMgr and shows the
 * candidates for the strokes so far. Touches do nothing while the activity locks touch.
 */
public class StrokeView extends View {
	/**
	 * Share of the screen width given to the candidate row under the writing area (CandidateView
	 * sizes itself with it); the activity switches to SCALE_FACTOR_SMALL_SCREEN on 240 px screens.
	 */
	public static float SCALE_FACTOR = 0.8f;
	public static final float SCALE_FACTOR_SMALL_SCREEN = 0.75f;

	private static final float PEN_WIDTH_DP = 4;
	private static final float BRUSH_WIDTH_DP = 8;

	private HanziHeroActivity service;

	private Paint paint;
	private Path path = new Path();

	private boolean isWriting = false;

	public StrokeView(Context context) {
		super(context);
		init();
	}

	public StrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StrokeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setService(HanziHeroActivity service) {
		this.service = service;
	}

	/**
	 * 清除笔迹, drawn and recorded
	 */
	public void clear() {
		isWriting = false;
		path.reset();
		StrokeMgr.instance().clear();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStrokeWidth(Tools.dip2px(getContext(),
				StrokeMgr.instance().isBrush ? BRUSH_WIDTH_DP : PEN_WIDTH_DP));
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (service != null && service.isLockTouch()) {
			// A stroke cut off by the lock still ends, so the next one starts apart.
			if (isWriting) {
				isWriting = false;
				StrokeMgr.instance().endStroke();
			}
			return true;
		}

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isWriting = true;
			path.moveTo(x, y);
			StrokeMgr.instance().addPoint(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isWriting) {
				break;
			}
			for (int i = 0; i < event.getHistorySize(); i++) {
				int hx = (int) event.getHistoricalX(i);
				int hy = (int) event.getHistoricalY(i);
				path.lineTo(hx, hy);
				StrokeMgr.instance().addPoint(hx, hy);
			}
			path.lineTo(x, y);
			StrokeMgr.instance().addPoint(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isWriting) {
				break;
			}
			isWriting = false;
			path.lineTo(x, y);
			StrokeMgr.instance().addPoint(x, y);
			StrokeMgr.instance().endStroke();
			if (service != null) {
				service.startRecog();
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
