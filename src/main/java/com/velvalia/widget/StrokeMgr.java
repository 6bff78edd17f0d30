package com.velvalia.widget;

/**
 * 笔迹管理
 * Holds the strokes of the character being written, in the form the recognizer reads: x,y pairs
 * of view coordinates, (-1, 0) after each stroke and (-1, -1) after the character.
 */
public class StrokeMgr {
	private static StrokeMgr instance = null;

	/**
	 * Set by HciCloudController when the engine has the brush (pen script) capability; StrokeView
	 * then draws a broader pen.
	 */
	public boolean isBrush = false;

	/**
	 * The recorded pairs, stroke ends included; the character end is added by getStroke.
	 */
	private short[] points = new short[512];
	private int pointCount = 0;

	public static StrokeMgr instance() {
		if (instance == null)
			instance = new StrokeMgr();
		return instance;
	}

	private StrokeMgr() {
	}

	/**
	 * 添加一个点
	 */
	public synchronized void addPoint(int x, int y) {
		add((short) x, (short) y);
	}

	/**
	 * 一笔结束: (-1, 0), only after a stroke that has points
	 */
	public synchronized void endStroke() {
		if (pointCount > 0 && !(points[2 * pointCount - 2] == -1 && points[2 * pointCount - 1] == 0)) {
			add((short) -1, (short) 0);
		}
	}

	/**
	 * 清除笔迹
	 */
	public synchronized void clear() {
		pointCount = 0;
	}

	/**
	 * @return a copy of the pairs written so far, ended by (-1, -1)
	 */
	public synchronized short[] getStroke() {
		short[] stroke = new short[2 * pointCount + 2];
		System.arraycopy(points, 0, stroke, 0, 2 * pointCount);
		stroke[2 * pointCount] = -1;
		stroke[2 * pointCount + 1] = -1;
		return stroke;
	}

	/**
	 * @return the number of pairs in getStroke(), separators included
	 */
	public synchronized int getStrokeCount() {
		return pointCount + 1;
	}

	private void add(short x, short y) {
		if (2 * pointCount + 2 > points.length) {
			short[] bigger = new short[points.length * 2];
			System.arraycopy(points, 0, bigger, 0, 2 * pointCount);
			points = bigger;
		}
		points[2 * pointCount] = x;
		points[2 * pointCount + 1] = y;
		pointCount++;
	}
}
