/*
 * Shows the title screen, where the player enters a name and picks Start, Ranking, More or Buy;
 * Start and Ranking pass the choice back by writing the "scene" key in the "preference" store and
 * finishing. onCreate reads the locale country and the display size, derives width and height
 * ratios against a 480x854 reference screen, inflates the layout and lets TitleLayout place views
 * by those ratios, then starts analytics and billing. Buy sends a purchase request through
 * BillingRequestService. The inner observer gets the purchase state changes, updates the stored
 * "mine" count through checkBuy, and retries REST posts that record or remove the purchase under
 * the telephony device id.
 */
package com.beldavan.title;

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
import android.widget.EditText;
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

public class TitleActivity extends Activity
{
	/** Tag String */
	public static final String TAG = "";
	
	/** xperia display size */
	public static final float XPERIA_WIDTH = 480;
	/**
	 * Reference screen size that all layout coordinates are designed for; each ratio is the actual
	 * size divided by these, e.g. a 720x1280 display gives 1.5 wide and about 1.499 high.
	 */
	public static final float XPERIA_HEIGHT = 854;
	
	/** display size and ratio */
	private int disp_width;
	/**
	 * Pixel size of the default display, filled by getDisplaySize.
	 */
	private int disp_height;
	/**
	 * Scale factors read by TitleLayout; they stay 0 until getDisplayRatio runs, which would
	 * collapse every scaled size to 0.
	 */
	private float ratio_width;
	private float ratio_height;
	
	/** purchase process state */
	public static final int SUCCESS = 0;
	/**
	 * Result codes passed to checkBuy; only SUCCESS changes stored data.
	 */
	public static final int FAILURE = 1;

	/** in-app billing service */
	private Handler mHandler;
	/**
	 * Created in initBilling; buttonBuy dereferences mBillingService, so it must not be called
	 * before onCreate has finished.
	 */
	private PurchaseObserverImpl mPurchaseObserver;
	private BillingRequestService mBillingService;
    
    /** terminal country */
	private String country = "";

    /** Google Analytics */
    Analytics tracker;
	
	
	/** get display size */
	public void getDisplaySize()
	{
		// getWidth and getHeight give the default display size in pixels for the current
		// orientation.
		WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		setDispWidth(disp.getWidth());
		setDispHeight(disp.getHeight());
	}
	
	/** get display ratio */
	public void getDisplayRatio()
	{
		// Re-reads the display first, so the ratios never depend on an earlier getDisplaySize
		// call.
		this.getDisplaySize();
		// Float division because the reference constants are float, e.g. 540 / 480 = 1.125 rather
		// than integer 1.
		setRatioWidth(this.getDispWidth() / XPERIA_WIDTH);
		setRatioHeight(this.getDispHeight() / XPERIA_HEIGHT);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	// Window features must be requested before setContentView, or the platform throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	//full screen
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	
        // The country is needed later by buttonBuy and checkBuy to choose localized messages.
        setCountry();
        this.getDisplaySize();
        // Ratios must be ready before TitleLayout is built, because its constructor reads them.
        this.getDisplayRatio();
 	     
    	setContentView(R.layout.title);
    	
		// Runs after setContentView because it finds every view by id in this layout; it keeps no
		// reference that this activity holds.
		new TitleLayout(this);
    	
		//Google Analytics
        tracker = new Analytics(GoogleAnalyticsTracker.getInstance(), this);
        tracker.trackPageView("Title");
        
        // Sets up billing last; buttonBuy relies on mBillingService being non-null.
        initBilling();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();

    	// Other screens share the "scene" key; a missing key is treated as TITLE.
    	SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
    	
    	int scene = pref.getInt("scene", MainActivity.TITLE);
    	
    	// If the scene was changed to anything but TITLE while this screen was paused, the screen
    	// closes instead of showing again.
    	if(scene == MainActivity.TITLE)
    	{
        	//Google Analytics
            tracker.trackPageView("Title");
    	}
    	else
    	{
    		finish();
    	}
    }

    //Button_Start pressed
    public void buttonStart(View v)
    {
    	//Google Analytics
    	tracker.trackEvent("Title", "Click", "Title_Start",1);
    	
    	// The field starts with the stored name or the default, so it is empty only when the user
    	// clears it; whitespace-only text still passes the length check.
    	EditText name = (EditText)findViewById(R.id.editText_edit);
		String str = name.getText().toString();
    	
		if(str.length() != 0)
		{
			SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("name", str);
			// The scene value is the only signal of which button was chosen; here it selects the
			// stage.
			editor.putInt("scene", MainActivity.STAGE);
			editor.commit();
			
			finish();
		}
		else
		{
			showDialog("Error", "Input name");	
		}
    }
    
