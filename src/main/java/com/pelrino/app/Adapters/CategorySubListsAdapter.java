/*
 * Binds style categories to sub-list rows that show only the category name. A row is inflated and
 * styled only when no recycled row is offered. Its views are cached in a holder stored in the
 * row's tag, and each bind only sets the title.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

/**
 * Adapter implementation for list of StyleCategory Objects
 *
 */
public class CategorySubListsAdapter extends ArrayAdapter<StyleCategory> {	
	public List<StyleCategory> _itemsArrayList;
	public Context _context;
	public int _is_selected  = -1;
	public MyActivity activity;
	public CategorySubListsAdapter adapter;
	public ListView lv;
	public CategorySubListsAdapter(ListView lv,MyActivity activity, Context context, List<StyleCategory> itemsArrayList) {
		super(context, R.layout.cat_row_sublist, itemsArrayList);		
		this._itemsArrayList = itemsArrayList;
		this._context = context;
		this.activity = activity;
		this.adapter = this;
		this.lv =lv;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View rowView = convertView;
		// Only a fresh row is inflated and styled; a recycled convertView keeps its holder from
		// the earlier bind.
		if(convertView==null){
			final LayoutInflater layout_inflater = (LayoutInflater)  ((_context)).getSystemService("layout_inflater");
			rowView = layout_inflater.inflate(R.layout.cat_row_sublist, parent, false);
			ViewHolder viewholder = new ViewHolder();			
			TextView menu_title = (TextView)rowView.findViewById(R.id.menu_title);
			RelativeLayout menu_row_background = (RelativeLayout)rowView.findViewById(R.id.menu_row_background);
			SetFont.setFontGothamBook(_context,menu_title);
			
			// The count view gets a font but is not stored in the holder, so it keeps whatever its
			// layout sets.
			TextView count = (TextView)rowView.findViewById(R.id.count);
			SetFont.setFontGothamBold(_context,count);
			
			viewholder.menu_title = menu_title;
			viewholder.menu_row_background = menu_row_background;
			
			rowView.setTag(viewholder);  
		}		

		ViewHolder holder = (ViewHolder) rowView.getTag();
		StyleCategory n_menu_row = _itemsArrayList.get(position);
		// The "" prefix makes setText take text instead of a resource id; a null name shows as
		// "null".
		holder.menu_title.setText(""+n_menu_row.name);
		return rowView;
	}


	private class ViewHolder { 
		TextView menu_title;
		RelativeLayout menu_row_background;
	}
}
