/*
 * Stand-in for the ad network's banner view (mediba ad SDK), which no served package holds.
 * A plain empty View: it takes the ad settings and fetches no ads.
 */
package mediba.ad.sdk.android;

import android.content.Context;
import android.view.View;

public class MasAdView extends View {

	public MasAdView(Context context) {
		super(context);
	}

	public void testMode(boolean testMode) {
	}

	public void setRefreshAnimation(int animation) {
	}

	public void setRequestInterval(int seconds) {
	}
}
