/*
 * Shows the end-of-game result screen. It scales the layout against a 480x854 reference display,
 * reports a new best or daily record to a remote score service, and sends the player to another
 * scene by writing a "scene" value into the shared "preference" store and finishing. The title,
 * restart and ranking buttons and the back key all work this way, and onResume finishes this
 * screen whenever "scene" no longer equals MainActivity.RESULT. The buy button starts an in-app
 * billing request; the registered observer later adds 10 to the stored "mine" count on a completed
 * purchase and retries updating the remote purchase list. onCreate must run getDisplayRatio before
 * ResultLayout is built, since the layout reads the ratios, and must run initBilling before
 * buttonBuy can be used.
 */
package com.beldavan.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.beldavan.android.zombieblock.utility.RestWebServiceClient;
import com.beldavan.billing.BillingConsts;
import com.beldavan.billing.BillingRequestService;
import com.beldavan.billing.PurchaseObserver;
import com.beldavan.billing.ResponseHandler;
import com.beldavan.more.MoreActivity;
import com.beldavan.zombieblock.Analytics;
import com.beldavan.zombieblock.MainActivity;
import com.beldavan.zombieblock.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResultActivity extends Activity {
	public static final int FAILURE = 1;
	public static final int SUCCESS = 0;
	public static final String TAG = "";
	Analytics tracker;
	/**
	 * Reference screen size in pixels; every position in ResultLayout is written for this size and
	 * scaled by the ratios below.
	 */
	public static final float XPERIA_WIDTH = 480;
	public static final float XPERIA_HEIGHT = 854;
	/**
	 * Display size divided by the reference size, e.g. a 720x1280 display gives 1.5 and about
	 * 1.499; both stay 0 until getDisplayRatio runs.
	 */
	private float ratio_width;
	private float ratio_height;
	private int disp_width;
	private int disp_height;
	/**
	 * Country code of the current locale, filled by setCountry() in onCreate; "JP" selects the
	 * other message text in buttonBuy and checkBuy.
	 */
	private String country = "";
	
	/**
	 * Stores the default display's raw pixel width and height for getDisplayRatio and the getters
	 * below.
	 */
	public void getDisplaySize() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		setDispWidth(disp.getWidth());
		setDispHeight(disp.getHeight());
	}
	
	/**
	 * Calls getDisplaySize itself and then divides by the float reference size, so fractions are
	 * kept, e.g. 540/480 = 1.125.
	 */
	public void getDisplayRatio() {
		getDisplaySize();
		setRatioWidth(getDispWidth() / XPERIA_WIDTH);
		setRatioHeight(getDispHeight() / XPERIA_HEIGHT);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Both window changes must come before setContentView, because a window feature can only
	    // be requested before content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトルを非表示
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//ステータスバーを非表示
	    setCountry();
		getDisplaySize();
		getDisplayRatio();
		// The layout must be inflated before ResultLayout, which looks its views up by id and
		// resizes them.
		setContentView(R.layout.result);
		// The instance is not kept; its constructor places the views and fills in the score and
		// level.
		new ResultLayout(this);
		tracker = new Analytics(GoogleAnalyticsTracker.getInstance(), this);
		tracker.trackPageView("Result");
				
		//ハイスコアを通知して点数を入れる
		SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		// The best-score flag takes priority over the daily flag. Each flag is cleared and
		// committed before the score is sent, so a later visit to this screen does not send it
		// again.
		boolean record = pref.getBoolean("best.flag", false);
		boolean daily = pref.getBoolean("daily.flag", false);
		if (record) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("best.flag", false);
			editor.commit();
			// Mode 0 sends the stored best score "score0".
			insert(0);
			Toast toast = Toast.makeText(this, "NewRecord!", Toast.LENGTH_LONG);
			toast.show();
		} else if (daily) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("daily.flag", false);
			editor.commit();
			// Mode 1 sends the stored "daily.record".
			insert(1);
			Toast toast = Toast.makeText(this, "Today's NewRecord!", Toast.LENGTH_LONG);
			toast.show();
		}
		
        //初期化
        initBilling();
	}
	
	/**
	 * Posts the name, score, locale country, device id and level as form pairs to the score
	 * service. Mode 1 sends "daily.record"; mode 0 and any other value send "score0".
	 */
	public void insert (int mode) {
		TelephonyManager tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		String name = pref.getString("name", "NoData");
		// A missing level reads as -1 and is sent as an empty string instead of "-1".
		String level = String.valueOf(pref.getLong("level", -1));
		if (level.equalsIgnoreCase("-1")) {
			level = "";
		}
		// The long is cast to int before sending; a missing score becomes "-1".
		String record = String.valueOf((int)pref.getLong("score0", -1));
		if (mode == 0) {
			record = String.valueOf((int)pref.getLong("score0", -1));
		}
		if (mode == 1) {
			record = String.valueOf(pref.getInt("daily.record", -1));
		}
		
			RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/submit_point.rs");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_name", name));
			nameValuePairs.add(new BasicNameValuePair("user_point", record));
			// Reads the country from the locale directly, not from the country field.
			nameValuePairs.add(new BasicNameValuePair("country_code", getResources().getConfiguration().locale.getCountry()));
			nameValuePairs.add(new BasicNameValuePair("device_id", tel.getDeviceId()));
			nameValuePairs.add(new BasicNameValuePair("user_level", level));
			// Any exception from the post is caught and shown in a dialog, and the screen stays
			// open.
			try {
				restClient.webPost("", nameValuePairs);  
			} catch (Exception e) {
				showDialog("Failure", "Transmission failure");
			}
	}
	
	/**
	 * Another screen may have changed "scene" while this one was paused. If it no longer equals
	 * RESULT this activity closes; otherwise the page view is logged again. A missing key defaults
	 * to RESULT, so the screen stays.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		int scene = pref.getInt("scene", MainActivity.RESULT);
		if (scene != MainActivity.RESULT) {
			finish();
		} else {
			tracker.trackPageView("Result");
		}
	}
	
	/**
	 * Stores TITLE as the next scene and closes; commit() writes synchronously, so the value is
	 * saved before finish runs.
	 */
	public void buttonTitle(View v) {
		tracker.trackEvent("Result", "Click", "Result_Title", 1);
		SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("scene", MainActivity.TITLE);
		editor.commit();
		finish();
	}
	
	/**
	 * Same as buttonTitle but stores STAGE.
	 */
	public void buttonRestart(View v) {
		tracker.trackEvent("Result", "Click", "Result_Restart", 1);
		SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("scene", MainActivity.STAGE);
		editor.commit();
		finish();
	}
	
	/**
	 * Same as buttonTitle but stores RANKING.
	 */
	public void buttonRanking(View v) {
		tracker.trackEvent("Title", "Click", "Result_Ranking", 1);
		SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("scene", MainActivity.RANKING);
		editor.commit();
		finish();
	}
	
	/**
	 * Unlike the other buttons, opens MoreActivity on top without changing "scene" or finishing.
	 */
	public void buttonMore(View v) {
    	tracker.trackEvent("Title", "Click", "Result_More", 1);
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
	}
	
	/**
	 * A purchase is requested only while the stored "mine" count plus 10 stays within 200, with 3
	 * as the default count. For example, 190 + 10 = 200 passes, while 191 is refused with a limit
	 * dialog.
	 */
	public void buttonBuy(View v) {
		tracker.trackEvent("Title", "Click", "Title_Buy", 1);
		try {
			SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
			int mCount = pref.getInt("mine", 3);
			if (mCount + 10 <= 200) {
			// A false return is shown as "billing not supported"; the real outcome arrives later
			// through PurchaseObserverImpl.
			if (!mBillingService.doRequestPurchase("mine", null)) {
				Toast.makeText(getBaseContext(), "Billing Not Supported." , Toast.LENGTH_LONG).show();
			}
			} else {
				if (country.equalsIgnoreCase("JP")) {
					showDialog("\ufffd\ufffd\ufffd\ufffd", "1\ufffdx\ufffd\u024f\ufffd\ufffd\ufffd\ufffd\u0142\ufffd\ufffd\u9414\ufffd\ud80b\udd02\ufffd\ufffd\u0702\ufffd\ufffdB\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u70b5\ufffd\u0102\ufffd\ufffd\ufffdA\ufffd\u0113x\ufffd\ufffd\ufffdw\ufffd\ufffd\u0102\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdB");
				} else {
					showDialog("Alert", "Your purchase limit exceeded. Buy again after using already purchased Mine.");
				}
			}
		} catch (Exception e) {
			// Any exception from the request, including one from the billing service, shows a
			// connection-failure dialog.
			showDialog("Failure", "Connection Failure!");
		}
	}

	/**
	 * On a back key press it stores TITLE and finishes, like buttonTitle. The event still goes to
	 * the superclass afterwards, and other keys pass straight through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("scene", MainActivity.TITLE);
				editor.commit();
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every error and limit message here uses this alert; its single OK button just closes it.
	 */
	public void showDialog(String title, String text){
        AlertDialog.Builder ad = new AlertDialog.Builder(this); //AlertDialogを作る
        
        ad.setTitle(title);//ダイアログのタイトル
        ad.setMessage(text);//ダイアログのメッセージ
        ad.setPositiveButton("OK",null); //OK時の処理はなし
        ad.show();
    }
	
	public void setDispWidth (int disp_width) {
		this.disp_width = disp_width;
	}
	
	public int getDispWidth () {
		return disp_width;
	}
	
	public void setDispHeight (int disp_height) {
		this.disp_height = disp_height;
	}
	
	public int getDispHeight () {
		return disp_height;
	}
	
	/**
	 * ResultLayout reads the ratios through these getters.
	 */
	public void setRatioWidth (float ratio_width) {
		this.ratio_width = ratio_width;
	}
	
	public float getRatioWidth () {
		return ratio_width;
	}
	
	public void setRatioHeight (float ratio_height) {
		this.ratio_height = ratio_height;
	}
	
	public float getRatioHeight () {
		return ratio_height;
	}
	
	/**
	 * Takes the country from the current locale; the overload below lets a caller set it directly.
	 */
	public void setCountry() {
		country = getResources().getConfiguration().locale.getCountry();
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}
	
	//ここから購入の処理。
	
	private BillingRequestService mBillingService;
    private PurchaseObserverImpl mPurchaseObserver;
    private Handler mHandler;
    
  
    /**
     * Creates the billing service and registers the observer with ResponseHandler so purchase
     * results reach it. The Handler is created on the thread that calls this, which is the
     * onCreate thread.
     */
    public void initBilling() {
    	mBillingService = new BillingRequestService();
        mBillingService.setContext(this);
        mHandler = new Handler();
        mPurchaseObserver = new PurchaseObserverImpl(mHandler);  
        ResponseHandler.register(mPurchaseObserver);
    } 
	
	
    // the purchase observer implementation
    private class PurchaseObserverImpl extends PurchaseObserver {

        /**
         * Passes the outer activity and the handler to the base observer.
         */
        public PurchaseObserverImpl(Handler handler) {
            super(ResultActivity.this, handler);
        }

        /**
         * Only a negative answer is shown to the user; a positive one is just logged.
         */
        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
            if (!supported) {
              Toast.makeText(getBaseContext(), "Billing Not Supported." , Toast.LENGTH_LONG).show();
            }  
        }
        
		
		/**
		 * Result 0 adds 10 to the stored "mine" count, starting from 3 when it is absent, so a
		 * first purchase gives 13, and shows a completion toast. Results 1 and others change
		 * nothing but still commit the editor.
		 */
		public void checkBuy(int result) {
		SharedPreferences pref = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		switch (result) {
		case 0:
		editor.putBoolean("mine", true);
		editor.putInt("mine", pref.getInt("mine", 3) + 10);
			getCountry();
			// The country picks the toast text.
			if (country.equalsIgnoreCase("JP")) {
				Toast.makeText(getBaseContext(), "\ufffdw\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdB", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), "Your purchase process is completed!" , Toast.LENGTH_LONG).show();
			}
		break;
		case 1:
		break;
		default:
		break;
		}
		editor.commit();
		}
		
        /**
         * PURCHASED credits the item locally. It then retries up to 1000 times, 500 ms apart,
         * until the server accepts the insert or already lists "mine" for this device. CANCELED
         * and REFUNDED call checkBuy(1), which changes nothing locally, then retry the delete
         * until it succeeds or "mine" is no longer listed. The worst case is about 500 seconds of
         * retries.
         */
        @Override
        public void onPurchaseStateChange(BillingConsts.PurchaseState purchaseState, String itemId, int quantity, 
                long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            if (purchaseState == BillingConsts.PurchaseState.PURCHASED) {
            	this.checkBuy(0);
                for(int i = 0; i < 1000 ; i++){ //TODO: Find a better way.
                    if(insertPurchaseInfoIntoDB(getDeviceId_2(), itemId) || checkIfProductAlreadyPurchased(getDeviceId_2(), "mine")){
                        break;
                    }
                    try{
                        Thread.sleep(500);
                    }catch(InterruptedException e){};                     	            }
            }else if(purchaseState == BillingConsts.PurchaseState.CANCELED){
                this.checkBuy(1);
                for(int i = 0; i < 1000 ; i++){//TODO: Find a better way.
                    if(deletePurchaseInfoFromDB(getDeviceId_2(), itemId) || !checkIfProductAlreadyPurchased(getDeviceId_2(), "mine")){
                        break;
                    }
                    try{
                        Thread.sleep(500);
                    }catch(InterruptedException e){};
                	}
            }else if(purchaseState==BillingConsts.PurchaseState.REFUNDED){
            	this.checkBuy(1);
                for(int i = 0; i < 1000 ; i++){ //TODO: Find a better way.
                    if(deletePurchaseInfoFromDB(getDeviceId_2(), itemId) || !checkIfProductAlreadyPurchased(getDeviceId_2(), "mine")){
                        break;
                    }
                    try{
                        Thread.sleep(500);
                    }catch(InterruptedException e){};
                	}
            }	 
     }
        
        /**
         * Only logs the response to the purchase request; the item is credited later in
         * onPurchaseStateChange.
         */
        @Override
        public void onRequestPurchaseResponse(BillingRequestService.RequestPurchase request,
                BillingConsts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == BillingConsts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");

            } else if (responseCode == BillingConsts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");

            } else {
                Log.i(TAG, "purchase failed");
            }
        }
        
        /**
         * Only logs whether a restore-transactions request succeeded.
         */
        @Override
        public void onRestoreTransactionsResponse(BillingRequestService.RestoreTransactions request,
                BillingConsts.ResponseCode responseCode) {
            if (responseCode == BillingConsts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        } 
        
    } 
    
    
    /**
     * The TelephonyManager device id identifies this device's remote purchase list.
     */
    private String getDeviceId_2(){
        TelephonyManager tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String deviceID =tel.getDeviceId();
        
        return deviceID;
    }
    
    
    /**
     * True only when the server's list for this device contains productId; a failed request yields
     * an empty list, so the result is false.
     */
    private boolean checkIfProductAlreadyPurchased(String deviceId, String productId){
        List<String> listId = populateListProductId(deviceId);
        if(listId != null && listId.contains(productId)){
            return true;
        }
        return false;
    }
    
    /**
     * Posts the device id and parses a JSON object whose "list_product_id" array holds product
     * ids. Any exception, such as a null or malformed response, is logged and returns the ids
     * added so far, which may be none. Never returns null.
     */
    private List<String> populateListProductId(String deviceId){
        
        List<String> listId = new ArrayList<String>();
        RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchased_product_list.rs");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        
        String response = restClient.webPost("", nameValuePairs);
        try{
            JSONObject json  = (JSONObject)new JSONTokener(response).nextValue();
            JSONArray arrayJson = json.getJSONArray("list_product_id"); 
            for(int i = 0; i < arrayJson.length(); i++){
                listId.add(arrayJson.getString(i));
            }
            
        }catch(Exception e){
            Log.d("Error: ", e.getMessage());
            
        }
        return listId;
    }

    /**
     * Posts the device and product ids. Success needs a non-null response, e.g. {"status":true}.
     * Because status starts as true, a non-null response that fails to parse or lacks "status"
     * also counts as success.
     */
    private boolean insertPurchaseInfoIntoDB(String deviceId, String productId){
        
        
        RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchase_insert.rs");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        nameValuePairs.add(new BasicNameValuePair("product_id", productId));
        String response = restClient.webPost("", nameValuePairs);
        boolean status = true;
        try{
            JSONObject json  = (JSONObject)new JSONTokener(response).nextValue();
            status = json.getBoolean("status");            
        }catch(Exception e){
            Log.d("Error: ", e.getMessage());
        }
        if(response != null && status ){
            
            return true;
        }
        return false;
    }
    /**
     * Same rules as insertPurchaseInfoIntoDB, but against the delete endpoint.
     */
    private boolean deletePurchaseInfoFromDB(String deviceId, String productId){
        RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchase_delete.rs");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        nameValuePairs.add(new BasicNameValuePair("product_id", productId));
        String response = restClient.webPost("", nameValuePairs);
        boolean status = true;
        try{
            JSONObject json  = (JSONObject)new JSONTokener(response).nextValue();
            status = json.getBoolean("status");              
        }catch(Exception e){
            Log.d("Error: ", e.getMessage());
        }
        if(response != null && status ){           
            return true;
            
        }else{           
            return false;            
        }
    }

}
