/*
 * Manages the mines the player drags from the bottom button band onto the field, each a BaseObject
 * whose mode goes from WAIT to DRAG and then to DROP or DELETE. touchEvent() picks up the waiting
 * last entry and releases it. action() refills the list to one more than the back counter, keeps a
 * dragged mine under the finger and turns EXPLOSION mines into explosions. The draw methods paint
 * the mines by mode. Stock lives in a Counter seeded from the "mine" preference, which drops by
 * one for each mine placed.
 */
package com.beldavan.stage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.MotionEvent;

import com.beldavan.zombieblock.PreferenceKeys;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the draggable mines. The last list entry is the one waiting at the button. The counter
 * holds the mines left in stock, and its back counter counts mines taken out and not yet
 * exploded or returned.
 */
public class MineManager {

	/**
	 * Reference-screen units: x and width are multiplied by g.getRatioWidth(), y and height by
	 * g.getRatioHeight(), so at ratio 1.5 a 100 by 50 mine becomes 150 by 75 pixels.
	 */
	public static final  float MINE_X = 0.0f;
	public static final  float MINE_Y =	0.0f;
	public static final  float MINE_W = 100.0f;
	public static final  float MINE_H =	50.0f;
	public static final int MINE_MAX = 200;
	/**
	 * Mode values stored on each mine. EXPLOSION is turned into an explosion by action(), and
	 * DELETE is removed on the next action() pass.
	 */
	public static final int WAIT = 0;
	public static final int DRAG = 1;
	public static final int DROP = 2;
	public static final int EXPLOSION = 3;	
	public static final int DELETE = 4;
	public static final float COUNT_X = 70;
	public static final float COUNT_Y = 20;
	public static final float COUNT_W = 30;
	public static final float COUNT_H = 30;
	public static final float EXPLOSION_RANGE = 200.0f;

	private Graphics g;	

	private StageActivity activity;	

	/**
	 * Mines in creation order; new ones are appended, so only the last entry can be picked up.
	 */
	private ArrayList<BaseObject> mine;

	private Counter mineCount;	

	/**
	 * Latest touch position, written on every event and read by action() to keep a DRAG mine under
	 * the finger between events.
	 */
	private float touchX;
	private float touchY;

	
	private ExplosionManager explosion;//爆発
	
	
	/**
	 * コンストラクタ
	 *
	 */
	public MineManager(Graphics g, StageActivity activity) {
		this.g = g;
		this.activity = activity;
		mine = new ArrayList<BaseObject>();
		float mine_x = MINE_X * g.getRatioWidth();
		float mine_y = MINE_Y * g.getRatioHeight();
		float mine_w = MINE_W * g.getRatioWidth();
		float mine_h = MINE_H * g.getRatioHeight();
		createMine(mine_x, mine_y, mine_w, mine_h);
		float count_x = COUNT_X * g.getRatioWidth();
		float count_y = COUNT_Y * g.getRatioHeight();
		float count_w = COUNT_W * g.getRatioWidth();
		float count_h = COUNT_H * g.getRatioHeight();
		mineCount = new Counter(g, count_x, count_y, count_w, count_h);



		// Reads the stored stock and writes it straight back, so the "mine" key holds a value
		// before touchEvent() lowers it.
		SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);		
		int mineCount = pref.getInt("mine", PreferenceKeys.MINE_DEFAULT);
		Editor editor = pref.edit();
		editor.putInt("mine", mineCount);		
		editor.commit();
		// The local int shadows the field, so this.mineCount is needed to reach the Counter.
		this.mineCount.setCounter(mineCount);

