/*
 * Runs the stage's game loop on a thread tied to the surface's lifecycle. Each frame it updates
 * the gun, enemy, level and mine managers, draws them in layers, then advances the scene. A round
 * stays in PLAY until an enemy crosses the line. RECORD then saves the ranked scores and the daily
 * record, and END finishes the activity. Touches reach the button, which feeds the gun, and the
 * mine manager.
 */
package com.beldavan.stage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class StageView extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	//ハンドル
	private volatile Thread thread;
	/**
	 * Holder of the SurfaceView passed in, not of this view; Graphics draws through it.
	 */
	private SurfaceHolder holder;

	private Graphics g;

	private StageActivity activity;

	//PUSH ボタン
	private Button button;

	private int button_x = 0;
	private int button_y = 0;
	private int button_w = 0;
	private int button_h = 0;

	//ポイント表示
	private Point point;

	//点数　追加
	public static final int POINT_X = 440;
	public static final int POINT_Y = 33;

	private int point_x = POINT_X;
	private int point_y = POINT_Y;
	private int point_w = POINT_W;
	private int point_h = POINT_H;

	public static final int POINT_W = 30;
	public static final int POINT_H = 30;






	/**
	 * Scene values; each frame, update(), draw() and scene() branch on them.
	 */
	public static final int INIT = 0;
	public static final int PLAY = 1;
	public static final int RECORD = 3;
	public static final int END = 4;

	private int scene;

	private ArrayList<Long> score;












	GunManager gun;//銃オブジェクト
	EnemyManager enemy;//敵オブジェクト
	LevelManager level;//レベルオブジェクト
	MineManager  mine;	//地雷

	public static final float SCROLL_SPEED = 15.0f;//背景スクロールスピード


	/**
	 * コンストラクタ
	 * 
	 */
	public StageView(Context context, SurfaceView sv) {
		super(context);

		// コールバックの設定.
		holder = sv.getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());

		this.setFocusable(true);
		this.setClickable(true);

		g = new Graphics(holder, context);
		
		activity = (StageActivity)context;
		
		//初期化
		init();
	}

	public void init() {
		scene = StageView.PLAY;

		//ボタン設定
		button_x = 0;
		// Full-width band from 80% to 90% of the display height. MineManager uses the same 80%
		// line to tell a returned mine from a placed one.
		button_y = (int)(g.getDispHeight() * 0.8);
		button_w = (int)(g.getDispWidth() * 1);
		button_h = (int)(g.getDispHeight() * 0.1);		
		
		button = new Button(activity, g, ImageRegister.LOGO_SHOT, button_x, button_y , button_w, button_h, button_w, button_h);
		
		//ポイント設定
		//Xperia SO-01B 854　×　480
		point_x = (int)(POINT_X * g.getRatioWidth());
		// y and height are scaled by the width ratio too; at ratio 1.5 the points sit at 660, 49.
		point_y = (int)(POINT_Y * g.getRatioWidth());
		point_w = (int)(POINT_W * g.getRatioWidth());
		point_h = (int)(POINT_H * g.getRatioWidth());
		
		point = new Point(g, point_x ,  point_y , point_w,  point_h);
		
		//銃
		gun = new GunManager(g);
		//レベル
		level = new LevelManager(g, activity);
		//敵
		enemy = new EnemyManager(g);
		//地雷
		mine = new MineManager(g, activity);
		
		


	}

	/**
	 * スレッド処理
	 * 
	 */
	public void run() {

		// thread is volatile, so the loop sees the null from surfaceDestroyed() and ends after its
		// current frame.
		while (thread != null) {

			update();
			draw();	
			scene();

			//フレーム速度
			try {
				thread.sleep(25);//1秒間に40フレームの目安
			} catch (Exception e) {				
			}
		}

	}

	/**
	 * アップデートメソッド
	 * 
	 */
	public void update() {

		switch (scene) {
		case INIT:
			scene = PLAY;
			break;
		case PLAY:

			mine.action();

			enemy.action();

			gun.action();	

			level.action();	

			int hit = enemy.hitBullet(gun.getBullet().getBullet());
			// Any positive total adds one point step and that much experience: 2 bullet hits plus
			// 1 mine hit give one addPoint() and addExp(3).
			hit += enemy.hitMine(mine.getMine());
			
			if(hit > 0){
				point.addPoint();
				level.addExp(hit);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 表示メソッド
	 * 
	 */
	public void draw() {

		g.lock();
		// Clears to black, then draws BG_MAIN across the whole display.
		g.drawSquare(0, 0, (int)g.getDispWidth() , (int)g.getDispHeight(), Color.BLACK, true);
		g.drawImage(ImageRegister.BG_MAIN, 0 , 0, (int)g.getDispWidth() , (int)g.getDispHeight());

		switch (scene) {
		case INIT:

			// Back-to-front order: placed and dragged mines, enemies, button, points, level, gun,
			// then the mine icon, counter and explosions. Every scene draws the same layers.
			mine.drawBack();
			
			enemy.draw();
			
			button.draw();//ボタン
			point.drawPoint(point.getPoint());
			level.draw();
			gun.draw();
			
			mine.drawFront();
			
			break;
		case PLAY:
			
			mine.drawBack();
			
			enemy.draw();
			
			button.draw();//ボタン
			point.drawPoint(point.getPoint());
			level.draw();
			gun.draw();
			
			mine.drawFront();
			
			break;
		case RECORD:
			mine.drawBack();
			
			enemy.draw();
			
			button.draw();//ボタン
			point.drawPoint(point.getPoint());
			level.draw();
			gun.draw();
			
			mine.drawFront();
			
			break;
		case END:
			

			mine.drawBack();
			
			enemy.draw();
			
			button.draw();//ボタン
			point.drawPoint(point.getPoint());
			level.draw();
			gun.draw();
			
			mine.drawFront();
			
			break;
		}
		
		g.unlock();

		
	}

	/**
	 * 
	 * シーンで処理を分ける
	 */	
	public void scene(){
		switch(scene){
		case PLAY:
			// PLAY is left only through enemy.overLine().
			if(enemy.overLine()){
				scene = RECORD;
			}				
			
			break;
		case RECORD:
			SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);

			Editor editor = pref.edit();

			//スコアリスト
			score = new ArrayList<Long>();

			long s;
			for(int i = 0; i < 100; i++){
				try{
					// Reads score0, score1 and onward until a key is missing (default -1), at most
					// 100 keys. An entry that throws, such as one stored as another type, is
					// skipped.
					if(-1 == pref.getLong("score" + i ,-1)){
						break;//ランキング項目の終了				
					}												
					s = pref.getLong("score" + i ,-1);

					score.add(s);					
				}catch(Exception e){

				}											
			}
			// Scores are points divided by 10, so 1350 points store 135.
			score.add(point.getPoint()/10);



			Collections.sort(score);
			//基本昇順になってるので反転で降順に
			Collections.reverse(score);

			int best = 0;
			try{
				// Read before the list is rewritten, so best is the previous top score, or -1 if
				// none is stored.
				best = (int)pref.getLong("score0", -1);
			}catch(Exception e){
				
			}


			//ベスト記録のフラグをオフにする
			editor.putBoolean("best.flag", false);			

			// A new best writes the daily record, day and best.flag, and leaves daily.flag
			// untouched. Otherwise daily.flag is cleared and set again only for no stored day, an
			// earlier day or a beaten same-day record.
			Date date = new Date();			
			// Whole days since the Unix epoch, by long division: 1,000,000,000,000 ms gives day
			// 11574.
			long day = (long)Math.floor(date.getTime() / (1000 * 60 * 60 * 24));


			//前回記録　ー　今回記録　
			if(best < (int)(point.getPoint() / 10 )){

				//デイリーチャレンジ記録をセーブ
				editor.putInt("daily.record", (int)(point.getPoint() / 10 ));
				//デイリーチャレンジ記録日をセーブ
				editor.putLong("daily.time", day);
				//ベスト記録のフラグ
				editor.putBoolean("best.flag", true);

			}else{

				//デイリーチャレンジ記録日を取得
				long daily_time = pref.getLong("daily.time", -1);

				//デイリーチャレンジ記録日を取得
				daily_time = pref.getLong("daily.time" ,-1);

				//デイリーチャレンジのフラグを一旦オフにする
				editor.putBoolean("daily.flag", false);


				//未だデータ保存がない場合
				if(daily_time == -1){

					//デイリーチャレンジのフラグをオンにする
					editor.putBoolean("daily.flag", true);


					//今回記録をセーブ
					editor.putInt("daily.record", (int)(point.getPoint() / 10 ));


					// The same day number as day above, from the same Date.
					daily_time = (long)Math.floor(date.getTime() / (1000 * 60 * 60 * 24));

					//デイリーチャレンジ記録日をセーブ
					editor.putLong("daily.time", daily_time);

				}else{							

					//前日記録以前の場合
					if(daily_time < day){
						//デイリーチャレンジ記録日をセーブ
						editor.putLong("daily.time", day);			
						//今回記録をセーブ
						editor.putInt("daily.record", (int)(point.getPoint() / 10 ));
						//デイリーチャレンジのフラグ
						editor.putBoolean("daily.flag", true);
					}

					//同日の場合
					if(daily_time == day){
						//デイリーチャレンジ用記録の確認
						int daily_record = pref.getInt("daily.record",(int)(point.getPoint() / 10 ));
						//前回記録　ー　今回記録　
						if(daily_record < (int)(point.getPoint() / 10 )){
							//今回記録をセーブ
							editor.putInt("daily.record", (int)(point.getPoint() / 10 ));
							editor.putBoolean("daily.flag", true);
						}
					}
				}

			}






			// Rewrites the whole sorted list from score0, so it gains one entry per round and
			// lower scores shift down one key.
			for(int i = 0; i < score.size(); i++){
				editor.putLong("score" + i,score.get(i));	

			}
			//今回記録
			editor.putLong("score.current" , (point.getPoint() / 10 ));
			editor.putInt("scene", RECORD);
			
			editor.commit();

			// The next frame's scene() call then finishes the activity.
			scene = END;


			break;
		case END:
			activity.finish();
			break;
		}


	}
	
	
	


	/**
	 * タッチイベント
	 * 
	 */
	public boolean touchEvent(MotionEvent event) {

		boolean touch = false;

		//ボタンイベント
		if(button.buttonEvent(event) != null && button.buttonEvent(event).getAction() == MotionEvent.ACTION_DOWN && gun != null){
			// The gun gets the event only when the button reports an ACTION_DOWN.
			gun.touchEvent(event);
		}
		
		//地雷
		if(mine != null) mine.touchEvent(event);
		
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:


			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:

			break;
		}

		// touch is never set, so this returns false.
		return touch;

	}



	/**
	 * surfaceDestroyed.
	 * 
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Lets the loop end after its current frame and waits for it, so it draws no more on this
		// surface.
		if (thread != null) {
			Thread loop = thread;
			// 止める.
			thread = null;
			try {
				loop.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * surfaceChanged.
	 * 
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * surfaceCreated.
	 * 
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		// A new loop thread starts each time the surface is created; surfaceDestroyed() stops it.
		thread = new Thread(this);
		thread.start();

	}
}
