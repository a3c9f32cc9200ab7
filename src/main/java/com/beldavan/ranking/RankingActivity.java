/*
 * Shows a tabbed ranking screen: tab 0 lists scores kept locally, while tabs 1 and 2 fetch an area
 * or world ranking from a web service for the interval picked by radio buttons. A tab change or
 * radio click calls populateRankingData, which stores the category, shows a spinner and starts a
 * thread that sleeps a second and then messages handler. The handler runs loadAction on the UI
 * thread, which fills the current tab's list, and then dismisses the spinner. The activity also
 * requests in-app purchases of mine, and PurchaseObserverImpl raises a stored mine counter and
 * records or removes the purchase on the server, retrying up to 1000 times at 500 ms intervals.
 * The "preference" SharedPreferences file is the shared state: local scores, player name, mine
 * count and the scene to return to.
 */
package com.beldavan.ranking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavan.android.zombieblock.common.database.model.UserPointDto;
import com.beldavan.android.zombieblock.utility.RestWebServiceClient;
import com.beldavan.billing.BillingConsts;
import com.beldavan.billing.BillingRequestService;
import com.beldavan.billing.ProductID;
import com.beldavan.billing.PurchaseObserver;
import com.beldavan.billing.ResponseHandler;
import com.beldavan.more.MoreActivity;
import com.beldavan.zombieblock.Analytics;
import com.beldavan.zombieblock.MainActivity;
import com.beldavan.zombieblock.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements Runnable so setWait can start a thread on the activity itself; that run only delays
 * and then signals handler.
 */
public class RankingActivity extends TabActivity implements TabHost.OnTabChangeListener, Runnable {

	/**
	 * Static, so one field is shared by every instance; handler sets it back to null after
	 * dismissing it.
	 */
	private static ProgressDialog waitDialog;
	private Thread   thread;
	/**
	 * Sent as "category" to the ranking service: today, weekly, monthly, all, or empty when
	 * onTabChanged matched no radio button id.
	 */
	private String category;
	/**
	 * Display size in pixels, and its ratio to XPERIA_WIDTH and XPERIA_HEIGHT, filled by
	 * getDisplaySize and getDisplayRatio.
	 */
	private int disp_width;
	private int disp_height;
	private float ratio_width;
	private float ratio_height;

	RankingLayout layout;

	/**
	 * Locale country code, refreshed by setCountry and by each getCountry call; buttonBuy and
	 * checkBuy compare it with "JP".
	 */
	private String country = "";

	/**
	 * Created with the activity on the UI thread, so handleMessage, and therefore loadAction, runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// loadAction runs before the dismissal, so the spinner stays visible while the request
			// is waited on.
			loadAction();
			// A second load started within the wait finds the dialog already dismissed.
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
		}
	};

	/**
	 * Handed to PurchaseObserverImpl by initBilling.
	 */
	private Handler mHandler;
	private BillingRequestService  mBillingService;
	private PurchaseObserverImpl mPurchaseObserver;

	public static final String TAG = "";
	/**
	 * Same value as the platform's ViewGroup.LayoutParams.WRAP_CONTENT.
	 */
	public static final int WRAP_CONTENT = -2;
	public static final float XPERIA_WIDTH = 480;
	public static final float XPERIA_HEIGHT = 854;

	/**
	 * Same suffix as the one written inline after scores in onCreate and loadAction.
	 */
	public static final String SCORE_UNIT = " pt      ";

