/*
 * Fills coupon list rows for an ArrayAdapter. getView reuses a recycled row when one is passed in,
 * keeping its views in a ViewHolder stored as the row's tag. It then writes the coupon's name, a
 * translated "valid until" line with the end date, and a background colour taken from the coupon.
 * The context must be a MyActivity, since the constructor casts it.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.List;

public class CuponAdapter extends ArrayAdapter<CouponModel> 
{

	/**
	 * The same list is handed to the superclass, so the adapter and its superclass read the same
	 * items.
	 */
	public List<CouponModel> itemsArrayList=null;
	public MyActivity          	activ;


	public CuponAdapter(Context context,List<CouponModel> itemsArrayList) {
		super(context,R.layout.cupon_row, itemsArrayList);
		this.activ = (MyActivity) context;
		this.itemsArrayList = itemsArrayList;
	}



	public View getView(final int position, View convertView,ViewGroup parent) 
	{

		LayoutInflater inflater = (LayoutInflater) activ.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// A new row is inflated and its fonts set only here; recycled rows keep the fonts and
		// holder from when they were first created.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.cupon_row, parent,false);


			holder=new ViewHolder();

			TextView cupon_subtitle = (TextView) convertView.findViewById(R.id.cupon_subtitle);
            SetFont.setFontGothamMedium(activ, cupon_subtitle);

			TextView cupon_title = (TextView) convertView.findViewById(R.id.cupon_title);
            SetFont.setFontGothamMedium(activ, cupon_title);

			RelativeLayout background=(RelativeLayout)convertView.findViewById(R.id.background);

			holder.cupon_subtitle=cupon_subtitle;
			holder.cupon_title=cupon_title;
			holder.background=background;

			convertView.setTag(holder);

		}
		else
		{

			holder=(ViewHolder)convertView.getTag();

		}


		final CouponModel coMo=itemsArrayList.get(position);

		// Reads the first coupon text entry, so each coupon needs at least one entry or get(0)
		// throws.
		if (coMo.GetCouponsResponseCoupon_CouponText.get(0).CouponName!=null)
		{
			holder.cupon_title.setText(""+coMo.GetCouponsResponseCoupon_CouponText.get(0).CouponName.toUpperCase());
		}
		else
		{
			holder.cupon_title.setText("WE COUPON");
		}

		holder.cupon_subtitle.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_valid_until")+" "+coMo.getEndDateTime());

		// Color.parseColor throws IllegalArgumentException unless color is in a form it accepts,
		// such as "#RRGGBB".
		holder.background.setBackgroundColor(Color.parseColor(coMo.color));


		return convertView;

	}

	private class ViewHolder 
	{
		TextView cupon_subtitle,cupon_title;

		RelativeLayout background;
	}
	
}
