/*
 * Loads the level, the experience and the current level's range from the "preference" file. addExp
 * adds experience, raises the level as needed and writes all four values back. draw paints the
 * Level logo, the level digits, the meter and, while its timer runs, the LevelUp banner. action
 * counts that timer down once per frame, so the banner shows for LEVELUP_TIME frames after the
 * last level gained.
 */
package com.beldavan.stage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.beldavan.zombieblock.PreferenceKeys;

/**
 * The player's level and experience, kept in "preference". A level's range runs from exp.min to
 * exp.max; passing its end raises the level, and the next range is the level times EXP_STEP long.
 */
public class LevelManager {
	
	// パラメータ
	public static final int EXP_STEP = 10; // レベルごとの経験値の幅
	public static final int LEVELUP_TIME = 40; // 「LevelUp」を表示するフレーム数
	public static final float LOGO_X = 130; // ロゴ「Level」
	public static final float LOGO_Y = 10;
	public static final float LOGO_W = 90;
	public static final float LOGO_H = 30;
	public static final float DIGIT_W = 30; // レベルの数字
	public static final float METER_X = 160; // 経験値メーター
	public static final float METER_Y = 50;
	public static final float METER_W = 200;
	public static final float METER_H = 15;
	
	// インスタンス
	private Graphics g;
	private StageActivity activity;
	
	// 変数
	private long level; // レベル
	private int exp; // 経験値
	private int exp_min; // 今のレベルの経験値の始まり
	private int exp_max; // 今のレベルの経験値の終わり
	private int levelup_time = 0; // 「LevelUp」の残り表示時間
	
	public LevelManager(Graphics g, StageActivity activity) {
		this.g = g;
		this.activity = activity;
		
		SharedPreferences pref = activity.getSharedPreferences(PreferenceKeys.PREFERENCE, Context.MODE_PRIVATE);
		// With nothing stored yet, the player starts at level 1 with a range of 0 to EXP_STEP.
		level = pref.getLong(PreferenceKeys.LEVEL, 1);
		exp = pref.getInt(PreferenceKeys.EXP, 0);
		exp_min = pref.getInt(PreferenceKeys.EXP_MIN, 0);
		exp_max = pref.getInt(PreferenceKeys.EXP_MAX, EXP_STEP);
	}
	
	// 経験値を足してレベルを上げる
	public void addExp(int add_exp) {
		exp += add_exp;
		// The loop lets one large gain pass several levels. From level 1, exp 0 and range 0–10,
		// adding 35 gives level 2 with range 10–30, then level 3 with range 30–60, and stops there
		// with exp 35.
		while (exp >= exp_max) {
			level++;
			exp_min = exp_max;
			// The new range is level × EXP_STEP long, so level 3's range spans 30 experience.
			exp_max = exp_min + (int)level * EXP_STEP;
			levelup_time = LEVELUP_TIME;
		}
		
		Editor editor = activity.getSharedPreferences(PreferenceKeys.PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putLong(PreferenceKeys.LEVEL, level);
		editor.putInt(PreferenceKeys.EXP, exp);
		editor.putInt(PreferenceKeys.EXP_MIN, exp_min);
		editor.putInt(PreferenceKeys.EXP_MAX, exp_max);
		// commit writes synchronously, so the stored values are up to date before addExp returns.
		editor.commit();
	}
	
	// アクション処理
	public void action() {
		if (levelup_time > 0) {
			levelup_time--;
		}
	}
	
	// 描画処理
	public void draw() {
		float rw = g.getRatioWidth();
		float rh = g.getRatioHeight();
		
		// ロゴ「Level」とレベルの数字（LEVEL_0 + 数字）
		g.drawImage(ImageRegister.LOGO_LEVEL, (int)(LOGO_X * rw), (int)(LOGO_Y * rh), (int)(LOGO_W * rw), (int)(LOGO_H * rh));
		String digits = String.valueOf(level);
		for (int i = 0; i < digits.length(); i++) {
			// Each decimal character becomes an image id offset from LEVEL_0, which depends on the
			// ids for 0 to 9 being consecutive. Level 12 draws LEVEL_0+1 and then LEVEL_0+2, each
			// DIGIT_W further to the right.
			g.drawImage(ImageRegister.LEVEL_0 + digits.charAt(i) - '0', (int)((LOGO_X + LOGO_W + i * DIGIT_W) * rw), (int)(LOGO_Y * rh), (int)(DIGIT_W * rw), (int)(LOGO_H * rh));
		}
		
		// 経験値メーター（今のレベルの範囲のうち、たまった割合だけ埋める）
		g.drawImage(ImageRegister.GAUGE, (int)((METER_X - METER_H * 2) * rw), (int)(METER_Y * rh), (int)(METER_H * rw), (int)(METER_H * rh));
		g.drawImage(ImageRegister.METER_BACK, (int)(METER_X * rw), (int)(METER_Y * rh), (int)(METER_W * rw), (int)(METER_H * rh));
		// This is the filled fraction of the current range. Exp 35 in range 30–60 gives 5/30,
		// about 0.17, so the meter is about 33 base pixels wide.
		float share = (float)(exp - exp_min) / (exp_max - exp_min);
		g.drawImage(ImageRegister.METER, (int)(METER_X * rw), (int)(METER_Y * rh), (int)(METER_W * share * rw), (int)(METER_H * rh));
		
		if (levelup_time > 0) {
			// The banner sits below the meter and is twice the logo's width.
			g.drawImage(ImageRegister.LOGO_LEVELUP, (int)(LOGO_X * rw), (int)((METER_Y + METER_H * 2) * rh), (int)(LOGO_W * 2 * rw), (int)(LOGO_H * rh));
		}
	}
}
