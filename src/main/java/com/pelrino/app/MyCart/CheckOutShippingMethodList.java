/*
 * Shows the delivery methods in activ.selected_cart_check_out_model_list and sends the tapped one
 * to the server through ConnectionManager.setShippingMethod. When the reply has no "fault" key,
 * the chosen CheckOutModel is stored on the activity and c_methodType decides the next screen.
 * STORE opens StoreLocator in checkout mode. HOME fetches saved addresses, keeps those for the
 * stored country and opens either CheckOutShippingAdressList or CheckOutNewShippingAdress. PICK-UP
 * opens KialaView only when ConnectionManager.pickup_type is "kiala". The address list written
 * here is what CheckOutShippingAdressList later displays.
 */
package com.pelrino.app.MyCart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.CheckOutAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.CheckOutModel;
import com.pelrino.app.Models.DemandwareAdressModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.StoreLocator.StoreLocator;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutShippingMethodList extends Fragment{

	MyActivity activ;
	ListView cart_list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.check_out_list,null, false);
		activ = (MyActivity) getActivity();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		cart_list = (ListView) view.findViewById(R.id.cart_list);
		
		// A tapped position is used both on the activity's list and on the adapter's
		// itemsArrayList, so the two must hold the same items in the same order.
		final CheckOutAdapter adapter = new CheckOutAdapter(getActivity(),activ.selected_cart_check_out_model_list);
		cart_list.setAdapter(adapter);
		
		final SharedPreferences sp_prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		
		cart_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View viewItem,
					final int position, long id) {

				// The method name is recorded before the server answers, so it changes even if the
				// request later fails or is refused.
				activ.delivery_method = activ.selected_cart_check_out_model_list.get(position).name;
				
				ConnectionManager.showLoading(activ, false);
				
				// Only the id of the tapped method is sent; the reply decides whether the flow
				// continues.
				ConnectionManager.getInstance(activ).setShippingMethod(adapter.itemsArrayList.get(position).id, new OnPostExecute() {
					
					@Override
					public void onPostExecute(final String response) {
						activ.runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								if(response!=null)
								{
									Log.d("check_out", "Response from server is: " + response);
									try {
										JSONObject jobj = new JSONObject(response);
										String fault = jobj.optString("fault");
										
										// Whether the key "fault" is present decides the outcome;
										// its message is read from the nested object.
										if(jobj.has("fault"))
										{
											Toast.makeText(activ, jobj.optJSONObject("fault").optString("message"),Toast.LENGTH_LONG).show();
										}
										else
										{
											// The model is stored only after the server accepts
											// the method. The three type checks below are
											// independent, so a type matching none of them leaves
											// the user on this list.
											CheckOutModel selectedCheckOutModel = adapter.itemsArrayList.get(position);
											activ.selectedCheckOutModel = selectedCheckOutModel ;
											
											// selected type is STORE 
											if(selectedCheckOutModel.c_methodType.equals("STORE") )
											{
												StoreLocator frag = new StoreLocator();
												Bundle b = new Bundle();
												b.putBoolean("checkOutStoreList", true);
												frag.setArguments(b);
												// The fragment carries the boolean argument
												// checkOutStoreList, set to true, when it replaces
												// this list.
												activ.replaceFragment(frag);
											}
											// selected type is HOME (delivery to an address)
											if(selectedCheckOutModel.c_methodType.equals("HOME"))
											{
												// call addresses method and check if we have saved any adresses
												ConnectionManager.showLoading(activ, false);
												// The saved addresses are fetched only for home
												// delivery, to choose between picking a saved
												// address and typing a new one.
												ConnectionManager.getInstance(activ).getAddresses(new OnPostExecute() {
													
													@Override
													public void onPostExecute(final String response) {
														
														activ.runOnUiThread(new Runnable() {
															
															@Override
															public void run() 
															{
																if (response != null)
																{
																	Log.d("check_out", "response of getAdresses method is: " + response);
																	try {
																		JSONObject jobj = new JSONObject(response);
																		
																		// A reply without a "data" array is treated like
																		// having no saved addresses and leads to the new
																		// address form.
																		JSONArray addresses_array = jobj.optJSONArray("data");
																		
																		if(addresses_array!=null)
																		{
																		
																			// The activity list is rebuilt on each HOME
																			// selection, so stale addresses from an earlier
																			// visit are dropped before
																			// CheckOutShippingAdressList reads it.
																			activ.selected_cart_adresses_model_list = new ArrayList<DemandwareAdressModel>();
																			
																			for (int i = 0 ; i<addresses_array.length(); i++) 
																			{
																				// An address is kept only when its country_code
																				// equals the adyen_id stored in preferences; any
																				// other country is dropped.
																				DemandwareAdressModel address = new DemandwareAdressModel(addresses_array.optJSONObject(i));
																				
																				// filter all adresses by selected country codes
																				if(address.country_code.equals(sp_prefs.getString("adyen_id", "")))
																				{
																					activ.selected_cart_adresses_model_list.add(address);
																				}
																						
																			}
																			
																			// For example, if three addresses come back and none
																			// matches the stored country, size is 0 and the new
																			// address form opens instead of the list.
																			if (activ.selected_cart_adresses_model_list.size()>0)
																			{
																				CheckOutShippingAdressList frag = new CheckOutShippingAdressList();
																				activ.replaceFragment(frag);
																			}
																			else
																			{
																				CheckOutNewShippingAdress frag = new CheckOutNewShippingAdress();
																				activ.replaceFragment(frag);
																			}
				
																		}
																		else
																		{
																			CheckOutNewShippingAdress frag = new CheckOutNewShippingAdress();
																			activ.replaceFragment(frag);
																			
																		}
																		
																	} catch (JSONException e) {
																		// An unparsable address reply is only logged; no
																		// screen change happens, and the indicator is still
																		// hidden below.
																		e.printStackTrace();
																	}
																	
																	ConnectionManager.hideLoading();
																}
															}
														});
														
														
													}
												});
											}
											
											// This is logged for every accepted method, whatever
											// its type.
											Log.d("postNlDebug", "selectedCheckOutModel.c_methodType is "+selectedCheckOutModel.c_methodType);
											// pick-up with kiala selected, show kiala screen
											if(selectedCheckOutModel.c_methodType.equals("PICK-UP") && ConnectionManager.pickup_type != null && ConnectionManager.pickup_type.equals("kiala") )
											{
												// A PICK-UP method with any other pickup_type, or a
												// null one, opens no screen from here.
												activ.replaceFragment(new KialaView());
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// This hides the indicator shown on tap for every outcome of the
								// method request, including a null reply.
								ConnectionManager.hideLoading();
							}
						});
						
						
					}
				});
			}
		});
		
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		// This restores the main header elements that onResume hid, before the next screen takes
		// over.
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
		
		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.overlayTrickActionBar(false);
		activ.actionbar_text.setVisibility(View.VISIBLE);
		activ.cart_number.setVisibility(View.GONE);
		// The title is upper-cased here, unlike the other checkout screens, which show their label
		// as translated.
		activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_delivery_method_title").toUpperCase());
		activ.love_container.setVisibility(View.GONE);
		activ.actionBar.setVisibility(View.VISIBLE);
		activ.shopping_bag.setVisibility(View.GONE);
		
		
	}

}
