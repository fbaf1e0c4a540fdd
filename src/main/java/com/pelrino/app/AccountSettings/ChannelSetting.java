/*
 * Lists either countries or the languages of one country and, on a tap, stores the choice in the
 * "com.pelsavia.WE" shared preferences before popping back. The "is_country" argument picks the
 * mode: country mode records the country and its first locale, while language mode also copies the
 * matching channel's ids, URLs and locale into preferences and starts changeLanguage.
 * changeLanguage reloads translations and then either resyncs the cart and lanes directly or, for
 * a logged-in user, first sends the new channel and locale to the server, logs in again and
 * fetches a fresh token. Channel and locale data come from activ.settingsChannelList, shared with
 * the host activity.
 */
package com.pelrino.app.AccountSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.CountryAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.SettingChannelModelLocale;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.AccountUtils;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSetting extends Fragment{
	
	/**
	 * List view from the layout; its adapter holds the labels shown in the current mode.
	 */
	ListView cat_list;
	MyActivity activ;
	/**
	 * Channel id of the last language match found in the click handler; updateSettingsRunnable
	 * sends it, so it stays 0 on a new instance when no locale matched.
	 */
	private int channel_id;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root parameters are not applied against a
		// parent.
		View v = inflater.inflate(R.layout.categ_list, null, false);
		
		
		// The host must be MyActivity; this reference is used by every later callback, including
		// the network ones in changeLanguage.
		activ = (MyActivity) getActivity();
		
		return v;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		cat_list = (ListView) view.findViewById(R.id.cat_list);
		
		List<String> items = new ArrayList<String>();
		final CountryAdapter adapter;
		
		// Requires an arguments bundle; a missing "is_country" flag means language mode.
		if (!this.getArguments().getBoolean("is_country", false))
		{
			// Only locales of the channel whose label exactly equals the chosen country are
			// listed; e.g. with a saved country "X", a channel labelled "X" contributes all its
			// locale labels and every other channel contributes none.
			for (SettingsChannelModel settingsChannel : activ.settingsChannelList)
			{
				for (SettingChannelModelLocale settingsLocale : settingsChannel.locales)
				{
					SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
					//Country Translation
					String selected_country = prefs.getString("selected_country", null);
					String new_selected_country = selected_country;
					// A country saved in preferences wins; without one the activity's in-memory
					// selectedCountry is used instead.
					if (new_selected_country != null)
					{
						if (settingsChannel.getTranslation_label(activ).equals(new_selected_country) == true)
						{
							items.add(settingsLocale.getTranslation_label(activ));
						}
					}
					else
					{
						if (settingsChannel.getTranslation_label(activ).equals(activ.selectedCountry) == true)
						{
							items.add(settingsLocale.getTranslation_label(activ));
						}
					}
				}
			}
			adapter = new CountryAdapter(activ, items);
			cat_list.setAdapter(adapter);
			cat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View
						view,int position, long id) {
					// Save selected language to shared preferences
					SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
					Log.d("settings_language","selected_language saved in shared prefs");
					// The language is committed first because the matching loop below reads it
					// back from preferences.
					prefs.edit().putString("selected_language", adapter.itemsArrayList.get(position)).commit();
					//CHECK IF COUNTRY IS PROPER
					for (SettingsChannelModel settingsChannel : activ.settingsChannelList)
					{
						// Comparison ignores case; the matching locale and its channel become the
						// ones changeLanguage loads and sends.
						if (settingsChannel.getTranslation_label(activ).toUpperCase().equals(prefs.getString("selected_country", activ.selectedCountry).toUpperCase()))
						{
							for (SettingChannelModelLocale localeModel : settingsChannel.locales)
							{
								// Every locale of the matching channel whose label equals the
								// saved language, ignoring case, overwrites the channel keys; with
								// duplicates the last match wins.
								if (localeModel.getTranslation_label(activ).toUpperCase().equals(prefs.getString("selected_language", null).toUpperCase()))
								{
									Log.d("languagess", "language set");
									// Each key is committed on its own, so all values are written
									// before changeLanguage reads locale_id and the other fields.
									prefs.edit().putString("adyen_id", settingsChannel.adyen_id).commit();
									prefs.edit().putString("kiala_id", settingsChannel.kiala_id).commit();
									prefs.edit().putString("demandware_base_url", settingsChannel.demandware_base_url).commit();
									prefs.edit().putString("adyen_merchant_account", settingsChannel.adyen_merchant_account).commit();
									prefs.edit().putString("currency_label", settingsChannel.currency_label).commit();
									prefs.edit().putString("pickup_type", settingsChannel.pickup_type).commit();
									prefs.edit().putString("demandware_id", settingsChannel.demandware_id + "").commit();
									prefs.edit().putString("demandware_name", settingsChannel.name + "").commit();
									prefs.edit().putString("demandware_locale", localeModel.getTranslation_label(activ)).commit();
									prefs.edit().putString("raw_demandware_locale", localeModel.getRaw_label(activ)).commit();
									prefs.edit().putString("demandware_login_locale", localeModel.demandware_login_locale).commit();
									prefs.edit().putString("locale_id", localeModel.id + "").commit();
									prefs.edit().putString("channel_id", settingsChannel.id + "").commit();
									// Kept in the field as well; updateSettingsRunnable reads
									// channel_id from here, not from preferences.
									channel_id = settingsChannel.id;
								}
							}
						}
					}
					// Started before the fragment is popped; its callbacks use activ, not this
					// fragment's views.
					changeLanguage();
					activ.onBackPressed();
				}
			});
		}
		else
		{
			for (SettingsChannelModel settingsChannel : activ.settingsChannelList)
			{
				// Items are added in list order, so an adapter position also indexes
				// settingsChannelList in the click handler below.
				items.add(settingsChannel.getTranslation_label(activ));
			}
			adapter = new CountryAdapter(activ, items);
			cat_list.setAdapter(adapter);
			cat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View
						view,int position, long id) {
					// Remember selected country
					activ.selectedCountry = adapter.itemsArrayList.get(position);
					// Save selected channel to shared preferences
					SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
					Log.d("settings_language","selected_country saved in shared prefs");
					// The default language then comes from the first locale of the channel at the
					// same position, so that channel needs at least one locale.
					prefs.edit().putString("selected_country", adapter.itemsArrayList.get(position)).commit();
					//Set default language for country
					prefs.edit().putString("selected_language", activ.settingsChannelList.get(position).locales.get(0).getTranslation_label(activ)).commit();
					//Set flag for panic
					activ.panic_country_changed = true;
					for (SettingsChannelModel settingsChannel : activ.settingsChannelList)
					{
						settingsChannel.getTranslation_label(activ).toUpperCase().equals(prefs.getString("selected_country", null).toUpperCase());
					}
					// No settings refresh runs on a country tap; channel keys and changeLanguage
					// follow only when a language is chosen.
					activ.onBackPressed();
				}
			});
		}
	}
	
	/**
	 * Reloads translations through TranslationHelper.setTranslations and hands it a follow-up
	 * runnable chosen by the logged_in flag. Logged out, resyncRunnable clears and resyncs the
	 * cart, reloads lanes and refreshes a visible AccountSettings. Logged in,
	 * updateSettingsRunnable posts customer number, token, push flag, channel_id and locale_id;
	 * loginRunnable then logs in again with the stored email and password, saves the returned
	 * profile, requests a new login token and only then does the same resync and refresh.
	 */
	private void changeLanguage() {
		
		final Runnable loginRunnable = new Runnable() {
			
			@Override
			public void run() {
				//Relogin
				ConnectionManager.showLoading(activ,false);
				SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
				ConnectionManager.getInstance(activ).post_login(activ, prefs.getString("email", null), prefs.getString("password", null),  new OnPostExecute() {
					
					@Override
					public void onPostExecute(final String string) {
						activ.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Set once the token request is issued, so the hiding calls below
								// leave the loading indicators up and the token callback hides
								// them instead.
								boolean token_pending = false;
								try
								{
									JSONObject obj = new JSONObject(string);
									// A "fault" object marks a failed login; its message is shown
									// and no token is requested.
									if (obj.optJSONObject("fault") != null)
									{
										JSONObject error_obj = obj.optJSONObject("fault");
										Toast.makeText(activ, error_obj.getString("message"), Toast.LENGTH_LONG).show();
									}
									else
									{
										ConnectionManager.getInstance(activ).setUserModel(new UserModel(activ, obj));
										UserModel model = ConnectionManager.getInstance(activ).getUserModel();
										SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = prefs.edit();
										editor.putString("_v", model._v);
										editor.putString("birthday", model.birthday);
										editor.putString("customer_no", model.customer_no);
										editor.putString("email", model.email);
										// The password is read back and put into the same editor
										// so it is kept next to the refreshed profile fields.
										prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
										editor.putString("password", prefs.getString("password", null));
										editor.putString("first_name", model.first_name);
										editor.putString("gender", model.gender);
										editor.putString("job_title", model.job_title);
										editor.putString("last_login_time", model.last_login_time);
										editor.putString("last_name", model.last_name);
										editor.putString("last_visit_time", model.last_visit_time);
										editor.putString("preferred_locale", model.preferred_locale);
										editor.putString("previous_login_time", model.previous_login_time);
										editor.putString("previous_visit_time", model.previous_visit_time);
										editor.putBoolean("logged_in", true);
										editor.commit();
										String unique_id = AccountUtils.getUniqueId(activ);
										String device_brand = Build.MANUFACTURER;
										String device_model = Build.MODEL;
										ConnectionManager.showLoading(activ, false);
										token_pending = true;
										ConnectionManager.getInstance(activ).setUserGetToken(activ, string, unique_id, device_brand, device_model, new OnPostExecute() {
						          			@Override
						          			public void onPostExecute(String string) {
						          				// A null response skips storing and resync; only the
						          				// hiding calls after this block run.
						          				if (string != null) {
						          					try
						          					{
						          						Log.d("login_user_token",string);
						          						SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
							          					SharedPreferences.Editor edit = prefs.edit();
							          					JSONObject json = new JSONObject(string);
							          					// A response without login_token stores an empty
							          					// string.
							          					edit.putString("login_token", json.optString("login_token"));
							          					edit.commit();
							          					if (activ != null)
							          					{
							          						if (activ.cartStyleList != null)
							          						{
							          							// The cached cart styles are emptied before
							          							// resyncCart2 rebuilds the basket for the new
							          							// channel.
							          							activ.cartStyleList.clear();
							          						}
							          					}
							          					activ.resyncCart2(new Runnable()
						          						{
						          							public void run() 
						          							{
						          								Log.d("app_sync","Basket resync finished!");
						          							}
						          						}, false);
							          					activ.regetLanes();
							          					Map<String, String> translations = TranslationHelper.getTranslations(activ);
						          						if (translations != null)
						          						{
						          							for (Map.Entry<String, String> entry : translations.entrySet()) 
						          							{
						          							    String key = entry.getKey();
						          							    String value = entry.getValue();
						          							    Log.d("TranslationHelper","all translations are : <"+key+"> and value is <"+value+">");
						          							}
						          						}
						          						// A visible AccountSettings re-runs its
						          						// onViewCreatedInit after the locale change.
						          						for (Fragment fragment : activ.getSupportFragmentManager().getFragments())
						          						{
						          						    if (fragment != null && fragment.isVisible())
						          						    {
						          						    	if (fragment instanceof AccountSettings)
						          						    	{
						          						    		((AccountSettings) fragment).onViewCreatedInit();
						          						    	}
						          						    }
						          						    Log.d("nothin","nothing");
						          						}
						          						Log.d("app_sync","Resync related with locale change reached to safe block");
						          					}
						          					catch(JSONException e)
						          					{
						          						e.printStackTrace();
						          					}
						          					finally
						          					{
						          						// Runs whenever the response was non-null, even on a
						          						// parse failure; the three calls after this block
						          						// repeat the hiding, which also covers the null
						          						// case.
						          						ConnectionManager.hideLoadingDontTouch2();
						          						ConnectionManager.hideLoadingDontTouch();
						          						ConnectionManager.hideLoading();
						          					}
						          				}
						          				ConnectionManager.hideLoadingDontTouch2();
		          								ConnectionManager.hideLoadingDontTouch();
		          								ConnectionManager.hideLoading();
						          			}
				        				});
									}
									if (!token_pending)
									{
										ConnectionManager.hideLoadingDontTouch2();
										ConnectionManager.hideLoadingDontTouch();
										ConnectionManager.hideLoading();
									}
								}
								catch (JSONException e) 
								{
									e.printStackTrace();
									// An unparsable login response is reported with the
									// invalid-password translation.
									Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
								}
								finally
								{
									// Hides the indicators on the fault and parse-error paths;
									// while the token request is pending its callback does this
									// instead.
									if (!token_pending)
									{
										ConnectionManager.hideLoadingDontTouch2();
										ConnectionManager.hideLoadingDontTouch();
										ConnectionManager.hideLoading();
									}
								}
							}
						});
					}
				});
			}
		};
		
		final Runnable updateSettingsRunnable = new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
				// This indicator stays up until the login callbacks hide it; a missing customer_no
				// or login_token is sent as an empty string.
				ConnectionManager.showLoadingDontTouch2(activ, false);
				ConnectionManager.getInstance(activ).updateSettings(prefs.getString("customer_no", ""), 
																	prefs.getString("login_token", ""), 
																	activ.accept_push, 
																	"" + channel_id, 
																	prefs.getString("locale_id", ""), 
						new OnPostExecute() {
					@Override
					public void onPostExecute(String string) {
						Log.d("update_settings","Response from server is: "+string);
						// The response is only logged; login runs next whatever the server
						// answered.
						activ.runOnUiThread(loginRunnable);
					}
				});
			}
		};
		
		final Runnable resyncRunnable = new Runnable()
		{
			public void run() 
			{
				if (activ != null)
				{
					if (activ.cartStyleList != null)
					{
						activ.cartStyleList.clear();
					}
				}
				// Unlike the logged-in path, resyncCart is called with no completion callback.
				activ.resyncCart(null, false);
				activ.regetLanes();
				Map<String, String> translations = TranslationHelper.getTranslations(activ);
				if (translations != null)
				{
					for (Map.Entry<String, String> entry : translations.entrySet()) 
					{
					    String key = entry.getKey();
					    String value = entry.getValue();
					    Log.d("TranslationHelper","all translations are : <"+key+"> and value is <"+value+">");
					}
				}
				for (Fragment fragment : activ.getSupportFragmentManager().getFragments())
				{
				    if (fragment != null && fragment.isVisible())
				    {
				    	if (fragment instanceof AccountSettings)
				    	{
				    		((AccountSettings) fragment).onViewCreatedInit();
				    	}
				    }
				    Log.d("nothin","nothing");
				}
			}
		};
		
		// Treated as logged out when the flag was never written.
		if (!Boolean.valueOf(activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getBoolean("logged_in", false)))
		{
			// The same runnable fills both callback slots, so the follow-up runs whichever one
			// setTranslations calls.
			TranslationHelper.setTranslations(activ, resyncRunnable, resyncRunnable, false);
		}
		else
		{
			TranslationHelper.setTranslations(activ, updateSettingsRunnable, updateSettingsRunnable, false);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Restores the action bar state that onResume changed.
		activ.logo.setVisibility(View.VISIBLE);
		activ.selector.setVisibility(View.VISIBLE);
		activ.actionbar_text.setVisibility(View.GONE);
		activ.top_frag = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.actionbar_text.setVisibility(View.VISIBLE);
		// The title follows the same is_country mode as the list.
		if (!this.getArguments().getBoolean("is_country", false))
		{
			activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_language"));
		}
		else
		{
			activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_country"));
		}
		activ.actionBar.setVisibility(View.VISIBLE);
		activ.top_frag = false;
	}
}
