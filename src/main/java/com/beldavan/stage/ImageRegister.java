/*
 * Loads the game's drawable resources into an array whose positions are the ID constants declared
 * here. Graphics calls getImage() once when it is built and then draws by these IDs, so the
 * constants and the array order must agree.
 */
package com.beldavan.stage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;

import com.beldavan.zombieblock.R;

public class ImageRegister extends SurfaceView {
	
	// 画像のID
	public static final int BG_MAIN = 0; // 背景用
	public static final int BUTTON = 1; // ボタン用
	public static final int BUTTON_BACK= 2; // ボタン用
	public static final int GAUGE = 3; // ゲージ
	public static final int METER = 4; // メーター
	public static final int METER_BACK = 5; // メーター背景
	public static final int LOGO_SHOT = 6; // ロゴ「shot」用
	public static final int LOGO_LEVEL = 7; // ロゴ「Level」
	public static final int LOGO_LEVELUP = 8; // ロゴ「LevelUp」
	/**
	 * LOGO_0 to LOGO_9 must stay consecutive, because Counter draws a digit as LOGO_0 plus the digit.
	 */
	public static final int LOGO_0 = 9; // 数字０用
	public static final int LOGO_1 = 10; // 数字１用
	public static final int LOGO_2 = 11; // 数字２用
	public static final int LOGO_3 = 12; // 数字３用
	public static final int LOGO_4 = 13; // 数字４用
	public static final int LOGO_5 = 14; // 数字５用
	public static final int LOGO_6 = 15; // 数字６用
	public static final int LOGO_7 = 16; // 数字７用
	public static final int LOGO_8 = 17; // 数字８用
	public static final int LOGO_9 = 18; // 数字９用
	
	/**
	 * LEVEL_0 to LEVEL_9 are consecutive in the same way, so a level digit image is at LEVEL_0
	 * plus the digit.
	 */
	public static final int LEVEL_0 = 19; // レベル０用
	public static final int LEVEL_1 = 20; // レベル１用
	public static final int LEVEL_2 = 21; // レベル２用
	public static final int LEVEL_3 = 22; // レベル３用
	public static final int LEVEL_4 = 23; // レベル４用
	public static final int LEVEL_5 = 24; // レベル５用
	public static final int LEVEL_6 = 25; // レベル６用
	public static final int LEVEL_7 = 26; // レベル７用
	public static final int LEVEL_8 = 27; // レベル８用
	public static final int LEVEL_9 = 28; // レベル９用
	public static final int EFFECT_EXPLOSION = 29; // エフェクト用
	public static final int ENEMY = 30; // 敵用
	public static final int ENEMY_DOWN = 31; // 敵被弾用
	public static final int GUN = 32; // 銃用
	public static final int BULLET = 33; // 弾用
	/**
	 * EXPLOSION and EFFECT_EXPLOSION both load the effect_explosion resource, as two separate
	 * array entries.
	 */
	public static final int EXPLOSION = 34; // エフェクト用
	public static final int MINE = 35; // 爆弾用
	public static final int MINE_ICON = 36; // アイコン用
	
	/**
	 * Equals the 37 entries getImage() returns; Graphics.fade loops over the array length, not
	 * this value.
	 */
	public static final int MAX = 37; // 貯めておく画像の数
	
	/**
	 * The View created here serves only to reach getResources() in getImage(), using the context
	 * passed in.
	 */
	public ImageRegister(Context context) {
		super(context);
	}
	
	// 画像を取得
	public Drawable[] getImage() {
		// A new array is built on each call.
		Resources r = getResources();
		// Each entry's position must match its constant: inserting a resource shifts every later
		// index, so every constant after it and MAX must change with it.
		Drawable[] image = {
				r.getDrawable(R.drawable.bg_main),
				r.getDrawable(R.drawable.button),
				r.getDrawable(R.drawable.button_back),
				r.getDrawable(R.drawable.gauge),
				r.getDrawable(R.drawable.meter),
				r.getDrawable(R.drawable.meter_back),
				r.getDrawable(R.drawable.logo_shot),
				r.getDrawable(R.drawable.logo_level),
				r.getDrawable(R.drawable.logo_levelup),
				r.getDrawable(R.drawable.logo_0),
				r.getDrawable(R.drawable.logo_1),
				r.getDrawable(R.drawable.logo_2),
				r.getDrawable(R.drawable.logo_3),
				r.getDrawable(R.drawable.logo_4),
				r.getDrawable(R.drawable.logo_5),
				r.getDrawable(R.drawable.logo_6),
				r.getDrawable(R.drawable.logo_7),
				r.getDrawable(R.drawable.logo_8),
				r.getDrawable(R.drawable.logo_9),
				r.getDrawable(R.drawable.level_0),
				r.getDrawable(R.drawable.level_1),
				r.getDrawable(R.drawable.level_2),
				r.getDrawable(R.drawable.level_3),
				r.getDrawable(R.drawable.level_4),
				r.getDrawable(R.drawable.level_5),
				r.getDrawable(R.drawable.level_6),
				r.getDrawable(R.drawable.level_7),
				r.getDrawable(R.drawable.level_8),
				r.getDrawable(R.drawable.level_9),
				r.getDrawable(R.drawable.effect_explosion),
				r.getDrawable(R.drawable.enemy),
				r.getDrawable(R.drawable.enemy_down),
				r.getDrawable(R.drawable.gun),
				r.getDrawable(R.drawable.bullet),
				r.getDrawable(R.drawable.effect_explosion),
				r.getDrawable(R.drawable.mine),
				r.getDrawable(R.drawable.mine_icon)};
		
		return image;
	}
	
	// 画像をセット
	public void setImage() {
		
	}
}
