package com.beldavan.stage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The bullets fired from the gun. Each rises every action and leaves the list once it is off the
 * top or hidden by a hit.
 */
public class BulletManager {
	
	// パラメータ
	public static final float BULLET_W = 20; // 弾の幅
	public static final float BULLET_H = 40; // 弾の高さ
	public static final float BULLET_SPEED_Y = 40; // 弾の上昇速度
	
	// インスタンス
	private Graphics g;
	private ArrayList<BaseObject> bullet; // 弾
	
	public BulletManager(Graphics g) {
		this.g = g;
		bullet = new ArrayList<BaseObject>();
	}
	
	// アクション処理
	public void action() {
		for (Iterator<BaseObject> it_bullet = bullet.iterator(); it_bullet.hasNext();) {
			BaseObject b = it_bullet.next();
			
			if (!b.getVisibleFlag() || b.getY() + b.getH() < 0) {
				it_bullet.remove();
			} else {
				b.setY(b.getY() - b.getYSpeed());
			}
		}
	}
	
	// 描画処理
	public void draw() {
		for (BaseObject b : bullet) {
			if (b.getVisibleFlag()) {
				b.draw();
			}
		}
	}
	
	// 銃口（中心x、上端y）から弾を作成
	public void createBullet(float x, float y) {
		float w = BULLET_W * g.getRatioWidth();
		float h = BULLET_H * g.getRatioHeight();
		BaseObject b = new BaseObject(g, ImageRegister.BULLET, x - w / 2, y - h, w, h);
		b.setYSpeed(BULLET_SPEED_Y * g.getRatioHeight());
		bullet.add(b);
	}
	
	public ArrayList<BaseObject> getBullet() {
		return bullet;
	}
}
