package com.beldavan.stage;

/**
 * The score: a Counter drawn with the LOGO digits.
 */
public class Point extends Counter {
	
	public Point(Graphics g, float x, float y, float w, float h) {
		super(g, x, y, w, h);
	}
	
	// 点数を足す
	public void addPoint() {
		addCounter(1);
	}
	
	// 点数を返す
	public long getPoint() {
		return getCounter();
	}
	
	// 点数を描画
	public void drawPoint(long point) {
		setCounter(point);
		draw();
	}
}
