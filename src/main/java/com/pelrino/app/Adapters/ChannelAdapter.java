/*
 * Lists channels as rows with an upper-cased title and an icon chosen by row position rather than
 * by the model. Each call inflates and styles a new row and never reuses convertView. A holder is
 * stored in the row's tag, but this class only writes it.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrino.app.Models.ChannelModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

/**
 * Adapter implementation for a list of Channels
 *
 */
public class ChannelAdapter extends ArrayAdapter<ChannelModel> {
	public MyActivity activ;
	public List<ChannelModel> itemsArrayList;	
	public boolean isFromPaymentConfirmation=false;
	public ChannelAdapter(Context context, List<ChannelModel> itemsArrayList) {
		super(context, R.layout.channel_row, itemsArrayList);
		// Casts the context to MyActivity; any other Context throws ClassCastException.
		activ  = (MyActivity)context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LayoutInflater layout_inflater = (LayoutInflater)  ((activ)).getSystemService("layout_inflater");
		View rowView = layout_inflater.inflate(R.layout.channel_row, parent, false);
		ViewHolder viewholder = new ViewHolder();			
		ImageView image = (ImageView)rowView.findViewById(R.id.image);
		TextView title = (TextView)rowView.findViewById(R.id.title);
		SetFont.setFontGothamBook(activ,title);
		viewholder.title = title;
		viewholder.image = image;
		
		rowView.setTag(viewholder);  
		ChannelModel n_menu_row = itemsArrayList.get(position);	
		// Upper-cases with the default locale; a null title throws NullPointerException.
		viewholder.title.setText(n_menu_row.title.toUpperCase());

		// Positions 0 to 5 each get one fixed icon; for example, position 2 gets the third of the
		// six. Rows from position 6 on keep the layout's default image, so the list order must
		// match this icon order.
		switch (position) {
		case 0:
			viewholder.image.setImageDrawable(activ.getResources().getDrawable(R.drawable.channe_icon_facebook));
			break;
		case 1:
			viewholder.image.setImageDrawable(activ.getResources().getDrawable(R.drawable.channe_icon_twitter));
			break;
		case 2:
			viewholder.image.setImageDrawable(activ.getResources().getDrawable(R.drawable.channe_icon_youtube));
			break;
		case 3:
			viewholder.image.setImageDrawable(activ.getResources().getDrawable(R.drawable.channe_icon_instag));
			break;
		case 4:
			viewholder.image.setImageDrawable(activ.getResources().getDrawable(R.drawable.channe_icon_pinterest));
			break;
		case 5:
			viewholder.image.setImageDrawable(activ.getResources().getDrawable(R.drawable.channe_icon_googleplus));
			break;

		default:
			break;
		}

		return rowView;
	}


	private class ViewHolder { 
		ImageView image;
		TextView title;
	}


}
