/*
 * Keeps a long count and draws it through Graphics as digit images. The last digit sits at (x, y),
 * and each higher digit is placed another 0.6 widths further left. draw() also stores the leftmost
 * digit's position in the base point fields, which other code can read or override.
 */
package com.beldavan.stage;

public class Counter {
	
	// インスタンス
	private Graphics g;
	
	// 変数
	private float x; // x座標
	private float y; // y座標
	private float w; // 幅
	private float h; // 高さ
	private long counter; // カウンター
	private long backCounter; // 使う用カウンター
	private float base_point_x; // 最後の桁の数のx座標
	private float base_point_y;
	
	public Counter(Graphics g, float x, float y, float w, float h) {
		this.g = g;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.counter = 0;
	}
	
	public void action() {
		
	}
	
	public void draw() {
		// 桁数に対応
		// 最下位の桁を表示
		g.drawImage(ImageRegister.LOGO_0 + (int)(counter % 10), (int)x, (int)y, (int)w, (int)h);
		// １０のｎ乗の位を表示
		int i = 1;
		// The loop runs while the count still has a digit at place cnt. For 345: cnt 10 gives 340
		// > 1, so 4 is drawn at x - 0.6w; cnt 100 gives 30 > 2, so 3 is drawn at x - 1.2w; cnt
		// 1000 gives 0 and the loop stops. A one-digit count skips the loop and leaves the base
		// point unchanged.
		for (int cnt = 10; i < counter / cnt * 10; cnt *= 10, i++) {
			g.drawImage(ImageRegister.LOGO_0 + (int)(counter / cnt % 10), (int)(x - i * (w * 0.60)), (int)y, (int)w, (int)h);
			base_point_x = x - i * (float)(w * 0.60);
			base_point_y = y;
		}
	}
	
	// カウンタを足す
	public void addCounter(long add_counter) {
		counter += add_counter;
	}

	// カウンタをセットする
	public void setCounter(long counter) {
		this.counter = counter;
	}

	// カウンタを返す
	public long getCounter() {
		return counter;
	}
	
	// 基準地を設定（y）
	public void setBasePoint_y(float base_point) {
		this.base_point_y = base_point;
	}
	
	// 基準地を返す（y）
	public float getBasePoint_y() {
		return base_point_y;
	}
	
	// 基準地を設定（x）
	public void setBasePoint_x(float base_point_x) {
		this.base_point_x = base_point_x;
	}
	
	// 基準地を返す（x）
	public float getBasePoint_x() {
		return base_point_x;
	}

	public void setBackCounter(long backCounter) {
		this.backCounter = backCounter;
	}

	public long getBackCounter() {
		return backCounter;
	}
}
