/*
 * Places the game surface and an ad strip in the activity's absolute layout, scaling reference
 * rectangles by the activity's ratios. It also creates the StageView that draws on the layout's
 * SurfaceView. The surface takes the top 768 reference units and the strip the 85 below, nearly
 * the 854-unit reference height.
 */
package com.beldavan.stage;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.beldavan.zombieblock.R;

import mediba.ad.sdk.android.MasAdView;

public class StageLayout {

	public static final int WRAP_CONTENT = AbsoluteLayout.LayoutParams.WRAP_CONTENT;

	public static final int VIEW_X = 0;
	public static final int VIEW_Y = 0;
	public static final int VIEW_WIDTH  = 480;
	public static final int VIEW_HEIGHT = 768;
	
	public static final int MEDIBA_X = 0;
	public static final int MEDIBA_Y = 768;
	public static final int MEDIBA_WIDTH  = 480;
	public static final int MEDIBA_HEIGHT = 85;

	private StageView view;

	@SuppressWarnings("unused")
	private int view_x = VIEW_X;
	@SuppressWarnings("unused")
	private int view_y = VIEW_Y;
	@SuppressWarnings("unused")
	private int view_width  = VIEW_WIDTH;
	@SuppressWarnings("unused")
	private int view_height = VIEW_HEIGHT;
	
	
	private int mediba_x = MEDIBA_X;
	private int mediba_y = MEDIBA_Y;
	private int mediba_width  = MEDIBA_WIDTH;
	private int mediba_height = MEDIBA_HEIGHT;

	private StageActivity activity;

	/**
	 * コンストラクタ
	 *
	 */
	public StageLayout(Context context){

		// The context must be a StageActivity whose content view is set and whose ratios are
		// computed. The cast and the view lookups below rely on this.
		activity = (StageActivity)context;

		view_x = (int)(activity.getRatioWidth() * VIEW_X);
		view_y = (int)(activity.getRatioHeight() * VIEW_Y);
		// At a height ratio of about 1.499 the surface is (int)(1.499 * 768) = 1151 pixels tall.
		view_width = (int)(activity.getRatioWidth() * VIEW_WIDTH);
		view_height = (int)(activity.getRatioHeight() * VIEW_HEIGHT);
		
		LinearLayout lnearLayout_surfaceView = (LinearLayout)activity.findViewById(R.id.lnearLayout_surfaceView);
		// AbsoluteLayout.LayoutParams takes width, height, x and y, in that order.
		lnearLayout_surfaceView.setLayoutParams(new AbsoluteLayout.LayoutParams(view_width ,view_height ,view_x ,view_y));

		// StageView draws through this SurfaceView's holder and starts its loop when that surface
		// is created.
		SurfaceView sv = (SurfaceView) activity.findViewById(R.id.surfaceView);
		//Viewをセット
		setView(new StageView(activity, sv));
		
		
		
		mediba_x = (int)(activity.getRatioWidth() * MEDIBA_X);
		mediba_y = (int)(activity.getRatioHeight() * MEDIBA_Y);
		mediba_width = (int)(activity.getRatioWidth() * MEDIBA_WIDTH);
		mediba_height = (int)(activity.getRatioHeight() * MEDIBA_HEIGHT);
		
		LinearLayout mediba = (LinearLayout)activity.findViewById(R.id.linearLayout_Mediba);
		mediba.setLayoutParams(new AbsoluteLayout.LayoutParams(mediba_width ,mediba_height ,mediba_x ,mediba_y));
		
		
		


		// The ad view goes into the strip container sized above.
		MasAdView mad = new MasAdView(activity);
		mad.testMode(false);
		mad.setRefreshAnimation(1);
		mad.setRequestInterval(30);
		mad.setBackgroundColor(1);
		mad.setVisibility(1);		
		mediba.addView(mad);
		







	}
	/**
	 * セッター＆ゲッター
	 *
	 */
	public void setView(StageView view){
		this.view = view;
	}
	public StageView getView(){
		return this.view;
	}


}
