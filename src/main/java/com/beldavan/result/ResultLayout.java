/*
 * Places the result screen's views by scaling fixed coordinates from a 480x854 reference layout
 * with the ratios that ResultActivity computed. It also shows the current score and level from the
 * shared "preference" store and adds an ad view to its container. All the work happens in the
 * constructor, which needs the activity's content view already set and getDisplayRatio already
 * run. From top to bottom the reference screen holds the title block from 0, the ad strip at 512
 * for 85, and three button rows from 597 for 256, reaching 853.
 */
package com.beldavan.result;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavan.zombieblock.R;

import mediba.ad.sdk.android.MasAdView;

public class ResultLayout {
	/**
	 * Coordinates on the reference design; each one is multiplied by the matching width or height
	 * ratio.
	 */
	public static final int TITLE_X = 0;
	public static final int TITLE_Y = 0;
	public static final int TITLE_WIDTH = 480;
	public static final int TITLE_HEIGHT = -2;

	public static final int MEDIBA_X = 0;
	public static final int MEDIBA_Y = 512;
	public static final int MEDIBA_WIDTH = 480;
	public static final int MEDIBA_HEIGHT = 85;

	public static final int BUTTON_GROUP_X = 0;
	public static final int BUTTON_GROUP_Y = 597;
	public static final int BUTTON_GROUP_WIDTH = 480;
	public static final int BUTTON_GROUP_HEIGHT = 256;

	public static final int WRAP_CONTENT = -2;
	
	private int title_x = TITLE_X;
	private int title_y = TITLE_Y;
	private int title_width = TITLE_WIDTH;
	private int title_height = TITLE_HEIGHT;

	private int mediba_x = MEDIBA_X;
	private int mediba_y = MEDIBA_Y;
	private int mediba_width = MEDIBA_WIDTH;
	private int mediba_height = MEDIBA_HEIGHT;
	
	private int buttonGroup_x = BUTTON_GROUP_X;
	private int buttonGroup_y = BUTTON_GROUP_Y;
	private int buttonGroup_width = BUTTON_GROUP_WIDTH;
	private int buttonGroup_height = BUTTON_GROUP_HEIGHT;

	private ResultActivity activity;

	public ResultLayout(Context context) {

		// The cast requires the context to be a ResultActivity; any other context throws
		// ClassCastException.
		activity = (ResultActivity) context;

		title_x = (int) (TITLE_X * activity.getRatioWidth());
		title_y = (int) (TITLE_Y * activity.getRatioHeight());
		title_width = (int) (TITLE_WIDTH * activity.getRatioWidth());
		title_height = TITLE_HEIGHT; // WRAP_CONTENT, which no ratio scales

		LinearLayout linearLayout_title = (LinearLayout) activity.findViewById(R.id.linearLayout_result);
		linearLayout_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				title_width, title_height, title_x, title_y));
		
		SharedPreferences pref = activity.getSharedPreferences("preference", Activity.MODE_PRIVATE);
		TextView scoreSet = (TextView)activity.findViewById(R.id.textView_scoreText);
		// A missing "score.current" or "level" is shown as 0.
		scoreSet.setText(String.valueOf(pref.getLong("score.current", 0)));
		TextView levelSet = (TextView)activity.findViewById(R.id.textView_levelText);
		levelSet.setText(String.valueOf(pref.getLong("level", 0)));
		
		// For example, a 720x1280 display (ratios 1.5 and about 1.499) puts the button group at y
		// 894 with a height of 383.
		buttonGroup_x = (int) (BUTTON_GROUP_X * activity.getRatioWidth());
		buttonGroup_y = (int) (BUTTON_GROUP_Y * activity.getRatioHeight());
		buttonGroup_width = (int) (BUTTON_GROUP_WIDTH * activity.getRatioWidth());
		buttonGroup_height = (int) (BUTTON_GROUP_HEIGHT * activity.getRatioHeight());
		
		LinearLayout linearLayout_button1 = (LinearLayout) activity.findViewById(R.id.linearLayout_button1);
		// Each row is a third of the group's height. Rows two and three start one and two thirds
		// down, using integer division, e.g. 383/3 = 127 gives offsets 127 and 254.
		linearLayout_button1.setLayoutParams(new AbsoluteLayout.LayoutParams(
				buttonGroup_width, (int)(buttonGroup_height * 0.3333), buttonGroup_x, buttonGroup_y));
		
		Button button_restart = (Button) activity.findViewById(R.id.button_restart);
		// Restart and ranking fill their row's width; every button is 85.4 reference pixels tall,
		// about a third of 256.
		button_restart.setLayoutParams(new LinearLayout.LayoutParams(
						(int)(buttonGroup_width * 1.0), (int)(85.4 * activity.getRatioHeight())));
		
		LinearLayout linearLayout_button2 = (LinearLayout) activity.findViewById(R.id.linearLayout_button2);
		linearLayout_button2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				buttonGroup_width, (int)(buttonGroup_height * 0.3333), buttonGroup_x, buttonGroup_y + buttonGroup_height / 3 * 1));
		
		Button button_ranking = (Button) activity.findViewById(R.id.button_ranking);
		button_ranking.setLayoutParams(new LinearLayout.LayoutParams(
						(int)(buttonGroup_width * 1.0), (int)(85.4 * activity.getRatioHeight())));
		
		LinearLayout linearLayout_button3 = (LinearLayout) activity.findViewById(R.id.linearLayout_button3);
		linearLayout_button3.setLayoutParams(new AbsoluteLayout.LayoutParams(
				buttonGroup_width, (int)(buttonGroup_height * 0.3333), buttonGroup_x, buttonGroup_y + buttonGroup_height / 3 * 2));
		
		Button button_title = (Button) activity.findViewById(R.id.button_title);
		// Title, more and buy share the third row, each taking a third of the width.
		button_title.setLayoutParams(new LinearLayout.LayoutParams(
						(int)(buttonGroup_width * 0.3333), (int)(85.4 * activity.getRatioHeight())));
		
		Button button_more = (Button) activity.findViewById(R.id.button_more);
		button_more.setLayoutParams(new LinearLayout.LayoutParams(
						(int)(buttonGroup_width * 0.3333), (int)(85.4 * activity.getRatioHeight())));
		
		Button button_buy = (Button) activity.findViewById(R.id.button_buy);
		button_buy.setLayoutParams(new LinearLayout.LayoutParams(
						(int)(buttonGroup_width * 0.3333), (int)(85.4 * activity.getRatioHeight())));

		
		// The ad strip sits between the title block and the buttons, scaled like them.
		mediba_x = (int) (MEDIBA_X * activity.getRatioWidth());
		mediba_y = (int) (MEDIBA_Y * activity.getRatioHeight());
		mediba_width = (int) (MEDIBA_WIDTH * activity.getRatioWidth());
		mediba_height = (int) (MEDIBA_HEIGHT * activity.getRatioHeight());

		LinearLayout linearLayout_Mediba = (LinearLayout) activity.findViewById(R.id.linearLayout_Mediba);
		linearLayout_Mediba.setLayoutParams(new AbsoluteLayout.LayoutParams(
				mediba_width, mediba_height, mediba_x, mediba_y));
		
		// The ad view is configured with test mode off and then added to the scaled ad container.
		MasAdView mad = new MasAdView(activity);
		mad.testMode(false);
		mad.setRefreshAnimation(1);
	    mad.setRequestInterval(30);
	    mad.setBackgroundColor(1);
	    mad.setVisibility(1);
	    linearLayout_Mediba.addView(mad);

	}

}
