/*
 * Renders checkout items as rows with a name, a description and a price. Each call inflates and
 * styles a new row and ignores convertView. PriceHelper.setPrice fills three price views using the
 * currency label held statically on ConnectionManager. Whatever that label holds when a row draws
 * is what the row shows.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Models.CheckOutModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.SetFont;

import java.util.List;

/**
 * Adapter implementation for a list of Checkout Models
 *
 */
public class CheckOutAdapter extends ArrayAdapter<CheckOutModel> {
	public MyActivity activ;
	public List<CheckOutModel> itemsArrayList;


	public CheckOutAdapter(Context context, List<CheckOutModel> itemsArrayList) {
		super(context, R.layout.check_out_row, itemsArrayList);
		// Casts the context to MyActivity; any other Context throws ClassCastException.
		activ  = (MyActivity)context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LayoutInflater layout_inflater = (LayoutInflater)  ((activ)).getSystemService("layout_inflater");
		View rowView = layout_inflater.inflate(R.layout.check_out_row, parent, false);
		ViewHolder viewholder = new ViewHolder();			
		TextView left_price_black_text = (TextView)rowView.findViewById(R.id.left_price_black_text);
		SetFont.setFontGothamMedium(activ,left_price_black_text);
		TextView right_price_black_text = (TextView)rowView.findViewById(R.id.right_price_black_text);
		SetFont.setFontGothamMedium(activ,right_price_black_text);
		TextView description = (TextView)rowView.findViewById(R.id.description);
		SetFont.setFontGothamBook(activ,description);
		TextView title = (TextView)rowView.findViewById(R.id.title);
		TextView euro_black = (TextView)rowView.findViewById(R.id.euro_black);
		SetFont.setFontGothamMedium(activ,title);
		SetFont.setFontGothamMedium(activ,euro_black);
		viewholder.left_price_black_text = left_price_black_text;
		viewholder.right_price_black_text = right_price_black_text;
		viewholder.title = title;
		viewholder.euro_black = euro_black;
		viewholder.description = description;
		rowView.setTag(viewholder);  
		CheckOutModel n_menu_row = itemsArrayList.get(position);			
		// setPrice receives the left, right and currency views, the static currency label and the
		// item price, and fills the views from them.
		PriceHelper.setPrice(viewholder.left_price_black_text,viewholder.right_price_black_text,viewholder.euro_black,ConnectionManager.curency_label, n_menu_row.price);

		viewholder.title.setText(n_menu_row.name);
		viewholder.description.setText(n_menu_row.description);
		return rowView;
	}


	private class ViewHolder {
		TextView title;
		TextView description;
		TextView left_price_black_text;
		TextView right_price_black_text;
		TextView euro_black;
	}
}
