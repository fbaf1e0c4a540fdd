/*
 * Collects a new billing address in a form, sends it to the server and moves on to the shipping
 * method list when the server accepts it. The form reuses the new shipping address layout with
 * billing texts, prefills first and last name from shared preferences and shows the building field
 * for only one stored id. On Add, five fields must be non-empty. The input is then wrapped in an
 * address model, converted to a ShippingAddressModel, and its fields are passed to
 * setBillingAddres. A fault object in the reply is shown as a toast; any other parseable reply
 * opens CheckOutShippingMethodList.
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

/**
 * activ is set in onCreateView and used by every later callback, including the network reply
 * handler.
 */
public class CheckOutNewBillingAdress extends Fragment{
	MyActivity activ;
	private TextView title,sub_title;
	private EditText et_first_name,et_last_name,et_phone_number,et_street_address,et_zip_code,et_city,et_house_number, et_building;
	private RelativeLayout continue_but, building_container;
	private TextView buy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the shared new-shipping-address layout, with a null parent so the root's layout
		// attributes are not applied; billing wording is set in onViewCreated.
		View v = inflater.inflate(R.layout.check_out_new_shipping_adress, null, false);
		activ = (MyActivity) getActivity();

		return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		title = (TextView) v.findViewById(R.id.title);
		title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_new_billing_address_title"));
		SetFont.setFontFrankGothicXcmpr(getActivity(), title);
		
		sub_title = (TextView) v.findViewById(R.id.sub_title);
		sub_title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_enter_info_new_address"));
		SetFont.setFontGothamBook(activ, sub_title);
		
  		buy = (TextView) v.findViewById(R.id.buy);
  		buy.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_add_address"));
		SetFont.setFontGothamBold(activ, buy);
		
		continue_but = (RelativeLayout) v.findViewById(R.id.continue_but);
		Animations.setPressedColorFeedback(continue_but, Color.BLACK, Color.LTGRAY);
		
		et_first_name = (EditText) v.findViewById(R.id.et_first_name);
		et_first_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_first_name"));
		SetFont.setFontGothamMedium(activ, et_first_name);
		et_last_name = (EditText) v.findViewById(R.id.et_last_name);
		et_last_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_last_name"));
		SetFont.setFontGothamMedium(activ, et_last_name);
		// The phone field is labelled with the company name placeholder
		et_phone_number = (EditText) v.findViewById(R.id.et_phone_number);
		et_phone_number.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_company_name_placeholder"));
		SetFont.setFontGothamMedium(activ, et_phone_number);
		et_street_address = (EditText) v.findViewById(R.id.et_street_address);
		et_street_address.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_street_address"));
		SetFont.setFontGothamMedium(activ, et_street_address);
		
		et_house_number = (EditText) v.findViewById(R.id.et_house_number);
		et_house_number.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_house_number"));
		SetFont.setFontGothamMedium(activ, et_house_number);
		et_zip_code = (EditText) v.findViewById(R.id.et_zip_code);
		et_zip_code.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_zip_code"));
		SetFont.setFontGothamMedium(activ, et_zip_code);
		et_city = (EditText) v.findViewById(R.id.et_city);
		et_city.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_city"));
		SetFont.setFontGothamMedium(activ, et_city);

		building_container = (RelativeLayout) v.findViewById(R.id.building_container);
		// The building row stays visible only when the stored demandware_id equals "WE-FR"; a
		// missing id or any other value hides it, and et_building's text is still sent either way.
		SharedPreferences sharedPreferences = activ.getSharedPreferences("com.pelsavia.WE",
				Context.MODE_PRIVATE);

		String demandwareId = sharedPreferences.getString("demandware_id", null);
		if (demandwareId != null) {
			if (!demandwareId.equals("WE-FR")) {
				building_container.setVisibility(View.GONE);
			}
		} else {
			building_container.setVisibility(View.GONE);
		}

		et_building = (EditText) v.findViewById(R.id.et_building);
		et_building.setHint(activ.getResources().getString(R.string.buildingHint));
		SetFont.setFontGothamMedium(activ, et_building);

