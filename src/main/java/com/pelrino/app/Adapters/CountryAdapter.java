/*
 * Lists country names as one-text rows in upper case, inflating and styling a new row on every
 * getView call.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

/**
 * Adapter implementation for a list of Countries
 *
 */
public class CountryAdapter extends ArrayAdapter<String> {
	public MyActivity activ;
	public List<String> itemsArrayList;	
	public boolean isFromPaymentConfirmation=false;
	public CountryAdapter(Context context, List<String> itemsArrayList) {
		super(context, R.layout.string_row, itemsArrayList);
		// Casts the context to MyActivity; any other Context throws ClassCastException.
		activ  = (MyActivity)context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LayoutInflater layout_inflater = (LayoutInflater)  ((activ)).getSystemService("layout_inflater");
		View rowView = layout_inflater.inflate(R.layout.string_row, parent, false);
		ViewHolder viewholder = new ViewHolder();			
		TextView title = (TextView)rowView.findViewById(R.id.title);
		SetFont.setFontGothamBook(activ,title);
		viewholder.title = title;
		rowView.setTag(viewholder);  
		String n_menu_row = itemsArrayList.get(position);	
		// Upper-cases with the default locale; a null entry throws NullPointerException.
		viewholder.title.setText(n_menu_row.toUpperCase());
		return rowView;
	}


	private class ViewHolder { 
		TextView title;
	}


}
