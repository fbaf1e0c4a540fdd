/*
 * Binds a list of style categories to rows showing the name, the style count and a thumbnail. A
 * row is inflated and styled only when no recycled row is offered. Its views are cached in a
 * holder kept in the row's tag. Every bind refreshes the text and starts a thumbnail load through
 * the shared image loader, with display options taken from the host activity.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

/**
 * Adapter implementation for a list of Categories
 *
 */
public class CategoryListsAdapter extends ArrayAdapter<StyleCategory> {
	/**
	 * The same list handed to the superclass; getView reads it by position, so the two must stay
	 * in step.
	 */
	public List<StyleCategory> _itemsArrayList;
	public Context _context;
	public int _is_selected = -1;
	public MyActivity activity;
	public CategoryListsAdapter adapter;
	public ListView lv;

	public CategoryListsAdapter(ListView lv ,MyActivity activity, Context context,
			List<StyleCategory> itemsArrayList) {
		super(context, R.layout.cat_row_list, itemsArrayList);
		_itemsArrayList = itemsArrayList;
		_context = context;
		this.activity = activity;
		this.adapter = this;
		this.lv = lv;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View rowView = convertView;
		// Only a fresh row is inflated, given fonts and cached in a holder; a recycled convertView
		// already carries its holder in the tag.
		if(convertView==null){
			final LayoutInflater layout_inflater = (LayoutInflater)  ((_context)).getSystemService("layout_inflater");
			rowView = layout_inflater.inflate(R.layout.cat_row_list, parent, false);
			ViewHolder viewholder = new ViewHolder();			
			TextView menu_title = (TextView)rowView.findViewById(R.id.menu_title);
			RelativeLayout menu_row_background = (RelativeLayout)rowView.findViewById(R.id.menu_row_background);
			SetFont.setFontGothamBook(_context,menu_title);

			TextView count = (TextView)rowView.findViewById(R.id.count);
			SetFont.setFontGothamBold(_context,count);

			ImageView image_menu_row = (ImageView)rowView.findViewById(R.id.image_menu_row);
			viewholder.count = count;
			viewholder.image_menu_row = image_menu_row;


			viewholder.menu_title = menu_title;
			viewholder.menu_row_background = menu_row_background;
			
			rowView.setTag(viewholder);  
		}		

		ViewHolder holder = (ViewHolder) rowView.getTag();
		StyleCategory n_menu_row = _itemsArrayList.get(position);
		// Concatenating with "" makes setText take text instead of treating an int as a resource
		// id. A null name shows as "null".
		holder.menu_title.setText(""+n_menu_row.name);
		holder.count.setText(""+n_menu_row.number_styles);
		// Runs on every bind, recycled row or not, so the loader replaces whatever image the
		// reused view showed before.
		ImageLoader.getInstance().displayImage(n_menu_row.thumbnail, holder.image_menu_row,activity.getOptions(false,R.drawable.back_white));
		return rowView;
	}


	private class ViewHolder { 
		TextView menu_title;
		TextView count;
		ImageView image_menu_row;
		RelativeLayout menu_row_background;
	}
}
