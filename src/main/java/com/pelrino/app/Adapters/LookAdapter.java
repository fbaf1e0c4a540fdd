/*
 * Shows one look-book image per row. Each getView call inflates a new row and gives its image full
 * width and the fixed height passed to the constructor. The shared ImageLoader then fetches the
 * model's image URL, using a white placeholder from MyActivity's options.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.Models.LookBookModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;

import java.util.List;

public class LookAdapter extends ArrayAdapter<LookBookModel> 
{

	public List<LookBookModel> itemsArrayList;
	public MyActivity          	  activ;

	public boolean isFromPaymentConfirmation=false;
	/**
	 * Row image height in pixels, applied to every row; the default 0 is replaced by the
	 * constructor argument.
	 */
	public int height=0;

	public LookAdapter(Context context,List<LookBookModel> itemsArrayList,int height)
	{
		super(context,R.layout.look_row, itemsArrayList);
		this.activ = (MyActivity) context;
		this.itemsArrayList = itemsArrayList;
		this.height=height;
	}

	public View getView(final int position, View convertView,ViewGroup parent)
	{

		LayoutInflater inflater = (LayoutInflater) activ.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;

		convertView = inflater.inflate(R.layout.look_row, parent,false);


		holder=new ViewHolder();

		holder.image = (ImageView) convertView.findViewById(R.id.image);
		// The layout params are built anew for each row because every row is freshly inflated.
		LinearLayout.LayoutParams pa=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
		holder.image.setLayoutParams(pa);

		convertView.setTag(holder);


		final LookBookModel imgMod=itemsArrayList.get(position);
		
		ImageLoader.getInstance().displayImage(imgMod.image,holder.image,activ.getOptions(false, R.drawable.back_white));


		return convertView;

	}

	private class ViewHolder 
	{
		ImageView image;
	}
	
}
