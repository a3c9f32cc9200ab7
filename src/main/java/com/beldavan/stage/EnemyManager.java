/*
 * Spawns falling enemies at random times and columns, moves them through a mode state machine, and
 * draws them back to front. Each action() first removes flagged enemies, then counts down to the
 * next spawn, then steps each enemy by mode. CREATE picks a fall speed and becomes WALK, WALK
 * falls, HIT flashes and ends in DELETE, and DELETE raises the delete flag for the next action().
 * hitBullet and hitMine put struck enemies into HIT and return how many were struck. overLine
 * reports whether a visible enemy has fallen too far.
 */
package com.beldavan.stage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class EnemyManager {
	
	// 状態
	public static final int CREATE = 0; // 作成
	public static final int STOP = 1; // 停止中（フリーズ）
	public static final int WALK = 2; // 歩行中（落下）
	public static final int HIT = 3; // 被弾
	public static final int DEFEAT = 4; // 倒された
	public static final int DELETE = 5; // 消去
	
	// 演出
	public static final int FLASH_COUNT = 0;
	public static final int FLASH_INTERVAL = 1;
	public static final int FLASH_TIME = 8;
	public static final int FLASH_ELAPSED = 1; // 点滅の時間（敵ごとのカウント）
	
	// パラメータ
	public static final float ENEMY_W = 100; // 敵の幅
	public static final float ENEMY_H = 200; // 敵の高さ
	public static final float ENEMY_X = 0; // 敵の初期x座標
	public static final float ENEMY_Y = -ENEMY_H; // 敵の初期y座標
	public static final int ENEMY_RATE_MIN = 8; // 敵の出現頻度の最小
	public static final int ENEMY_RATE_MAX = 23; // 敵の出現頻度の最大
	public static final float ENEMY_WALK_SPEED_Y_MIN = 3; // 敵の落下速度のy軸最小
	public static final float ENEMY_WALK_SPEED_Y_MAX = 13; // 敵の落下速度のy軸最大
	
	// インスタンス
	private Graphics g;
	private ArrayList<BaseObject> enemy; // 敵
	private Random random; // 乱数
	
	// 変数
	private int enemy_rate; // 敵の出現頻度
	
	public EnemyManager(Graphics g) {
		this.g = g;
		
		init();
	}
	
	// 初期化処理
	public void init() {
		random = new Random();
		enemy = new ArrayList<BaseObject>();
	}
	
	// アクション処理
	public void action() {
		// 敵の消去処理
		deleteEnemy();
		
		// 敵の新規作成処理
		enemy_rate--;
		if (enemy_rate <= 0) {
			// 次の敵生成用のカウント
			enemy_rate = random.nextInt(ENEMY_RATE_MAX - ENEMY_RATE_MIN) + ENEMY_RATE_MIN;
			// ランダム位置設致
			float w = ENEMY_W * g.getRatioWidth();
			float h = ENEMY_H * g.getRatioHeight();
			// The left edge is picked from 0 up to the game width minus the enemy width, so the
			// enemy fits inside the width; nextInt needs that span to be at least 1.
			float x = random.nextInt((int)(g.getGameWidth() - w));
			float y = ENEMY_Y * g.getRatioHeight();
			// 生成
			createEnemy(x, y, w, h);
			// The new enemy is last in the list, so the loop below moves it to WALK in this same
			// call.
			enemy.get(enemy.size() - 1).setMode(CREATE);
		}
		
		// 敵の変更処理
		for (Iterator<BaseObject> it_enemy = enemy.iterator(); it_enemy.hasNext();) {
			BaseObject e = it_enemy.next();
			
			switch (e.getMode()) {
				case CREATE:
					e.setMode(WALK);
					// スピード設致
					e.setYSpeed((random.nextInt((int)(ENEMY_WALK_SPEED_Y_MAX - ENEMY_WALK_SPEED_Y_MIN)) + ENEMY_WALK_SPEED_Y_MIN) * g.getRatioHeight());
					break;
				case STOP:
					break;
				case WALK:
					walk(e);
					break;
				case HIT:
					hit(e);
					break;
				case DEFEAT:
					defeat(e);
					break;
				case DELETE:
					// The enemy stays in the list until the next action(), which calls deleteEnemy
					// first.
					e.setDeleteFlag(true);
					break;
			}
		}
	}
	
	// 歩行状態
	public void walk(BaseObject b) {
		b.setY(b.getY() + b.getYSpeed());
	}
	
	// 被弾状態
	public void hit(BaseObject b) {
		// タイムカウント
		b.setCount(FLASH_COUNT, b.getCount(FLASH_COUNT) - 1);
		// カウント調整
		if (b.getCount(FLASH_COUNT) <= -1) {
			// The flash count toggles each frame: from 1 it drops to 0 and the enemy hides; next
			// frame it drops to -1, is reset to 1 here and shows again.
			b.setCount(FLASH_COUNT, FLASH_INTERVAL);
		}
		// 点滅処理
		if (b.getCount(FLASH_COUNT) > 0 && b.getCount(FLASH_COUNT) <= FLASH_INTERVAL) {
			b.setVisibleFlag(true);
		} else if (b.getCount(FLASH_COUNT) <= 0) {
			b.setVisibleFlag(false);
		}
		// 消去処理
		b.setCount(FLASH_ELAPSED, b.getCount(FLASH_ELAPSED) + 1);
		// Each enemy counts its own HIT frames. After FLASH_TIME of them it goes to DELETE hidden.
		if (b.getCount(FLASH_ELAPSED) >= FLASH_TIME) {
			b.setMode(DELETE);
			b.setVisibleFlag(false);
		}
	}
	
	// 倒された状態
	public void defeat(BaseObject b) {
		
	}
	
	// 描画処理
	public void draw() {
		// y軸を基準にソート（降順）
		for (int i = 0; i <= enemy.size() - 2; i++) {
			for (int j = 0; j <= enemy.size() -2; j++) {
				if (enemy.get(j).getY() < enemy.get(j+1).getY()) {
					BaseObject sub = enemy.get(j);
			        enemy.set(j, enemy.get(j+1));
			        enemy.set(j+1, sub);
				}
			}
		}
		
		// 並びを反転
		Collections.reverse(enemy);
		
		// 描画処理
		for (Iterator<BaseObject> it_enemy = enemy.iterator(); it_enemy.hasNext();) {
			BaseObject e = it_enemy.next();
			
			if (e.getVisibleFlag()) {
				switch (e.getMode()) {
					case CREATE:
						// 作成
						e.draw();
						break;
					case WALK:
						// 歩行
						e.draw();
						break;
					case DEFEAT:
						// 倒された
						e.draw();
						break;
					case STOP:
						// 停止中
						e.draw();
						break;
					case HIT:
						// 被弾
						e.draw();
						break;
					case DELETE:
						// 消去
						e.draw();
						break;
				}
			}
		}
		
		// Reversing back leaves the list sorted by descending y, which is the order the hit checks
		// and action() see until the next draw.
		Collections.reverse(enemy);
	}
	
	// 弾による敵の削除処理
	public int hitBullet(ArrayList<BaseObject> bullet) {
		int hit = 0;
		
		for (Iterator<BaseObject> it_enemy = enemy.iterator(); it_enemy.hasNext();) {
			BaseObject e = it_enemy.next();
			
			// An enemy already in HIT can't be struck again or use up another bullet.
			if (e.getMode() == HIT) {
				continue;
			}
			
			for (Iterator<BaseObject> it_bullet = bullet.iterator(); it_bullet.hasNext();) {
				BaseObject b = it_bullet.next();
				
				float top1 = e.getY(); // 物体１の上面
				float bottom1 = e.getY() + e.getH(); // 物体１の底面
				float left1 = e.getX(); // 物体１の左面
				float right1 = e.getX() + e.getW(); // 物体１の右面
				float top2 = b.getY(); // 物体２の上面
				// The bullet's bottom is the game height, so each bullet is tested as a column
				// from its top edge down to the bottom of the play area.
				float bottom2 = g.getGameHeight(); // 物体２の底面
				float left2 = b.getX(); // 物体２の左面
				float right2 = b.getX() + b.getW(); // 物体２の右面
				
				if (b.getVisibleFlag() == true) {
					// 対象ごとに当たり判定処理実装
					// 矩形
					if ((left1 <= right2) && (right1 >= left2) && (bottom1 >= top2) && (top1 <= bottom2)) {
						// アニメ・消去処理を実行
						e.setId(ImageRegister.ENEMY_DOWN);
						e.setMode(HIT);
						// Hiding the bullet drops it from later checks, since hidden bullets are
						// skipped, and the break lets one enemy take at most one bullet.
						b.setVisibleFlag(false);
						hit++;
						break;
					}
				}
			}
		}
		
		return hit;
	}

	// 時限爆弾による敵の削除処理
	public int hitMine(ArrayList<BaseObject> mine) {
		int hit = 0;
		
		for (Iterator<BaseObject> it_enemy = enemy.iterator(); it_enemy.hasNext();) {
			BaseObject e = it_enemy.next();
			
			if (e.getMode() == HIT) {
				continue;
			}
			
			for (Iterator<BaseObject> it_mine = mine.iterator(); it_mine.hasNext();) {
				BaseObject m = it_mine.next();
				
				// モード2の爆弾のみ判定する
				if (m.getMode() != MineManager.DROP) {
					continue;
				}
				
				// Only the bottom fifth of the enemy counts, so a mine strikes it only near its
				// feet.
				float top1 = e.getY() + (float)(e.getH() * 0.8); // 物体１の上面
				float bottom1 = e.getY() + e.getH(); // 物体１の底面
				float left1 = e.getX(); // 物体１の左面
				float right1 = e.getX() + e.getW(); // 物体１の右面
				float top2 = m.getY(); // 物体２の上面
				float bottom2 = m.getY() + m.getH(); // 物体２の底面
				float left2 = m.getX(); // 物体２の左面
				float right2 = m.getX() + m.getW(); // 物体２の右面
				
				if (m.getVisibleFlag() == true) {
					// 対象ごとに当たり判定処理実装
					// 矩形
					if ((left1 <= right2) && (right1 >= left2) && (bottom1 >= top2) && (top1 <= bottom2)) {
						// アニメ・消去処理を実行
						e.setId(ImageRegister.ENEMY_DOWN);
						e.setMode(HIT);
						// The mine leaves DROP, so later enemies skip it.
						m.setMode(MineManager.EXPLOSION);
						hit++;
						break;
					}
				}
			}
		}
		
		return hit;
	}
	
	// ゲームオーバーの判定
	public boolean overLine() {
		boolean over = false;
		
		for (Iterator<BaseObject> it_enemy = enemy.iterator(); it_enemy.hasNext();) {
			BaseObject e = it_enemy.next();
			
			// The limit uses the display height, not the game height; on an 854-pixel display, a
			// visible enemy whose bottom reaches 725.9 ends the game.
			if (e.getVisibleFlag() && (e.getY() + e.getH()) >= g.getDispHeight() * 0.85) {
				
				over = true;
				break;
			}
		}
		
		return over;
	}
	
	// 敵の作成処理
	public void createEnemy(float x, float y, float w, float h) {
		// 初期化で作成
		enemy.add(new BaseObject(g, ImageRegister.ENEMY, x, y, w, h));
	}
	
	// 敵の削除処理
	public void deleteEnemy() {
		for (Iterator<BaseObject> it_enemy = enemy.iterator(); it_enemy.hasNext();) {
			BaseObject e = it_enemy.next();
			
			if (e.getDeleteFlag()) {
				// Removing through the iterator avoids the ConcurrentModificationException that
				// removing from the list inside the loop would raise.
				it_enemy.remove();
			}
		}
	}
}