		explosion = new ExplosionManager(g);



	}
	/**
	 * アクションメソッド
	 *
	 */
	public void action() {	
		//地雷数調整
		for(int i = mine.size(); i <= mineCount.getBackCounter() ; i++){			
			// The loop runs from the current size up to the back counter inclusive. With size 1
			// and back counter 2 it adds two mines, so the list holds the two taken out plus one
			// waiting.
			float mine_x = MINE_X * g.getRatioWidth();
			float mine_y = MINE_Y * g.getRatioHeight();
			float mine_w = MINE_W * g.getRatioWidth();
			float mine_h = MINE_H * g.getRatioHeight();
			createMine(mine_x, mine_y, mine_w, mine_h);
		}	
		//地雷処理
		for (Iterator<BaseObject> it = mine.iterator(); it.hasNext();) {
			BaseObject m = it.next();
			if(!m.getVisibleFlag()) continue;
			switch(m.getMode()){
			case WAIT:
				break;
			case DRAG:
				//ドラッグ座標補正 
				m.setX((float)(touchX - m.getW() * 0.5));
				m.setY((float)(touchY - m.getH() * 0.5));
				break;
			case DROP:
				break;
			case EXPLOSION:
				float range = EXPLOSION_RANGE * g.getRatioWidth();
				// Centred on the mine and square, sized by the width ratio both ways; at ratio 1.5
				// it spans 300 by 300.
				explosion.createExplosion((float)(m.getX() +  m.getW() * 0.5) , (float)(m.getY() + m.getH() * 0.5) , range, range);
				// The mine no longer counts as taken out; as DELETE it leaves the list on the next
				// pass.
				mineCount.setBackCounter(mineCount.getBackCounter() - 1);	
				m.setMode(DELETE);
				break;
			case DELETE:
				deleteMine(it);
				break;
			default:
				break;
			}
		}	
		
		mineCount.action();
		explosion.action();
	}
	/**
	 * 表示メソッド
	 *	
	 */
	public void draw() {	
		for (Iterator<BaseObject> it = mine.iterator(); it.hasNext();) {
			BaseObject m = it.next();
			if(!m.getVisibleFlag()) continue;
			//表示
			switch(m.getMode()){
			case WAIT:
				m.draw();
				break;
			case DRAG:
				m.draw();
				break;
			case DROP:
				m.draw();
				break;
			default:
				break;
			}
		}

		mineCount.draw();
		explosion.draw();


		
	}
	
	/**
	 * Top-layer pass that StageView calls last each frame. The loop draws nothing; the icon then
	 * covers the waiting mine's spot, with the counter and explosions over it.
	 */
	public void drawFront(){
		for (Iterator<BaseObject> it = mine.iterator(); it.hasNext();) {
			BaseObject m = it.next();
			if(!m.getVisibleFlag()) continue;
			//表示
			switch(m.getMode()){
			
			default:
				break;
			}
		}
		
		
		float mine_x = MINE_X * g.getRatioWidth();
		float mine_y = MINE_Y * g.getRatioHeight();
		float mine_w = MINE_W * g.getRatioWidth();
		float mine_h = MINE_H * g.getRatioHeight();

		g.drawImage(ImageRegister.MINE_ICON, (int)mine_x, (int)mine_y, (int)mine_w, (int)mine_h);
		
		mineCount.draw();
		
		explosion.draw();
		
	}
	
	/**
	 * Bottom-layer pass. Only DRAG and DROP mines are drawn, so the waiting mine appears only
	 * through the icon in drawFront().
	 */
	public void drawBack(){
		for (Iterator<BaseObject> it = mine.iterator(); it.hasNext();) {
			BaseObject m = it.next();
			if(!m.getVisibleFlag()) continue;
			//表示
			switch(m.getMode()){
			case DRAG:
			case DROP:
				m.draw();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * タッチイベント
	 *	
	 */
	public boolean touchEvent(MotionEvent event) {
		boolean touch = false;
		// MOVE needs no case of its own, since action() reads these fields.
		touchX = event.getX();
		touchY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(mine.size() > 0){				
				// Pickup needs the last entry to be in WAIT and the touch inside its rectangle,
				// edges included.
				if(mine.get(mine.size() - 1).getMode() == WAIT){
					if(touchX >= mine.get(mine.size() - 1).getX()
							&& touchX <= mine.get(mine.size() - 1).getX() + mine.get(mine.size() - 1).getW()){
						if(touchY >= mine.get(mine.size() - 1).getY()
								&& touchY <= mine.get(mine.size() - 1).getY() + mine.get(mine.size() - 1).getH()){			
							// With zero stock nothing happens. Otherwise one mine moves from stock
							// to the back counter, and the next action() appends a fresh waiting
							// mine.
							if(mineCount.getCounter() > 0){
								mineCount.setBackCounter(mineCount.getBackCounter() + 1);
								mine.get(mine.size() - 1).setMode(DRAG);								
								//タッチ位置を中心に配置
								mine.get(mine.size() - 1).setX((float)(touchX - mine.get(mine.size() - 1).getW() * 0.5));
								mine.get(mine.size() - 1).setY((float)(touchY - mine.get(mine.size() - 1).getH() * 0.5));
								mineCount.setCounter(mineCount.getCounter() - 1);
							}
						}
					}
				}
			}			
			break;
		case MotionEvent.ACTION_MOVE:		
			break;
		case MotionEvent.ACTION_UP:
			// Only the first DRAG mine found is handled; the break below ends the loop.
			for (Iterator<BaseObject> it = mine.iterator(); it.hasNext();) {
				BaseObject m = it.next();
				if(m.getMode() == DRAG){
					m.setX((float)(touchX - m.getW() * 0.5));
					m.setY((float)(touchY - m.getH() * 0.5));

					//ボタン領域で離したら回収、それより上なら設置
					if(m.getMode() == DRAG){
						if(g.getDispWidth() >= m.getX()
								&& 0.0f <= m.getX() + m.getW()){
							// 0.8 of the display height is the top of the button band from
							// StageView.init(). A bottom edge below it returns the mine to stock;
							// otherwise the mine is placed.
							if(g.getDispHeight() * 0.8 < m.getY() + m.getH()){
								m.setMode(DELETE);			
								// Undoes the pickup and leaves the saved "mine" value unchanged.
								mineCount.setCounter(mineCount.getCounter() + 1);
								mineCount.setBackCounter(mineCount.getBackCounter() - 1);
							}else if(g.getDispHeight() * 0.8 >= m.getY() + m.getH()){
								
								m.setMode(DROP);
								
								SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
								Editor editor = pref.edit();
								// Placing spends the mine by lowering the saved count; the Counter
								// was already lowered at pickup.
								editor.putInt("mine", pref.getInt("mine", PreferenceKeys.MINE_DEFAULT) - 1);
								editor.commit();
								
								
							}

						}
					}
					break;
				}
			}
			break;
		}

		// touch is never set, so this returns false.
		return touch;

	}
	/**
	 * 地雷生成
	 *
	 */
	public void createMine(float x, float y, float w, float h){
		mine.add(new BaseObject(g, ImageRegister.MINE, x, y, w, h));
	}
	/**
	 * 地雷削除
	 *
	 */
	public void deleteMine(Iterator<BaseObject> it){
		// Works only inside an iteration over mine, after that iterator's next().
		it.remove();
	}
	/**
	 * セッター＆ゲッター
	 *
	 */
	public void setG(Graphics g){
		this.g = g;
	}
	public Graphics getG(){
		return this.g;
	}
	public void setMine(ArrayList<BaseObject> mine){
		this.mine = mine;
	}
	public ArrayList<BaseObject> getMine(){
		// The live list, which StageView passes to EnemyManager.hitMine() each frame.
		return this.mine;
	}
	public void setMineCount(Counter mineCount){
		this.mineCount = mineCount;
	}
	public Counter getMineCount(){
		return this.mineCount;
	}
	public void setTouchX(float touchX){
		this.touchX = touchX;
	}
	public float getTouchX(){
		return this.touchX;
	}
	public void setTouchY(float touchY){
		this.touchY = touchY;
	}
	public float getTouchY(){
		return this.touchY;
	}

	public void setExplosion(ExplosionManager explosion){
		this.explosion = explosion;
	}
	public ExplosionManager getExplosion(){
		return this.explosion;
	}






}
