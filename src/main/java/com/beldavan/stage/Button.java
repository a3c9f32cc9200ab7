package com.beldavan.stage;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * An on-screen button drawn from BUTTON_BACK and BUTTON, with its logo centred on it.
 */
public class Button {
	
	// インスタンス
	private Graphics g;
	
	// 変数
	private int logo; // ロゴの画像ID
	private int x; // x座標
	private int y; // y座標
	private int w; // 幅
	private int h; // 高さ
	private int logo_w; // ロゴの幅
	private int logo_h; // ロゴの高さ
	
	public Button(Activity activity, Graphics g, int logo, int x, int y, int w, int h, int logo_w, int logo_h) {
		this.g = g;
		this.logo = logo;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.logo_w = logo_w;
		this.logo_h = logo_h;
	}
	
	// 描画
	public void draw() {
		g.drawImage(ImageRegister.BUTTON_BACK, x, y, w, h);
		// The face sits inside the back, leaving a tenth of the height as its border.
		g.drawImage(ImageRegister.BUTTON, x + h / 10, y + h / 10, w - h / 5, h - h / 5);
		g.drawImage(logo, x + (w - logo_w) / 2, y + (h - logo_h) / 2, logo_w, logo_h);
	}
	
	// ボタンの範囲内のイベントのみ返す
	public MotionEvent buttonEvent(MotionEvent event) {
		if (event.getX() >= x && event.getX() <= x + w && event.getY() >= y && event.getY() <= y + h) {
			return event;
		}
		return null;
	}
}
