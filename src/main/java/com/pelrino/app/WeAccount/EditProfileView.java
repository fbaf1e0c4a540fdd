/*
 * A profile screen for the signed-in user: first and last name, title (mr or mrs), birth date,
 * country and language channel, a change-password dialog and a logout dialog. onViewCreated fills
 * the fields from the shared preferences file and fetches the channel list once translations are
 * loaded; the country and language labels are then set through setText. Saving runs a chain of
 * calls: saveChannel writes the chosen channel and locale to preferences, loginWithFbLink runs,
 * then editProfile, and then login_again stores the returned user, gets a login token, loads
 * settings and channels, and either reloads translations and restarts the app or opens
 * ProfileView. The host activity and the three birth-date labels are static so the static nested
 * DatePickerFragment can reach them, which means onCreateView and onViewCreated must run before
 * the picker is used.
 */
package com.pelrino.app.WeAccount;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.EditProfilePicker;
import com.pelrino.app.Models.SettingChannelModelLocale;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.SettingsModel;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.R;
import com.pelrino.app.utils.AccountUtils;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.ChangeWeServer;
import com.pelrino.app.utils.ResourcesHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must be hosted by MyActivity, because onCreateView casts getActivity() to that
 * class and most of its handlers call members of it.
 */
public class EditProfileView extends Fragment
{		
	private View rootView;
	private TextView email_address, ship_address;
	private TextView last_name;
	private EditText first_name;
	private TextView save_changes_button, change_password_button;
	private RelativeLayout country_but, language_but,datepicker_button;
	/**
	 * Set to true by the country button and to false by the language button just before
	 * EditProfilePicker is shown; it is null until one of them is tapped.
	 */
	public Boolean is_country;
	/**
	 * Both are filled from the fetched channel list by matching the stored labels. While
	 * selected_country is null, the language button shows a toast instead of opening the picker.
	 */
	public String selected_country=null, selected_language=null;
	/**
	 * Stays null until the getAllChannels response is parsed, and saveChannel writes nothing while
	 * it is null.
	 */
	public ArrayList<SettingsChannelModel> settingsChannelList;
	private TextView country_value, language_value;
	/**
	 * Locale id that was stored when the view was created; saveChannel compares the newly chosen
	 * locale id against it to decide change_language.
	 */
	public String previous_locale_id=null;
	public boolean change_language;
	/**
	 * These labels are static so DatePickerFragment, a static nested class, can write to them;
	 * they always point at the views of the most recently created instance.
	 */
	private static TextView daypicker;
	private static TextView monthpicker;
	private static TextView yearpicker;
	/**
	 * These are static ints that start at 0 and keep their values for the life of the process,
	 * across instances. A selected_day of 0 makes the save handler send a null birth date.
	 */
	public static int selected_day,selected_month,selected_year;
	/**
	 * Assigned in onCreateView and read by every listener, by the nested date picker and by
	 * onResume.
	 */
	static MyActivity activ;
	
