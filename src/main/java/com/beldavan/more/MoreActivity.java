package com.beldavan.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Sends the player to the market's list of the maker's other games and closes, so that Back
 * returns to the screen they came from.
 */
public class MoreActivity extends Activity {

	public static final String MARKET_URI = "market://search?q=pub:beldavan";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI)));
		finish();
	}
}
