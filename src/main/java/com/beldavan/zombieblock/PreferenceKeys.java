/*
 * Collects the shared-preferences file name and the key strings stored in it, alongside mine-count
 * numbers and purchase-limit alert texts.
 */
package com.beldavan.zombieblock;

public class PreferenceKeys {

	/**
	 * MainActivity opens this file with MODE_PRIVATE and keeps its scene number under SCENE.
	 */
	public static final String PREFERENCE = "preference";
	public static final String SCENE = "scene";
	public static final String NAME = "name";
	public static final String SCORE = "score";
	public static final String LEVEL = "level";
	public static final String EXP = "exp";
	
	public static final String MINE = "mine";
	/**
	 * These three are int values, not keys; only MINE names a stored entry.
	 */
	public static final int MINE_DEFAULT = 3;
	public static final int MINE_MAX = 200;
	public static final int MINE_PACKAGE_01 = 10;

	public static final String MINE_TEXT_JP = "1\ufffdx\ufffd\u024f\ufffd\ufffd\ufffd\ufffd\u0142\ufffd\ufffd\u9414\ufffd\ud80b\udd02\ufffd\ufffd\u0702\ufffd\ufffdB\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u70b5\ufffd\u0102\ufffd\ufffd\ufffdA\ufffd\u0113x\ufffd\ufffd\ufffdw\ufffd\ufffd\u0102\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdB";
	public static final String MINE_TITLE_JP = "\ufffd\ufffd\ufffd\ufffd";
	/**
	 * The JP and EG pairs give the alert's title and message per language.
	 */
	public static final String MINE_TEXT_EG = "Your purchase limit exceeded. Buy again after using already purchased Mine.";
	public static final String MINE_TITLE_EG = "Alert";
	
	/**
	 * Key names from here on are dot-separated strings.
	 */
	public static final String DAILY_TIME = "daily.time";
	public static final String DAILY_FLAG = "daily.flag";
	public static final String DAILY_RECORD = "daily.record";
	public static final String EXP_MIN = "exp.min";
	public static final String EXP_MAX = "exp.max";
	public static final String SCORE_CURRENT = "score.current";
	public static final String BEST_RECORD = "best.record";
	public static final String BEST_FLAG = "best.flag";
	
}
