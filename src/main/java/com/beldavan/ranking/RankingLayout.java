/*
 * Sets up a RankingActivity's screen. It scales the button bar to the display ratios, adds
 * Personal, Area and World tabs over three list views, and only then registers the activity as the
 * tab listener. ListAdapter turns each RankingBean into a ranking_row view, reusing a recycled
 * view when the list offers one.
 */
package com.beldavan.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldavan.zombieblock.R;

import java.util.List;

public class RankingLayout {

	/** button group */
	public static final int BUTTON_GROUP_WIDTH = 480;
	/**
	 * Base sizes are multiplied by the activity's ratios and truncated. With both ratios at 1.5
	 * the bar is 720 by 128 pixels, since 85.4 × 1.5 = 128.1.
	 */
	public static final float BUTTON_HEIGHT = 85.4f;

	private RankingActivity activity;

	public RankingLayout(Context context) {
		// The context must be a RankingActivity; any other kind of context raises
		// ClassCastException here.
		activity = (RankingActivity) context;
		activity.getDisplayRatio();

		LinearLayout buttonGroup = (LinearLayout) activity.findViewById(R.id.linearLayout_button);
		buttonGroup.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (BUTTON_GROUP_WIDTH * activity.getRatioWidth()), (int) (BUTTON_HEIGHT * activity.getRatioHeight())));

		// The listener comes after the tabs, so adding them starts no loading.
		TabHost tabHost = activity.getTabHost();
		// The tab tags are private, domestic and world, and each content id ties a tab to its
		// ListView.
		tabHost.addTab(tabHost.newTabSpec("private").setIndicator("Personal").setContent(R.id.list_private));
		tabHost.addTab(tabHost.newTabSpec("domestic").setIndicator("Area").setContent(R.id.list_domestic));
		tabHost.addTab(tabHost.newTabSpec("world").setIndicator("World").setContent(R.id.list_world));
		tabHost.setOnTabChangedListener(activity);
	}

	public class ListAdapter extends ArrayAdapter<RankingBean> {

		private LayoutInflater inflater;

		public ListAdapter(Context context, List<RankingBean> list) {
			// Resource id 0 is passed because getView inflates ranking_row itself instead of using
			// ArrayAdapter's default view.
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView still carries the previous row's text, so every field below
			// is overwritten.
			View row = (convertView != null) ? convertView : inflater.inflate(R.layout.ranking_row, parent, false);
			RankingBean bean = getItem(position);
			((TextView) row.findViewById(R.id.textView_number)).setText(bean.getNumber());
			((TextView) row.findViewById(R.id.textView_level)).setText(bean.getLevel());
			((TextView) row.findViewById(R.id.textView_name)).setText(bean.getName());
			((TextView) row.findViewById(R.id.textView_time)).setText(bean.getTime());
			((TextView) row.findViewById(R.id.textView_country)).setText(bean.getCountry());
			((TextView) row.findViewById(R.id.textView_date)).setText(bean.getDate());
			return row;
		}
	}
}
