/*
 * Opens app screens from notification payloads by fetching data through ConnectionManager and then
 * replacing the activity's Home fragment. Both openers show a loading indicator first and hide it
 * inside the request callback, so the screen change waits for the response. openProductDetails
 * stores the fetched model on the activity before opening Home with its style number.
 * openCategoryDetails resets the activity's category paging fields before the request so they
 * match the category Home receives. saveParseAttributes filters a raw response string before
 * passing it on as a JSONObject.
 */
package com.pelrino.app.utils;

import android.os.Bundle;
import android.util.Log;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Home.Home;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.MyActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {
	
	public static void openBlogDetails(final MyActivity activity, String id) {
	}
	
	/**
	 * On a valid product response this builds one DetailStyleModel, makes it the only entry in the
	 * activity's list and opens Home with its style number. A response carrying an "error" object,
	 * or any exception while parsing, opens a plain Home instead.
	 */
	public static void openProductDetails(final MyActivity activity, String sku) {
		ConnectionManager.showLoading(activity, false);
		ConnectionManager.getInstance(activity).getSkuwLang(sku, new OnPostExecute() {
			@Override
			public void onPostExecute(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					
					// An "error" object in the response means no product was returned, so no model
					// is built and the plain Home is shown.
					if (jobj.optJSONObject("error") == null) {
						DetailStyleModel d = new DetailStyleModel(jobj);
						
						activity.detailStyleModelList = new ArrayList<DetailStyleModel>();
						activity.detailStyleModelList.add(d);
						 
						Bundle b = new Bundle();
						b.putString("styleNumber", Integer.toString(d.styleNumber));
						Home home = new Home();
						home.setArguments(b);
						ConnectionManager.hideLoading();
						activity.forceReplaceHome(home);
					} else {
						// The fragment replacement is posted to the UI thread rather than run in
						// the callback directly.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.replaceFragment(new Home());
							}
						});					
					}
				} catch(Exception e) {
					ConnectionManager.hideLoading();
					Log.d("pelsavia","While loading notification content an error occured");
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.replaceFragment(new Home());
						}
					});
				} finally {
					// The finally block runs on every path, so hideLoading is called a second time
					// after the calls in the success and catch branches.
					ConnectionManager.hideLoading();
				}
			}
		});
	}

	/**
	 * The activity's load parameters are reset to page 1 of this category before the request is
	 * sent. A non-numeric category_id makes Integer.parseInt throw here, after the loading
	 * indicator is already shown and before any request.
	 */
	public static void openCategoryDetails(final MyActivity activity, final String category_id) {
		ConnectionManager.showLoading(activity, false);
				activity.detailStyleModelList         = new ArrayList<DetailStyleModel> ();
				activity.isSearch                     = false;
				activity.param_page_for_loadDetailStyles = "1";
				activity.param_id_for_loadDetailStyles = Integer.parseInt(category_id);
				activity.param_name_for_loadDetailStyles = "";
				activity.param_lang_for_loadDetailStyles = ConnectionManager.locale_id;
				activity.normal_category_views = true;
				ConnectionManager.getInstance(activity).loadDetailStyles("1", category_id, ConnectionManager.locale_id, null, new OnPostExecute() {
					
					@Override
					public void onPostExecute(String result) {
						
						// The response body is only logged; Home receives the category id alone.
						Log.d("categories_download:","id is:"+category_id);
						Log.d("categories_download:","result of methodloadStyleCategories is: "+result);
						Home home = new Home();
						Bundle b = new Bundle();
						b.putString("categoryId", category_id);
						
						home.setArguments(b);
						ConnectionManager.hideLoading();
						activity.forceReplaceHome(home);
						
					}
				});
				
	}
	/**
	 * A null string, malformed JSON (the JSONException is swallowed) or a response with a "fault"
	 * object are all skipped; only otherwise is the parsed object handed to the JSONObject
	 * overload.
	 */
	public static void saveParseAttributes(String result) {
		if (result != null) {
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.optJSONObject("fault") == null) {
					saveParseAttributes(jobj);
				}
			} catch (JSONException e) {
			}
		}
	}
	
	public static void saveParseAttributes(JSONObject jobj) {
		
	}
	
}
