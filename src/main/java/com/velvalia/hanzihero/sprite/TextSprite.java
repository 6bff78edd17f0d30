package com.velvalia.hanzihero.sprite;

import android.graphics.Canvas;

/**文字精灵
 * 
 *
 */
public class TextSprite extends Sprite {
	private String text;

	/**
	 * @param text	文字内容
	 * @param textSize	文字尺寸
	 * @param x		精灵的X坐标
	 * @param y		精灵的Y坐标
	 */
	public TextSprite(String text, float textSize, float x, float y) {
		super(x, y, 0, 0);

		this.text = text;
		paint.setTextSize(textSize);
		float width = paint.measureText(text);
		setWidth(width);
		setHeight(textSize);
	}

	/**获取文本字符串
	 * @return
	 */
	public String getText() {
		return text;
	}

	/**设置文本字符串
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**设置文本字体大小
	 * @param textSize 文本字体大小
	 */
	public void setTextSize(float textSize) {
		if (paint != null) {
			paint.setTextSize(textSize);
		}
	}

	@Override
	public void drawOnCanvas(Canvas canvas) {
		// 画TextSprite
		canvas.drawText(text, posX, posY + height, paint);
	}
}
