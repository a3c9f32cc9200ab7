/*
 * Robolectric tests of ResultActivity with ScoreServerRule. The setup stores name Ann, level 3 and
 * a current score of 42. Each test builds the activity and then checks the shown texts and toasts,
 * the flags cleared in preferences, and what get_ranking returns for device-1, which reveals what
 * was sent. The last test clicks each button and Back, and reads the scene each one stores.
 */
package com.beldavan.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavan.ScoreServerRule;
import com.beldavan.zombieblock.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	@Rule
	public ScoreServerRule server = new ScoreServerRule();

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	@Before
	public void player() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("device-1");
		prefs().edit().putString("name", "Ann").putLong("level", 3).putLong("score0", 42).putLong("score.current", 42).commit();
	}

	private String ranking() {
		// Queries the world ranking over all intervals for Ann's device. The rule starts a fresh
		// server for each test, so the result reflects what that test's activity sent.
		return server.client("get_ranking.rs").webGet("", Map.of("category", "all", "country_code", "world", "user_name", "Ann", "device_id", "device-1"));
	}

	@Test
	public void aNewBestIsShownAndSent() {
		prefs().edit().putBoolean("best.flag", true).commit();
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
		assertEquals("42", ((TextView) activity.findViewById(R.id.textView_scoreText)).getText().toString());
		assertEquals("3", ((TextView) activity.findViewById(R.id.textView_levelText)).getText().toString());
		// After setup the result block's height must be WRAP_CONTENT.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, activity.findViewById(R.id.linearLayout_result).getLayoutParams().height);
		assertEquals("NewRecord!", ShadowToast.getTextOfLatestToast());
		// The flag is read with a default of true, so only an explicitly stored false passes.
		assertFalse(prefs().getBoolean("best.flag", true));
		String ranking = ranking();
		// With no other submissions, Ann's 42 ranks 1st.
		assertTrue(ranking, ranking.contains("\"self_rank\":1"));
		assertTrue(ranking, ranking.contains("\"userPoint\":42,\"userLevel\":3"));
		assertTrue(ranking, ranking.contains("\"countryCode\":\"US\""));
	}

	@Test
	public void otherwiseANewDailyRecordIsShownAndSent() {
		// With no best flag the daily flag applies, and the sent point is daily.record 25 rather
		// than the current score 42.
		prefs().edit().putBoolean("daily.flag", true).putInt("daily.record", 25).commit();
		Robolectric.buildActivity(ResultActivity.class).setup();
		assertEquals("Today's NewRecord!", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("daily.flag", true));
		assertTrue(ranking().contains("\"userPoint\":25"));
	}

	@Test
	public void noRecordSendsNothing() {
		Robolectric.buildActivity(ResultActivity.class).setup();
		assertEquals(0, ShadowToast.shownToastCount());
		// An empty list_rank shows that no score reached the server.
		assertTrue(ranking().contains("\"list_rank\":[]"));
	}

	@Test
	public void buttonsAndBackSetTheirScenes() {
		// Pairs of a button id and the scene that button must store: restart 2, ranking 4, title
		// 1.
		int[][] buttons = {{R.id.button_restart, 2}, {R.id.button_ranking, 4}, {R.id.button_title, 1}};
		for (int[] button : buttons) {
			// The scene is reset to 3 before each build, so the check sees the value the click
			// wrote rather than the one left by the previous button.
			prefs().edit().putInt("scene", 3).commit();
			ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
			activity.findViewById(button[0]).performClick();
			assertEquals(button[1], prefs().getInt("scene", -1));
			assertTrue(activity.isFinishing());
		}
		prefs().edit().putInt("scene", 3).commit();
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
		// Building alone must not finish the activity, so any finishing seen afterwards comes from
		// the Back key event.
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, prefs().getInt("scene", -1));
		assertTrue(activity.isFinishing());
	}
}
