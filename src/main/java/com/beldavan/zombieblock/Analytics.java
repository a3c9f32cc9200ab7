/*
 * Wraps a GoogleAnalyticsTracker: the constructor starts it under ID with the given context, and
 * each page view or event is dispatched right after it is recorded rather than left queued.
 */
package com.beldavan.zombieblock;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Analytics {

	public static final String ID = "UA-XXXXXXXX-X";
	private GoogleAnalyticsTracker tracker;

	public Analytics(GoogleAnalyticsTracker tracker, Context context) {
		super();
		this.tracker = tracker;
		this.tracker.start(ID, context);
	}

	public void trackPageView(String page) {
		tracker.trackPageView(page);
		tracker.dispatch();
	}

	public void trackEvent(String category, String action, String label,
			int value) {
		tracker.trackEvent(category, action, label, value);
		tracker.dispatch();
	}
	
}
