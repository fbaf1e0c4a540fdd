/*
 * Binds a list of StoreModel entries to store_row list rows. Each row shows the store's address, a
 * distance in kilometres, an open/closed indicator and department icons. getView reuses row views
 * through a ViewHolder stored as each view's tag. It measures distance from the store's
 * coordinates to either searchedLocation or the device's last known fix from getLastLocation.
 * sortItemsArray sets searchedLocation, sorts the backing list in place by the same rounded
 * distance and triggers a redraw, so getView and the comparator share that field as their
 * reference point.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreAdapter extends ArrayAdapter<StoreModel> {


    //data
    public List<StoreModel> _itemsArrayList;
    public Context _context;
    public int _is_selected = -1;

    public StoreAdapter adapter;
    public ListView lv;
    public LatLng my_gps_loca;
    /**
     * When non-null, this replaces the device's last known location as the reference point for
     * both the displayed distances and the sort order; it is set through sortItemsArray.
     */
    public Location searchedLocation;

    public MyActivity activity;

    private String searchString;
    private Boolean sort;

    /**
     * The same list is handed to the ArrayAdapter superclass and kept in _itemsArrayList, so
     * sorting it in sortItemsArray reorders what the adapter shows, and getView reads rows from it
     * by position.
     */
    public StoreAdapter(ListView lv, MyActivity activity, Context context, List<StoreModel> itemsArrayList, LatLng my_gps_loca) {
        super(context, R.layout.store_row, itemsArrayList);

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
        // A row's child views are looked up and given fonts only when the row is first inflated.
        // Recycled rows come back with the holder from the tag, so every view below must be set on
        // each call or it would show another store's data.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.store_row, parent, false);

            viewHolder = new ViewHolder();


            viewHolder.store_title = (TextView) convertView.findViewById(R.id.store_title);
            SetFont.setFontGothamBold(_context, viewHolder.store_title);

            viewHolder.store_adress1 = (TextView) convertView.findViewById(R.id.store_adress1);
            SetFont.setFontGothamBook(_context, viewHolder.store_adress1);

            viewHolder.store_adress2 = (TextView) convertView.findViewById(R.id.store_adress2);
            SetFont.setFontGothamBook(_context, viewHolder.store_adress2);

            viewHolder.girls_img = (ImageView) convertView.findViewById(R.id.girls_img);
            viewHolder.boys_img = (ImageView) convertView.findViewById(R.id.boys_img);
            viewHolder.woman_img = (ImageView) convertView.findViewById(R.id.woman_img);
            viewHolder.men_img = (ImageView) convertView.findViewById(R.id.men_img);

            viewHolder.advisor = (ImageView) convertView.findViewById(R.id.advisor);


            viewHolder.how_far = (TextView) convertView.findViewById(R.id.how_far);
            SetFont.setFontGothamBook(_context, viewHolder.how_far);


            viewHolder.available_view = convertView
                    .findViewById(R.id.available_view);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StoreModel model = _itemsArrayList.get(position);

        viewHolder.store_adress1.setText(model.address1 + " " + model.address2);
        viewHolder.store_adress2.setText(model.postal_code + " " + model.city);

        viewHolder.store_title.setText(model.city);


        Location start = new Location("");
        start.setLatitude(model.latitude);
        start.setLongitude(model.longitude);


        try {
            // distanceTo gives metres as a float, and dividing by 1000 then rounding gives whole
            // kilometres: 12,600 m becomes 12.6 and then 13. A null last location makes distanceTo
            // throw, and the catch below turns that into the no-location label.
            viewHolder.how_far.setText("" + Math.round(start.distanceTo(getLastLocation()) / 1000) + " " + TranslationHelper.getTranslationValueForLabel(activity, "label_km_away"));

            // The searched location's distance overwrites the text just written, so it wins
            // whenever both locations are available.
            if (searchedLocation != null) {
                viewHolder.how_far.setText("" + Math.round(start.distanceTo(searchedLocation) / 1000) + " " + TranslationHelper.getTranslationValueForLabel(activity, "label_km_away"));

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            viewHolder.how_far.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_no_location"));
        }


        // If isOpenedNow fails to parse, the background is cleared so a recycled row does not keep
        // the previous store's colour.
        try {
            if (model.isOpenedNow()) {
                viewHolder.available_view.setBackground(activity.getResources().getDrawable(R.drawable.circle_green));
            } else {
                viewHolder.available_view.setBackground(activity.getResources().getDrawable(R.drawable.circle_red));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.available_view.setBackground(null);
        }


        // Each icon is explicitly shown or hidden so that a recycled row never keeps another
        // store's visibility.
        if (model.has_boys_department) {
            viewHolder.boys_img.setVisibility(View.VISIBLE);

        } else {
            viewHolder.boys_img.setVisibility(View.GONE);
        }


        if (model.has_girls_department) {
            viewHolder.girls_img.setVisibility(View.VISIBLE);

        } else {
            viewHolder.girls_img.setVisibility(View.GONE);
        }


        if (model.has_men_department) {
            viewHolder.men_img.setVisibility(View.VISIBLE);

        } else {
            viewHolder.men_img.setVisibility(View.GONE);
        }

        if (model.has_women_department) {
            viewHolder.woman_img.setVisibility(View.VISIBLE);

        } else {
            viewHolder.woman_img.setVisibility(View.GONE);
        }


        return convertView;
    }


    /**
     * Returns the straight-line distance in kilometres between two coordinate pairs, unrounded,
     * unlike the whole-kilometre figures used for display and sorting.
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
     * Caches a row's child views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {


        TextView store_title, store_adress1, store_adress2, how_far;
        View available_view;
        ImageView girls_img, boys_img, woman_img, men_img, advisor;


    }

    /**
     * Checks the enabled providers from the end of the list and returns the first non-null last
     * known fix, or null when none has one. getLastKnownLocation throws a SecurityException when
     * location permission is not granted.
     */
    private Location getLastLocation() {
        Location bestLocation = null;
        LocationManager locMgr = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // The best fine-accuracy provider is only logged; the loop below decides which fix is
        // used.
        String provider = locMgr.getBestProvider(criteria, true);   // get best provider
        Log.d("weScanStores", "provider  is: " + provider);
        List<String> providers = locMgr.getProviders(true); // get list of all providers
        for (int i = providers.size() - 1; i >= 0; i--) {    // iterate all providers from last
            Location loc = locMgr.getLastKnownLocation(providers.get(i));
            if (loc != null) {
                bestLocation = loc;
                break;                                      // exit as soon as we have found location
            }
        }
        Log.d("weScanStores", "location  is: " + bestLocation);
        return bestLocation;
    }


    /**
     * Orders stores by ascending whole-kilometre distance. Stores whose distances round to the
     * same value compare equal (1.6 km and 2.4 km both become 2), and because Collections.sort is
     * stable they keep their existing order.
     */
    private class DistanceComparator implements
            Comparator<StoreModel> {
        @Override
        public int compare(StoreModel as, StoreModel as1) {
            if (distanceCompareFunction(as) < distanceCompareFunction(as1))
                return -1;
            if (distanceCompareFunction(as) > distanceCompareFunction(as1))
                return 1;
            return 0;
        }
    }


    /**
     * Uses the same reference point as getView: the searched location if set, otherwise the
     * device's last known fix. This keeps the list order consistent with the distances shown.
     */
    private int distanceCompareFunction(StoreModel as) {

        Location start = new Location("");

        start.setLatitude(as.latitude);
        start.setLongitude(as.longitude);

        if (searchedLocation == null) {
            return Math.round(start.distanceTo(getLastLocation()) / 1000);
        } else {
            return Math.round(start.distanceTo(searchedLocation) / 1000);

        }

    }


    /**
     * The reference point is set before sorting because the comparator reads searchedLocation, and
     * passing null falls back to the last known location. notifyDataSetChanged then redraws the
     * rows in the new order with distances from the new point.
     */
    public void sortItemsArray(Location searchedLocationTMP) {
        searchedLocation = searchedLocationTMP;
        Collections.sort(_itemsArrayList, new DistanceComparator());
        notifyDataSetChanged();
    }

}
