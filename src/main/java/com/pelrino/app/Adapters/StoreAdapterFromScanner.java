/*
 * Binds StoreModel entries to store_row_scanner rows showing address, distance, stock count and an
 * open/closed indicator, reusing row views through a ViewHolder held in each view's tag. Unlike
 * StoreAdapter, distance comes from the model's precomputed calculatedDistanceInMetersToYou rather
 * than a location lookup, and nothing here reorders the list passed in. A model whose id is -999
 * is drawn differently: its name as the title, only address1, no distance, and always the green
 * indicator.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.text.ParseException;
import java.util.List;

public class StoreAdapterFromScanner extends ArrayAdapter<StoreModel> {


    //data
    public List<StoreModel> _itemsArrayList;
    public Context _context;
    public int _is_selected = -1;

    public StoreAdapterFromScanner adapter;
    public ListView lv;
    public LatLng my_gps_loca;

    public MyActivity activity;


    /**
     * The list is shared with the ArrayAdapter superclass, and getView reads from it by position.
     */
    public StoreAdapterFromScanner(ListView lv, MyActivity activity, Context context, List<StoreModel> itemsArrayList, LatLng my_gps_loca) {
        super(context, R.layout.store_row_scanner, itemsArrayList);

        this._itemsArrayList = itemsArrayList;
        this._context = context;
        this.activity = activity;
        this.adapter = this;
        this.lv = lv;
        this.my_gps_loca = my_gps_loca;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Views are looked up and given fonts only when a row is inflated. Recycled rows come back
        // through the tag, so each branch below must set every view it uses.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.store_row_scanner, parent, false);

            viewHolder = new ViewHolder();


            viewHolder.store_title = (TextView) convertView.findViewById(R.id.store_title);
            SetFont.setFontGothamBold(_context, viewHolder.store_title);

            viewHolder.store_adress1 = (TextView) convertView.findViewById(R.id.store_adress1);
            SetFont.setFontGothamBook(_context, viewHolder.store_adress1);

            viewHolder.store_adress2 = (TextView) convertView.findViewById(R.id.store_adress2);
            SetFont.setFontGothamBook(_context, viewHolder.store_adress2);

            viewHolder.in_stock = (TextView) convertView.findViewById(R.id.in_stock);
            SetFont.setFontGothamBook(_context,viewHolder.in_stock );


            viewHolder.how_far = (TextView) convertView.findViewById(R.id.how_far);
            SetFont.setFontGothamBook(_context, viewHolder.how_far);


            viewHolder.available_view = convertView
                    .findViewById(R.id.available_view);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StoreModel model = _itemsArrayList.get(position);



        // Rows with id -999 take the else branch. Both branches set the same views so that a
        // recycled row switches cleanly between the two kinds.
        if (model.id != -999) {


            viewHolder.store_adress1.setText(model.address1 + " " + model.address2);
            viewHolder.store_adress2.setText(model.postal_code);

            viewHolder.store_title.setText(model.city);


            // Metres are divided by 1000.0 and rounded to a long, so 2,499 m gives 2.499 and then
            // 2. Visibility is restored here because the -999 branch hides this view and the row
            // may be recycled.
            viewHolder.how_far.setText(Math.round(model.calculatedDistanceInMetersToYou / 1000.0) + " " + TranslationHelper.getTranslationValueForLabel(activity, "label_km_away"));
            viewHolder.how_far.setVisibility(View.VISIBLE);

            // The stock count is shown in both branches, followed by the translated label.
            viewHolder.in_stock.setText(model.stock_count + " " + TranslationHelper.getTranslationValueForLabel(activity, "label_items_left")  );

            // On a parse failure the indicator is cleared rather than showing a status.
            try {
                if (model.isOpenedNow()) {
                    viewHolder.available_view.setBackground(activity.getResources().getDrawable(R.drawable.circle_green));
                } else {
                    viewHolder.available_view.setBackground(activity.getResources().getDrawable(R.drawable.circle_red));
                }
            } catch (ParseException e) {
                viewHolder.available_view.setBackground(null);
                e.printStackTrace();
            }



        } else {
            viewHolder.available_view.setBackground(activity.getResources().getDrawable(R.drawable.circle_green));
            viewHolder.store_adress1.setText(model.address1);
            // Cleared rather than left unset so that a recycled row does not keep an earlier
            // postal code.
            viewHolder.store_adress2.setText("");
            viewHolder.how_far.setVisibility(View.GONE);
            viewHolder.store_title.setText(model.name);
            viewHolder.in_stock.setText(model.stock_count + " " + TranslationHelper.getTranslationValueForLabel(activity, "label_items_left")  );

        }


        return convertView;
    }


    /**
     * Returns the straight-line distance in kilometres between two coordinate pairs, unrounded.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2) {
        Location start = new Location("");
        start.setLatitude(lat1);
        start.setLongitude(lng1);


        Location finish = new Location("");
        finish.setLatitude(lat2);
        finish.setLongitude(lng2);

        double dist = start.distanceTo(finish) / 1000;

        return dist;

    }

    /**
     * Holds the row's child views, including in_stock, so lookups happen once per inflated row.
     */
    private class ViewHolder {


        TextView store_title, store_adress1, store_adress2, how_far, in_stock;
        View available_view;


    }


}
