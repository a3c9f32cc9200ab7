/*
 * Places the title screen's views on an absolute layout by scaling fixed coordinates for a 480x854
 * screen by the activity's width and height ratios, fills the name field from the stored
 * preference, and wires its editor and focus listeners. The constructor must run after the
 * activity has called setContentView and computed its ratios, because it finds views by id and
 * reads getRatioWidth and getRatioHeight. Pressing Done in the name field goes to nameless when
 * the field is empty, or to nameCheck when the name has changed. nameCheck asks for confirmation
 * and saves the new name only on Yes. It also puts an ad view into its reserved strip.
 */
package com.beldavan.title;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavan.zombieblock.R;

import mediba.ad.sdk.android.MasAdView;

public class TitleLayout
{
	/** activity */
	private TitleActivity activity;
	
	/** title's default name */
	public static final String DEFAULT_NAME = "Gunner";
	
	/** wrap content */
	public static final int WRAP_CONTENT = -2;
	
	/** title */
	public static final int TITLE_X = 0;
	/**
	 * Reference y positions: title at 170, name at 427, ad strip from 512 to 597, buttons from
	 * 597.
	 */
	public static final int TITLE_Y = 170;
	public static final int TITLE_WIDTH = 480;
	public static final int TITLE_HEIGHT = WRAP_CONTENT;

	/** name */
	public static final int NAME_X = 0;
	public static final int NAME_Y = 427;
	public static final int NAME_WIDTH = 480;
	public static final int NAME_HEIGHT = WRAP_CONTENT;
	
	/** mediba */
	public static final int MEDIBA_X = 0;
	/**
	 * The ad strip is 85 high, so it ends exactly where the button group begins (512 + 85 = 597).
	 */
	public static final int MEDIBA_Y = 512;
	public static final int MEDIBA_WIDTH = 480;
	public static final int MEDIBA_HEIGHT = 85;
	
	/** button group */
	public static final int BUTTON_GROUP_X = 0;
	public static final int BUTTON_GROUP_Y = 597;
	public static final int BUTTON_GROUP_WIDTH = 480;
	/**
	 * Two full-width button rows of 85.4 each come to 170.8, and the half-width row below them
	 * ends at 597 + 170.8 + 85.4 = 853.2, inside the 854 reference height.
	 */
	public static final int BUTTON_GROUP_HEIGHT = 170;
	
	/** param */
	private int title_x = TITLE_X;
	/**
	 * Hold the scaled values computed in the constructor; the initial reference values are always
	 * overwritten there.
	 */
	private int title_y = TITLE_Y;
	private int title_width = TITLE_WIDTH;
	private int title_height = TITLE_HEIGHT;
	
	private int name_x = NAME_X;
	private int name_y = NAME_Y;
	private int name_width = NAME_WIDTH;
	private int name_height = NAME_HEIGHT;
	
	private int mediba_x = MEDIBA_X;
	private int mediba_y = MEDIBA_Y;
	private int mediba_width = MEDIBA_WIDTH;
	private int mediba_height = MEDIBA_HEIGHT;
	
	private int buttonGroup_x = BUTTON_GROUP_X;
	private int buttonGroup_y = BUTTON_GROUP_Y;
	private int buttonGroup_width = BUTTON_GROUP_WIDTH;
	private int buttonGroup_height = BUTTON_GROUP_HEIGHT;

