/*
 * Collects a new shipping address during checkout and sends it to the server. The form is prepared
 * in onViewCreated, with hints and labels from TranslationHelper and first and last name prefilled
 * from the shared preference file. Continue checks the required fields, turns the input into a
 * DemandwareAdressModel and then a ShippingAddressModel, and passes it to
 * ConnectionManager.setShippingAddres. When the reply has no "fault" object, the model is stored
 * on the host MyActivity and the flow moves to CheckOutConfirmDeliveryMethod. onResume and onPause
 * swap which shared action bar elements of MyActivity are visible.
 */
package com.pelrino.app.MyCart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DemandwareAdressModel;
import com.pelrino.app.Models.ShippingAddressModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutNewShippingAdress extends Fragment{

	MyActivity activ;
	private EditText et_first_name,et_last_name,et_zip_code,et_street_address,et_city, et_phone_number, et_house_number, et_building;
	private TextView title,sub_title, buy;
	private RelativeLayout continue_but;
	private RelativeLayout building_container;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, and the host is cast to MyActivity, so this
		// fragment only works inside that activity; every later step reads and writes fields on
		// activ.
		View rootView = inflater.inflate(R.layout.check_out_new_shipping_adress,null, false);
		activ = (MyActivity) getActivity();
		return rootView;
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		title = (TextView) view.findViewById(R.id.title);
		title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_new_shipping_address"));
		SetFont.setFontFrankGothicXcmpr(getActivity(), title);

		sub_title = (TextView) view.findViewById(R.id.sub_title);
		sub_title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_enter_info_new_address"));
		SetFont.setFontGothamBook(activ, sub_title);
		
		buy = (TextView) view.findViewById(R.id.buy);
		buy.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_add_address"));
		SetFont.setFontGothamBold(activ, buy);
		
		
		continue_but = (RelativeLayout) view.findViewById(R.id.continue_but);
		Animations.setPressedColorFeedback(continue_but,Color.BLACK,Color.LTGRAY);
		
		et_first_name = (EditText) view.findViewById(R.id.et_first_name);
		et_first_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_first_name"));
		SetFont.setFontGothamMedium(activ, et_first_name);
		et_last_name = (EditText)view.findViewById(R.id.et_last_name);
		et_last_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_last_name"));
		SetFont.setFontGothamMedium(activ, et_last_name);
		et_phone_number = (EditText) view.findViewById(R.id.et_phone_number);
		et_phone_number.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_company_name_placeholder"));
		SetFont.setFontGothamMedium(activ, et_phone_number);
		et_street_address = (EditText)view.findViewById(R.id.et_street_address);
		et_street_address.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_street_address"));
		SetFont.setFontGothamMedium(activ, et_street_address);
		et_house_number = (EditText)view.findViewById(R.id.et_house_number);
		et_house_number.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_house_number"));
		SetFont.setFontGothamMedium(activ, et_house_number);
		et_zip_code = (EditText)view.findViewById(R.id.et_zip_code);
		et_zip_code.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_zip_code"));
		SetFont.setFontGothamMedium(activ, et_zip_code);
		et_city = (EditText) view.findViewById(R.id.et_city);
		et_city.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_city"));
		SetFont.setFontGothamMedium(activ, et_city);
		
		
		building_container = (RelativeLayout)view.findViewById(R.id.building_container);
		String adyen ; 
		// This is the same preference file that CheckOutShippingMethodList reads; both screens
		// depend on keys written elsewhere in the app.
		SharedPreferences sp_prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		
		// A null default means a missing key counts as "not WE-FR", so the building field is
		// hidden.
		adyen = sp_prefs.getString("demandware_id",null);
		
		// the building field is only shown for the French market
		if(adyen == null || !adyen.equals("WE-FR"))
		{
			building_container.setVisibility(View.GONE);
		}
		
		et_building = (EditText) view.findViewById(R.id.et_building);
		et_building.setHint(activ.getResources().getString(R.string.buildingHint));
		SetFont.setFontGothamMedium(activ, et_building);
		
		
		
		// retrive saved fields
		
		et_first_name.setText(sp_prefs.getString("first_name", ""));
		// Only the two name fields are restored; every other field starts empty on each visit.
		et_last_name.setText(sp_prefs.getString("last_name", ""));
		
		continue_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading indicator is shown before validation, so the early return below has
				// to hide it again or the indicator would stay on screen.
				ConnectionManager.showLoading(activ, false);
				
				// validation
				
				boolean validation1 = false;
				boolean validation2 = false;
				boolean validation3 = false;
				boolean validation4 = false;
				boolean validation5 = false;
				boolean validation6 = false;
				boolean validation7 = false;
				
				 // A field counts as missing only when it is exactly empty; a field holding only
				 // spaces passes.
				 validation1 = et_first_name.getText().toString().equals("");
				 validation2 = et_last_name.getText().toString().equals("");
				 validation3 = et_zip_code.getText().toString().equals("");
				 validation4 = et_street_address.getText().toString().equals("");
				 validation5 = et_city.getText().toString().equals("");
				 
				 
				 // Only first name, last name, zip code, street and city can block the request;
				 // phone, house number and building may be left empty.
				 if(validation1 |validation2|validation3|validation4|validation5|validation6|validation7)
				 {
					Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_fill_all_fields"), Toast.LENGTH_LONG).show();
					ConnectionManager.hideLoading();
					return;
				 }
				 
				// validation end
				
				
				DemandwareAdressModel dwa = new DemandwareAdressModel(
						et_first_name.getText().toString(), 
						et_last_name.getText().toString(), 
						et_zip_code.getText().toString(), 
						et_street_address.getText().toString(),
						et_house_number.getText().toString(),
						et_city.getText().toString(), 
						ConnectionManager.adyen_id ,
						et_phone_number.getText().toString(),
						"insert company name",
						"insert title",
						et_building.getText().toString());
				
				// The form is converted to the ShippingAddressModel shape, whose fields are then
				// spread into the request; the country code in it comes from the static
				// ConnectionManager.adyen_id, not from a form field.
				final ShippingAddressModel sam = new ShippingAddressModel(dwa);

				// Arguments are positional and must follow setShippingAddres's order, with two
				// nulls between title and building.
				ConnectionManager.getInstance(activ).setShippingAddres(sam.first_name, sam.last_name, sam.postal_code,
						sam.address1, sam.address2, sam.city, sam.country_code, sam.phone, sam.company_name, sam.title, null, null, sam.c_building , new OnPostExecute() {
							
							@Override
							public void onPostExecute(final String response) {
								// The reply handling is posted through runOnUiThread so that the
								// Toasts and the fragment replacement run on the main thread,
								// whichever thread delivers the callback.
								activ.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										// A null response shows nothing and leaves the user on the
										// form; only the loading indicator is cleared further
										// down.
										if (response != null)
										{
												Log.d("shipping_response", "response from server is: " + response);
												try {
													JSONObject jobj = new JSONObject(response);
													JSONObject fault = jobj.optJSONObject("fault");
													
													// A "fault" object in the reply means the server
													// refused the address; its message is shown and the
													// user stays on the form to correct it.
													if(fault!=null)
													{
														Toast.makeText(activ, fault.optString("message"),Toast.LENGTH_LONG).show();
													}
													else
													{
														// The accepted model is kept on the activity so
														// later checkout screens can read the chosen
														// address.
														activ.selectedShippingAdressModel = sam;
														activ.replaceFragment(new CheckOutConfirmDeliveryMethod());
													}
													
												} catch (JSONException e) {
													// A reply that cannot be parsed is reported. No
													// navigation happens.
													e.printStackTrace();
													Toast.makeText(activ, "Unable to save the shipping address. Please try again.", Toast.LENGTH_LONG).show();
												}
												
													
										}
										
										// This runs for every outcome (null reply, fault, success,
										// or parse error), so the indicator shown on tap is always
										// removed.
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
		// Undoes what onResume hides or shows, so the main screen gets its logo, selector, cart
		// count and bag back when this form leaves the foreground.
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
		// The main header is swapped for a titled action bar while this form is visible; the same
		// pattern is used on the other checkout screens.
		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.cart_number.setVisibility(View.GONE);
		activ.actionbar_text.setVisibility(View.VISIBLE);
		activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_new_shipping_address"));
		activ.love_container.setVisibility(View.GONE);
		activ.actionBar.setVisibility(View.VISIBLE);
		activ.shopping_bag.setVisibility(View.GONE);
		
	}

}
