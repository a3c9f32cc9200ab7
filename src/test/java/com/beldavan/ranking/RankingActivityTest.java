/*
 * Robolectric tests of RankingActivity against the ScoreServer started by ScoreServerRule. Each
 * test sets device id device-1 and two local scores, builds the activity, and then switches tabs
 * or clicks to start a load. load() waits for the loading thread, read from the private field
 * thread, and runs the main looper before the lists, the player's place, the dialogs and the
 * stored preferences are checked. The billing stub's purchase state is cleared after each test.
 */
package com.beldavan.ranking;

import static com.beldavan.ScoreServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.beldavan.ScoreServerRule;
import com.beldavan.billing.BillingConsts.PurchaseState;
import com.beldavan.zombieblock.R;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

	@Rule
	public ScoreServerRule server = new ScoreServerRule();

	private RankingActivity activity;

	/**
	 * This is the same preference file name the app's code uses.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	@Before
	public void player() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("device-1");
		// Two local scores, 80 and 30, fill the Personal tab without any server call.
		prefs().edit().putString("name", "Ann").putLong("score0", 80).putLong("score1", 30).commit();
	}

	@After
	public void unpaid() {
		MarketBillingService.setPurchaseState(null);
	}

	private void submit(String name, int point, String country, String device) {
		server.client("submit_point.rs").webPost("", List.of(new BasicNameValuePair("user_name", name),
				new BasicNameValuePair("user_point", String.valueOf(point)), new BasicNameValuePair("country_code", country),
				new BasicNameValuePair("device_id", device), new BasicNameValuePair("user_level", "12")));
	}

	/** The wait dialog shows while the loading thread runs; its result is handled on the main looper. */
	private void load() throws InterruptedException {
		Dialog wait = ShadowDialog.getLatestDialog();
		// Asserting that the ProgressDialog is showing first confirms that the tab change or click
		// actually started a load.
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		((Thread) ReflectionHelpers.getField(activity, "thread")).join();
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(wait.isShowing());
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private String place() {
		return ((TextView) activity.findViewById(R.id.tab_sub)).getText().toString();
	}

	@Test
	public void personalListsTheLocalScores() {
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ListView list = list(R.id.list_private);
		assertEquals(2, list.getAdapter().getCount());
		RankingBean first = (RankingBean) list.getAdapter().getItem(0);
		// Numbers and points are padded display strings; score0's 80 appears as the first row.
		assertEquals("1   ", first.getNumber());
		assertEquals("   80 pt      ", first.getTime());
		assertEquals("2   ", ((RankingBean) list.getAdapter().getItem(1)).getNumber());
	}

	@Test
	public void areaAndWorldLoadTheServersRankingAndThePlayersPlace() throws Exception {
		// Ann and Bob submit from US and Eve from JP, so the Area list should hold the two US
		// entries and the World list all three.
		submit("Ann", 50, "US", "device-1");
		submit("Bob", 70, "US", "device-2");
		submit("Eve", 90, "JP", "device-3");
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();

		activity.getTabHost().setCurrentTab(1);
		load();
		ListView area = list(R.id.list_domestic);
		assertEquals(2, area.getAdapter().getCount());
		RankingBean bob = (RankingBean) area.getAdapter().getItem(0);
		// The level 12 from submit appears zero-padded to three digits.
		assertEquals("Lv.012  ", bob.getLevel());
		// getView is called directly to confirm that the adapter writes the bean's name into the
		// inflated row.
		TextView name = (TextView) area.getAdapter().getView(0, null, area).findViewById(R.id.textView_name);
		assertEquals("Bob", name.getText().toString());
		// Among the US entries, Ann's 50 is below Bob's 70, which gives 2nd; in the world list
		// Eve's 90 also ranks above her, which gives 3rd.
		assertEquals("2nd", place());

		activity.getTabHost().setCurrentTab(2);
		load();
		assertEquals(3, list(R.id.list_world).getAdapter().getCount());
		assertEquals("3rd", place());

		// With the all choice, the world list counts all four submissions, Ann's earlier entry
		// included, and her 99 ranks 1st.
		submit("Ann", 99, "US", "device-1");
		activity.findViewById(R.id.radioButton_all).performClick();
		load();
		assertEquals(4, list(R.id.list_world).getAdapter().getCount());
		assertEquals("1st", place());
	}

	@Test
	public void aSecondIntervalPickedWithinTheWaitLoadsToo() throws Exception {
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		activity.getTabHost().setCurrentTab(2);
		// The first thread is captured before the click replaces the field with the thread of a
		// second load.
		Thread first = ReflectionHelpers.getField(activity, "thread");
		activity.findViewById(R.id.radioButton_all).performClick();
		// Joining the first thread and then letting load() wait on the second checks that both
		// finish and that the dialog still closes. With no submissions, the world list is empty.
		first.join();
		load();
		assertEquals(0, list(R.id.list_world).getAdapter().getCount());
	}

	@Test
	public void withTheServerDownTheConnectionFails() throws Exception {
		// The system property still points at the stopped server's port, so the client's request
		// fails and the activity reports it in an alert.
		server.stop();
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		activity.getTabHost().setCurrentTab(2);
		load();
		assertEquals("Connection Failure!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backSetsTheTitleScene() {
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back must store scene 1, the same value ResultActivityTest expects from the title
		// button.
		assertEquals(1, prefs().getInt("scene", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyRecordsAndRefundDeletesThePurchase() throws Exception {
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		// The billing stub reports PURCHASED, so buying should raise the local mine count and
		// record the purchase on the server.
		MarketBillingService.setPurchaseState(PurchaseState.PURCHASED);
		activity.buttonBuy(null);
		// idleUntil is needed because the result arrives from another thread; 13 is the mine count
		// this test expects after the purchase.
		idleUntil(() -> prefs().getInt("mine", 0) == 13);
		assertTrue(server.minesPurchased("device-1"));

		MarketBillingService.setPurchaseState(PurchaseState.REFUNDED);
		activity.buttonBuy(null);
		// A refund removes the server's record, while the local mine count stays at 13.
		idleUntil(() -> !server.minesPurchased("device-1"));
		assertEquals(13, prefs().getInt("mine", 0));
	}
}
