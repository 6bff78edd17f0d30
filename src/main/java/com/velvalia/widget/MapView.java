/*
 * Lays out thirteen equal squares as a diamond on a 5×5 grid (one, three, five, three and one
 * cells per row), sizes the grid to the view's height and places it against the right edge, then
 * paints each square's fill and outline. onSizeChanged fixes the grid's side and calls init, which
 * builds mapRects and both paints. onDraw relies on both, so drawing needs a size to have been
 * assigned first. Subclasses read mapRects, smallEdgeLength and CHARACTER_VERTICAL_FIX to place
 * content in the cells.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velvalia.Utils.Tools;

public class MapView extends View {
    /**
     * Pixel offset that subclasses add to a text baseline; the negative value moves glyphs 5 px
     * up.
     */
    public static final int CHARACTER_VERTICAL_FIX = -5;
    /**
     * Cells in row-major order: index 0 is the top tip, 1–3 the second row, 4–8 the middle row,
     * 9–11 the fourth row and 12 the bottom tip, so index 6 is the grid centre.
     */
    protected Rect[] mapRects;
    /**
     * Side of the whole 5×5 grid in pixels, including the 2 px gaps between cells.
     */
    protected int totalEdgeLength = 0;
    protected int smallEdgeLength = 0;
    protected Paint paintBorder = null;
    protected Paint paintBorderFill = null;
    private final int GRAY_COLOR = 0x80000000;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void drawBorder(Canvas canvas) {
        for (Rect rect : mapRects) {
            canvas.drawRect(rect, paintBorder);
        }
    }

    protected void drawBg(Canvas canvas) {
        for (int i = 0; i < mapRects.length; i++) {
            canvas.drawRect(mapRects[i], paintBorderFill);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Two pixels stay free below the grid, and the side is then capped at 100dp minus 2 so the
        // grid never grows past that however tall the view is.
        totalEdgeLength = h - 2;// 减去2px,为了绘制出下边界
        if(h >=Tools.dip2px(getContext(), 100)){
        	totalEdgeLength = Tools.dip2px(getContext(), 100) -2;
        }
        init();
    }

    /**
     * 计算每个矩形的坐标和边长
     */
    private void init() {
        mapRects = new Rect[13];
        // Five cells and four 2 px gaps must fit in the side, so each cell is (side − 8) / 5,
        // rounded down; e.g. side 60 gives 52 / 5 = 10 and a stride of 12, so cell 0 spans x 24–34
        // and y 0–10.
        smallEdgeLength = (totalEdgeLength - 8) / 5;
        mapRects[0] = new Rect((smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 0, (smallEdgeLength + 2) * 3 - 2,
                (smallEdgeLength + 2) * 1 - 2);
        mapRects[1] = new Rect((smallEdgeLength + 2) * 1, (smallEdgeLength + 2) * 1, (smallEdgeLength + 2) * 2 - 2,
                (smallEdgeLength + 2) * 2 - 2);
        mapRects[2] = new Rect((smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 1, (smallEdgeLength + 2) * 3 - 2,
                (smallEdgeLength + 2) * 2 - 2);
        mapRects[3] = new Rect((smallEdgeLength + 2) * 3, (smallEdgeLength + 2) * 1, (smallEdgeLength + 2) * 4 - 2,
                (smallEdgeLength + 2) * 2 - 2);
        mapRects[4] = new Rect((smallEdgeLength + 2) * 0, (smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 1 - 2,
                (smallEdgeLength + 2) * 3 - 2);
        mapRects[5] = new Rect((smallEdgeLength + 2) * 1, (smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 2 - 2,
                (smallEdgeLength + 2) * 3 - 2);
        mapRects[6] = new Rect((smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 3 - 2,
                (smallEdgeLength + 2) * 3 - 2);
        mapRects[7] = new Rect((smallEdgeLength + 2) * 3, (smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 4 - 2,
                (smallEdgeLength + 2) * 3 - 2);
        mapRects[8] = new Rect((smallEdgeLength + 2) * 4, (smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 5 - 2,
                (smallEdgeLength + 2) * 3 - 2);
        mapRects[9] = new Rect((smallEdgeLength + 2) * 1, (smallEdgeLength + 2) * 3, (smallEdgeLength + 2) * 2 - 2,
                (smallEdgeLength + 2) * 4 - 2);
        mapRects[10] = new Rect((smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 3, (smallEdgeLength + 2) * 3 - 2,
                (smallEdgeLength + 2) * 4 - 2);
        mapRects[11] = new Rect((smallEdgeLength + 2) * 3, (smallEdgeLength + 2) * 3, (smallEdgeLength + 2) * 4 - 2,
                (smallEdgeLength + 2) * 4 - 2);
        mapRects[12] = new Rect((smallEdgeLength + 2) * 2, (smallEdgeLength + 2) * 4, (smallEdgeLength + 2) * 3 - 2,
                (smallEdgeLength + 2) * 5 - 2);
        
        // getWidth and getHeight already report the new size during onSizeChanged; each cell is
        // shifted so the grid ends 1 px short of the right edge and is centred vertically, e.g.
        // width 200 with side 60 adds 139 to every x.
        for(Rect rect: mapRects){
        	rect.left += getWidth() - totalEdgeLength - 1;
        	rect.right += getWidth() - totalEdgeLength - 1;
        	
        	rect.top += (getHeight() - totalEdgeLength -1) / 2;
        	rect.bottom += (getHeight() - totalEdgeLength -1) / 2;
        }

        // Both paints are rebuilt on every size change; the outline uses a 2 px round-jointed
        // stroke and the fill uses GRAY_COLOR.
        paintBorder = new Paint();
        paintBorder.setColor(Color.TRANSPARENT);
        paintBorder.setStrokeWidth(2);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeCap(Paint.Cap.ROUND);
        paintBorder.setStrokeJoin(Paint.Join.ROUND);
        paintBorder.setAntiAlias(true);
        paintBorderFill = new Paint();
        paintBorderFill.setColor(GRAY_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills are drawn first so the outlines from drawBorder land on top of them.
        drawBg(canvas);
        drawBorder(canvas);
    }

}
