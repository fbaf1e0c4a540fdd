/*
 * Shows addresses as rows of name, two-line address, company and phone. Each getView call inflates
 * a new row and builds a ViewHolder whose constructor finds and styles the views. The call then
 * binds the model at that position and stores the holder in the row's tag.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrino.app.Models.DemandwareAdressModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

/**
 * Adapter implementation for a Demandware Address
 *
 */
public class CheckOutAdressAdapter extends ArrayAdapter<DemandwareAdressModel> {
	public MyActivity activ;
	public List<DemandwareAdressModel> itemsArrayList;
	private final SharedPreferences sp_prefs;

	public CheckOutAdressAdapter(Context context, List<DemandwareAdressModel> itemsArrayList) {
		super(context, R.layout.check_out_adress_row, itemsArrayList);
		// Casts the context to MyActivity; any other Context throws ClassCastException here.
		activ  = (MyActivity)context;
		this.itemsArrayList = itemsArrayList;
		this.sp_prefs = activ.getSharedPreferences("com.pelsavia.WE",
				Context.MODE_PRIVATE);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LayoutInflater layout_inflater = (LayoutInflater)  ((activ)).getSystemService("layout_inflater");
		View rowView = layout_inflater.inflate(R.layout.check_out_adress_row, parent, false);
		ViewHolder viewholder = new ViewHolder(activ,rowView);
		rowView.setTag(viewholder);  
		DemandwareAdressModel n_menu_row = itemsArrayList.get(position);
		viewholder.name.setText(n_menu_row.full_name);
		// Joins address1 and address2 with a space, then a newline, then postal code and city. For
		// example, "Main St 5", "Apt 2", "1000", "Town" give "Main St 5 Apt 2\n1000 Town". Any
		// null part shows as the text "null".
		viewholder.address.setText(n_menu_row.address1+" "+n_menu_row.address2+"\n"+n_menu_row.postal_code+" "+n_menu_row.city);
		viewholder.company_name.setText(n_menu_row.company_name);
		viewholder.phone.setText(n_menu_row.phone);
		return rowView;
	}


	private class ViewHolder { 
		RelativeLayout background;
		TextView name;
		TextView address;
		TextView company_name;
		TextView phone;

		/**
		 * Finds the four text views and the background of a freshly inflated row and sets fonts on
		 * the text views; it binds no data.
		 */
		public ViewHolder(MyActivity activ, View rowView) {
			TextView name = (TextView)rowView.findViewById(R.id.name);
			SetFont.setFontGothamMedium(activ,name);

			TextView address = (TextView)rowView.findViewById(R.id.address);
			SetFont.setFontGothamMedium(activ,address);

			TextView company_name= (TextView)rowView.findViewById(R.id.company_name);
			SetFont.setFontGothamMedium(activ,company_name);

			TextView phone= (TextView)rowView.findViewById(R.id.phone);
			SetFont.setFontGothamMedium(activ,phone);

			RelativeLayout background = (RelativeLayout)rowView.findViewById(R.id.background);

			this.background = background;
			this.name = name;
			this.address = address;
			this.company_name = company_name;
			this.phone = phone;
		}		


	}
}
