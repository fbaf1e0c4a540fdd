/*
 * Builds home list rows from HomeModel items. Each getView call inflates a fresh row and ignores
 * any recycled view. It sets fonts and the upper-cased title and subtitle, then hands the image
 * URL to the shared ImageLoader with display options from MyActivity. The context must be a
 * MyActivity, as the constructor casts it.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.Models.HomeModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

public class HomeAdapter extends ArrayAdapter<HomeModel> 
{

	public List<HomeModel> itemsArrayList;
	public MyActivity          	activ;

	public boolean isFromPaymentConfirmation=false;

	public HomeAdapter(Context context,List<HomeModel> itemsArrayList) {
		super(context,R.layout.home_row, itemsArrayList);
		this.activ = (MyActivity) context;
		this.itemsArrayList = itemsArrayList;
	}

	public View getView(final int position, View convertView,ViewGroup parent)
	{

		LayoutInflater inflater = (LayoutInflater) activ.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;

		// convertView is always replaced, so the ViewHolder set as its tag is rebuilt on every
		// call.
		convertView = inflater.inflate(R.layout.home_row, parent,false);


		holder=new ViewHolder();

		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);

        SetFont.setFontFrankGothicDemi(activ, title);
        SetFont.setFontGothamBook(activ, subtitle);


		holder.subtitle=subtitle;
		holder.title=title;
		holder.image=image;



		convertView.setTag(holder);


		final HomeModel hoMo=itemsArrayList.get(position);

		// title and subtitle must be non-null, because toUpperCase is called on them directly.
		holder.title.setText(hoMo.title.toUpperCase());
		holder.subtitle.setText(hoMo.subtitle.toUpperCase());

		// A null or empty image URL hides the image view; the loader call below still runs for
		// every row.
		if(hoMo.image==null)
		{
			holder.image.setVisibility(View.GONE);
		}
		else if(hoMo.image.equals(""))
		{
			holder.image.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance().displayImage(hoMo.image,holder.image,activ.getOptions(false, R.drawable.back_white));


		return convertView;

	}

	private class ViewHolder 
	{
		ImageView image;
		TextView title,subtitle;
	}


}
