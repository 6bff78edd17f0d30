package com.velvalia.hanzihero.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**精灵
 * A thing drawn on a canvas at posX/posY (its top-left corner) with a width and a height.
 *
 */
public abstract class Sprite {
	protected float posX;
	protected float posY;
	protected float width;
	protected float height;

	protected Paint paint;

	/**
	 * @param posX	精灵的X坐标
	 * @param posY	精灵的Y坐标
	 * @param width	精灵的宽度
	 * @param height	精灵的高度
	 */
	public Sprite(float posX, float posY, float width, float height) {
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**精灵所占的区域
	 * @return
	 */
	public RectF getRect() {
		return new RectF(posX, posY, posX + width, posY + height);
	}

	/**点是否在精灵内
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean contains(float x, float y) {
		return getRect().contains(x, y);
	}

	/**画精灵
	 * @param canvas
	 */
	public abstract void drawOnCanvas(Canvas canvas);
}
