package com.beldavan.stage;

import android.view.MotionEvent;

/**
 * The gun just above the button band. A tap on the button moves it to the tap's x and fires.
 */
public class GunManager {
	
	// パラメータ
	public static final float GUN_W = 80; // 銃の幅
	public static final float GUN_H = 80; // 銃の高さ
	public static final float BUTTON_LINE = 0.8f; // ボタン領域の上端（画面の高さ比）
	
	// インスタンス
	private Graphics g;
	private BaseObject gun; // 銃
	private BulletManager bullet; // 弾
	
	public GunManager(Graphics g) {
		this.g = g;
		
		float w = GUN_W * g.getRatioWidth();
		float h = GUN_H * g.getRatioHeight();
		gun = new BaseObject(g, ImageRegister.GUN, (g.getDispWidth() - w) / 2, g.getDispHeight() * BUTTON_LINE - h, w, h);
		bullet = new BulletManager(g);
	}
	
	// アクション処理
	public void action() {
		bullet.action();
	}
	
	// 描画処理
	public void draw() {
		bullet.draw();
		gun.draw();
	}
	
	// タッチ位置に移動して発射
	public void touchEvent(MotionEvent event) {
		gun.setX(event.getX() - gun.getW() / 2);
		bullet.createBullet(event.getX(), gun.getY());
	}
	
	public BulletManager getBullet() {
		return bullet;
	}
}
