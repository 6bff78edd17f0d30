/*
 * Renders one stage on the diamond grid. The stage's example character sits in the centre cell
 * with a red outline, the characters written so far fill the other twelve cells, and a
 * question-mark drawable marks the next empty cell. Nothing is drawn until startStage supplies a
 * StageNode. loadImage must supply the drawable before any draw with fewer than twelve written
 * characters.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.Tools;
import com.velvalia.database.StageNode;
import com.velvalia.hanzihero.HanziHeroActivity;

import java.util.ArrayList;

public class OnePronMultiCharModeMapView extends MapView {
    private static final int CENTER_INDEX = 6;
    private Drawable bitmapQuestionMark;
    private StageNode stageNode;
    private Paint answerPaint;

    public OnePronMultiCharModeMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnePronMultiCharModeMapView(Context context) {
        super(context);
    }

    public OnePronMultiCharModeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a stage, even the grid background from MapView is skipped.
        if (stageNode == null) {
            return;
        }
        super.onDraw(canvas);
        drawExampleChar(canvas);
        drawQuestionMark(canvas);
        drawWrittenCharacters(canvas);
    }

    private void init() {
        answerPaint = new Paint();
        answerPaint.setColor(Color.WHITE);
        answerPaint.setAntiAlias(true);
        int add = 0;
        if (HanziHeroActivity.screenWidth == 240) {
            add = 2;
        }
        // The font size comes from fitting the sample glyph into one cell (2 px larger on 240-wide
        // screens), with 35dp passed as the first argument; sizes above 30 then lose 2, and
        // 240-wide screens gain 1.
        float fontSize = Tools.getBiggestFontSizeToFillTheView(Tools.dip2px(getContext(), 35), "我", smallEdgeLength + add,
                smallEdgeLength + add);
        if (fontSize > 30) {
            fontSize -= 2;
        }
        if (HanziHeroActivity.screenWidth == 240) {
            fontSize += 1;
        }
        answerPaint.setTextSize(fontSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // MapView.onSizeChanged must run first because this font size depends on the
        // smallEdgeLength it computes; the two private init methods do not override each other, so
        // both run.
        init();
    }

    private void drawExampleChar(Canvas canvas) {
        String exampleChar = stageNode.getExampleChar();
        int textWidth = (int) answerPaint.measureText(exampleChar);
        // Centres the glyph in cell 6; e.g. a cell side of 40, text width 30 and font height 30
        // give x = left + 5 and a baseline of bottom − 5 − 5.
        canvas.drawText(exampleChar,
                mapRects[CENTER_INDEX].left + (smallEdgeLength - textWidth) / 2,
                mapRects[CENTER_INDEX].bottom
                        - (smallEdgeLength - Tools.getFontHeight(answerPaint)) / 2
                        + CHARACTER_VERTICAL_FIX, answerPaint);

        // A new red 2 px outline is drawn over the centre cell on every call.
        Paint paintBorder = new Paint();
        paintBorder.setColor(Color.RED);
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(2);
        canvas.drawRect(mapRects[6], paintBorder);
    }

    private void drawQuestionMark(Canvas canvas) {
    	ArrayList<String> chars = stageNode.getWrittenCharacters();
		int charsNumber = chars.size();
		// Written characters skip the centre cell, so count n maps to rect n below 6 and to n + 1
		// from 6 on; e.g. 7 characters fill rects 0–5 and 7, and the mark goes to rect 8. At 12
		// every non-centre cell is full and no mark is drawn.
		if(charsNumber < 12){
			int rectIndex = charsNumber;
			if(rectIndex >= CENTER_INDEX){
				rectIndex ++;
			}
			bitmapQuestionMark.setBounds(mapRects[rectIndex]);
			bitmapQuestionMark.draw(canvas);
		}
    }

    private void drawWrittenCharacters(Canvas canvas) {
        // Every character is centred using the width of one sample glyph, not its own measured
        // width.
        int writtenCharWidth = (int) answerPaint.measureText("我");
        ArrayList<String> chars = stageNode.getWrittenCharacters();
        // At most twelve characters are shown, one per non-centre cell; any beyond that are not
        // drawn.
        int len = Math.min(chars.size(), 12);
        for (int i = 0; i < len; i++) {
        	int rectIndex = i;
        	if(rectIndex >= CENTER_INDEX){
        		rectIndex ++;
        	}
            canvas.drawText(chars.get(i),
					mapRects[rectIndex].left
							+ (smallEdgeLength - writtenCharWidth) / 2,
					mapRects[rectIndex].bottom
							- (smallEdgeLength - Tools.getFontHeight(answerPaint))
							/ 2 + CHARACTER_VERTICAL_FIX, answerPaint);
        }
    }

    public void startStage(StageNode node) {
        this.stageNode = node;
    }

    public void loadImage() {
        bitmapQuestionMark = DrawableMgr.instance().getDrawable("@drawable/map_arrow_down");
    }

    /**
     * After this call, loadImage must run again before the next draw that needs the question mark.
     */
    public void recycle() {
        bitmapQuestionMark = null;
    }
}
