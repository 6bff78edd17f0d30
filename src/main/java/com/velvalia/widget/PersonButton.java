/*
 * A MyButton that paints a player label (the number followed by "号选手") centred in its left half
 * and a score label ("积分:" followed by the score) starting just right of centre, refitting each
 * text size to its half on every draw. init must be called before the first draw because it
 * creates both paints. Touches swap the background between the drawable captured at the last size
 * change and a pressed drawable loaded at that time.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.Tools;

public class PersonButton extends MyButton {

	private int personNumber;
	private int personScore;
	private Paint personPaint;
	private Paint scorePaint;
	private Drawable bgDrawable;
	private Drawable bgDrawablePressed;

	public PersonButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonButton(Context context) {
		super(context);
	}

	public void init(){
		personPaint = new Paint();
		personPaint.setAntiAlias(true);
		personPaint.setColor(Color.WHITE);
		scorePaint = new Paint();
		scorePaint.setAntiAlias(true);
		scorePaint.setColor(0xFFFFEE6F);
	}

	public void setPersonNumber(int number) {
		this.personNumber = number;
	}

	public void setPersonScore(int score) {
		this.personScore = score;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPerson(canvas);
		drawScore(canvas);
	};

	private void drawPerson(Canvas canvas) {
		String PERSON_TXT = personNumber + "号选手";
		// Margins are a fifteenth of the width and a twentieth of the height; e.g. 300×60 gives 20
		// and 3, so the text must fit 110×54 and is centred on x = 75.
		int SPACE_HORIZONTAL = getWidth() / 15;
		int SPACE_VERTICAL = getHeight() / 20;

		float txtSize = Tools.getBiggestFontSizeToFillTheView(Tools.dip2px(getContext(), 30), PERSON_TXT,
				getWidth() / 2 - 2 * SPACE_HORIZONTAL, getHeight() - 2 * SPACE_VERTICAL);

		personPaint.setTextSize(txtSize);
		int txtWidth = (int) personPaint.measureText(PERSON_TXT);
		// Half the negative ascent is subtracted to push the baseline below the midline, roughly
		// centring the glyphs vertically.
		canvas.drawText(PERSON_TXT, getWidth() / 4 - txtWidth / 2, getHeight() / 2 - personPaint.ascent() / 2,
				personPaint);
	}

	private void drawScore(Canvas canvas) {
		String SCORE_TXT = "积分:" + personScore;
		int SPACE_HORIZONTAL = getWidth() / 15;
		int SPACE_VERTICAL = getHeight() / 20;

		float txtSize = Tools.getBiggestFontSizeToFillTheView(Tools.dip2px(getContext(), 18), SCORE_TXT, getWidth() / 2
				- 2 * SPACE_HORIZONTAL, getHeight() - 2 * SPACE_VERTICAL);
		
		scorePaint.setTextSize(txtSize);
		int txtWidth = (int) scorePaint.measureText(SCORE_TXT);
		// The score starts one margin past centre (x = 170 for a width of 300) and is left-aligned
		// rather than centred.
		canvas.drawText(SCORE_TXT, getWidth() / 2 + SPACE_HORIZONTAL, getHeight() / 2 - scorePaint.ascent() / 2,
				scorePaint);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Whatever background is current at each resize becomes the normal state, and a fresh
		// pressed drawable is loaded each time.
		bgDrawable = getBackground();
		bgDrawablePressed = DrawableMgr.instance().getDrawableNewInstance("@drawable/button_question_passed_person_pressed");
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Up, cancel and outside restore the normal background; any other action, including move,
		// shows the pressed one before the superclass handles the event.
		switch (action) {
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(bgDrawable);
			break;
		default:
			setBackgroundDrawable(bgDrawablePressed);
			break;
		}
		invalidate();
		return super.onTouchEvent(event);
	}
}