	public TitleLayout(Context context)
	{
		// The context has to be a TitleActivity, since the ratios come from it; anything else
		// fails the cast.
		activity = (TitleActivity)context;
		
		/***** Title Layout *****/
		title_x = (int)(TITLE_X * activity.getRatioWidth());
		// Scaling truncates toward zero, e.g. at ratio 1.5 the title y is 170 * 1.5 = 255.
		title_y = (int)(TITLE_Y * activity.getRatioHeight());
		title_width = (int)(TITLE_WIDTH * activity.getRatioWidth());
		title_height = TITLE_HEIGHT; // WRAP_CONTENT, which no ratio scales

		LinearLayout linearLayout_title = (LinearLayout)activity.findViewById(R.id.linearLayout_title);
		// AbsoluteLayout parameters take width, height, x and y, so the parent of these groups has
		// to be an AbsoluteLayout.
		linearLayout_title.setLayoutParams(new AbsoluteLayout.LayoutParams(title_width, title_height, title_x, title_y));


		
		/***** Name Layout *****/
		name_x = (int)(NAME_X * activity.getRatioWidth());
		name_y = (int)(NAME_Y * activity.getRatioHeight());
		name_width = (int)(NAME_WIDTH * activity.getRatioWidth());
		name_height = NAME_HEIGHT; // WRAP_CONTENT, which no ratio scales

		LinearLayout linearLayout_name = (LinearLayout)activity.findViewById(R.id.linearLayout_name);
		linearLayout_name.setLayoutParams(new AbsoluteLayout.LayoutParams(name_width, name_height, name_x, name_y));




		/***** Button Layout *****/
		buttonGroup_x = (int)(BUTTON_GROUP_X * activity.getRatioWidth());
		buttonGroup_y = (int)(BUTTON_GROUP_Y * activity.getRatioHeight());
		buttonGroup_width = (int)(BUTTON_GROUP_WIDTH * activity.getRatioWidth());
		buttonGroup_height = (int)(BUTTON_GROUP_HEIGHT * activity.getRatioHeight());

		LinearLayout buttonGroup = (LinearLayout)activity.findViewById(R.id.linearLayout_button);
		buttonGroup.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonGroup_width, buttonGroup_height, buttonGroup_x, buttonGroup_y));

		
		Button button_start = (Button)activity.findViewById(R.id.button_start);
		// Start and Ranking each take the full group width and a scaled height of 85.4, stacked
		// inside the group.
		button_start.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonGroup_width * 1.0), (int)(85.4 * activity.getRatioHeight())));
		
		Button button_ranking = (Button)activity.findViewById(R.id.button_ranking);
		button_ranking.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonGroup_width * 1.0), (int)(85.4 * activity.getRatioHeight())));

		
		LinearLayout buttonGroupMin = (LinearLayout)activity.findViewById(R.id.linearLayout_buttonDouble);
		// The row for More and Buy sits below the two stacked buttons, at the group top plus 170.8
		// scaled, e.g. 597 + 170 = 767 at ratio 1.
		buttonGroupMin.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonGroup_width, (int)(85.4 * activity.getRatioHeight()), buttonGroup_x, buttonGroup_y + (int)(170.8 * activity.getRatioHeight())));

		Button button_more = (Button)activity.findViewById(R.id.button_more);
		// More and Buy share the row at half the width each, e.g. 240 of 480.
		button_more.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonGroup_width * 0.5), (int)(85.4 * activity.getRatioHeight())));
		
		Button button_buy = (Button)activity.findViewById(R.id.button_buy);
		button_buy.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonGroup_width * 0.5), (int)(85.4 * activity.getRatioHeight())));

		

		
		//Get preference
		SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);

		//Name
		String name = pref.getString("name", "");
		
		EditText edit = (EditText)activity.findViewById(R.id.editText_edit);
		
		// A stored name is shown as is; with none stored, the default name fills the field.
		if(name.equalsIgnoreCase("") != true)
		{
		    edit.setText(name);
		}
		
		if(name.equalsIgnoreCase(""))
		{
		    edit.setText(DEFAULT_NAME);
		}
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean decision = false;
				// Only the Done action is handled; a false return leaves the default editor
				// handling in place, and true marks the action as handled.
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
			    	EditText name = (EditText)activity.findViewById(R.id.editText_edit);
					String str = name.getText().toString();
		        	
					SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
		        	String oldName = pref.getString("name", "");
		        	
		        	// The comparison ignores case, so typing "gunner" over a stored "Gunner"
		        	// counts as unchanged and returns false.
		        	if(str.equalsIgnoreCase(oldName) == true)
		        	{
		        		decision = false;
		        	}
						
		        	if(str.equalsIgnoreCase("") == true)
		        	{
		        		decision = nameless();
		        	}
		        	else if(str.equalsIgnoreCase(oldName) == false)
		        	{
			        	decision = nameCheck();
		        	}
		        }

			    return decision;
			}
		});
		
		final EditText editFocus = (EditText)activity.findViewById(R.id.editText_edit);

		//if you touch out of the EditText, it take off the focus
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean flag)
			{
				//focus out from the editText
				if(flag == false)
				{
					// Losing focus hides the soft keyboard for this window.
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				
				// Whether focus was gained or lost, the field is made focusable again; this undoes
				// the setFocusable(false) calls in the dialog buttons.
				editFocus.setFocusable(true);
				editFocus.setFocusableInTouchMode(true);
			}
		});

		
		/***** Mediba Layout *****/
		mediba_x = (int)(MEDIBA_X * activity.getRatioWidth());
		mediba_y = (int)(MEDIBA_Y * activity.getRatioHeight());
		mediba_width = (int)(MEDIBA_WIDTH * activity.getRatioWidth());
		// The ad strip height is scaled too, e.g. 85 * 1.5 = 127 at ratio 1.5.
		mediba_height = (int)(MEDIBA_HEIGHT * activity.getRatioHeight());

		LinearLayout mediba1 = (LinearLayout)activity.findViewById(R.id.linearLayout_Mediba);
		mediba1.setLayoutParams(new AbsoluteLayout.LayoutParams(mediba_width, mediba_height, mediba_x, mediba_y));
		
		// The ad view is created here and added to the scaled strip with fixed request settings.
		MasAdView mad = new MasAdView(activity);

		//test mode on/off
	    mad.testMode(false);

		//refresh animation
	    mad.setRefreshAnimation(1);

	    //request interval second
	    mad.setRequestInterval(30);

	    //background color
        mad.setBackgroundColor(1);

	    mad.setVisibility(1);
	    // Adding it to the strip is what puts the ad on screen.
	    mediba1.addView(mad);

    }



	/**
	 * The dialog does not block, so the returned value only says whether the text differs from the
	 * stored name at this moment, not what the user answered; e.g. stored "Gunner" and typed "Ana"
	 * gives true.
	 */
	public boolean nameCheck()
	{
    	boolean decision = false;

    	EditText name = (EditText)activity.findViewById(R.id.editText_edit);
		String str = name.getText().toString();
    	
    	SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
    	
    	// Despite its name, this holds the name already stored, before any change.
    	String newName = pref.getString("name", "");
		
		new AlertDialog.Builder(activity)
		.setIcon(R.drawable.icon)
		.setTitle("Look!")
		.setMessage("Change name\ufffdH")
		
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
		    	SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = pref.edit();

		        // Yes saves the typed text captured when the dialog opened.
		        editor.putString("name", str);

		        editor.commit();
				
				// Making the field unfocusable takes focus away, so the focus listener hides the
				// keyboard and then makes the field focusable again.
				name.setFocusable(false);			    
				name.setFocusableInTouchMode(true);
			}
		})
		
		.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);

				String newName = pref.getString("name", "");
				
				// No puts the stored name back into the field, dropping the edit.
				name.setText(newName);

				name.setFocusable(false);			    
				name.setFocusableInTouchMode(true);
			}
		})
		.show();		
		
		if(newName.equalsIgnoreCase(str) == true)
    	{
    		decision = false;
    	}
    	
    	// The same test as just above with the opposite result; together they set the decision for
    	// both outcomes.
    	if(newName.equalsIgnoreCase(str) == false)
    	{
    		decision = true;
    	}
    	
    	return decision;
    }
	
	/**
	 * Shows a prompt to enter a name and returns true, so an empty Done is treated as handled; its
	 * button only dismisses the dialog.
	 */
	public boolean nameless()
	{		
		new AlertDialog.Builder(activity)
		.setIcon(R.drawable.icon)
		.setTitle("Look!")
		.setMessage("Input name")
		
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		})		
		.show();
		
	    return true;
	}
}
