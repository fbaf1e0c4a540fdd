/*
 * Shows an email-and-password login screen inside MyActivity, styles and translates its labels,
 * and runs a chain of network calls when the login button is tapped. A successful login stores the
 * user's profile fields in the app's preferences file and then requests a login token, then
 * settings, then the channel list. Each request starts only from the previous one's callback. Once
 * channels are loaded, the default channel is marked, onBackPressed is called twice and the
 * activity resyncs the cart. onResume and onPause switch the activity's action bar overlay on and
 * off.
 */
package com.pelrino.app.AccountLoginFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.AccountLogin.FacebookLoginWebView;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.SettingsModel;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeChanels.WeChanelsWebView;
import com.pelrino.app.utils.AccountUtils;
import com.pelrino.app.utils.NotificationUtils;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a MyActivity: onCreateView casts to it, and every later step reaches
 * activity state through activ.
 */
public class FragmentLogin extends Fragment{
	public TextView forgot_pass;
	private TextView login_button;
	private Context _context;
	/**
	 * Both are bound in set_view_props. The click handler sends the email trimmed but the password
	 * exactly as typed, and stores that password text too.
	 */
	public EditText user,password;
	private SharedPreferences sp;
	private MyActivity activ;
	private Boolean view_opened=false;
	private ImageView facebook_login_img;
	private TextView facebook_login_txt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated with no parent, so the layout's root parameters are not resolved against
		// container at this point.
		View v= inflater.inflate(R.layout.login, null,false);
		_context=getActivity();
		// _context and activ hold the same activity, and the cast throws ClassCastException if the
		// host is not a MyActivity.
		activ =(MyActivity) getActivity();
		actionbar_hide(v);
		// Must run before set_click_listeners, which attaches to login_button and reads user and
		// password; those fields are assigned only here.
		set_view_props(v);
		set_click_listeners(v);

