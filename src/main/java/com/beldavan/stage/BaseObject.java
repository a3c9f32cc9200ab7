/*
 * Holds a sprite's box and state for the stage managers. draw() paints image id over the box with
 * the coordinates truncated to ints, and draw(int) does the same using the stored alpha.
 * Everything else is storage that managers read and change between frames. For example,
 * BulletManager subtracts ySpeed from y each action and drops objects whose visible flag is
 * cleared.
 */
package com.beldavan.stage;

/**
 * A sprite that the managers keep in their lists: an image id drawn over its box, with a mode,
 * speeds, counts, flags and an alpha.
 */
public class BaseObject {
	
	// 定数
	public static final int COUNT_MAX = 2; // カウントの数
	
	// インスタンス
	private Graphics g;
	
	// 変数
	private int id; // 画像のID
	private int mode; // 状態
	private float x; // x座標
	private float y; // y座標
	private float w; // 幅
	private float h; // 高さ
	/**
	 * ySpeed starts at 0. BulletManager subtracts it from y, so a positive value moves the object
	 * up the screen.
	 */
	private float ySpeed; // y軸の速度
	private int[] count; // カウント
	private boolean visibleFlag; // 表示フラグ
	private boolean deleteFlag; // 消去フラグ
	private int alpha; // 透明度
	private float xOff; // xのオフセット
	private float yOff; // yのオフセット
	
	public BaseObject(Graphics g, int id, float x, float y, float w, float h) {
		this.g = g;
		this.id = id;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.mode = 0;
		// Two counters, at indexes 0 and 1. Any other index makes setCount and getCount throw
		// ArrayIndexOutOfBoundsException.
		this.count = new int[COUNT_MAX];
		this.visibleFlag = true;
		this.deleteFlag = false;
		// Alpha starts at 255 and is read only by draw(int).
		this.alpha = 255;
	}
	
	// 描画
	public void draw() {
		// Truncation is toward zero, so x = 10.9 draws at 10.
		g.drawImage(id, (int)x, (int)y, (int)w, (int)h);
	}
	
	// 透明度つきの描画
	public void draw(int mode) {
		g.drawAlpha(id, (int)x, (int)y, (int)w, (int)h, alpha);
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public float getX() {
		return x;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	public float getY() {
		return y;
	}
	
	public void setW(float w) {
		this.w = w;
	}
	
	public float getW() {
		return w;
	}
	
	public void setH(float h) {
		this.h = h;
	}
	
	public float getH() {
		return h;
	}
	
	public void setYSpeed(float ySpeed) {
		this.ySpeed = ySpeed;
	}
	
	public float getYSpeed() {
		return ySpeed;
	}
	
	public void setCount(int index, int count) {
		this.count[index] = count;
	}
	
	public int getCount(int index) {
		return count[index];
	}
	
	public void setVisibleFlag(boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}
	
	public boolean getVisibleFlag() {
		return visibleFlag;
	}
	
	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	
	public boolean getDeleteFlag() {
		return deleteFlag;
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	public void setXOff(float xOff) {
		this.xOff = xOff;
	}
	
	public float getXOff() {
		return xOff;
	}
	
	public void setYOff(float yOff) {
		this.yOff = yOff;
	}
	
	public float getYOff() {
		return yOff;
	}
}