	/**
	 * Result codes passed to checkBuy.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;

	//---------------------------
	// Analytics Tool
	//---------------------------
	Analytics tracker;

	//---------------------------
	// onCreate
	//---------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // dispose of TitleBar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Full Screen

		// Fills the country field early, because buttonBuy compares it with "JP" without
		// refreshing it.
		setCountry();

		// Billing
		initBilling();

		// Layout Generation
		setContentView(R.layout.ranking);

		// Personal Ranking（Dynamic）
		layout = new RankingLayout(this);

		List<RankingBean> ranking_area = new ArrayList<RankingBean>();
		ListView list_area = (ListView) findViewById(R.id.list_private);
		SharedPreferences data = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		int i = 0;
		int num = 0;
		// Local scores are stored as "score0", "score1", ... until the first missing entry
		while(i < 100) {
			// A default of -1 marks a missing key. Example: with score0=120 and score1=80 stored
			// and no score2, rows "1" and "2" are built and the loop stops at i=2; at most 100
			// entries are read.
			if ((int) data.getLong("score" + i, -1) != -1) {
				// Name, date and level are empty here; setRanking's parse of the empty date throws
				// a ParseException that it swallows, so the row's date stays unset.
				ranking_area.add(setRanking(String.valueOf(++num)+"   ", "   " + String.valueOf((int) data.getLong("score" + i, -1)) + " pt      ", "", "", "", getCountry()));
			} else {
				break;
			}
			++i;
		}

		// ListAdapter is an inner class of RankingLayout, so it is created through the layout
		// instance.
		RankingLayout.ListAdapter adapter_area = layout.new ListAdapter(getApplicationContext(), ranking_area);
		// If the layout has no such id, findViewById returns null and the rows are just not shown.
		if(list_area != null) {
			list_area.setAdapter(adapter_area);
		}

		((TextView) findViewById(R.id.tab_sub)).setText("");

		// AnalyticsTracker
		tracker = new Analytics(GoogleAnalyticsTracker.getInstance(), this);
		tracker.trackPageView("Ranking");
	}

	/**
	 * Every network load starts here; category must be stored before the delayed message makes
	 * loadAction read it.
	 */
	private void populateRankingData(String category) {
		this.category = category;
		setWait();
	}

	/**
	 * Each call makes a new spinner and a new thread running this activity's run, which messages
	 * handler one second later.
	 */
	private void setWait() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("Loading...");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		// Delays the load by one second; an interrupt only ends the wait early.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		// handleMessage ignores the message's contents, so any message triggers a load.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Fetches the ranking for category and the current tab's country code, reads self_rank and
	 * list_rank from the JSON reply, sets the rank label and fills the current tab's list.
	 */
	private void loadAction() {

		TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		SharedPreferences data = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		String name = data.getString("name", "");

		// With no saved player name no request is made, and the list and rank label stay as they
		// were.
		if(name.length() != 0) {
			RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/get_ranking.rs");
			Map<String, String> params = new HashMap<String, String>();
			params.put("category", category);
			params.put("country_code", getCountry());
			params.put("user_name", name);
			params.put("device_id", tel.getDeviceId());

			try {

				// Android refuses network calls on the main thread, so the request runs on its own.
				FutureTask<String> request = new FutureTask<String>(() -> restClient.webGet("", params));
				new Thread(request).start();
				// get() waits on this thread until the request thread finishes; an exception
				// thrown by webGet surfaces here as an ExecutionException and is caught below.
				String response = request.get();

				// A reply that is not a JSON object makes the parse or the cast throw, which the
				// catch reports as a connection failure.
				JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();

				// A self_rank of -1 means no rank, and the label is then cleared.
				int userRank = jsonObject.getInt("self_rank");
				JSONArray arrayJson = jsonObject.getJSONArray("list_rank");

				List<UserPointDto> list = new ArrayList<UserPointDto>();
				for(int i = 0; i < arrayJson.length(); ++i) {
					JSONObject obj = arrayJson.getJSONObject(i);
					// Each array element is serialized back to text and mapped by Gson onto
					// UserPointDto fields.
					list.add(new Gson().fromJson(obj.toString(),UserPointDto.class));
				}

				TextView tab_sub = (TextView)findViewById(R.id.tab_sub);
				// Starts with "th", then overrides it by the last digit, excluding the teens: 1
				// gives 1st, 22 gives 22nd, 13 gives 13th, 111 gives 111th and 103 gives 103rd.
				if(userRank != -1) {
					tab_sub.setText(userRank + "th");
					if (userRank % 10 == 1 && userRank % 100 != 11)
						tab_sub.setText(userRank + "st");
					if (userRank % 10 == 2 && userRank % 100 != 12)
						tab_sub.setText(userRank + "nd");
					if (userRank % 10 == 3 && userRank % 100 != 13)
						tab_sub.setText(userRank + "rd");

				} if(userRank == -1) tab_sub.setText("");

				List<RankingBean> ranking_area = new ArrayList<RankingBean>();
				ListView list_area = null;
				// Tab 1 fills list_domestic and tab 2 fills list_world; on any other tab list_area
				// stays null and the parsed rows are not shown.
				switch (getTabHost().getCurrentTab()) {
				case 1:
					list_area = (ListView) findViewById(R.id.list_domestic);
					break;
				case 2:
					list_area = (ListView) findViewById(R.id.list_world);
					break;
				default:
					break;
				}

				// Rows are numbered in the server's list order, so that order is the rank
				// displayed.
				int num = 0;
				for(UserPointDto dto : list) {
					++num;
					// Levels 0 and -1 are both displayed as Lv.001.
					if(dto.getUserLevel() == 0 || dto.getUserLevel() == -1) {
						ranking_area.add(setRanking(String.valueOf(num)+"   ", "   " + String.valueOf((int)dto.getUserPoint()) + " pt      ", dto.getUserName(), dto.getInsertTime(), "Lv." + "001" + "  ", dto.getCountryCode()));
					} else {
						// Pad the level to three digits
						String s = "";
						// Examples: level 7 becomes "Lv.007", 42 becomes "Lv.042" and 123 stays
						// "Lv.123"; four or more digits get no padding.
						if(String.valueOf(dto.getUserLevel()).length() == 1) {
							s = "00";
						} else if(String.valueOf(dto.getUserLevel()).length() == 2) {
							s = "0";
						}
						ranking_area.add(setRanking(String.valueOf(num)+"   ", "   " + String.valueOf((int)dto.getUserPoint()) + " pt      ", dto.getUserName(), dto.getInsertTime(), "Lv." + s + String.valueOf(dto.getUserLevel())+"  ", dto.getCountryCode()));
					}
				}

				RankingLayout.ListAdapter adapter_area = layout.new ListAdapter(getApplicationContext(), ranking_area);
				if(list_area != null) {
					list_area.setAdapter(adapter_area);
				}

			} catch (Exception e) {
				// Any failure in the request, the parse or the list building ends here, and the
				// list keeps its previous adapter.
				showDialog(this, "Failure", "Connection Failure!");
			}
		}
	}

