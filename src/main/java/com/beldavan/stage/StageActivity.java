/*
 * Hosts the stage screen. It goes full screen with no title, measures the display and derives
 * width and height ratios against a 480 by 854 reference, then builds StageLayout, which reads
 * those ratios. Touches go to the layout's StageView. The back key stores the title scene and
 * finishes; onDestroy() stores RECORD as the scene.
 */
package com.beldavan.stage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.beldavan.zombieblock.MainActivity;
import com.beldavan.zombieblock.R;

public class StageActivity extends Activity{

	private int disp_width;
	private int disp_height;
	/**
	 * Reference size that the game's coordinates are written for.
	 */
	public static final float XPERIA_WIDTH = 480;
	public static final float XPERIA_HEIGHT = 854;
	private float ratio_width;
	private float ratio_height;

	private StageLayout layout;

	/**
	 * コンストラクタ
	 * 
	 */
	public StageActivity() {

	}
	/**
	 * ディスプレイ領域取得
	 * 
	 */
	public void getDisplaySize() {
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		this.setDispWidth(disp.getWidth());
		this.setDispHeight(disp.getHeight());
	}
	/**
	 * ディスプレイ解像度取得
	 * 
	 */
	public void getDisplayRatio() {
		this.getDisplaySize();
		// Float division: a 720 by 1280 display gives 1.5 and about 1.499.
		this.setRatioWidth(this.getDispWidth() / XPERIA_WIDTH);
		this.setRatioHeight(this.getDispHeight() / XPERIA_HEIGHT);
	}
	
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove Status Bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Get Display Size.
		getDisplaySize();
		// Get Display Ratio.
		this.getDisplayRatio();

		// Must follow the window feature request, which Android accepts only before content is
		// set. StageLayout's findViewById() calls also need this layout.
		setContentView(R.layout.stage);

		// The ratios must already be set, since StageLayout scales its views by them.
		layout = new StageLayout(this);//activityを渡す!!



	}

	/**
	 * イベント関係
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch action is forwarded; the switch below changes nothing.
		layout.getView().touchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:				
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			break;			
		}
		return super.onTouchEvent(event);
	}
	/**
	 * アクティビティ終了時のメソッド
	 * 
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Runs on every destroy, including after the back key's finish(), so it writes "scene"
		// again after that key's TITLE value.
		editor.putInt("scene", StageView.RECORD);
		editor.commit();			
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
				break;

			case KeyEvent.KEYCODE_BACK:
				//シーンを保存して終了
				SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				// Only BACK's key-down acts here; every other key event goes on to the superclass.
				editor.putInt("scene", MainActivity.TITLE);
				editor.commit();			
				finish();
				break;

			case KeyEvent.KEYCODE_MENU:
				break;

			case KeyEvent.KEYCODE_SEARCH:
				break;

			}

			break;
		case KeyEvent.ACTION_UP:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
				break;

			case KeyEvent.KEYCODE_BACK:
				break;
			}

			break;
		}

		return super.dispatchKeyEvent(event);
	}
	/**
	 * セッター＆ゲッター
	 * 
	 */
	public void setDispWidth(int disp_width){
		this.disp_width = disp_width;
	}
	public int getDispWidth(){
		return disp_width;
	}
	public void setDispHeight(int disp_height){
		this.disp_height = disp_height;
	}
	public int getDispHeight(){
		return disp_height;
	}
	public void setRatioWidth(float ratio_width){
		this.ratio_width = ratio_width;
	}
	public float getRatioWidth(){
		return ratio_width;
	}
	public void setRatioHeight(float ratio_height){
		this.ratio_height = ratio_height;
	}
	public float getRatioHeight(){
		return ratio_height;
	}

	public void setLayout(StageLayout layout){
		this.layout = layout;
	}
	public StageLayout getLayout(){
		return this.layout;
	}

}