		// Name fields are prefilled from the same preferences file; missing keys leave them empty,
		// which fails validation below.
		sharedPreferences = activ.getSharedPreferences("com.pelsavia.WE",
                Context.MODE_PRIVATE);
		et_first_name.setText(sharedPreferences.getString("first_name",""));
		et_last_name.setText(sharedPreferences.getString("last_name",""));
		continue_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The loading indicator is shown before validation and hidden again if validation
				// fails.
				ConnectionManager.showLoading(activ,false);
				// Non-short-circuit | reads every field; only the exact empty string fails, so
				// input of spaces passes, and phone, house number and building are optional.
				if (et_first_name.getText().toString().equals("")
						| et_last_name.getText().toString().equals("")
						| et_zip_code.getText().toString().equals("")
						| et_street_address.getText().toString().equals("")
						| et_city.getText().toString().equals("")
						| false | false | false)
				{
					Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_fill_all_fields"), Toast.LENGTH_LONG).show();
					ConnectionManager.hideLoading();
				} else {
					// The country comes from ConnectionManager.adyen_id rather than the form, and
					// company name and title are fixed strings, not user input.
					DemandwareAdressModel demandwareAdressModel = new DemandwareAdressModel(et_first_name.getText().toString(),
							et_last_name.getText().toString(),
							et_zip_code.getText().toString(),
							et_street_address.getText().toString(),
							et_house_number.getText().toString(),
							et_city.getText().toString(),
							ConnectionManager.adyen_id,
							et_phone_number.getText().toString(),
							"insert company name",
							"insert title", et_building.getText().toString());
					// Billing is sent using the shipping model's fields, so which form values end
					// up in address1 and address2 depends on the ShippingAddressModel constructor.
					ShippingAddressModel shippingAddressModel = new ShippingAddressModel(demandwareAdressModel);

					ConnectionManager.showLoading(activ,false);
				    ConnectionManager.getInstance(activ).setBillingAddres(shippingAddressModel.first_name,
							shippingAddressModel.last_name,
							shippingAddressModel.postal_code,
							shippingAddressModel.address1,
							shippingAddressModel.address2,
							shippingAddressModel.city,
							shippingAddressModel.country_code,
							shippingAddressModel.phone,
							shippingAddressModel.company_name,
							shippingAddressModel.title, null, null, shippingAddressModel.c_building,
							new OnPostExecute() {
						@Override
								public void onPostExecute(final String billinglAdressUpdate) {
							// The reply is handled on the UI thread because it shows toasts and
							// replaces the fragment.
							activ.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (billinglAdressUpdate != null) {

										Log.d("billing_response", "response from server is: " + billinglAdressUpdate);
										try {
											JSONObject jsonObject = new JSONObject(billinglAdressUpdate);
											// A reply with a fault object keeps the user on this
											// form and shows the fault message; otherwise the flow
											// moves on to shipping method selection, and a reply
											// that is not JSON only prints a stack trace.
											if (jsonObject.optJSONObject("fault") != null) {
												JSONObject fault = jsonObject.optJSONObject("fault");
												Toast.makeText(activ, fault.optString("message"), Toast.LENGTH_LONG).show();
											} else {
												activ.replaceFragment(new CheckOutShippingMethodList());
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
			}
		});
	}
	
	/**
	 * Restores the shared action bar (logo, selector, cart count and bag visible, title hidden)
	 * and clears top_frag, undoing onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		activ.logo.setVisibility(View.VISIBLE);
		activ.selector.setVisibility(View.VISIBLE);
		activ.actionbar_text.setVisibility(View.GONE);
		activ.top_frag=false;
		
		activ.cart_number.setVisibility(View.VISIBLE);
		activ.love_container.setVisibility(View.GONE);
		activ.shopping_bag.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the logo, selector, cart count and bag, and shows the translated title; onPause
	 * reverses these, so the two must change together.
	 */
	@Override
	public void onResume() {
		super.onResume();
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