    //Button_Ranking pressed
    public void buttonRanking(View v)
    {
    	//Google Analytics
    	tracker.trackEvent("Title", "Click", "Title_Ranking",1);
    	
    	EditText name = (EditText)findViewById(R.id.editText_edit);
		String str = name.getText().toString();
    	
		if(str.length() != 0)
		{
			SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("name", str);
			editor.commit();
			
			// Same flow as buttonStart, but it selects the ranking screen.
			editor.putInt("scene", MainActivity.RANKING);
			editor.commit();
			
			finish();
		}
		else
		{
			showDialog("Error", "Input name");	
		}
	}
    
    //Button_More pressed
    public void buttonMore(View v)
    {
    	//Google Analytics
    	tracker.trackEvent("Title", "Click", "Title_More",1);
    	
    	// Opens the other screen without finishing, so onResume runs again on return and re-checks
    	// the scene.
    	Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
    }
    
	//Button_Buy pressed
	public void buttonBuy(View v)
	{
		//Google Analytics
		tracker.trackEvent("Title", "Click", "Title_Buy",1);
		
		try
		{
			SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
	    	// A device with no stored count starts from 3 mines.
	    	int mCount = pref.getInt("mine", 3);
	    	
	    	//mine's count after this purchase is less than or equal 200
	    	if(mCount + 10 <= 200)
	    	{
	    		// One purchase adds 10 mines, and the request is sent only while the total stays
	    		// at most 200, e.g. 190 is allowed (to 200) but 191 is refused (to 201); a false
	    		// result means the request could not be made.
	    		if(!mBillingService.doRequestPurchase( "mine", null ))
	    		{
	    			Toast.makeText(this.getBaseContext(), "Billing Not Supported.", Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else
	    	{
	    		// Devices whose locale country is JP get a localized alert, all others the English
	    		// one.
	    		if(country.equalsIgnoreCase("JP"))
	    		{
	    			//showDialog
					showDialog("\ufffd\ufffd\ufffd\ufffd", "1\ufffdx\ufffd\u024f\ufffd\ufffd\ufffd\ufffd\u0142\ufffd\ufffd\u9414\ufffd\ud80b\udd02\ufffd\ufffd\u0702\ufffd\ufffdB\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u70b5\ufffd\u0102\ufffd\ufffd\ufffdA\ufffd\u0113x\ufffd\ufffd\ufffdw\ufffd\ufffd\u0102\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdB");	    	    		
	    		}
	    		else
	    		{
	    			//showDialog
					showDialog("Alert", "Your purchase limit exceeded. Buy again after using already purchased Mine.");	    	    				    	    		
	    		}
	    	}
		}
		catch(Exception e)
		{
			//showDialog
			this.showDialog("Failure", "Connection Failure!");
		}
	}
	
	/**
	 * Pressing Back writes the END scene before closing, so whatever reads the scene sees an
	 * explicit exit rather than TITLE.
	 */
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event)
	{
        switch(event.getAction())
        {
		    case KeyEvent.ACTION_DOWN:
	        {
	            switch(event.getKeyCode())
	            {
	            	case KeyEvent.KEYCODE_BACK:
	            	{
	        	    	SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
	        	    	SharedPreferences.Editor editor = pref.edit();

	        	    	editor.putInt("scene", MainActivity.END);

	        	    	editor.commit();

	            		this.finish();
	                    
	            		break;
	            	}
	            	
	            	default:
	            		break;
	            }
	        }
	        // The ACTION_DOWN case has no break of its own and continues into this case, which
	        // only breaks.
	        case KeyEvent.ACTION_UP:
	        {
	        	break;
	        }
	        
	        default:
	        	break;
        }
        
        // The event always goes on to the default handling, including the Back key that was just
        // handled.
        return super.dispatchKeyEvent(event);
	}

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
	
	//Function_ShowDialog
    public void showDialog(String title, String text)
    {
    	// A simple alert whose OK button has no listener and only dismisses it.
    	AlertDialog.Builder ad = new AlertDialog.Builder(this); 
    	ad.setTitle(title);
    	ad.setMessage(text);
    	ad.setPositiveButton("OK", null);
    	ad.show();
    }

	//setter getter
	public void setDispWidth(int disp_width){
		this.disp_width = disp_width;
	}
	public int getDispWidth(){
		return this.disp_width;
	}

	public void setDispHeight(int disp_height){
		this.disp_height = disp_height;
	}
	public int getDispHeight(){
		return this.disp_height;
	}

	public void setRatioWidth(float ratio_width){
		this.ratio_width = ratio_width;
	}
	public float getRatioWidth(){
		return this.ratio_width;
	}

	public void setRatioHeight(float ratio_height){
		this.ratio_height = ratio_height;
	}
	public float getRatioHeight(){
		return this.ratio_height;
	}
	
	/** set terminal country */
	public void setCountry()
	{
		// Country code of the configuration locale, e.g. "JP"; it is matched ignoring case.
		this.country =  getResources().getConfiguration().locale.getCountry();
	}
	
	/** set terminal country */
	public void setCountry(String country)
	{
		this.country = country;
	}
	
	/** get terminal country */
	public String getCountry()
	{
		return this.country;
	}
	
	
	/**
	 * access in-app billing service
	 */
	public void initBilling()
	{
		// The service needs its context before any purchase request.
		mBillingService = new BillingRequestService();
		mBillingService.setContext(this);

		// The Handler is bound to the thread running initBilling (the main thread from onCreate)
		// and is passed to the observer.
		mHandler = new Handler();
		mPurchaseObserver = new PurchaseObserverImpl(mHandler);
		// Registration is what lets ResponseHandler deliver billing callbacks to this observer.
		ResponseHandler.register(mPurchaseObserver);
	}	
    
	private class PurchaseObserverImpl extends PurchaseObserver
    {
    	public PurchaseObserverImpl(Handler handler)
    	{
    		super(TitleActivity.this, handler);
    	}
    	
    	/**
    	 * On SUCCESS it adds 10 to the stored mine count, e.g. stored 13 becomes 23; the base is
    	 * read from the committed preferences, not from the pending edits.
    	 */
    	public void checkBuy(int result)
    	{
    		SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
    		
    		SharedPreferences.Editor editor = pref.edit();
    		
    		switch(result)
    		{
    			case SUCCESS:
    			{
    				editor.putBoolean("mine", true);
            		int mCount = pref.getInt("mine", 3);
            		editor.putInt("mine", mCount + 10);
    				
    				getCountry();
    	    		
    	    		if(country.equalsIgnoreCase("JP"))
    	    		{
    	    			Toast.makeText(getBaseContext(), "\ufffdw\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdB", Toast.LENGTH_LONG).show();    	    	    		
    	    		}
    	    		else
    	    		{
    	    			Toast.makeText(getBaseContext(), "Your purchase process is completed!", Toast.LENGTH_LONG).show();    	    		
    	    		}
    	    		
    				break;
    			}
    			
    			case FAILURE:
    			{
    				
    				break;
    			}
    			
    			default:
    			{
    				break;
    			}
    		}
    		
    		// A single commit covers every case; for FAILURE the edit is empty and nothing
    		// changes.
    		editor.commit();
    	}
 	 
    	//on Billing Supported
        @Override
        public void onBillingSupported(boolean supported)
        {
            // Called with the result of the billing support check; only the unsupported case is
            // shown to the user.
            Log.i(TAG, "supported: " + supported);
            if(!supported)
            {
            	Toast.makeText(TitleActivity.this.getBaseContext(), "Billing Not Supported.", Toast.LENGTH_LONG).show();
            }
        }

        //on Purchase State Change
        @Override
        public void onPurchaseStateChange(BillingConsts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
        {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            
            if(purchaseState == BillingConsts.PurchaseState.PURCHASED)
            {      
            	// The local count is updated before the server is contacted, so it changes even if
            	// every server attempt fails.
            	checkBuy(SUCCESS);

            	// Up to 1000 attempts with a 500 ms pause between them, about 500 s at most; the
            	// loop stops once the insert succeeds or the server list already holds "mine", and
            	// each attempt may make two network posts.
            	for(int i=0; i<1000; i++)
            	{            		
            		if(insertPurchaseInfoIntoDB(getDeviceId_2(), itemId) || checkIfProductAlreadyPurchased(getDeviceId_2(), "mine"))
            		{
            			break;
            		}
            		else
            		{
            			try
            			{
            				// An interrupt only cuts the pause short; the loop continues.
            				Thread.sleep(500);
            			}
            			catch(InterruptedException e)
            			{

            			}
            		}
            	}
            }
            else if(purchaseState == BillingConsts.PurchaseState.CANCELED)
            {      
            	// A cancel leaves the local count as is; the loop retries until the delete
            	// succeeds or the server no longer lists "mine".
            	checkBuy(FAILURE);

            	for(int i=0; i<1000; i++)
            	{            		
            		if(deletePurchaseInfoFromDB(getDeviceId_2(), itemId) || !checkIfProductAlreadyPurchased(getDeviceId_2(), "mine"))
            		{
            			break;
            		}
            		else
            		{
            			try
            			{
            				Thread.sleep(500);
            			}
            			catch(InterruptedException e)
            			{

            			}
            		}
            	}
            }
            else if(purchaseState == BillingConsts.PurchaseState.REFUNDED)
            {      
            	// A refund is handled exactly like a cancel.
            	checkBuy(FAILURE);
            	
            	for(int i=0; i<1000; i++)
            	{            		
            		if(deletePurchaseInfoFromDB(getDeviceId_2(), itemId) || !checkIfProductAlreadyPurchased(getDeviceId_2(), "mine"))
            		{
            			break;
            		}
            		else
            		{
            			try
            			{
            				Thread.sleep(500);
            			}
            			catch(InterruptedException e)
            			{

            			}
            		}
            	}
            }
        }

        //on Request Purchase Response
        @Override
        public void onRequestPurchaseResponse(BillingRequestService.RequestPurchase request, BillingConsts.ResponseCode responseCode)
        {
            // Only logs the outcome; the stored data changes only in onPurchaseStateChange.
            Log.d(TAG, request.mProductId + ": " + responseCode);
            
            if(responseCode == BillingConsts.ResponseCode.RESULT_OK)
            {
                Log.i(TAG, "purchase was successfully sent to server");
            } 
            else if(responseCode == BillingConsts.ResponseCode.RESULT_USER_CANCELED)
            {
                Log.i(TAG, "user canceled purchase");
            }
            else
            {
                Log.i(TAG, "purchase failed");
            }
        }

        //on Restore Transactions Response
        @Override
        public void onRestoreTransactionsResponse(BillingRequestService.RestoreTransactions request, BillingConsts.ResponseCode responseCode)
        {
            // Only logs whether the restore request completed.
            if(responseCode == BillingConsts.ResponseCode.RESULT_OK)
            {
                Log.d(TAG, "completed RestoreTransactions request");
            } 
            else
            {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
	
	private String getDeviceId_2()
	{
		// The telephony device id is the key for every server record; it can be null on devices
		// without telephony.
		TelephonyManager tel = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		String deviceID = tel.getDeviceId();
		return deviceID;
	}
	
    private boolean checkIfProductAlreadyPurchased(String deviceId, String productId)
    {
    	List<String> listId = populateListProductId(deviceId);
    	// A failed or unparsable request yields an empty list, so this returns false.
    	return (listId != null) && listId.contains(productId);
    }
    
    private List<String> populateListProductId(String deviceId)
    {
    	List<String> listId = new ArrayList<String>();
    	
		// Posts the device id and expects a JSON object whose "list_product_id" array holds
		// product ids.
		RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchased_product_list.rs");
	      
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        
        String response = restClient.webPost("", nameValuePairs);
        
        try
        {
        	// Any failure here, such as a null response or a different shape, is logged, and the
        	// ids collected so far are returned.
        	JSONObject objectJson = (JSONObject) new JSONTokener(response).nextValue();
        	    
        	JSONArray arrayJson = objectJson.getJSONArray("list_product_id");
                    	
        	for(int i=0; i<arrayJson.length(); i++)
        	{
        		listId.add(arrayJson.getString(i));
        	}
        }
        catch(Exception e)
        {
            Log.d("Error: ", e.getMessage());
        }
        
    	return listId;
    }
    
    private boolean insertPurchaseInfoIntoDB(String deviceId, String productId)
    {
		// Posts device and product ids and reads a boolean "status" from the JSON reply.
		RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchase_insert.rs");
	      
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        nameValuePairs.add(new BasicNameValuePair("product_id", productId));

        String response = restClient.webPost("", nameValuePairs);
        
        // Status stays true when the reply cannot be parsed, so a non-null reply that is not JSON
        // still counts as success.
        boolean status = true;

        try
        {
        	JSONObject objectJson = (JSONObject) new JSONTokener(response).nextValue();
        	    
        	status = objectJson.getBoolean("status");
        }
        catch(Exception e)
        {
            Log.d("Error: ", e.getMessage());
        }
        
        // False only when there was no reply or the reply reported status false.
        return (response != null) && status;
    }
    
    private boolean deletePurchaseInfoFromDB(String deviceId, String productId)
    {
		// Same request and result rules as insertPurchaseInfoIntoDB, sent to the delete endpoint.
		RestWebServiceClient restClient = new RestWebServiceClient("http://203.0.113.10:8080/zombieblockweb/purchase_delete.rs");
	      
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        nameValuePairs.add(new BasicNameValuePair("product_id", productId));

        String response = restClient.webPost("", nameValuePairs);
        
        boolean status = true;

        try
        {
        	JSONObject objectJson = (JSONObject) new JSONTokener(response).nextValue();
        	    
        	status = objectJson.getBoolean("status");
        }
        catch(Exception e)
        {
            Log.d("Error: ", e.getMessage());
        }
        
        return (response != null) && status;
    }
}
