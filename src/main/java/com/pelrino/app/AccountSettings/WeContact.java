/*
 * Shows contact details for customer service and headquarters and turns them into actions. Views
 * are looked up in onViewCreated; onActivityCreated then binds the host activity, sets fonts,
 * fills texts from translation labels and attaches listeners: the phone and fax values open the
 * dialer, the email value opens a mail chooser and the address value opens a map search. onResume
 * and onPause swap the host's action bar between a "CONTACT" title and its logo and selector.
 */
package com.pelrino.app.AccountSettings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

public class WeContact extends Fragment {

	/**
	 * Host activity, assigned in onActivityCreated; onPause and onResume depend on it being set.
	 */
	private MyActivity activ;
	private TextView customer_service;
	private TextView headquarters;
	private TextView email_label;
	private TextView bel_label;
	private TextView bel2_label;
	private TextView of_label;
	private TextView address_label;
	private TextView email_value;
	private TextView bel_value;
	private TextView bel2_value;
	private TextView of_value;
	private TextView address_value;
	private TextView opening_text;
	private TextView bv_text;
	private TextView gratis;
	private TextView not_gratis;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    // Inflated against the container without attaching; the fragment manager adds it.
	    return inflater.inflate(R.layout.we_contact, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		customer_service = (TextView) view.findViewById(R.id.customer_service);
		headquarters = (TextView) view.findViewById(R.id.headquarters);
		email_label = (TextView) view.findViewById(R.id.email_label);
		bel_label = (TextView) view.findViewById(R.id.bel_label);
		bel2_label = (TextView) view.findViewById(R.id.bel2_label);
		of_label = (TextView) view.findViewById(R.id.of_label);
		address_label = (TextView) view.findViewById(R.id.address_label);
		email_value = (TextView) view.findViewById(R.id.email_value);
		bel_value = (TextView) view.findViewById(R.id.bel_value);
		bel2_value = (TextView) view.findViewById(R.id.bel2_value);
		of_value = (TextView) view.findViewById(R.id.of_value);
		address_value = (TextView) view.findViewById(R.id.address_value);
		opening_text = (TextView) view.findViewById(R.id.opening_text);
		bv_text = (TextView) view.findViewById(R.id.bv_text);
		gratis = (TextView) view.findViewById(R.id.gratis);
		not_gratis = (TextView) view.findViewById(R.id.not_gratis);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		// Fetched here, after the view exists, so every listener and lifecycle method below can
		// use it.
		activ = (MyActivity) getActivity();
		
		SetFont.setFontFrankGothicXcmpr(activ, customer_service);
		SetFont.setFontFrankGothicXcmpr(activ, headquarters);
		
		// The label views, gratis and not_gratis only get fonts here; this class sets no text on
		// them.
		SetFont.setFontGothamBold(activ, email_label);
		SetFont.setFontGothamBold(activ, bel_label);
		SetFont.setFontGothamBold(activ, bel2_label);
		SetFont.setFontGothamBold(activ, of_label);
		SetFont.setFontGothamBold(activ, address_label);
		
		SetFont.setFontGothamMedium(activ, email_value);
		SetFont.setFontGothamMedium(activ, bel_value);
		SetFont.setFontGothamMedium(activ, bel2_value);
		SetFont.setFontGothamMedium(activ, of_value);
		SetFont.setFontGothamMedium(activ, address_value);
		
		SetFont.setFontGothamBook(activ, opening_text);
		SetFont.setFontGothamBook(activ, bv_text);
		SetFont.setFontGothamBook(activ, gratis);
		SetFont.setFontGothamBook(activ, not_gratis);
		
		// Each text is looked up by translation label, so it follows the locale loaded by
		// TranslationHelper.
		customer_service.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_customer_service_title"));
		email_value.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_customer_service_email"));
		bel_value.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_customer_service_phone"));
		of_value.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_customer_service_fax"));
		opening_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_customer_service_schedule"));
		
		headquarters.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_hq_title"));
		address_value.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_hq_email"));
		bel2_value.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_hq_phone"));
		bv_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_hq_address"));
		
		//Customer service number click
		bel_value.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
				// Read at tap time, so the number is whatever text the view holds after
				// translation.
				String number = bel_value.getText().toString();
				number = "tel://" + (number).replaceAll("\\D+","");
				
				Intent callnum = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
				try {
					startActivity(callnum);
				} catch (ActivityNotFoundException e) {
					// no dialer app available; ignore the tap
				}
			}
		});
		
		//Fax click, dials the customer service number
		of_value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String number = bel_value.getText().toString();
				number = "tel://" + (number).replaceAll("\\D+","");
				
				Intent callnum = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
				try {
					startActivity(callnum);
				} catch (ActivityNotFoundException e) {
					// no dialer app available; ignore the tap
				}
			}
		});
		
		//Headquarters number click
		bel2_value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Same digit stripping as the customer service number, applied to the headquarters
				// text.
				String number = bel2_value.getText().toString();
				number = "tel://" + (number).replaceAll("\\D+","");
				
				Intent callnum = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
				try {
					startActivity(callnum);
				} catch (ActivityNotFoundException e) {
					// no dialer app available; ignore the tap
				}
			}
		});
		
		//Mail click
		email_value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/html");
				// EXTRA_EMAIL takes an array of recipients; subject and body start empty and the
				// user picks the mail app from the chooser.
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { email_value.getText().toString() });
				i.putExtra(Intent.EXTRA_SUBJECT, "");
				i.putExtra(Intent.EXTRA_TEXT   , "");
				startActivity(Intent.createChooser(i, "Send Email"));
			}
		});
		
		//Address click
		address_value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
					
					String address = address_value.getText().toString();
					// Spaces become plus signs for the query, e.g. "Main Street 1" gives
					// "geo:0,0?q=Main+Street+1", a search rather than fixed coordinates.
					address = address.replace(" ", "+");	
					
					Intent geoint = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
					startActivity(geoint);
					
				}catch(Exception e){
					
					// Any failure, including a missing map app, is only logged.
					Log.d("contact_fail","FAILED");
				}
			}
		});
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		// Restores the logo and selector that onResume hid.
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
		// The title is a fixed string, not a translation label.
		activ.actionbar_text.setText("CONTACT");
		activ.actionBar.setVisibility(View.VISIBLE);
		activ.top_frag = false;
	}
}
