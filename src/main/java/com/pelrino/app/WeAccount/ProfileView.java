/*
 * Shows the signed-in user's profile from the app's private shared preferences: full name, a
 * gender icon, email, a reformatted birthday and a member-card QR code built from the customer
 * number. The customer number is read through UserModel, and the other fields are read directly
 * from the same preferences file. The edit button swaps in EditProfileView through the activity.
 * Resuming loads an optional background image, sets the title and clears the activity's top_frag
 * flag.
 */
package com.pelrino.app.WeAccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Constants;
import com.pelrino.app.utils.QRCodeEncoder.QRCodeEncoder;
import com.pelrino.app.utils.ResourcesHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileView extends Fragment {

	private TextView name;

	private ImageView male_female;
	
	private TextView name_label;
	
	private TextView ship_address;
	private TextView edit_profile_button;
	private TextView ship_address_value;
	
	private TextView email_address;
	private TextView email_address_value;
	
	private TextView date_of_birth;
	private TextView date_of_birth_value;
	
	private TextView actionbar_text;
	private View rootView;
	
	private ImageView membercard_QRCode;
	
	/**
	 * Set in onCreateView and used by every later callback, including click handlers.
	 */
	MyActivity activ;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Kept so onResume can find the background image view after the view exists.
		rootView = inflater.inflate(R.layout.profile_view, null, false);
		activ = (MyActivity)this.getActivity();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		set_up_view(view);
		
		membercard_QRCode = (ImageView)view.findViewById(R.id.membercard_QRCode);

		SharedPreferences settings = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);	
		// UserModel reads its fields from the same preferences file, and customer_no feeds the QR
		// code.
		UserModel currentUser = new UserModel(settings);
		
		String barcodeContents = currentUser.customer_no;
		// The QR code holds the customer number between the fixed prefix "2670" and the suffix
		// "D". For example, 12345 becomes "267012345D". The code is 140 units square via
		// dpToPx.
		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder("2670" + barcodeContents + "D", null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), (int) Constants.dpToPx(getResources(), 140));
        try {
            // A WriterException is printed and leaves the QR image view empty.
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            membercard_QRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
		
		name = (TextView)view.findViewById(R.id.name);
		SetFont.setFontGothamMedium(activ, name);


		SharedPreferences user_details = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
		// Joins first and last name with a space. A missing key reads as "", so with both absent
		// the view shows a single space.
		name.setText(user_details.getString("first_name", "")+" "+user_details.getString("last_name",""));
		male_female  = (ImageView)view.findViewById(R.id.male_female);
		
		// "f" or "2" selects the female icon. Any other value, including a missing key (which
		// defaults to "u"), selects the male icon.
		if(user_details.getString("gender", "u").equals("f") || user_details.getString("gender", "u").equals("2"))
			male_female.setImageDrawable(activ.getResources().getDrawable(R.drawable.white_female));
		else
			male_female.setImageDrawable(activ.getResources().getDrawable(R.drawable.white_male));
		
		
		edit_profile_button = (TextView)view.findViewById(R.id.edit_profile_button);
		edit_profile_button.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_edit_profile_title"));
		SetFont.setFontGothamBook(activ, edit_profile_button);
		edit_profile_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click hands a new EditProfileView to the activity's replaceFragment.
				activ.replaceFragment(new EditProfileView());
			}
		});
		

		ship_address = (TextView)view.findViewById(R.id.ship_address);
		ship_address.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_new_shipping_address"));
		ship_address_value = (TextView)view.findViewById(R.id.ship_address_value);
		
		email_address = (TextView)view.findViewById(R.id.email_address);
		email_address.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_email"));
		email_address_value = (TextView)view.findViewById(R.id.email_address_value);
		
		date_of_birth = (TextView)view.findViewById(R.id.date_of_birth);
		date_of_birth.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_birthdate"));
		date_of_birth_value = (TextView)view.findViewById(R.id.date_of_birth_value);
		
		
		SetFont.setFontGothamBook(activ, ship_address);
		SetFont.setFontGothamBook(activ, email_address);
		SetFont.setFontGothamBook(activ, date_of_birth);

		SetFont.setFontGothamMedium(activ, ship_address_value);
		SetFont.setFontGothamMedium(activ, email_address_value);
		SetFont.setFontGothamMedium(activ, date_of_birth_value);

		email_address_value.setText(user_details.getString("email", ""));
		
		name_label = (TextView)view.findViewById(R.id.name_label);
		SetFont.setFontGothamBook(activ, name_label);
		name_label.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_my_profile_full_name"));
		
		// A missing birthday reads as "", which fails to parse, so the view keeps its layout text.
		String birthday = user_details.getString("birthday", "");
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		 
		try {
		   
		    // Reparses "yyyy-MM-dd" and writes "dd-MM-yyyy". Calendar months count from 0, so +1
		    // is needed; month index 2 becomes "3" and then "03".
		    Date date=simpleDateFormat.parse(birthday);
		    Calendar calendar=Calendar.getInstance();
		    calendar.setTime(date);
		    String year=calendar.get(Calendar.YEAR)+"";
		    String month=(calendar.get(Calendar.MONTH)+1)+"";
		    String day=calendar.get(Calendar.DATE)+"";
		    
		    // Pads a one-digit day with a leading zero, so day 7 becomes "07". The month is padded
		    // the same way.
		    if(day.length() == 1){
		    	day = "0"+day;
		    }
		    if(month.length() == 1){
		    	month = "0"+month;
		    }
		    
		    date_of_birth_value.setText(day+"-"+month+"-"+year);
		} 
		catch (ParseException e) 
		{
		    e.printStackTrace();
		}
		actionbar_text = (TextView)view.findViewById(R.id.actionbar_text);
		SetFont.setFontGothamMedium(activ, actionbar_text);


		ImageView menu_sm = (ImageView)view.findViewById(R.id.menu_sm);
		menu_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu icon sends a simulated click to the activity's actionbar_close view.
				activ.actionbar_close.callOnClick();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// top_frag is cleared on both pause and resume.
		activ.top_frag = false;

	}

	@Override
	public void onResume() {

		super.onResume();
		// Looks up a cached bitmap under "background-image-url". A null result leaves the layout's
		// own background in place.
		Bitmap bitmap = ResourcesHelper.getImageBitmap(activ, "background-image-url");
		if (bitmap != null) {
			ImageView ivBackground = (ImageView) rootView.findViewById(R.id.ivBackground);
			ivBackground.setImageBitmap(bitmap);
		}
		activ.top_frag = false;

		// Set on each resume, so the title always uses the current translation.
		actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_my_profile"));
	}

	private void set_up_view(View view) {
		
	}

}
