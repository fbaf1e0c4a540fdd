/*
 * Lets the shopper choose one of the saved addresses, held in
 * activ.selected_cart_adresses_model_list, for shipping, or open CheckOutNewShippingAdress to type
 * a new one. Tapping a row stores that address in selected_dam. Continue converts the stored
 * address into a ShippingAddressModel and sends it through ConnectionManager.setShippingAddres,
 * then moves to CheckOutConfirmDeliveryMethod when the reply has no "fault" object. onResume
 * clears the selection, so a row must be tapped again after each return to this screen.
 */
package com.pelrino.app.MyCart;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutShippingAdressList extends Fragment{
	protected TextView check_coupons,buy;
	protected RelativeLayout new_adress_but,continue_but;
	MyActivity activ;
	ListView cart_list;
	protected CheckOutAdressAdapter adapter; 
	/**
	 * The address picked by the last row tap; it stays null until a tap happens and is reset in
	 * onResume.
	 */
	protected DemandwareAdressModel selected_dam;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.check_out_shipping_adress_list,null, false);
		activ = (MyActivity) getActivity();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		check_coupons = (TextView) view.findViewById(R.id.check_coupons);
		check_coupons.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_new_address"));
		SetFont.setFontGothamMedium(activ, check_coupons);
		
		buy = (TextView) view.findViewById(R.id.buy);
		buy.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_continue"));
		SetFont.setFontGothamBold(activ, buy);
		
		cart_list = (ListView) view.findViewById(R.id.cart_list);

		// Without a list no adapter is set, so the list has no rows and the item listener below
		// never fires.
		if (activ.selected_cart_adresses_model_list != null)
		{
			adapter = new CheckOutAdressAdapter(activ, activ.selected_cart_adresses_model_list);
			cart_list.setAdapter(adapter);
		}
		// Single choice mode lets the list mark one row as checked; the address itself is tracked
		// separately in selected_dam.
		cart_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		
		
		
		new_adress_but = (RelativeLayout) view.findViewById(R.id.new_adress_but);
		continue_but = (RelativeLayout) view.findViewById(R.id.continue_but);
		Animations.setPressedColorFeedback(new_adress_but,Color.TRANSPARENT,Color.LTGRAY);
		new_adress_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Opens the manual entry form; that form sends the address itself and goes on to
				// the same next step.
				activ.replaceFragment(new CheckOutNewShippingAdress());
			}
		});
	
		Animations.setPressedColorFeedback(continue_but,Color.BLACK,Color.LTGRAY);
		
		continue_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				// pass selected adress to demandware 
				if(selected_dam == null)
				{
					// No row has been tapped since the screen was last resumed, so no request is
					// sent.
					Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_please_select_address"), Toast.LENGTH_LONG).show();
					return;
				}
				
				final ShippingAddressModel sam = new ShippingAddressModel(selected_dam);
				
				// Loading starts only after the selection check, so the early return above has no
				// indicator to hide.
				ConnectionManager.showLoading(activ, false);
				
				// This is the same request and argument order as in CheckOutNewShippingAdress,
				// with the two nulls between title and building.
				ConnectionManager.getInstance(activ).setShippingAddres(sam.first_name, sam.last_name, sam.postal_code,
						sam.address1, sam.address2, sam.city, sam.country_code, sam.phone, sam.company_name, sam.title, null, null, sam.c_building , new OnPostExecute() {
							
					@Override
					public void onPostExecute(final String response) {
						// Results are handled on the main thread because the handler shows Toasts
						// and replaces fragments.
						activ.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (response != null)
								{
									
										Log.d("shipping_response", "response from server is: " + response);
										Log.d("shipping_address_bug", "RESPONSE = " + response);
										try {
											JSONObject jobj = new JSONObject(response);
											JSONObject fault = jobj.optJSONObject("fault");
											
											// A reply with a "fault" object keeps the user on this
											// list and shows the server's message.
											if(fault!=null)
											{
												Toast.makeText(activ, fault.optString("message"),Toast.LENGTH_LONG).show();
											}
											else
											{
												// The chosen model is stored on the activity before
												// moving on, so the confirm screen can read it.
												activ.selectedShippingAdressModel = sam;
												activ.replaceFragment(new CheckOutConfirmDeliveryMethod());
											}
											
										} catch (JSONException e) {
											e.printStackTrace();
											// A reply that cannot be parsed as JSON is reported,
											// and the user stays on the list.
											Toast.makeText(activ, "Unable to save the shipping address. Please try again.", Toast.LENGTH_LONG).show();
										}
										
											
								}
								
								// This runs for null, faulty, successful and unparsable replies
								// alike.
								ConnectionManager.hideLoading();
							}
						});
						
						
					}
				});

			}
		});
		
		
		
		
		cart_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The tapped position indexes the adapter's itemsArrayList; a tap only records the
				// choice, and nothing is sent until Continue.
				selected_dam = adapter.itemsArrayList.get(position);

			}
		});
		
		
		
			
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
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
		
		// Clearing the choice on every resume means that returning from another screen requires a
		// fresh tap before Continue will send anything.
		selected_dam = null;
		
		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.actionbar_text.setVisibility(View.VISIBLE);
		activ.cart_number.setVisibility(View.GONE);
		activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_address"));
		activ.love_container.setVisibility(View.GONE);
		activ.actionBar.setVisibility(View.VISIBLE);
		activ.shopping_bag.setVisibility(View.GONE);
		
	}

}
