/*
 * Lists the stores holding the selected size of the shown product's colour, nearest first, and
 * lets the user switch sizes. onViewCreated reads the shown product and colour through Info's
 * helpers, chooses a starting size with shownSku and draws the size labels. loadStores then
 * fetches the store list, sorts it once by distance to the last known location and calls
 * updateStock. updateStock sends every store id with the selected sku number and shows only stores
 * with positive stock; each size tap calls it again over the same sorted list. storeList,
 * selectedSku and location are the shared state, and all of them are set on the UI thread.
 */
package com.pelrino.app.WeProducts;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.pelrino.app.Adapters.StoreAdapterFromScanner;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.DownloaderCallback;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.Models.StoreModelValuePair;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeScanner.WeScannerStoreViewer;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Where can I find this product": the stores of the channel's country that have the shown size
 * of the shown colour in stock, nearest first. Another size of the colour can be picked; a store
 * opens its card.
 */
public class LocateIt extends Fragment {

    private MyActivity activ;
    private TextView locate_title;
    private TextView locate_size_text;
    private LinearLayout locate_sizes;
    private TextView no_stores;
    private ListView store_list;

    /**
     * Colour option of the shown product; its skusList supplies the starting size and the size
     * labels.
     */
    private DetailStyleOptions dso;
    /**
     * Current size. Its object identity is matched against the labels' tags, and null (a colour
     * with no skus) lists no stores.
     */
    private DetailStyleSkus selectedSku;
    /**
     * All stores of the country, nearest first; null until they are loaded.
     */
    private List<StoreModel> storeList;
    /**
     * Set once when the stores arrive; it is used for the sort and handed to the adapter.
     */
    private Location location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locate_it, container, false);
        activ = (MyActivity) getActivity();
        locate_title = (TextView) view.findViewById(R.id.locate_title);
        locate_size_text = (TextView) view.findViewById(R.id.locate_size_text);
        locate_sizes = (LinearLayout) view.findViewById(R.id.locate_sizes);
        no_stores = (TextView) view.findViewById(R.id.no_stores);
        store_list = (ListView) view.findViewById(R.id.store_list);
        SetFont.setFontFrankGothicXcmpr(activ, locate_title);
        SetFont.setFontGothamMedium(activ, locate_size_text);
        SetFont.setFontGothamBold(activ, no_stores);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DetailStyleModel dsm = Info.getShownProduct(activ);
        dso = Info.getShownOption(activ);
        locate_title.setText(Info.getCommercialName(dsm));
        locate_size_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_size").toUpperCase() + ":");
        no_stores.setText(TranslationHelper.getTranslationValueForLabel(activ, "error_store_locator_no_stores_found"));

        // The starting size must be chosen before the labels are built, so the first
        // markSelectedSize highlights it.
        selectedSku = shownSku(dsm);
        set_up_sizes();

        store_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                WeScannerStoreViewer wssv = new WeScannerStoreViewer();
                Bundle args = new Bundle();
                // The clicked StoreModel goes into the card's arguments under the key storeModel.
                args.putSerializable("storeModel", (StoreModel) parent.getItemAtPosition(position));
                wssv.setArguments(args);
                activ.addFragment(wssv);
            }
        });

        // Until this load finishes storeList is null, and size taps only change selectedSku
        // without sending a request.
        loadStores();
    }

    /**
     * The size picked in the product pager when it belongs to the shown colour, otherwise the
     * product's default sku when it does, otherwise the colour's first size in stock (or its first
     * size).
     */
    private DetailStyleSkus shownSku(DetailStyleModel dsm) {
        // -999 stands in when there is no pager or no default sku. Example: skus 101 (stock 0),
        // 102 (stock 3) and 103, pager pick 105, default 103. The first loop finds nothing; the
        // second records 102 and then returns 103. With no default sku it returns 102.
        int picked = activ.product_view_pager != null ? activ.product_view_pager.selected_sku_number : -999;
        int fallback = dsm.defaultSku != null ? dsm.defaultSku.skunumber : -999;
        DetailStyleSkus inStock = null;
        for (DetailStyleSkus s : dso.skusList) {
            if (s.skunumber == picked) {
                return s;
            }
        }
        for (DetailStyleSkus s : dso.skusList) {
            if (s.skunumber == fallback) {
                return s;
            }
            // The first sku with non-zero stock is only remembered; a later sku equal to the
            // default sku still returns ahead of it.
            if (inStock == null && s.stock != 0) {
                inStock = s;
            }
        }
        // With no sku in stock the first sku is used; an empty skusList returns null.
        if (inStock == null && dso.skusList.size() > 0) {
            inStock = dso.skusList.get(0);
        }
        return inStock;
    }

    /**
     * One size label per sku of the colour, styled like the pager's size picker. A tap selects the
     * size and asks the stores' stock for it again.
     */
    private void set_up_sizes() {
        for (final DetailStyleSkus s : dso.skusList) {
            final TextView tv = new TextView(activ);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(12);
            tv.setText(s.getSizeName());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 6, 6, 6);
            tv.setLayoutParams(params);
            // The tag is the sku object itself, which markSelectedSize compares by reference.
            tv.setTag(s);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new size is set before updateStock reads it. If the stores are still
                    // loading, updateStock returns and the load's callback later uses this size.
                    selectedSku = s;
                    markSelectedSize();
                    updateStock();
                }
            });
            locate_sizes.addView(tv);
        }
        markSelectedSize();
    }

    private void markSelectedSize() {
        for (int i = 0; i < locate_sizes.getChildCount(); i++) {
            TextView tv = (TextView) locate_sizes.getChildAt(i);
            // Reference comparison works because selectedSku is either null or one of
            // dso.skusList's objects, the same objects used as tags.
            if (tv.getTag() == selectedSku) {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.size_picker_bg_selected);
            } else {
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundResource(R.drawable.size_picker_bg);
            }
        }
    }

    private void loadStores() {
        // This overlay is hidden by updateStock, which the callback always reaches because
        // storeList is set first.
        ConnectionManager.showLoading(activ, false);
        ConnectionManager.getInstance(activ).loadStoreList(ConnectionManager.adyen_id, new DownloaderCallback() {
            @Override
            public void onLoaded(JSONObject json) throws JSONException {
                final List<StoreModel> stores = new ArrayList<StoreModel>();
                // A null reply, or one without a stores array, gives an empty list, which
                // updateStock shows as no stores.
                JSONArray storesJson = json == null ? null : json.optJSONArray("stores");
                if (storesJson != null) {
                    for (int i = 0; i < storesJson.length(); i++) {
                        stores.add(new StoreModel(storesJson.optJSONObject(i)));
                    }
                }
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The location is read only once, when the stores arrive; later size
                        // changes reuse this order.
                        location = getLastLocation();
                        storeList = sortByDistance(location, stores);
                        updateStock();
                    }
                });
            }
        });
    }

    /**
     * Asks the stock of the selected size in every store and lists the stores that have it, in
     * distance order.
     */
    private void updateStock() {
        // If the stores are not loaded yet, nothing is sent and the overlay from loadStores stays
        // until the load completes.
        if (storeList == null) {
            return;
        }
        // With no stores or no size, the empty list shows the no-stores text without a request.
        if (storeList.size() == 0 || selectedSku == null) {
            showStores(new ArrayList<StoreModel>());
            ConnectionManager.hideLoading();
            return;
        }
        List<Integer> shop_ids = new ArrayList<Integer>();
        for (StoreModel sm : storeList) {
            shop_ids.add(sm.id);
        }
        ConnectionManager.showLoading(activ, false);
        // One request carries every store id and the selected sku number.
        ConnectionManager.getInstance(activ).productStoreLocator(shop_ids, selectedSku.skunumber, new OnPostExecute() {
            @Override
            public void onPostExecute(final String result) {
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("locate_it", "stock: " + result);
                        List<StoreModelValuePair> pairs = new ArrayList<StoreModelValuePair>();
                        try {
                            // Any parse failure leaves pairs empty, so every store gets stock 0
                            // and the no-stores text appears.
                            JSONArray ja = new JSONObject(result).optJSONArray("stocks");
                            for (int i = 0; ja != null && i < ja.length(); i++) {
                                pairs.add(new StoreModelValuePair(ja.optJSONObject(i)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        List<StoreModel> withStock = new ArrayList<StoreModel>();
                        for (StoreModel sm : storeList) {
                            // Counts are reset first because the same StoreModel objects are
                            // reused for each size; without the reset a store would keep an
                            // earlier size's count.
                            sm.setStockCount(0);
                            for (StoreModelValuePair smvp : pairs) {
                                // Shop ids arrive as text, so the int id is compared as a string;
                                // when two pairs name the same shop, the later pair wins.
                                if (("" + sm.id).equals(smvp.shop_id)) {
                                    sm.setStockCount(smvp.stock);
                                }
                            }
                            // Filtering keeps storeList's order, so the shown stores stay nearest
                            // first.
                            if (sm.stock_count > 0) {
                                withStock.add(sm);
                            }
                        }
                        showStores(withStock);
                        ConnectionManager.hideLoading();
                    }
                });
            }
        });
    }

    private void showStores(List<StoreModel> stores) {
        LatLng you = null;
        if (location != null) {
            you = new LatLng(location.getLatitude(), location.getLongitude());
        }
        // A new adapter is set on every call, and you is null when no location is known.
        store_list.setAdapter(new StoreAdapterFromScanner(store_list, activ, activ, stores, you));
        no_stores.setVisibility(stores.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Without a location every distance is 0, and the stable sort keeps the server's order.
     */
    private List<StoreModel> sortByDistance(Location you, List<StoreModel> stores) {
        // Sorts the given list in place and returns that same list. Example: stores 1200 m and 300
        // m away come out with the 300 m store first.
        for (StoreModel s : stores) {
            if (you != null) {
                Location storeLocation = new Location("");
                storeLocation.setLatitude(s.latitude);
                storeLocation.setLongitude(s.longitude);
                // distanceTo gives the distance in metres between the two coordinates; only
                // latitude and longitude are set on the store's Location.
                s.calculatedDistanceInMetersToYou = storeLocation.distanceTo(you);
            } else {
                s.calculatedDistanceInMetersToYou = 0;
            }
        }
        Collections.sort(stores, new Comparator<StoreModel>() {
            @Override
            public int compare(StoreModel lhs, StoreModel rhs) {
                return Double.compare(lhs.calculatedDistanceInMetersToYou, rhs.calculatedDistanceInMetersToYou);
            }
        });
        return stores;
    }

    /**
     * The location the store map copied into MyActivity, else the newest cached fix of an enabled
     * provider. Null when there is none or location access is not granted.
     */
    private Location getLastLocation() {
        // A location kept on MyActivity is returned as is, even when a cached provider fix is
        // newer.
        if (MyActivity.lastKnownLocation != null) {
            return MyActivity.lastKnownLocation;
        }
        LocationManager locationManager = (LocationManager) activ.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Only enabled providers are asked, and the newest cached fix by getTime wins; fixes
            // stamped 5000 and 8000 ms give the 8000 one.
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws, and the fix found before that point,
            // or null, is returned.
            e.printStackTrace();
        }
        return location;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same bar handling as Info: onResume puts this screen's title in the bar, and onPause
        // hands the bar back to the pager.
        Info.showOverPager(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_locate_it_matrix"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Info.backToPager(activ);
    }
}
