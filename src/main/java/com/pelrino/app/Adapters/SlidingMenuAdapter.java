/*
 * Builds sliding-menu rows from MenuModel items, inflating a fresh row on each getView call. The
 * one selected row gets a background picked by the hardcoded_category_ids key and white text;
 * every other row is light grey with black text. Callers control this by setting _is_selected and
 * hardcoded_category_ids before the list redraws, and getView reads both each time. The count
 * badge, its container and the row icon are always hidden.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrino.app.Models.MenuModel;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;

import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<MenuModel>
{

    public List<MenuModel> _itemsArrayList;
    public Context          _context;

    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted.
     */
    public int       _is_selected=-1;
    /**
     * Key that chooses the selected row's background, compared as an exact string; "" matches none
     * and falls back to the default menu background.
     */
    public String hardcoded_category_ids="";

    public SlidingMenuAdapter(Context context, List<MenuModel> itemsArrayList)
    {
        super(context,R.layout.menu_row, itemsArrayList);

        this._itemsArrayList = itemsArrayList;
        this._context = context;
    }

    public View getView(final int position, View convertView,ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        convertView = inflater.inflate(R.layout.menu_row, parent,false);

        holder=new ViewHolder();

        TextView menu_title = (TextView) convertView.findViewById(R.id.menu_title);

        RelativeLayout menu_row_background=(RelativeLayout)convertView.findViewById(R.id.menu_row_background);

        SetFont.setFontGothamMedium(_context, menu_title);

        TextView count = (TextView) convertView.findViewById(R.id.count);

        SetFont.setFontGothamMedium(_context, count);

        ImageView image_menu_row = (ImageView) convertView.findViewById(R.id.image_menu_row);

        holder.count=count;
        holder.image_menu_row=image_menu_row;
        holder.menu_title=menu_title;
        holder.menu_row_background=menu_row_background;

        convertView.setTag(holder);


        final MenuModel meMo=_itemsArrayList.get(position);


        // Concatenating with "" turns a null menu_item into the text "null" rather than throwing.
        holder.menu_title.setText(""+meMo.menu_item);



        Boolean find=false;

        // The checks are separate ifs, but the keys are distinct, so at most one matches; find
        // records whether any did.
        if (_is_selected==position)
        {
            if(hardcoded_category_ids.equals("12"))
            {
                holder.menu_row_background.setBackgroundResource(R.drawable.woman_bg);
                find=true;
            }

            if(hardcoded_category_ids.equals("11"))
            {
                holder.menu_row_background.setBackgroundResource(R.drawable.men_bg);
                find=true;
            }



            if(hardcoded_category_ids.equals("00"))
            {
                holder.menu_row_background.setBackgroundResource(R.drawable.kids_bg);
                find=true;
            }


            if(hardcoded_category_ids.equals("blog"))
            {
                holder.menu_row_background.setBackgroundResource(R.drawable.blog_bg);
                find=true;
            }

            if(hardcoded_category_ids.equals("channels"))
            {
                holder.menu_row_background.setBackgroundResource(R.drawable.wechannels_bg);
                find=true;
            }

            if(hardcoded_category_ids.equals("storelocator"))
            {
                holder.menu_row_background.setBackgroundResource(R.drawable.storelocator_bg);
                find=true;
            }


            // Any other key, for example "13", gets the generic menu background.
            if (!find) {

                holder.menu_row_background.setBackgroundResource(R.drawable.background_menu);
            }

            holder.menu_title.setTextColor(Color.WHITE);
        }
        else
        {

            holder.menu_row_background.setBackgroundColor(Color.parseColor("#f6f6f6"));
            holder.menu_title.setTextColor(Color.BLACK);
        }

        // INVISIBLE keeps the views' space in the layout, unlike GONE; the parent of count must be
        // a RelativeLayout or the cast throws.
        holder.count.setVisibility(View.INVISIBLE);
        ((RelativeLayout)holder.count.getParent()).setVisibility(View.INVISIBLE);
        holder.image_menu_row.setVisibility(View.INVISIBLE);




        return convertView;

    }

    private class ViewHolder
    {
        TextView count,menu_title;
        ImageView image_menu_row;


        RelativeLayout menu_row_background;
    }

}