	/**
	 * Builds one list row. The date is parsed as yyyy-MM-dd HH:mm:ss and formatted back in the
	 * same pattern, so a parseable value comes out zero-padded while an unparseable or empty one
	 * leaves the date unset.
	 */
	public RankingBean setRanking(String number, String time, String name, String date, String level, String country) {
		RankingBean ranking = new RankingBean();

		ranking.setNumber(number);
		ranking.setTime(time);
		ranking.setName(name);
		SimpleDateFormat formatReceive = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dateReceived = formatReceive.parse(date);
			ranking.setDate(formatUpdate.format(dateReceived));
		} catch (ParseException e) {
		}
		ranking.setLevel(level);
		ranking.setCountry(country);
		return ranking;
	}

	/**
	 * Takes an explicit context; loadAction and buttonBuy call it for connection failures.
	 */
	private static void showDialog(Context context, String title, String text) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton("OK", null);
		ad.show();
	}

	public void showDialog(String title, String text) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton("OK", null);
		ad.show();
	}

	/**
	 * Refreshes the country field from the locale on every call. It returns the locale country for
	 * tabs 0 and 1 and "world" for tab 2, so a JP device sends "JP" on the Area tab and "world" on
	 * the World tab.
	 */
	private String getCountry() {
		this.country = getResources().getConfiguration().locale.getCountry();
		String country;
		// ・Tab Name
		switch (getTabHost().getCurrentTab()) {
		case 0: // Personal
			country = getResources().getConfiguration().locale.getCountry();
			break;

		case 1: // Area
			country = getResources().getConfiguration().locale.getCountry();
			break;
		case 2: // World
			country = "world";
			break;

		default:
			country = this.country;
			break;
		}
		return country;
	}

	/**
	 * The radio onClick handlers reload only on the Area or World tab; on Personal the click just
	 * changes the checked button, which onTabChanged reads later.
	 */
	public void radioDaily(View view) {

		switch (getTabHost().getCurrentTab()) {

		case 1: // Area
		case 2: // World
			populateRankingData("today");
			break;

		default:
			break;
		}
	}

	/**
	 * Same as radioDaily, but with category weekly.
	 */
	public void radioWeekly(View view) {

		switch (getTabHost().getCurrentTab()) {

		case 1: // Area
		case 2: // World
			populateRankingData("weekly");
			break;

		default:
			break;
		}
	}

	/**
	 * Same as radioDaily, but with category monthly.
	 */
	public void radioMonthly(View view) {

		switch (getTabHost().getCurrentTab()) {

		case 1: // Area
		case 2: // World
			populateRankingData("monthly");
			break;

		default:
			break;
		}
	}

	/**
	 * Same as radioDaily, but with category all.
	 */
	public void radioAll(View view) {

		switch (getTabHost().getCurrentTab()) {

		case 1: // Area
		case 2: // World
			populateRankingData("all");
			break;

		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String s) {
		// Reads the checked interval button, so a tab switch reloads with the interval already
		// chosen.
		RadioGroup radioGroup_interval = (RadioGroup) findViewById(R.id.radioGroup_interval);

		RadioButton radioButton = (RadioButton) findViewById(radioGroup_interval.getCheckedRadioButtonId());

		// ・Switch Radio Button
		String interval = "";
		switch (radioButton.getId()) {
		case R.id.radioButton_daily:
			interval = "today";
			break;

		case R.id.radioButton_weekly:
			interval = "weekly";
			break;

		case R.id.radioButton_monthly:
			interval = "monthly";
			break;

		case R.id.radioButton_all:
			interval = "all";
			break;

		// An unmatched id leaves interval empty, and the empty string is then sent as the
		// category.
		default:
			break;
		}

		// ・Tab Name
		switch (getTabHost().getCurrentTab()) {
		// The Personal tab shows the local scores loaded in onCreate, so only the rank label is
		// cleared.
		case 0: // Personal
			((TextView) findViewById(R.id.tab_sub)).setText("");
			break;

		case 1: // Area
			populateRankingData(interval);
			break;
		case 2: // World
			populateRankingData(interval);
			break;

		default:
			break;
		}
	}

	/**
	 * Stores MainActivity.TITLE under "scene" before closing; commit writes synchronously, so the
	 * value is saved before finish.
	 */
	public void buttonBack(View v) {

		tracker.trackEvent("Ranking", "Click", "Ranking_Back", 1);

		SharedPreferences data = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();

		editor.putInt("scene", MainActivity.TITLE);
		editor.commit();

		finish();
	}

	//---------------------------
	// Link function
	//---------------------------
	public void buttonMore(View v) {
		// AnalyticsTracker
		tracker.trackEvent("Ranking", "Click", "Ranking_More", 1);

		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
	}

	//---------------------------
	// #Billing
	//---------------------------
	public void buttonBuy(View v) {

		// AnalyticsTracker
		tracker.trackEvent("Ranking", "Click", "Ranking_Buy", 1);

		//---------------------------
		// Purchasable（Mine）
		//---------------------------
		try {

			SharedPreferences data = getSharedPreferences("preference", Activity.MODE_PRIVATE);
			// The mine count defaults to 3 when it was never saved. Each purchase adds 10, so
			// buying is allowed only while the total stays at or below 200: 190 may buy, 191 may
			// not.
			int mCount = data.getInt("mine", 3);

			if (mCount + 10 <= 200) {

				// A false result is reported as billing unsupported; purchase results come back
				// through the observer registered in initBilling.
				if (!mBillingService.doRequestPurchase(ProductID.MINE, null)) {
					Toast.makeText(getBaseContext(), "Billing Not Supported.", Toast.LENGTH_LONG).show();
				}
			}

			else if (country.equalsIgnoreCase("JP")) {
				// Shown instead of the English alert below when the stored country is JP.
				showDialog("\ufffd\ufffd\ufffd\ufffd", "1\ufffdx\ufffd\u024f\ufffd\ufffd\ufffd\ufffd\u0142\ufffd\ufffd\u9414\ufffd\ud80b\udd02\ufffd\ufffd\u0702\ufffd\ufffdB\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u70b5\ufffd\u0102\ufffd\ufffd\ufffdA\ufffd\u0113x\ufffd\ufffd\ufffdw\ufffd\ufffd\u0102\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdB");
			}

			else {
				showDialog("Alert", "Your purchase limit exceeded. Buy again after using already purchased Mine.");
			}

		} catch (Exception e) {
			// Any exception from the purchase request is reported with the same text as
			// loadAction's failures.
			showDialog(this, "Failure", "Connection Failure!");
		}
	}

	//---------------------------
	// Key Controller
	//---------------------------
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode;

		// Only key-down is handled, so one Back press finishes once rather than again on key-up.
		if(event.getAction() == KeyEvent.ACTION_DOWN){

			keyCode = event.getKeyCode();

			switch(keyCode){

			//------------------------------
			// ・Back button
			//------------------------------
			case KeyEvent.KEYCODE_BACK: {

				SharedPreferences data = getSharedPreferences("preference", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = data.edit();

				// Same scene reset as buttonBack.
				editor.putInt("scene", MainActivity.TITLE);
				editor.commit();

				finish();
			}
			break;
			}
		}
		// Every event, including a handled Back, still goes to the superclass.
		return super.dispatchKeyEvent(event);
	}

	//---------------------------
	// LCD Size and Ratio
	//---------------------------
	public void setDispWidth(int disp_width) { this.disp_width = disp_width; }
	public int  getDispWidth() { return disp_width; }
	public void setDispHeight(int disp_height) { this.disp_height = disp_height; }
	public int  getDispHeight() { return disp_height; }

	public void setRatioWidth(float ratio_width) { this.ratio_width = ratio_width; }
	public float getRatioWidth() { return ratio_width; }
	public void setRatioHeight(float ratio_height) { this.ratio_height = ratio_height; }
	public float getRatioHeight() { return ratio_height; }

	public void getDisplaySize() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		setDispWidth(disp.getWidth());
		setDispHeight(disp.getHeight());
	}

	/**
	 * Gives the ratios to the reference size: a 720×1280 display yields 1.5 and about 1.499.
	 */
	public void getDisplayRatio() {
		getDisplaySize();
		setRatioWidth(getDispWidth() / XPERIA_WIDTH);
		setRatioHeight(getDispHeight() / XPERIA_HEIGHT);
	}

	//---------------------------
	// Keep Country
	//---------------------------
	public void setCountry() { this.country = getResources().getConfiguration().locale.getCountry(); }
	public void setCountry(String country) { this.country = country; }

	//---------------------------
	// #Billing Process
	//---------------------------
	public void initBilling() {

		// Must run before buttonBuy, which uses mBillingService; onCreate calls it before
		// setContentView.
		mBillingService = new BillingRequestService();
		mBillingService.setContext(this);

		mHandler = new Handler();

		mPurchaseObserver = new PurchaseObserverImpl(mHandler);

		// Registers the observer so billing results are routed to PurchaseObserverImpl.
		ResponseHandler.register(mPurchaseObserver);

	}

	/**
	 * Same device-ID lookup as loadAction; the purchase retry loops call it on every attempt.
	 */
	private String getDeviceId_2() {
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tel.getDeviceId();
		return deviceID;
	}

	/**
	 * populateListProductId returns an empty list when the reply can't be parsed, so a server
	 * error reads as not purchased.
	 */
	private boolean checkIfProductAlreadyPurchased(String deviceId, String productId) {

		List<String> listId = populateListProductId(deviceId);
		return listId != null && listId.contains(productId);
	}

	private List<String> populateListProductId(String deviceId) {

		List<String> listId = new ArrayList<String>();
		RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchased_product_list.rs");
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
		// The post runs on the calling thread; any parse failure is logged, and the list keeps
		// whatever IDs were added before the failure.
		String response = restClient.webPost("", nameValuePairs);
		try {
			JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();
			JSONArray arrayJson = jsonObject.getJSONArray("list_product_id");
			for(int i = 0; i < arrayJson.length(); ++i) {
				listId.add(arrayJson.getString(i));
			}
		} catch (Exception e) {
			Log.d("Error: ", e.getMessage());
		}
		return listId;
	}

	/**
	 * Returns true only when a reply arrived and did not carry status false. A reply that fails to
	 * parse keeps status true: {"status":false} gives false, unparseable text gives true and a
	 * null reply gives false.
	 */
	private boolean insertPurchaseInfoIntoDB(String deviceId, String productId) {
		RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchase_insert.rs");
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
		nameValuePairs.add(new BasicNameValuePair("product_id", productId));

		String response = restClient.webPost("", nameValuePairs);
		boolean status = true;
		try {
			JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();
			status = jsonObject.getBoolean("status");
		} catch (Exception e) {
			Log.d("Error: ", e.getMessage());
		}
		return response!=null && status;
	}

	/**
	 * Uses the same result rule as insertPurchaseInfoIntoDB.
	 */
	private boolean deletePurchaseInfoFromDB(String deviceId, String productId) {
		RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchase_delete.rs");
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
		nameValuePairs.add(new BasicNameValuePair("product_id", productId));

		String response = restClient.webPost("", nameValuePairs);
		boolean status = true;
		try {
			JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();
			status = jsonObject.getBoolean("status");
		} catch (Exception e) {
			Log.d("Error: ", e.getMessage());
		}
		return response!=null && status;
	}

	/**
	 * Receives the billing results routed to it by initBilling; purchase states update the local
	 * mine count and the server record.
	 */
	private class PurchaseObserverImpl extends PurchaseObserver {

		public PurchaseObserverImpl(Handler handler) {
			super(RankingActivity.this, handler);
		}

		public void checkBuy(int result) {

			SharedPreferences data = getSharedPreferences("preference", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = data.edit();

			switch (result) {

			case SUCCESS:

				// Both puts use the same key, and the later put wins, so only the int count is
				// saved. With no saved count, 3+10 stores 13.
				editor.putBoolean("mine", true);
				editor.putInt("mine", data.getInt("mine", 3) + 10);

				// Called to refresh the country field, which is read just below.
				getCountry();

				if (country.equalsIgnoreCase("JP")) {
					Toast.makeText(getBaseContext(), "\ufffdw\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdB", Toast.LENGTH_LONG).show();
				}

				else {
					Toast.makeText(getBaseContext(), "Your purchase process is completed!", Toast.LENGTH_LONG).show();
				}

				break;

			// FAILURE changes nothing, and the commit below writes an empty edit.
			case FAILURE:
				break;
			}

			editor.commit();
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "supported: " + supported);
			if (!supported) {
				Toast.makeText(getBaseContext(), "Billing Not Supported.", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPurchaseStateChange(BillingConsts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

			// First adds 10 mine locally, then records the purchase on the server. A successful
			// insert, or the server already listing MINE, ends the loop; otherwise it waits 500 ms
			// and retries, up to 1000 times, which is about 8 minutes of waiting.
			if (purchaseState == BillingConsts.PurchaseState.PURCHASED) {
				checkBuy(SUCCESS);

				// Retry until the server has the purchase recorded
				boolean purchaseDataSaved = false;
				for(int i = 0; i < 1000 && !purchaseDataSaved; ++i) {
					if(!insertPurchaseInfoIntoDB(getDeviceId_2(), itemId)) {
						if (checkIfProductAlreadyPurchased(getDeviceId_2(), ProductID.MINE)) {
							purchaseDataSaved = true;
						}
					} else {
						purchaseDataSaved = true;
					}
					if (!purchaseDataSaved) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException _e) {}
					}
				}
			}

			else if (purchaseState == BillingConsts.PurchaseState.CANCELED) {
				// A cancel ends by deleting the server record. A successful delete, or the server
				// no longer listing MINE, ends the loop.
				checkBuy(FAILURE);

				// Retry until the server no longer has the purchase recorded
				boolean purchaseDataDeleted = false;
				for(int i = 0; i < 1000 && !purchaseDataDeleted; ++i) {
					if(!deletePurchaseInfoFromDB(getDeviceId_2(), itemId)) {
						if (!checkIfProductAlreadyPurchased(getDeviceId_2(), ProductID.MINE)) {
							purchaseDataDeleted = true;
						}
					} else {
						purchaseDataDeleted = true;
					}
					if (!purchaseDataDeleted) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException _e) {}
					}
				}
			}

			else if (purchaseState == BillingConsts.PurchaseState.REFUNDED) {
				// Same as CANCELED. The local mine count is not reduced, because checkBuy(FAILURE)
				// stores nothing.
				checkBuy(FAILURE);

				boolean purchaseDataDeleted = false;
				for(int i = 0; i < 1000 && !purchaseDataDeleted; ++i) {
					if(!deletePurchaseInfoFromDB(getDeviceId_2(), itemId)) {
						if (!checkIfProductAlreadyPurchased(getDeviceId_2(), ProductID.MINE)) {
							purchaseDataDeleted = true;
						}
					} else {
						purchaseDataDeleted = true;
					}
					if (!purchaseDataDeleted) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException _e) {}
					}
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingRequestService.RequestPurchase request, BillingConsts.ResponseCode responseCode) {
			// Only logs; the mine count changes only through onPurchaseStateChange.
			Log.d(TAG, request.mProductId + ": " + responseCode);
			if (responseCode == BillingConsts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
			} else if (responseCode == BillingConsts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
			} else {
				Log.i(TAG, "purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingRequestService.RestoreTransactions request, BillingConsts.ResponseCode responseCode) {
			if (responseCode == BillingConsts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}
}
