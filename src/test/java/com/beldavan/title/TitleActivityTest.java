/*
 * Tests TitleActivity's start, ranking, more and buy buttons, its name field and its back key. The
 * checks cover the name and scene number saved to "preference", the dialogs and toasts it shows,
 * and what the local score server records. title() sets the phone's device id before building the
 * activity, since the server records purchases under that id. The buy tests set the billing stub's
 * static purchase state, and unpaid clears it after each test. They wait with idleUntil for a log
 * line, a preference value or the server's record rather than for a fixed number of steps.
 */
package com.beldavan.title;

import static com.beldavan.ScoreServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.vending.billing.MarketBillingService;
import com.beldavan.ScoreServerRule;
import com.beldavan.billing.BillingConsts.PurchaseState;
import com.beldavan.more.MoreActivity;
import com.beldavan.stage.StageActivity;
import com.beldavan.zombieblock.R;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	/**
	 * Set as the TelephonyManager device id, and used again to query the server's purchase record
	 * for this phone.
	 */
	public static final String DEVICE = "device-1";

	@Rule
	public ScoreServerRule server = new ScoreServerRule();

	/**
	 * The purchase state lives in a static field, so without this reset a PURCHASED state would
	 * carry into later tests in the same JVM.
	 */
	@After
	public void unpaid() {
		MarketBillingService.setPurchaseState(null);
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	private TitleActivity title() {
		// Set before setup so the id is already in place while the activity is being created.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
		return Robolectric.buildActivity(TitleActivity.class).setup().get();
	}

	private static EditText name(TitleActivity activity) {
		return (EditText) activity.findViewById(R.id.editText_edit);
	}

	/**
	 * With no saved name the field shows "Gunner". Start saves that name and scene 2, which
	 * MainActivity maps to StageActivity, then finishes.
	 */
	@Test
	public void startSavesTheDefaultNameAndOpensTheStage() {
		TitleActivity activity = title();
		assertEquals("Gunner", name(activity).getText().toString());
		activity.findViewById(R.id.button_start).performClick();
		assertEquals("Gunner", prefs().getString("name", null));
		assertEquals(2, prefs().getInt("scene", -1));
		assertTrue(activity.isFinishing());
	}

	/**
	 * An empty name brings up the "Input name" alert, and neither name nor scene is saved.
	 */
	@Test
	public void startWithoutNameAsksForOne() {
		TitleActivity activity = title();
		name(activity).setText("");
		activity.findViewById(R.id.button_start).performClick();
		assertEquals("Input name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(prefs().contains("name"));
		assertFalse(prefs().contains("scene"));
		assertFalse(activity.isFinishing());
	}

	/**
	 * The saved name fills the field. The ranking button saves the edited name "Bob" and scene 4,
	 * while back saves scene 5.
	 */
	@Test
	public void rankingAndBackSaveTheirScenes() {
		prefs().edit().putString("name", "Ann").commit();
		TitleActivity activity = title();
		assertEquals("Ann", name(activity).getText().toString());
		name(activity).setText("Bob");
		activity.findViewById(R.id.button_ranking).performClick();
		assertEquals("Bob", prefs().getString("name", null));
		assertEquals(4, prefs().getInt("scene", -1));
		assertTrue(activity.isFinishing());

		activity = title();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(5, prefs().getInt("scene", -1));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Done with a name other than the saved one asks first, and the saved name stays "Ann" until
	 * Yes is clicked. Idling the main looper runs the work the click posted before the name is
	 * read.
	 */
	@Test
	public void doneWithANewNameAsksAndYesSavesIt() {
		prefs().edit().putString("name", "Ann").commit();
		TitleActivity activity = title();
		name(activity).setText("Cid");
		name(activity).onEditorAction(EditorInfo.IME_ACTION_DONE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Look!", shadowOf(dialog).getTitle().toString());
		assertEquals("Ann", prefs().getString("name", null));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("Cid", prefs().getString("name", null));
	}

	/**
	 * The more button starts MoreActivity, and building that activity from the started intent
	 * opens a market search for the publisher and then finishes it.
	 */
	@Test
	public void moreOpensTheMakersGamesInTheMarket() {
		TitleActivity activity = title();
		activity.findViewById(R.id.button_more).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());

		MoreActivity market = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		Intent search = shadowOf(market).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals(Uri.parse("market://search?q=pub:beldavan"), search.getData());
		assertTrue(market.isFinishing());
	}

	/**
	 * Matches the whole message exactly against every log line captured in the current test.
	 */
	private static boolean logged(String message) {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
	}

	/**
	 * The stub answers an unpaid request as canceled by the user. The default of 3 passed to
	 * getInt means "mine" is either unset or still 3, the server holds no purchase, and the title
	 * stays open.
	 */
	@Test
	public void buyUnpaidAddsNoMines() throws Exception {
		TitleActivity activity = title();
		activity.findViewById(R.id.button_buy).performClick();
		idleUntil(() -> logged("user canceled purchase"));
		assertEquals(3, prefs().getInt("mine", 3));
		assertFalse(activity.isFinishing());
		assertFalse(server.minesPurchased(DEVICE));
	}

	/**
	 * 5 saved mines plus 10 bought gives the 15 waited for, and the server then lists the purchase
	 * for DEVICE.
	 */
	@Test
	public void buyPurchasedAddsTenMinesAndRecordsThePurchase() throws Exception {
		MarketBillingService.setPurchaseState(PurchaseState.PURCHASED);
		prefs().edit().putInt("mine", 5).commit();
		TitleActivity activity = title();
		activity.findViewById(R.id.button_buy).performClick();
		idleUntil(() -> prefs().getInt("mine", 0) == 15);
		assertEquals("Your purchase process is completed!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.minesPurchased(DEVICE));
	}

	/**
	 * Each pass first inserts a purchase on the server, so that its later deletion can be seen.
	 * The mine count must stay 7. Building a StageActivity afterwards reads "mine" back, and
	 * SharedPreferences.getInt throws ClassCastException if the value was stored as another type.
	 */
	@Test
	public void buyCanceledOrRefundedDeletesThePurchaseAndKeepsMinesAnInt() throws Exception {
		for (PurchaseState state : new PurchaseState[] {PurchaseState.CANCELED, PurchaseState.REFUNDED}) {
			// Posts device_id and product_id "mine", the same pair the server's purchased set is
			// keyed and filled by.
			server.client("purchase_insert.rs").webPost("", List.of(new BasicNameValuePair("device_id", DEVICE), new BasicNameValuePair("product_id", "mine")));
			MarketBillingService.setPurchaseState(state);
			prefs().edit().putInt("mine", 7).commit();
			title().findViewById(R.id.button_buy).performClick();
			idleUntil(() -> !server.minesPurchased(DEVICE));
			assertEquals(7, prefs().getInt("mine", 0));
			Robolectric.buildActivity(StageActivity.class).setup();
		}
	}

	/**
	 * With 191 mines, buying 10 more would make 201; the click shows an "Alert" dialog instead.
	 * The 200 ms sleep followed by an idle gives any late work time to run before the checks that
	 * the count stays 191 and that nothing was sent.
	 */
	@Test
	public void buyPastTheLimitAlertsAndRequestsNothing() throws Exception {
		MarketBillingService.setPurchaseState(PurchaseState.PURCHASED);
		prefs().edit().putInt("mine", 191).commit();
		TitleActivity activity = title();
		activity.findViewById(R.id.button_buy).performClick();
		assertEquals("Alert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Thread.sleep(200);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(191, prefs().getInt("mine", 0));
		assertFalse(logged("purchase was successfully sent to server"));
	}
}
