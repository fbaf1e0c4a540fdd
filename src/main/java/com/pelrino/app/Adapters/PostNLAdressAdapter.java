/*
 * Lists pickup locations as rows showing a name, an address and the distance from the device. Each
 * getView call inflates a fresh row and a ViewHolder that finds and styles its four text views.
 * The company name is always hidden, and the phone view is used to show the distance. That
 * distance is measured from the location's latitude and longitude strings to the device's last
 * known location, which getLastLocation picks from the enabled providers. When either is missing
 * or unparsable, the row reads "NO LOCATION".
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrino.app.Models.ResponseLocation;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.List;

public class PostNLAdressAdapter extends ArrayAdapter<ResponseLocation.ResponseLocationObject> 
{

	public List<ResponseLocation.ResponseLocationObject> itemsArrayList;
	public MyActivity          			activ;


	public PostNLAdressAdapter(Context context,  List<ResponseLocation.ResponseLocationObject> itemsArrayList)
	{
		super(context,R.layout.check_out_adress_row2, itemsArrayList);
		this.activ = (MyActivity) context;
		this.itemsArrayList = itemsArrayList;
	}


	public View getView(final int position, View convertView2, ViewGroup parent) 
	{
		ViewHolder holder;
		convertView2=  ((LayoutInflater)activ.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.check_out_adress_row2, parent, false);
		
		
		holder = new ViewHolder(activ ,convertView2);

		convertView2.setTag(holder);


		ResponseLocation.ResponseLocationObject obj=itemsArrayList.get(position);

		holder.name.setText(obj.name);
		// A null extension is left out; otherwise it is appended straight after the number, so
		// "12" and "A" give "12A".
		if(obj.houseNrExt==null)
			holder.address.setText(obj.street+" "+ obj.houseNr+"\n"+obj.country_code+" "+obj.city);
		else
			holder.address.setText(obj.street+" "+ obj.houseNr+obj.houseNrExt+"\n"+obj.country_code+" "+obj.city);

		holder.company_name.setVisibility(View.GONE);

		// Double.parseDouble throws NullPointerException on a null coordinate and
		// NumberFormatException on a non-numeric one, and distanceTo fails on a null device
		// location; all three cases end with "NO LOCATION".
		try
		{
			// A Location with an empty provider name serves only to carry coordinates for
			// distanceTo.
			Location loc = new Location("");
			loc.setLatitude(Double.parseDouble(obj.latitude));
			loc.setLongitude(Double.parseDouble(obj.longitude));

			// distanceTo gives metres, and dividing by 1000 and rounding yields whole kilometres,
			// so 2600 m shows as 3.
			holder.phone.setText(Math.round(loc.distanceTo(getLastLocation())/1000)+" "+ TranslationHelper.getTranslationValueForLabel(activ, "label_km_away"));
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			holder.phone.setText("NO LOCATION");
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			holder.phone.setText("NO LOCATION");
		}
	
		
		

		return convertView2;

	}

	private class ViewHolder
	{

		public TextView name,address,company_name,phone;


		/**
		 * Fonts are set once per holder; because every row gets a new holder, that happens on
		 * every getView call.
		 */
		public ViewHolder(MyActivity act ,View v)
		{

			name = (TextView) v.findViewById(R.id.name);
			SetFont.setFontGothamMedium(act,name);

			address = (TextView) v.findViewById(R.id.address);
			SetFont.setFontGothamMedium(act,address);
			
			company_name = (TextView) v.findViewById(R.id.company_name);
			SetFont.setFontGothamMedium(act,company_name);
			
			phone = (TextView) v.findViewById(R.id.phone);
			SetFont.setFontGothamMedium(act,phone);
		}
	}

	/**
	 * Checks the enabled providers from the end of the list towards the start and returns the
	 * first non-null last known location, or null when none has one.
	 */
	private Location getLastLocation()
	{
		LocationManager service = (LocationManager) activ.getSystemService(Context.LOCATION_SERVICE);


		service.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		// The best provider is only logged; the loop below decides the result.
		String best = service.getBestProvider(crit, true);
		Log.d("weScanStores", "provider  is: "+best);

		// List of providers
		List<String> providers = service.getProviders(true);

		Location mlastLocation = null;

		for (int i = providers.size() - 1; i >= 0; i--) {

			mlastLocation = service.getLastKnownLocation(providers.get(i));
			if (mlastLocation != null)
				break;

		}

		Log.d("weScanStores", "location  is: "+mlastLocation);
		return mlastLocation;

	}
}