	private TextView date_of_birth, mister, mrs;
	/**
	 * Written only by the two title click listeners, including the performClick call made while
	 * loading.
	 */
	private boolean is_man;
	private Date birthDate;
	/**
	 * Recomputed on each save: 1 goes with title "mr" and 2 with "mrs". It is passed to
	 * editProfile next to the title text.
	 */
	private int genderCode;
	private TextView actionbar_text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated without a parent. The view is handed back here and wired up later
		// in onViewCreated.
		rootView = inflater.inflate(R.layout.edit_profile_view, null, false);
		activ = (MyActivity) getActivity();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View vw, Bundle savedInstanceState)
	{
		super.onViewCreated(vw, savedInstanceState);
		// set_up_view runs first and puts a placeholder listener on menu_sm; the real one is
		// attached at the end of this method.
		set_up_view(vw);
		SharedPreferences sp_prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
	    // Remembers the current locale id, or null if none is stored, so a later save can tell
	    // whether the language changed.
	    previous_locale_id = sp_prefs.getString("locale_id", null);
	    change_language=false;
	    
	    daypicker = (TextView) vw.findViewById(R.id.daypicker);
	    monthpicker = (TextView) vw.findViewById(R.id.monthpicker);
	    yearpicker = (TextView) vw.findViewById(R.id.yearpicker);
	    datepicker_button = (RelativeLayout) vw.findViewById(R.id.datepicker_button);
	    // Shown until a stored birthday is parsed below or a date is picked; a date that cannot be
	    // parsed leaves the dashes in place.
	    daypicker.setText("-");
	    monthpicker.setText("-");
	    yearpicker.setText("-");
	    
	    SetFont.setFontGothamMedium(activ, daypicker);
	    SetFont.setFontGothamMedium(activ, yearpicker);
	    SetFont.setFontGothamMedium(activ, monthpicker);
	    
	    // Tapping the birth-date row opens DatePickerFragment, which writes straight into the
	    // static labels and selected_* fields.
	    final View.OnClickListener date_of_birth_listener = new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				show_timePicker();
			}
		};
	    
	    datepicker_button.setOnClickListener(date_of_birth_listener);
	    
		change_password_button = (TextView) vw.findViewById(R.id.change_password_button);
		
		// Reads the same preferences file as sp_prefs; the two are separate handles to one store.
		SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		
		change_password_button.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_edit_profile_change_password"));
		SetFont.setFontGothamBook(activ, change_password_button);
		
		save_changes_button = (TextView) vw.findViewById(R.id.save_changes_button);
		save_changes_button.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_edit_profile_save_changes"));
		SetFont.setFontGothamBook(activ, save_changes_button);
		
		email_address = (TextView) vw.findViewById(R.id.email_address);
		email_address.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_email"));
		SetFont.setFontGothamMedium(activ, email_address);
		ship_address = (TextView) vw.findViewById(R.id.ship_address);
		ship_address.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_new_shipping_address"));
		SetFont.setFontGothamMedium(activ, ship_address);
		last_name = (EditText) vw.findViewById(R.id.last_name);
		SetFont.setFontGothamMedium(activ, (EditText) last_name);
		first_name = (EditText) vw.findViewById(R.id.first_name);
		SetFont.setFontGothamMedium(activ, first_name);
		
		date_of_birth = (TextView) vw.findViewById(R.id.date_of_birth);
		date_of_birth.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_birthdate"));
		SetFont.setFontGothamBook(activ, date_of_birth);
		first_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_first_name"));
		last_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_last_name"));
		mister = (TextView) vw.findViewById(R.id.mister);
		mister.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_aanspreektitel_man"));
		SetFont.setFontGothamMedium(activ, mister);
		mrs = (TextView) vw.findViewById(R.id.mrs);
		mrs.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_aanspreektitel_woman"));
		SetFont.setFontGothamMedium(activ, mrs);
		
		// The two title listeners are exclusive: each highlights its own label, clears the other
		// and sets is_man, so the last tap decides the title that gets saved.
		final View.OnClickListener clicker_mister = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mister.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_register));
				mrs.setBackgroundDrawable(null);
				is_man = true;
			}
		};
		mister.setOnClickListener(clicker_mister);
		
		final View.OnClickListener clicker_mrs = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mrs.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_register));
				mister.setBackgroundDrawable(null);
				is_man = false;
			}
		};
		
		mrs.setOnClickListener(clicker_mrs);
		
		final View.OnClickListener changePassListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh translucent dialog is built on every tap, so the password fields always
				// start empty.
				final Dialog dialog = new Dialog(activ, android.R.style.Theme_Translucent_NoTitleBar);
		        dialog.setCancelable(true);
		        dialog.setContentView(R.layout.dialog_change_pass);
		        
		        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		        SetFont.setFontGothamMedium(activ, dialog_title);
		 
		        final TextView password_field_1 = (TextView) dialog.findViewById(R.id.password_field_1);
		        final TextView password_field_2 = (TextView) dialog.findViewById(R.id.password_field_2);
		        final TextView password_field_3 = (TextView) dialog.findViewById(R.id.password_field_3);
		        SetFont.setFontGothamBook(activ, password_field_1);
		        SetFont.setFontGothamBook(activ, password_field_2);
		        SetFont.setFontGothamBook(activ, password_field_3);
		        
		        dialog_title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_edit_profile_change_password_text"));
		        password_field_1.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_new_password"));
		        password_field_3.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_current_password"));
		        password_field_2.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_account_edit_profile_change_password_text_box"));
		        
		        // Ok button
		        TextView okButton = (TextView) dialog.findViewById(R.id.ok);
		        SetFont.setFontGothamBook(activ, okButton);
		 
		        okButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// The dialog is dismissed before validation, so after a mismatch the user
		            	// has to reopen it and type everything again.
		            	dialog.dismiss();
		            	
		            	// Only the new password and its confirmation are compared here, and the
		            	// current password is left to the server. Two empty fields count as equal,
		            	// so an empty new password is still sent.
		            	if(password_field_1.getText().toString().equals(password_field_2.getText().toString())){
		            		ConnectionManager.showLoading(activ, true);
		            		// The arguments are the new password, its confirmation and the current
		            		// password, in that order.
		            		ConnectionManager.getInstance(activ).changePassword(password_field_1.getText().toString(), password_field_2.getText().toString(), password_field_3.getText().toString(), new OnPostExecute(){
								@Override
								public void onPostExecute(String response) {
									ConnectionManager.hideLoading();
									if (response != null) {
				                   		 try {
				                   			 JSONObject object = new JSONObject(response);
		                   					 // Any non-null "fault" object is reported as a wrong
		                   					 // current password, whatever its content.
		                   					 if(!object.isNull("fault")){
		                   						JSONObject fault = object.optJSONObject("fault");
		                   						Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_change_password_wrong_current_password"), Toast.LENGTH_LONG).show();
		                   					 }else{
		                   						// On success the new password replaces the stored
		                   						// one, written with commit so the write finishes
		                   						// before the toast.
		                   						sp_prefs.edit().putString("password", password_field_1.getText().toString()).commit();
		                   						Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_password_changed"), Toast.LENGTH_LONG).show();
		                   					 }
				                   		 } catch (JSONException e) {
										 	e.printStackTrace();
										 }
				                   		 
				                   		 Log.d("changePass", "response is : " + response);  
				                    }	
								}
		            		});
		            	}else{
		            		Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_password_not_changed"), Toast.LENGTH_LONG).show();
		            	}
		            }
		        });
		        
		        dialog.show();
			}
		};
		
		change_password_button.setOnClickListener(changePassListener);
		
		
		first_name.setText(sharedPrefs.getString("first_name", ""));
		last_name.setText(sharedPrefs.getString("last_name", ""));
		
		// A gender of "f" or "2" selects mrs. Any other value, including the default "u" when
		// nothing is stored, selects mister. performClick runs the listener, so is_man and the
		// highlight are set as if the user had tapped.
		if(sharedPrefs.getString("gender", "u").equals("f") || sharedPrefs.getString("gender", "u").equals("2")){
			mrs.performClick();
		}else{
			mister.performClick();
		}
		
		
		// An empty or missing birthday makes parse throw ParseException, which is caught, and the
		// labels keep their dashes.
		String date_str = sharedPrefs.getString("birthday", "");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(date_str);
			
			// Worked example: a stored "1990-03-07" gives DAY_OF_MONTH 7, which becomes "07", and
			// Calendar.MONTH 2, which plus one gives 3 and then "03". The labels then read 07, 03
			// and 1990.
			Calendar cal = Calendar.getInstance();
	        cal.setTime(date);
	        int day = cal.get(Calendar.DAY_OF_MONTH);
	        int month = cal.get(Calendar.MONTH) + 1;
	        int year = cal.get(Calendar.YEAR);
	        
	        String str_day = day+"";
	        if(str_day.length() == 1){
	        	str_day="0"+str_day;
	        }
	        String str_month = month+"";
	        if(str_month.length() == 1){
	        	str_month="0"+str_month;
	        }
	        
	        String str_year = year+"";
	        
	        yearpicker.setText(str_year);
	 	    daypicker.setText(str_day);
	 	    monthpicker.setText(str_month);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		// Order on save: saveChannel writes the channel prefs and sets change_language
		// synchronously, and then the profile is sent over the network. saveChannel's validation
		// toast does not stop the rest of this handler.
		final View.OnClickListener saveChangesListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChannel();
				
				String day, month, year;
				day = daypicker.getText().toString();
				month = monthpicker.getText().toString();
				year = yearpicker.getText().toString();
				
				// Built from the label texts, so stored dates come out zero-padded, for example
				// "1990-03-07", while dates from the picker do not, for example "2001-3-7".
				String birthdate = year + "-" + month + "-" + day;
				
				// selected_day is only set by the date picker, so when no date has been picked in
				// this process the birth date goes out as null even though the labels show a
				// stored date.
				if(0==selected_day ){
					birthdate = null;
				}
				
				String title="mr";
				genderCode = 1;
				if(is_man){
					title="mr";
					genderCode = 1;
				}else{
					title="mrs";
					genderCode = 2;
				}
				
				ConnectionManager.showLoading(activ, true);
				
				final String bdate=birthdate;
				final String gender_n =title;
				// The customer id defaults to "0" when none is stored.
				final String cust_id = sp_prefs.getString("customer_id", "0");
				// The link call comes first, and editProfile is sent only if it returns a non-null
				// response; a null response hides the loader and shows a connection error.
				ConnectionManager.getInstance(activ).loginWithFbLink(activ, cust_id, ConnectionManager.getInstance(activ).getBearerTokenWithPrefix(), new OnPostExecute() {
					@Override
					public void onPostExecute(String response) {
						if (response != null) {
							// The customer id is read again at callback time rather than reusing
							// the value captured before the link call.
							String cust_id = sp_prefs.getString("customer_id", "0");
							// Whatever the response is, including null, it goes to login_again,
							// which handles the null, fault and success cases.
							ConnectionManager.getInstance(activ).editProfile(activ, cust_id, null,first_name.getText().toString(), last_name.getText().toString(), bdate, genderCode, gender_n, null, new OnPostExecute() {
								@Override
								public void onPostExecute(final String sss) {
									Log.d("edit_profile", "Response from server is: " + sss);
									login_again(sss);
								}
							});
						} else {
							ConnectionManager.hideLoading();
							Toast.makeText(activ, "Error while connecting to server. Please, try again.", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};

		save_changes_button.setOnClickListener(saveChangesListener);
		
		country_but = (RelativeLayout) vw.findViewById(R.id.country_but);
		language_but = (RelativeLayout) vw.findViewById(R.id.language_but);
		country_value = (TextView) vw.findViewById(R.id.country_value);
		SetFont.setFontGothamBook(activ, country_value);
		language_value = (TextView) vw.findViewById(R.id.language_value);
		SetFont.setFontGothamBook(activ, language_value);
		
		// The stored labels are shown at once; a missing value gives null and an empty label,
		// until the channel list arrives and overwrites them.
		String country = sp_prefs.getString("selected_country", null);
		country_value.setText(country);
		String language = sp_prefs.getString("selected_language", null);
		language_value.setText(language);
		
		// The channel list is fetched and the country and language buttons are wired up; it runs
		// as a callback from TranslationHelper.setTranslations below.
		final Runnable getInfoFromServer = new Runnable() {

			@Override
			public void run() {
				ConnectionManager.showLoading(activ, true);
				ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {
	                 @Override
	                 public void onPostExecute(final String s) {
	                 	if (s != null) {
	                 		Log.d("all_channels", "Response from server is: " + s);
	                 		try {
	                 			JSONObject jsonResponse = new JSONObject(s);
	                 			JSONArray channels_array = jsonResponse.optJSONArray("channels");
	                 			// A new list is built on each run. If the response has no
	                 			// "channels" array, the list is left empty and nothing gets
	                 			// selected.
	                 			settingsChannelList = new ArrayList<SettingsChannelModel>();
	                 			for (int i = 0; channels_array != null && i < channels_array.length(); i++) {
	                 				settingsChannelList.add(new SettingsChannelModel(channels_array.optJSONObject(i)));
	                 			}
	                 			
	                 			// The picker listeners are attached only here, so taps on country
	                 			// or language before the channel response arrives do nothing.
	                 			final View.OnClickListener country_button_listener = new View.OnClickListener() {
	             	    		    @Override
	             	    			public void onClick(View v) {
	             	    		    	is_country=true;
	             	    		    	EditProfilePicker edp = new EditProfilePicker();
	             		    			edp.show(activ.getSupportFragmentManager(), "picker");
	             	    			}
	                 			};
	                 			// Press feedback goes from fully transparent white to opaque light
	                 			// grey (ARGB colour values).
	                 			Animations.setPressedColorFeedback(country_but, 0x00ffffff, 0xffcccccc);
	             		    	country_but.setOnClickListener(country_button_listener);
	             		    	
	             		    	final View.OnClickListener language_button_listener = new View.OnClickListener() {
	             	    		    @Override
	             	    			public void onClick(View v) {
	             	    		    	is_country=false;
	             	    		    	
	             	    		    	if(selected_country!=null){
	             	    		    		EditProfilePicker edp = new EditProfilePicker();
	                 		    			edp.show(activ.getSupportFragmentManager(), "picker");
	             	    		    	}else{
	             	    		    		 Toast.makeText(activ, "Choose a country first!", Toast.LENGTH_LONG).show();
	             	    		    	}
	             	    		    	
	             	    			}
	                 			};
	                 			Animations.setPressedColorFeedback(language_but, 0x00ffffff, 0xffcccccc);
	             		    	language_but.setOnClickListener(language_button_listener);
	             		    	
	             		    	SharedPreferences sharedPreferences = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
	             		    	String country = sharedPreferences.getString("selected_country", null);
	             		    	String locale = sharedPreferences.getString("selected_language", null);

	             		    	// Every channel's selection is cleared first, and then each
	             		    	// channel whose translated label matches the stored country,
	             		    	// ignoring case, is marked. If several match, all stay selected
	             		    	// and the last one sets selected_country.
	             		    	for (SettingsChannelModel channel : settingsChannelList) {
	             					channel.isSelected=false;
	             				}
	             		    	
	             		    	for (SettingsChannelModel channel : settingsChannelList) {
	             					if(channel.getTranslation_label(activ).equalsIgnoreCase(country)){
	             						channel.isSelected=true;
	             						selected_country=channel.getTranslation_label(activ);
	             						country_value.setText(selected_country);
	             					}
	             				}
	             		    	
	             		    	// For each selected channel, a locale whose label matches the
	             		    	// stored language, ignoring case, sets selected_language. The
	             		    	// label is refreshed after every locale, so when nothing matches
	             		    	// it shows the earlier value, which may be null.
	             		    	for (SettingsChannelModel channel : settingsChannelList) {
	             					if(channel.isSelected == true){
	             						for (SettingChannelModelLocale lc : channel.locales) {
	             							if(lc.getTranslation_label(activ).equalsIgnoreCase(locale)){
	             								selected_language=lc.getTranslation_label(activ);
	             							}
	             							language_value.setText(selected_language);
	             						}
	             					}
	             					
	             				}
	             			} catch (JSONException e) {
	             				e.printStackTrace();
	             			}
	                 	}
	                 	// Runs whether or not a response arrived, so a failed fetch still clears
	                 	// the loader.
	                 	ConnectionManager.hideLoading();
	                 }
	           });
			}
		};
		// getInfoFromServer is passed in both callback positions, so the channel fetch starts from
		// either callback TranslationHelper invokes.
		TranslationHelper.setTranslations(false, activ, getInfoFromServer, getInfoFromServer, true);
	    	
		TextView btnLogout = (TextView) vw.findViewById(R.id.btnLogout);
		View.OnClickListener lOutL = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The logout confirmation dialog; cancel only dismisses it.
				final Dialog dialog = new Dialog(activ, android.R.style.Theme_Translucent_NoTitleBar);
		        dialog.setCancelable(true);
		        dialog.setContentView(R.layout.dialog_ok_cancel_logout);
		        
		        final TextView tv = (TextView) dialog.findViewById(R.id.tv);
		        final TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
		        
		        TextView ok = (TextView) dialog.findViewById(R.id.ok_text);
		        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_text);
		        
		        SetFont.setFontGothamBook(activ, tv);
		        tv.setText(TranslationHelper.getTranslationValueForLabel(activ, "warning_log_out"));
		        
		        SetFont.setFontGothamBook(activ, tv2);
		        SetFont.setFontGothamBook(activ, ok);
		        SetFont.setFontGothamBook(activ, cancel);
		        
		        RelativeLayout ok_btn = (RelativeLayout) dialog.findViewById(R.id.ok_button);
		        RelativeLayout cancel_btn = (RelativeLayout) dialog.findViewById(R.id.cancel_button);
		        Animations.setPressedColorFeedback(ok_btn, 0x00ffffff, 0xffffffff);
		        ok_btn.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		            	// Cookies are cleared before the preference flags are reset.
		            	clearCookies(activ);
		            	
		            	dialog.dismiss();
		            	SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		 		        // logged_in and skipped are both set to false.
		 		        sharedPrefs.edit().putBoolean("logged_in", false).commit();
		            	sharedPrefs.edit().putBoolean("skipped", false).commit();
		    			// The Facebook SDK session is closed only when an access token is present.
		    			if (AccessToken.getCurrentAccessToken() != null) {
		    				LoginManager.getInstance().logOut();
		    			}
		    			MyActivity.Cookie=null;
		    			SharedPreferences.Editor edit = sharedPrefs.edit();
		    			// Both tokens are blanked to empty strings rather than removed.
		    			edit.putString("login_token", "").commit();
		    			edit.putString("fbToken", "").commit();
		    			edit.apply();
		    			// The host activity is finished and Intro is started, so the user cannot
		    			// go back into the signed-in screens.
		    			Intent i = new Intent(activ, Intro.class);
		    			activ.finish();
		    			startActivity(i);
		            }
		        });
		        
		        Animations.setPressedColorFeedback(cancel_btn, 0x00ffffff, 0xffffffff);
		        cancel_btn.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	dialog.dismiss();
		            }
		        });
		        
		        dialog.show();
			}
		};

		btnLogout.setOnClickListener(lOutL);
		
		actionbar_text = (TextView) vw.findViewById(R.id.actionbar_text);
	      SetFont.setFontGothamMedium(activ, actionbar_text);
	      
	      // The menu icon forwards its tap to the activity's actionbar_close view. This replaces
	      // the placeholder listener from set_up_view.
	      final View.OnClickListener toggleL = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activ.actionbar_close.callOnClick();
				}
			};
			final ImageView menu_sm = (ImageView) vw.findViewById(R.id.menu_sm);
			menu_sm.setOnClickListener(toggleL);
	}
	
	/**
	 * Clears every WebView cookie. On API 22 and later, removeAllCookies runs without a completion
	 * callback and flush then persists the store. Older devices use the CookieSyncManager
	 * sequence, and only that path uses the context.
	 */
	public static void clearCookies(Context context){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
	        Log.d("Home", "Using clearCookies code for API >="+Build.VERSION_CODES.LOLLIPOP_MR1);
	        CookieManager.getInstance().removeAllCookies(null);
	        CookieManager.getInstance().flush();
	    } else {
	        Log.d("Home", "Using clearCookies code for API <"+Build.VERSION_CODES.LOLLIPOP_MR1);
	        CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context); 
	        cookieSyncMngr.startSync();
	        CookieManager cookieManager=CookieManager.getInstance();
	        cookieManager.removeAllCookie();
	        cookieManager.removeSessionCookie();
	        cookieSyncMngr.stopSync();
	        cookieSyncMngr.sync();
	    }
	}
	
	/**
	 * Copies the selected channel's fields and the matching locale into preferences, and sets
	 * change_language when the locale id differs from the one loaded at start.
	 */
	private void saveChannel() {
		SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		// The check is on the exact texts "COUNTRY" and "LANGUAGE"; it shows a toast but does not
		// stop the caller.
		if (country_value.getText().toString().equals("COUNTRY") || language_value.getText().toString().equals("LANGUAGE"))
		{
			Toast.makeText(activ, "Select both country and language fields", Toast.LENGTH_LONG).show();
		}
		else if (settingsChannelList != null)
		{
			for (SettingsChannelModel channel : settingsChannelList)
			{
				// Each selected channel writes the same keys, so if more than one is selected the
				// last one's values remain. Each put uses its own editor and commit.
				if ( channel.isSelected )
				{
					Log.d("languagess", "country set");
					sharedPrefs.edit().putString("selected_country", channel.getTranslation_label(activ)).commit();
					sharedPrefs.edit().putString("adyen_id", channel.adyen_id).commit();
					sharedPrefs.edit().putString("kiala_id", channel.kiala_id).commit();
					sharedPrefs.edit().putString("demandware_base_url", channel.demandware_base_url).commit();
					sharedPrefs.edit().putString("adyen_merchant_account", channel.adyen_merchant_account).commit();
					sharedPrefs.edit().putString("currency_label", channel.currency_label).commit();
					sharedPrefs.edit().putString("pickup_type", channel.pickup_type).commit();
					sharedPrefs.edit().putString("demandware_id", channel.demandware_id + "").commit();
					sharedPrefs.edit().putString("demandware_name", channel.name + "").commit();
					
					for (SettingChannelModelLocale lc : channel.locales)
					{
						// Locales are matched against the language label using toUpperCase on both
						// sides, so case is ignored.
						if (lc.getTranslation_label(activ).toUpperCase().equals(language_value.getText().toString().toUpperCase()))
						{
							Log.d("languagess", "language set");
							sharedPrefs.edit().putString("selected_language", lc.getTranslation_label(activ)).commit();
							sharedPrefs.edit().putString("locale_id", lc.id + "").commit();
							sharedPrefs.edit().putString("demandware_locale", lc.getTranslation_label(activ)).commit();
							sharedPrefs.edit().putString("raw_demandware_locale", lc.getRaw_label(activ)).commit();
							sharedPrefs.edit().putString("demandware_login_locale", lc.demandware_login_locale).commit();
							sharedPrefs.edit().putString("channel_id", channel.id + "").commit();
							// For example, with a previous id of "3" and a chosen locale id of 5,
							// "5" does not equal "3", so change_language becomes true. It also
							// becomes true when no previous id was stored.
							if(!(lc.id + "").equals(previous_locale_id))
							{
								change_language=true;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles the editProfile response. A null response or one with a fault ends with a toast.
	 * Otherwise it runs a chain of calls: store the user, get a login token, load settings with
	 * getImages, reload the channels, and then either reload translations and restart or open
	 * ProfileView.
	 */
	private void login_again(String response)
	{
		try
		{
			// A null response means the update request failed; the loader is hidden and the method
			// returns early.
			if (response == null)
			{
				ConnectionManager.hideLoading();
				Toast.makeText(activ, "Update failed. Please, try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				final JSONObject object = new JSONObject(response);
				JSONObject fault = object.optJSONObject("fault");
				if (fault != null)
				{
					// If "message" is absent, a general failure text is shown instead.
					JSONObject array = object.optJSONObject("fault");
					String message  = array.optString("message", "Update failed. Please, try again.");
					
					Toast.makeText(activ, message, Toast.LENGTH_LONG).show();
				}
				else
				{
					// The response becomes the shared UserModel, and its fields are mirrored into
					// preferences in one commit, with logged_in set to true.
					ConnectionManager.getInstance(activ).setUserModel(new UserModel(activ, object));

					UserModel current_user = ConnectionManager.getInstance(activ).getUserModel();
					SharedPreferences.Editor edit = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).edit();
					edit.putString("_v", current_user._v);
					edit.putString("birthday", current_user.birthday);
					edit.putString("customer_no", current_user.customer_no);
					edit.putString("email", current_user.email);
					edit.putString("first_name", current_user.first_name);
					edit.putString("gender", current_user.gender);
					edit.putString("job_title", current_user.job_title);
					edit.putString("last_login_time", current_user.last_login_time);
					edit.putString("last_name", current_user.last_name);
					edit.putString("last_visit_time", current_user.last_visit_time);
					edit.putString("preferred_locale", current_user.preferred_locale);
					edit.putString("previous_login_time", current_user.previous_login_time);
					edit.putString("previous_visit_time", current_user.previous_visit_time);
					edit.putBoolean("logged_in", true);
					edit.commit();
					
					// The device id, manufacturer and model are sent together with the profile
					// response to get a new login token.
					String imei = AccountUtils.getUniqueId(activ);
					String manufacturer=Build.MANUFACTURER;
					String model=Build.MODEL;
					
					ConnectionManager.showLoading(activ, true);
					
					final String resp_new = response;
		            ConnectionManager.getInstance(activ).setUserGetToken(activ, resp_new, imei, manufacturer, model, new OnPostExecute() {
		           		@Override
		     			public void onPostExecute(final String resp) {
		               		if (resp != null)
		               		{
		              			 try {
			              			 	Log.d("login_user_token", "login token response received");
			           					SharedPreferences.Editor edit = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).edit();
			           		 			// optString gives an empty string when the response has no
			           		 			// "login_token", and that empty string is stored.
			           		 			edit.putString("login_token", new JSONObject(resp).optString("login_token"));
			           		 			edit.commit();
			           		 
			           		 			SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);  
			           		 			// The fallback texts are used only if the keys were never
			           		 			// written; customer_no and login_token have just been
			           		 			// stored above.
			           		 			String sharedPrefsStr = sharedPrefs.getString("login_token", "no login token");
			           		 			String sharedPrefsStr1 = sharedPrefs.getString("customer_no", "no customer_no");
							            
							            ConnectionManager.showLoading(activ, true);
					        			
			           		 			ConnectionManager.getInstance(activ).getImages(activ, sharedPrefsStr1, sharedPrefsStr, new OnPostExecute() {
		                  		 			@Override
		               				        public void onPostExecute(final String s) {
		                  		 				if (s != null)
		                  		 				{
			                  		 				Log.d("settings_get", "geting: " + s);
			                       				    try {
		  	                       					final JSONObject settingsJS = new JSONObject(s);
		  	                       					// The settings JSON is passed to the SettingsModel
		  	                       					// constructor, and the instance is not kept here.
		  	                       					new SettingsModel(settingsJS);
		  	                       					
		  	                       					ConnectionManager.showLoading(activ, true);
		  	                       					
		  	                       				ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {
		  	                       					@Override
		  	                       					public void onPostExecute(final String s) {
		  	                       						if (s == null)
		  	                       						{
		  	                       							ConnectionManager.hideLoading();
		  	                       							return;
		  	                       						}
		  	                       						
		  	                       						Log.d("all_channels", "Response from server is: " + s);
		  	                       						try {
		  	                       							JSONObject jsonResponse = new JSONObject(s);
		  	                       							JSONArray channels_array = jsonResponse.optJSONArray("channels");
		  	                       							// This time the channel list is stored on the host
		  	                       							// activity, not in this fragment's
		  	                       							// settingsChannelList.
		  	                       							activ.settingsChannelList = new ArrayList<SettingsChannelModel>();
		  	                       							for (int i = 0; channels_array != null && i < channels_array.length(); i++) {
		  	                       								activ.settingsChannelList.add(new SettingsChannelModel(channels_array.optJSONObject(i)));
		  	                       							}
		  	                       							
		  	                       							// When saveChannel detected a new locale,
		  	                       							// translations are reloaded. On success a
		  	                       							// non-cancelable dialog asks the user to restart,
		  	                       							// and its OK button kills the app; on failure a
		  	                       							// toast is shown. Without a change, the app returns
		  	                       							// to ProfileView.
		  	                       							if (change_language)
		  	        	                       	        	{
		  	        	                       	        		TranslationHelper.setTranslations(getActivity(), new Runnable() {
		  	        	                							@Override
		  	        	                							public void run()
		  	        	                							{	
		  	        	                								AlertDialog.Builder builder = new AlertDialog.Builder(activ);
		  	        	                  						    builder.setCancelable(false);
		  	        	                  						    builder.setTitle(getResources().getString(R.string.info_text));
		  	        	                  						    builder.setMessage(TranslationHelper.getTranslationValueForLabel(activ, "language_changed_restart_application"));
		  	        	                  						    builder.setPositiveButton(getResources().getString(R.string.bankingAPPOK), new AlertDialog.OnClickListener() {
		  	        	                  						        @Override
		  	        	                  						        public void onClick(DialogInterface dialog, int which)
		  	        	                  						        {
		  	        	                  						              dialog.dismiss();
		  	        	                  						              ChangeWeServer.killApplication(getActivity());
		  	        	                  						        }

		  	        	                  						    });
		  	        	                  						    builder.show();
		  	        	                  						    }
		  	        	                    							}, 
		  	        	                    								new Runnable() {
		  	        															@Override
		  	        															public void run()
		  	        															{
		  	        																Toast.makeText(getActivity(), "Failed to load new translations. Please, try again.", Toast.LENGTH_SHORT).show();
		  	        															}
		  	        	                    								}, true);
		  	        	                       	        	} else {
			  	                       	        				ConnectionManager.hideLoading();
			  	                       	        				activ.selectFooterItem(new ProfileView());
		  	        	                       	        	}
		  	                       						} catch (JSONException e) {
		  	                       							e.printStackTrace();
		  	                       						}
		  	                       						// Reached after either branch and after a JSON
		  	                       						// error, so the loader is hidden in every case where
		  	                       						// a response arrived.
		  	                       						ConnectionManager.hideLoading();										
		  	                       					}});
		  	                       				} catch (final JSONException e) {
		                       						// A settings response that fails to parse shows the
		                       						// generic login-failed message.
		                       						Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_login_failed"), Toast.LENGTH_LONG).show();
		                       					}
		  	                       				
		  	                       				
		                       				}
		                       				ConnectionManager.hideLoading();
		               					}});
		                       		 
		                       					  
		                       } catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_login_failed"), Toast.LENGTH_LONG).show();
							}
		               		}
		               		ConnectionManager.hideLoading();
		     			}});
				}
				
			}
			ConnectionManager.hideLoading();
		}
		catch (JSONException jsone)
		{
			jsone.printStackTrace();
		}
		
	}
	

	
	/**
	 * Writes a chosen label into the country or language text; saveChannel later matches these
	 * texts against channel and locale labels. The flag is unboxed, so a null argument throws.
	 */
	public void setText(String str, Boolean it_is_country){
		if(it_is_country){
			country_value.setText(str);
		}else{
			language_value.setText(str);
		}
	}
	
	/**
	 * Sets the header title, a placeholder menu listener, and the cart count, which is copied once
	 * from the activity and not updated afterwards.
	 */
	private void set_up_view(View vw)
	{
		TextView text_ab = (TextView) vw.findViewById(R.id.text_ab);
		text_ab.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_my_profile"));
		SetFont.setFontGothamMedium(activ, text_ab);
		
		ImageView menu_sm = (ImageView) vw.findViewById(R.id.menu_sm);
		menu_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Does nothing; onViewCreated sets the real listener afterwards
			} });
		
		TextView cart_number = (TextView) vw.findViewById(R.id.cart_number);
		cart_number.setText(activ.cart_number.getText().toString());
		ImageView shopping_bag = (ImageView) vw.findViewById(R.id.shopping_bag);
		shopping_bag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The shopping bag icon opens the cart through the host activity.
					activ.replaceFragment(new MyCart());
				} });
	}
	
	/**
	 * It is static, so it reaches the host and the labels only through EditProfileView's static
	 * fields; these must be set before it is shown.
	 */
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {
		
	   @Override
	   public Dialog onCreateDialog(Bundle savedInstanceState) {
	       // Use the current date as the default date in the picker
	       final Calendar c = Calendar.getInstance();
	       int year = c.get(Calendar.YEAR);
	       int month = c.get(Calendar.MONTH);
	       int day = c.get(Calendar.DAY_OF_MONTH);
	       
	       // Create a new instance of DatePickerDialog and return it
	       DatePickerDialog dpd =  new DatePickerDialog(activ, this, year, month, day);
	       
	       // The maximum date is set to now, so future birth dates cannot be picked.
	       dpd.getDatePicker().setMaxDate(new Date().getTime());
	       
	       return dpd;
	   }
	   
	   @Override
	   public void onDateSet(DatePicker view, int year, int month, int day) {
		   
		  Boolean changed_option = false;

		  // DatePicker months start at zero, so March arrives as 2 and is stored as 3. The labels
		  // are not zero-padded: 7 March 2001 shows 7, 3 and 2001.
		  month=month+1;
		  String n_date = year + "-" + month + "-" + day;
		   
		  daypicker.setText(""+day);
		  selected_day=day;
		  monthpicker.setText(""+month);
		  selected_month=month;
		  yearpicker.setText(""+year);
		  selected_year=year;
		  
	 }
	}
	
	/**
	 * Shows the birth-date picker dialog under the tag "timePicker" using the host's support
	 * FragmentManager.
	 */
	public void show_timePicker() {
        FragmentManager dialog = activ.getSupportFragmentManager();
        EditProfileView.DatePickerFragment fragment = new EditProfileView.DatePickerFragment();
        fragment.show(dialog, "timePicker");
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		activ.top_frag = false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		MyActivity activ = EditProfileView.activ;
		
		// A cached background bitmap is applied when one exists; otherwise the layout's own
		// background stays.
		Bitmap bckwr = ResourcesHelper.getImageBitmap(activ, "background-image-url");
		if(bckwr!=null){
			ImageView ivBackground = (ImageView) rootView.findViewById(R.id.ivBackground);
			ivBackground.setImageBitmap(bckwr);
		}
		
		activ.top_frag = false;
		// The header title is set again from the current translations each time the fragment
		// resumes.
		actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_my_profile"));
	}
	
	private void setIconWhiteActionBar(boolean b)
	{
		MyActivity activ = EditProfileView.activ;
		if (b)
		{
			((ImageView) activ.actionBar.findViewById(R.id.menu_sm)).setImageDrawable(getResources().getDrawable(R.drawable.white_menu));
			((ImageView) activ.actionBar.findViewById(R.id.shopping_bag)).setImageDrawable(getResources().getDrawable(R.drawable.white_we_bag));
			((TextView) activ.actionBar.findViewById(R.id.cart_number)).setTextColor(Color.parseColor("#ffffff"));
			((TextView) activ.actionBar.findViewById(R.id.actionbar_text)).setVisibility(View.GONE);
		}
		else
		{
			((ImageView) activ.actionBar.findViewById(R.id.menu_sm)).setImageDrawable(getResources().getDrawable(R.drawable.toggle_sm));
			((ImageView) activ.actionBar.findViewById(R.id.shopping_bag)).setImageDrawable(getResources().getDrawable(R.drawable.we_bag));
			((TextView) activ.actionBar.findViewById(R.id.cart_number)).setTextColor(Color.parseColor("#000000"));
			((TextView) activ.actionBar.findViewById(R.id.actionbar_text)).setVisibility(View.VISIBLE);
		}
	}
}
