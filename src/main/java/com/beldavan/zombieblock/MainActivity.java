/*
 * Routes the game between screens by a scene number kept in shared preferences: onCreate hides the
 * title bar, goes full screen, measures the display and stores TITLE, and each onResume starts the
 * activity matching the stored number. Because this activity stays under the one it starts, it
 * resumes when that one closes and routes again from whatever number is stored then. onDestroy and
 * a back press store END, which makes the next resume call finish().
 */
package com.beldavan.zombieblock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.beldavan.ranking.RankingActivity;
import com.beldavan.result.ResultActivity;
import com.beldavan.stage.StageActivity;
import com.beldavan.title.TitleActivity;

public class MainActivity extends Activity {

	/**
	 * Scene numbers stored under PreferenceKeys.SCENE and switched on in onResume; MAIN does
	 * nothing there.
	 */
	public static final int MAIN    = 0;
	public static final int TITLE   = 1;
	public static final int STAGE   = 2;
	public static final int RESULT  = 3;
	public static final int RANKING = 4;
	public static final int END     = 5;
	
	/**
	 * Reference screen size; these are floats so the ratio division in getDisplayRatio is not
	 * integer division.
	 */
	public static final float XPERIA_WIDTH  = 480;
	public static final float XPERIA_HEIGHT = 854;

	private int   disp_width   = 0;
	private int   disp_height  = 0;
	private float ratio_width  = 0;
	private float ratio_height = 0;
	
    public void getDisplaySize() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        setDispWidth(disp.getWidth());
        setDispHeight(disp.getHeight());
    }
    
    /**
     * Each ratio is display size over the reference, e.g. a 720x1280 screen gives 720/480 = 1.5
     * and 1280/854 ≈ 1.499.
     */
    public void getDisplayRatio() {
    	//Xperiaの画面を基準として、画面サイズ比を求める
    	getDisplaySize();
    	setRatioWidth(getDispWidth() / XPERIA_WIDTH);
    	setRatioHeight(getDispHeight() / XPERIA_HEIGHT);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを非表示にします
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全画面表示にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 画面サイズを取得
        getDisplaySize();
        
        //Displayの幅及び高さの相対サイズ比を取得(Xperiaを基準)
        getDisplayRatio();
        
        // SharedPreferencesのデータを取得
        SharedPreferences pref = getSharedPreferences(PreferenceKeys.PREFERENCE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        
        // onResume, which runs next and reads this key, opens the title. A leftover END would
        // finish the activity instead.
        editor.putInt(PreferenceKeys.SCENE, TITLE);
    	// commit() writes synchronously and returns only once the value is stored.
    	editor.commit();

    }
    
    // 保存されたシーンに応じて画面を切り替える
    @Override
    public void onResume() {
    	super.onResume();
    	SharedPreferences pref = getSharedPreferences(PreferenceKeys.PREFERENCE, Context.MODE_PRIVATE);
    	// A missing key reads as END, so the activity finishes; MAIN, or any number outside 0..5,
    	// matches no action and leaves this activity in front.
    	int scene = pref.getInt(PreferenceKeys.SCENE, END);
        switch (scene) {
        case MAIN:
            break;
        case TITLE:
        	Intent intent2 = new Intent(this, TitleActivity.class);
            startActivity(intent2);
        	break;
        case STAGE:
        	Intent intent3 = new Intent(this, StageActivity.class);
            startActivity(intent3);
            break;
        case RESULT:
        	Intent intent5 = new Intent(this, ResultActivity.class);
            startActivity(intent5);
            break;
        case RANKING:
        	Intent intent4 = new Intent(this, RankingActivity.class);
            startActivity(intent4);
            break;
        case END:
        	finish();
        	break;
        }
    }

    @Override
    public void onDestroy() {
    	// Stores END even when destruction follows the back key, which already stored it; onCreate
    	// replaces it with TITLE on the next creation.
    	super.onDestroy();
    	SharedPreferences pref = getSharedPreferences(PreferenceKeys.PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PreferenceKeys.SCENE, END);
    	editor.commit();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
       // Only key down is handled, so one back press stores END and finishes once; every event,
       // back included, still goes on to super.
       if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (event.getKeyCode()) {

          case KeyEvent.KEYCODE_BACK:
             // バックキーの処理
    		SharedPreferences pref = getSharedPreferences(PreferenceKeys.PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(PreferenceKeys.SCENE, END);
        	editor.commit();
            finish();
             break;
          }
       }
       return super.dispatchKeyEvent(event);
    }

	public void setDispWidth(int width) {
		this.disp_width = width;
	}

	public int getDispWidth() {
		return disp_width;
	}

	public void setDispHeight(int height) {
		this.disp_height = height;
	}

	public int getDispHeight() {
		return disp_height;
	}

	/**
	 * Ratios stay 0 until getDisplayRatio has run, so scaling by them earlier yields 0.
	 */
	public void setRatioWidth(float width) {
		this.ratio_width = width;
	}

	public float getRatioWidth() {
		return ratio_width;
	}

	public void setRatioHeight(float height) {
		this.ratio_height = height;
	}

	public float getRatioHeight() {
		return ratio_height;
	}


}