		return v;
	}

	private void set_click_listeners(View v) 
	{

		sp = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		login_button.setOnClickListener
		(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						v.setAnimation(AnimationUtils.loadAnimation(_context, R.anim.push_up_in));

						// The indicator shown here is hidden by whichever callback ends the chain,
						// tracked by the pending flags below.
						ConnectionManager.showLoading(_context, true);
						ConnectionManager.getInstance(_context).post_login(_context, user.getText().toString().trim(), password.getText().toString(), new OnPostExecute() 
						{
							@Override
							public void onPostExecute(final String data) 
							{
								
									// All response handling is posted to the UI thread, where the
									// Toasts, preference writes and onBackPressed calls below run.
									activ.runOnUiThread(new Runnable() {
										@Override
										public void run() 
										{
											// pending becomes true once the token request starts.
											// The hideLoading calls after the if/else and in
											// finally then skip, leaving the indicator for the
											// token callback to hide.
											boolean pending=false;
											try 
											{
												JSONObject login_response=new JSONObject(data);

												// A response carrying a fault object is a rejected
												// login: its message is shown and nothing is stored.
												// Any response that parses without a fault counts as
												// success.
												if(login_response.optJSONObject("fault")!=null)
												{
													JSONObject j=login_response.optJSONObject("fault");
													Toast.makeText(_context, j.getString("message"), Toast.LENGTH_LONG).show();
												}
												else
												{
													NotificationUtils.saveParseAttributes(login_response);
													ConnectionManager.getInstance(_context).setUserModel(new UserModel(activ,login_response));
													UserModel userModel = ConnectionManager.getInstance(_context).getUserModel();
													Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_welcome_android")+" " + userModel.first_name+"!", Toast.LENGTH_LONG).show();

													// Writes to the same preferences file as
													// set_click_listeners. logged_in is already true
													// here, before the token, settings and channel steps
													// have run.
													SharedPreferences.Editor editor = activ.getSharedPreferences("com.pelsavia.WE", activ.MODE_PRIVATE).edit();
													editor.putString("_v",userModel._v);
													editor.putString("birthday",userModel.birthday);
													editor.putString("customer_no",userModel.customer_no);
													editor.putString("email",userModel.email);
													editor.putString("password",password.getText().toString());
													editor.putString("first_name",userModel.first_name);
													editor.putString("gender",userModel.gender);
													editor.putString("job_title",userModel.job_title);
													editor.putString("last_login_time",userModel.last_login_time);
													editor.putString("last_name",userModel.last_name);
													editor.putString("last_visit_time",userModel.last_visit_time);
													editor.putString("preferred_locale",userModel.preferred_locale);
													editor.putString("previous_login_time",userModel.previous_login_time);
													editor.putString("previous_visit_time",userModel.previous_visit_time);
													editor.putBoolean("logged_in",true);
													editor.apply();
													
													// The device id, manufacturer and model are sent
													// with the raw login response to obtain a login
													// token.
													String Mdevice_uuid = AccountUtils.getUniqueId(activ);
													String brand = android.os.Build.MANUFACTURER;
													String name = android.os.Build.MODEL;		

													pending=true;
													ConnectionManager.showLoading(_context, true);
													ConnectionManager.getInstance(_context).setUserGetToken(_context,data, Mdevice_uuid, brand, name,  new OnPostExecute() {

														@Override
														public void onPostExecute(String data) {
															// A null reply falls through to hideLoading with no
															// message, leaving the profile fields and logged_in
															// already saved.
															if(data!=null){
																try {
																	Log.d("login_user_token", "login token received");

																	SharedPreferences.Editor editor = activ.getSharedPreferences("com.pelsavia.WE", activ.MODE_PRIVATE).edit();
																	JSONObject j = new JSONObject(data);
																	editor.putString("login_token", j.optString("login_token"));
																	editor.apply();
																	
																	// apply() updates the in-memory preferences at once,
																	// so the token just written is readable here. A
																	// missing key would send the default text instead.
																	final SharedPreferences sPref = activ.getSharedPreferences("com.pelsavia.WE", activ.MODE_PRIVATE);
																	String LoginToken = sPref.getString("login_token", "no login token");
																	String CustomerNo = sPref.getString("customer_no", "no customer_no");	
																	ConnectionManager.showLoading(activ, true);
																	ConnectionManager.getInstance(activ).getImages(activ, CustomerNo, LoginToken, new OnPostExecute() {

																		@Override
																		public void onPostExecute(String data) {
																			// This pending shadows the outer one and plays the
																			// same role for the settings step.
																			boolean pending=false;
																			if(data!=null){
																				Log.d("settings_get", "geting: "+data);
																				try {
																					JSONObject o = new JSONObject(data);
																					// Final so the channel callback can compare
																					// default_channel with each channel id.
																					final SettingsModel sm = new SettingsModel(o);
																					
																					pending=true;
																					ConnectionManager.showLoading(activ, true);
																					ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {
																						
																						@Override
																						public void onPostExecute(String data) {																						
																							if(data!=null){
																								Log.d("all_channels", "Response from server is: " + data);
																								
																								try {
																									JSONObject o=new JSONObject(data);
																									JSONArray channels=o.optJSONArray("channels");
																									// A reply with no channels array is treated as
																									// empty, which leaves resync true.
																									if(channels==null) channels=new JSONArray();
																									// Replaces the activity's channel list on each
																									// successful login, dropping any earlier entries.
																									activ.settingsChannelList = new ArrayList<SettingsChannelModel>();
																										
																									for (int i = 0; i < channels.length(); i++) 
																									{
																										activ.settingsChannelList.add(new SettingsChannelModel(channels.optJSONObject(i)));
																									}		
																																								
																									// Stays true only when no channel ends up selected.
																									Boolean resync = true;
																									
																									for (SettingsChannelModel model : activ.settingsChannelList) 
																									{
																										// Ids are compared as strings, so id 7 matches a
																										// default_channel of "7". A model whose isSelected
																										// was already true also counts.
																										if(sm.default_channel.equals(model.id+"")) 
																											model.isSelected = true;
																										
																										// For each selected entry, logged_in is written,
																										// onBackPressed is called twice and the cart is
																										// resynced.
																										if(model.isSelected){
																											resync = false;
																											activ.getSharedPreferences("com.pelsavia.WE", activ.MODE_PRIVATE).edit().putBoolean("logged_in",true).apply();
																											
																											activ.onBackPressed();
																											activ.onBackPressed();
																											
																											activ.resyncCart(null, false);
																										}
																									}
																									
																									// With no selected channel, the same steps run
																									// through the editor from the token step. commit()
																									// saves logged_in synchronously.
																									if(resync){
																										editor.putBoolean("logged_in",true);
																										editor.commit();
																										
																										activ.onBackPressed();
																										activ.onBackPressed();
																										
																										activ.resyncCart(null, false);
																									}
																										
																								} catch (JSONException e) {
																									// A malformed channel reply shows the
																									// invalid-password message, and hideLoading below
																									// still runs.
																									e.printStackTrace();
																									Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"),Toast.LENGTH_LONG).show();
																								}
																							}
																							ConnectionManager.hideLoading();
																						}
																					});																					
																				}
																				catch (JSONException e1) 
																				{
																					Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"),Toast.LENGTH_LONG).show();
																				}																			
																			}
																			// Reached with pending false when the settings reply
																			// was null or failed to parse. Otherwise the channel
																			// callback hides the indicator.
																			if(!pending) ConnectionManager.hideLoading();
																		}
																	});
																	// Returning skips the hideLoading below, so the
																	// indicator stays while the settings request runs.
																	return;
																} catch (JSONException e) {
																	Toast.makeText(activ,
																					TranslationHelper
																							.getTranslationValueForLabel(
																									activ,
																									"error_dw_invalid_password_exception"),
																			Toast.LENGTH_LONG).show();
																
																}
															}
															ConnectionManager.hideLoading();
														}
													});
										
												}

												// On the fault path, this call and the one in
												// finally both run.
												if(!pending) ConnectionManager.hideLoading();
											}
											catch (JSONException e) {
												e.printStackTrace();
												Log.e("WE_FRAGMENT_LOGIN_ERROR", e.getMessage(), e);
												Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
											}
											finally {
												if(!pending) ConnectionManager.hideLoading();
											}
										}
									});
							}
						});		
					}
				}
				);

	}

	/**
	 * A single listener serves both the Facebook image and its text, so tapping either opens
	 * FacebookLoginWebView in place of this fragment.
	 */
	private final OnClickListener openFacebookLogin = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			activ.replaceFragment(new FacebookLoginWebView());
		}
	};

	
	private void set_view_props(View v) 
	{	
		login_button=(TextView)v.findViewById(R.id.login_but);
		TextView login_desc=(TextView)v.findViewById(R.id.login_description);
		user=(EditText)v.findViewById(R.id.user);
		password=(EditText)v.findViewById(R.id.password);
		forgot_pass=(TextView)v.findViewById(R.id.forgot_pass);
		facebook_login_img=(ImageView)v.findViewById(R.id.facebook_login_img);
		facebook_login_txt=(TextView)v.findViewById(R.id.facebook_login_txt);
		
		SetFont.setFontGothamBook(activ,facebook_login_txt);
		SetFont.setFontGothamBook(activ,forgot_pass);
		SetFont.setFontFrankGothicXcmpr(activ,login_desc);
		SetFont.setFontGothamMedium(activ, user);
		SetFont.setFontGothamMedium(activ, password);
		SetFont.setFontGothamBold(activ, login_button);
		
		// Each label is looked up by key and upper-cased. The button and description share
		// label_login.
		login_button.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_login").toUpperCase());
		login_desc.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_login").toUpperCase());
		forgot_pass.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_forgot_password").toUpperCase());
		user.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_email_address_placeholder")	.toUpperCase());
		password.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_password_placeholder").toUpperCase());
		

		forgot_pass.setOnClickListener(new OnClickListener() {			
			@Override public void onClick(View v) 
			{
				WeChanelsWebView wcwv = new WeChanelsWebView();
				Bundle b = new Bundle();
				// The title is a fixed string rather than a translated label, and position is
				// passed as given for WeChanelsWebView to read.
				b.putString ("title_we_channels", "FORGOT PASSWORD");
				b.putInt ("position", 93);
				wcwv.setArguments(b);
				activ.replaceFragment(wcwv);
			}
		});
		
		
		facebook_login_txt.setOnClickListener(openFacebookLogin);
		facebook_login_img.setOnClickListener(openFacebookLogin);
	}

	@Override 
	public void onResume()
	{
		super.onResume();
		// While the login screen is visible, the overlay is on and the selector, logo and action
		// bar title are hidden.
		activ.overlayTrickActionBar(true);
		activ.selector.setVisibility(View.GONE);
		activ.logo.setVisibility(View.GONE);
		activ.actionBar.findViewById(R.id.actionbar_text).setVisibility(View.GONE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Switches the overlay off but keeps selector and logo hidden, and does not restore the
		// title hidden in onResume.
		activ.overlayTrickActionBar(false);
		activ.selector.setVisibility(View.GONE);
		activ.logo.setVisibility(View.GONE);
	}
	
	private void actionbar_hide(View v) 
	{
		
	}
}
