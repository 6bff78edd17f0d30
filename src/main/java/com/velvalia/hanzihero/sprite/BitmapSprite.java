/*
 * Sprite that draws its bitmap stretched into the rectangle from getRect() with the inherited
 * paint; the bitmap may be replaced at any time.
 */
package com.velvalia.hanzihero.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapSprite extends Sprite {

	private Bitmap bitmap;

	public BitmapSprite(Bitmap bitmap, float posX, float posY, float width,
			float height) {
		super(posX, posY, width, height);

		this.bitmap = bitmap;
	}

	public BitmapSprite() {
		this(null, 0, 0, 0, 0);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * A null source rectangle means the whole bitmap is drawn.
	 */
	@Override
	public void drawOnCanvas(Canvas canvas) {
		// 画BitmapSprite
		canvas.drawBitmap(
				bitmap,
				null,
				getRect(),
				paint);
		
	}
}
