/*
 * Shows the customer's saved addresses as a single-choice list during checkout and sends the
 * chosen one to the server as the billing address. onViewCreated wires the buttons, then fetches
 * the addresses, keeps those whose country code matches a value stored in shared preferences, and
 * puts them on the hosting activity for the adapter. Tapping a row sets selected_dam, and the
 * continue button converts that choice to a ShippingAddressModel, posts it, and on success moves
 * on to the shipping-method list. When no address qualifies, the screen opens the
 * new-billing-address form once and pops itself off the back stack on any later empty load.
 */
package com.pelrino.app.MyCart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.CheckOutAdressAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DemandwareAdressModel;
import com.pelrino.app.Models.ShippingAddressModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutBillingAddressList extends Fragment
{
	ListView cart_list;

	protected TextView buy;
	protected TextView check_coupons;
	protected RelativeLayout new_adress_but;
	protected CheckOutAdressAdapter adapter;
	protected RelativeLayout continue_but;

	/**
	 * Cast from getActivity() in onCreateView and used by every later callback, so this fragment
	 * must be hosted by MyActivity.
	 */
	MyActivity activ;
	/**
	 * The row last tapped; while it is null the continue button only shows an error toast.
	 */
	protected DemandwareAdressModel selected_dam;

	/**
	 * The flag to be used to check when the method getAddresses is called if the view has been already rendered
	 * or not to avoid loops from backward functionality and new address functionality
	 */
	private boolean isRenderedBefore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.check_out_billing_address_list, null,false);
		activ=(MyActivity) getActivity();

		return view;
	}
	
	@Override
	public void onViewCreated(final View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		check_coupons=(TextView) v.findViewById(R.id.check_coupons);
		check_coupons.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_new_billing_address_title"));
		SetFont.setFontGothamMedium(activ, check_coupons);
		
		buy=(TextView) v.findViewById(R.id.buy);
		buy.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_continue_with_selected_billing_address_button"));
		
		SetFont.setFontGothamBold(activ, buy);
		
		cart_list=(ListView) v.findViewById(R.id.cart_list);
		cart_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		new_adress_but=(RelativeLayout) v.findViewById(R.id.new_adress_but);		
		continue_but=(RelativeLayout) v.findViewById(R.id.continue_but);
		
		Animations.setPressedColorFeedback(new_adress_but, Color.TRANSPARENT, Color.LTGRAY);

		new_adress_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				CheckOutNewBillingAdress check_out_billing_adress=new CheckOutNewBillingAdress();
				activ.replaceFragment(check_out_billing_adress);
			}
		}
		);

		Animations.setPressedColorFeedback(continue_but, Color.BLACK, Color.LTGRAY);

		continue_but.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(selected_dam == null) {
					Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_please_select_address"),
							Toast.LENGTH_LONG).show();
				}
				else {

					// This model is used to convert the DemandwareAddressModel instance and get the values for the Dw request
					final ShippingAddressModel shippingAddressModel = new ShippingAddressModel(selected_dam);

					// The overlay stays up until the callback below hides it, whatever the server
					// answers.
					ConnectionManager.showLoading(activ, false);
					// Arguments are positional, and the two nulls fill slots this screen does not
					// supply, so this order must match the parameter order of setBillingAddres
					// exactly.
					ConnectionManager.getInstance(activ).setBillingAddres(

							shippingAddressModel.first_name,
							shippingAddressModel.last_name,
							shippingAddressModel.postal_code,
							shippingAddressModel.address1,
							shippingAddressModel.address2,
							shippingAddressModel.city,
							shippingAddressModel.country_code,
							shippingAddressModel.phone,
							shippingAddressModel.company_name,
							shippingAddressModel.title,
							null,
							null,
							shippingAddressModel.c_building,

							new OnPostExecute() {
						@Override
						public void onPostExecute(final String response) {
							// Work that touches views or fragments runs through runOnUiThread,
							// which runs it at once when already on the main thread and otherwise
							// queues it there.
							activ.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (response != null) {
										Log.d("shipping_response", "response from server is: " + response);
										Log.d("shipping_address_bug", "RESPONSE = " + response);
										try {
											JSONObject json = new JSONObject(response);

											// A response with a fault object counts as a
											// rejection: its message is shown and the user stays
											// here; any other valid JSON, even an empty object,
											// counts as success.
											if (json.optJSONObject("fault") != null) {

												JSONObject fault = json.optJSONObject("fault");
												Toast.makeText(activ, fault.optString("message"), Toast.LENGTH_LONG).show();
											}
											else {
												ConnectionManager.showLoading(activ, false);
												CheckOutShippingMethodList checkOutShipping = new CheckOutShippingMethodList();
												activ.replaceFragment(checkOutShipping);
											}

										} catch (JSONException e) {
											// Text that is not JSON ends up here and is reported
											// as a failed save.
											e.printStackTrace();
											Toast.makeText(activ, "Unable to save the billing address. Please try again.", Toast.LENGTH_LONG).show();
										}
									}
									// Runs in every outcome, including a null response, so the
									// overlay is dismissed once this request completes.
									ConnectionManager.hideLoading();
								}
							});
						}
					});
				}
			}
		});

		cart_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes the adapter's own list, which is the filtered list handed to it
				// when the addresses loaded, so it matches the row shown.
				selected_dam = adapter.itemsArrayList.get(position);
			}
		
		});
		
		final SharedPreferences sp_prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		
		// Addresses are fetched each time the view is created, so returning to this screen asks
		// the server again rather than reusing the earlier list.
		ConnectionManager.showLoading(activ, false);
		ConnectionManager.getInstance(activ).getAddresses(new OnPostExecute() {
			
			@Override
			public void onPostExecute(final String response) {
				
				activ.runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						if(response != null)
						{
							Log.d("check_out", "response of getAdresses method is: " + response);
							try {
								JSONObject json = new JSONObject(response);
								
								// A missing or non-array data field goes straight to the
								// new-address form, without the once-only guard used for an empty
								// list below.
								if(json.optJSONArray("data") != null)
								{
									//code is ok there is array with addresses
									JSONArray collection = json.optJSONArray("data");
									// The activity's list is replaced rather than appended to, so
									// it holds exactly the addresses from this response that
									// passed the filter.
									activ.selected_cart_adresses_model_list = new ArrayList<>();
									for(int i = 0;i<collection.length();i++)
									{
										JSONObject datum = collection.optJSONObject(i);
										DemandwareAdressModel address = new DemandwareAdressModel(datum);
										// Only addresses whose country_code equals the value
										// stored under this preference key are kept.
										if(address.country_code.equals(sp_prefs.getString("adyen_id", ""))) {
											activ.selected_cart_adresses_model_list.add(address);
										}
									}

									//If there are no addresses
									Log.d("pelsavia", "isRendered before : " + Boolean.toString(isRenderedBefore));
									Log.d("pelsavia", "Amount of addresses :" + Integer.toString(activ.selected_cart_adresses_model_list.size()));
									// Example: a first load with zero matches sets
									// isRenderedBefore and opens the form; if the user comes back
									// and there are still zero matches, the flag is already true,
									// so this screen pops itself off the back stack instead of
									// reopening the form.
									if (activ.selected_cart_adresses_model_list.size() == 0) {
										if (!isRenderedBefore) {
											isRenderedBefore = true;
											CheckOutNewBillingAdress check_out_address = new CheckOutNewBillingAdress();
											activ.replaceFragment(check_out_address);
										} else {
											activ.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													activ.getSupportFragmentManager().popBackStackImmediate();
												}
											});
										}
									}
									

									// The adapter is rebuilt on every load and shares the
									// activity's list, so row taps keep resolving to the filtered
									// addresses.
									adapter=new CheckOutAdressAdapter(activ,activ.selected_cart_adresses_model_list);
									cart_list.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
								else
								{
									CheckOutNewBillingAdress check_out_address = new CheckOutNewBillingAdress();
									activ.replaceFragment(check_out_address);
								}
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
					
							ConnectionManager.hideLoading();
						}
					}
				});
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		//Save the fragment state
		if(outstate != null)
		{

			// Saving the flag keeps the once-only redirect to the new-address form from firing
			// again after the fragment is recreated.
			outstate.putBoolean("IsRenderedBefore", isRenderedBefore);
			super.onSaveInstanceState(outstate);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		//Retrieve the fragment state
		if(savedInstanceState != null)
		{
			if(savedInstanceState.containsKey("IsRenderedBefore")) {
				// Read only when present, so on first creation the flag keeps its default of
				// false.
				isRenderedBefore = savedInstanceState.getBoolean("IsRenderedBefore");
			}
		}

		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Restores the main toolbar items that onResume hid while this screen was shown.
		activ.logo.setVisibility(View.VISIBLE);
		activ.selector.setVisibility(View.VISIBLE);
		activ.actionbar_text.setVisibility(View.GONE);
		activ.top_frag = false;

		activ.cart_number.setVisibility(View.VISIBLE);
		activ.love_container.setVisibility(View.GONE);
		activ.shopping_bag.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Clearing the choice means the user must tap a row after every resume, including after
		// coming back from the new-address form.
		selected_dam = null;
		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.actionbar_text.setVisibility(View.VISIBLE);
		activ.cart_number.setVisibility(View.GONE);
		activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_select_billing_address_title"));
		activ.love_container.setVisibility(View.GONE);
		activ.actionBar.setVisibility(View.VISIBLE);
		activ.shopping_bag.setVisibility(View.GONE);
	}

}
