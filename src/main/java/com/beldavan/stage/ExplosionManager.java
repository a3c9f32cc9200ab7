/*
 * Holds explosion effects that either grow from a small centred box until they reach a target
 * size, or fade out, and removes each one when done. action() advances only visible effects, by
 * mode, and draw() renders them, passing FILTER to the object's draw for fading effects.
 */
package com.beldavan.stage;

import java.util.ArrayList;
import java.util.Iterator;

public class ExplosionManager {
	
	// 演出
	public static final int INIT = 0;
	public static final int EXPAND = 1;
	public static final int FILTER = 2;
	
	// パラメータ
	public static final float EXPAND_SPEED = 30; // 拡大速度
	public static final int FILTER_SPEED = -30; // フィルタ速度
	
	// インスタンス
	private Graphics g;
	private ArrayList<BaseObject> explosion; // エフェクト
	
	public ExplosionManager(Graphics g) {
		this.g = g;
		
		init();
	}
	
	// 初期化処理
	public void init() {
		explosion = new ArrayList<BaseObject>();
	}
	
	// アクション処理
	public void action() {
		for (Iterator<BaseObject> it_explosion = explosion.iterator(); it_explosion.hasNext();) {
			BaseObject e = it_explosion.next();
			
			if (e.getVisibleFlag()) {
				switch (e.getMode()) {
				case INIT:
					
					break;
				case EXPAND:
					expand(e);
					e.setAlpha(255);
					
					// 広がり具合に応じて、削除
					if (e.getW() >= e.getXOff() || e.getH() >= e.getYOff()){
						it_explosion.remove();
					}
					
					break;
				case FILTER:
					filter(e);
					
					// 透明化具合に応じて、削除
					if (e.getAlpha() <= 0){
						it_explosion.remove();
					}
					
					break;
				}
			}
		}
	}
	
	// 拡大
	public void expand(BaseObject b) {
		// Width and height grow by the same height-scaled step, and x and y move back by half of
		// it, so the box stays centred.
		b.setW(b.getW() + EXPAND_SPEED * g.getRatioHeight());
		b.setH(b.getH() + EXPAND_SPEED * g.getRatioHeight());
		b.setX((float) (b.getX() - EXPAND_SPEED * g.getRatioHeight() * 0.5));
		b.setY((float) (b.getY() - EXPAND_SPEED * g.getRatioHeight() * 0.5));
   }
	
	// 透明化
	public void filter(BaseObject b) {
		// Alpha drops by 30 a frame and is clamped at 0, where action() removes the effect; from
		// 255 that takes nine frames.
		b.setAlpha(b.getAlpha() + FILTER_SPEED);
		
		if (b.getAlpha() <= 0) {
			b.setAlpha(0);
		}
	}
	
	// 描画処理
	public void draw() {
		for (Iterator<BaseObject> it_explosion = explosion.iterator(); it_explosion.hasNext();) {
			BaseObject e = it_explosion.next();
			
			animation(e);
			
			if (e.getVisibleFlag()) {
				switch (e.getMode()) {
					case INIT:
						e.draw();
						break;
					case EXPAND:
						e.setAlpha(255);
						e.draw();
						break;
					case FILTER:
						e.draw(FILTER);
						break;
				}
			}
		}
	}
	
	// アニメーション
	public void animation(BaseObject b) {
		b.getMode();
	}
	
	// 爆発の作成処理
	public void createExplosion(float x, float y, float xoff, float yoff) {
		// The start box is 0.3 of the target size, and its left edge sits 0.15 xoff plus a full
		// xoff left of x; for x 200 and xoff 100, it starts at 85 with width 30.
		explosion.add(new BaseObject(g, ImageRegister.EXPLOSION, 
				x - (float)(xoff * 0.3 * 0.5 + xoff * 1.0), 
				y - (float)(yoff * 0.3 * 0.5 + yoff * 1.0), 
				(float)(xoff * 0.3), 
				(float)(yoff * 0.3)));
		explosion.get(explosion.size() - 1).setMode(EXPAND);
		explosion.get(explosion.size() - 1).setXOff(xoff);
		explosion.get(explosion.size() - 1).setYOff(yoff);
	}
}
