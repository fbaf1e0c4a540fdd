/*
 * Runs a store finder screen: stores appear as map markers and in a list, one store's details open
 * in a panel, favourites can be added or removed, and, when opened with the checkOutStoreList
 * argument, a tapped store becomes the order's shipping address. onCreateView attaches a child map
 * fragment; onStart binds every view and tab listener and then calls downloadData. downloadData
 * fetches the stores, places markers through set_map, builds the list adapters around the device's
 * last known location, and then loads the customer's favourites. Fields such as gMap, storeList,
 * favStoreList, latLng and my_gps_loca are shared by callbacks that arrive asynchronously, so most
 * paths check whether the map or the lists exist yet. A separate touch handler drives a draggable
 * fan-out control made of the matrix views, and end_animations folds it back.
 */
package com.pelrino.app.StoreLocator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.Adapters.StoreAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.DownloaderCallback;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.ShippingAddressModel;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.MyCart.CheckOutConfirmDeliveryMethod;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocator extends Fragment {

    /**
     * Shows the full store list. A row's position is used directly as an index into storeList, so
     * the adapter's rows must stay in the same order as that list.
     */
    public ListView list_locator;
    public ImageView close_one_store;
    public RelativeLayout above_container;
    /**
     * Stays null until the asynchronous onMapReady callback assigns it. set_map, the my-location
     * marker code and onPause check for null before using it.
     */
    public GoogleMap gMap;
    public TextView list;
    public TextView map;

    /**
     * Reset to false in onCreateView and set just before the dialog is built, so the
     * location-settings prompt appears at most once for each created view, even though onResume
     * runs many times.
     */
    private boolean GPSDialogIsShown;
    public ImageView hide_me_when_open_one;
    public RelativeLayout show_if_map;
    public RelativeLayout show_if_list;
    /**
     * A null value means the stores have not been requested yet, and downloadData uses that as its
     * only guard against fetching twice. Once assigned, the download callback fills the list in
     * place, so code that runs while the request is in flight sees it empty.
     */
    public List<StoreModel> storeList;
    /**
     * Holds favourites that also match an id in storeList. The add and delete listeners built in
     * initStore edit it in place and then notify fav_adapter.
     */
    public List<StoreModel> favStoreList;
    private MyActivity activ;
    private View allView;
    public RelativeLayout one_store;
    public ImageView show_me_when_open_one;
    private TextView contact;
    private TextView guide;
    public TextView see_on_map;
    private TextView women;
    private TextView men;
    private TextView girl;
    private TextView boy;
    private TextView sfatuitor;
    private TextView one_title;
    private View available_view;
    private StoreAdapter adapter;
    private StoreAdapter fav_adapter;
    private ImageView love_one_store;
    private TextView column_week_day1;
    private TextView column_week_day2;
    private TextView column_week_day3;
    private TextView column_week_day4;
    private TextView column_week_day5;
    private TextView column_week_day6;
    private TextView column_week_day7;
    /**
     * When true, tapping a list row, favourite row or map marker posts that store as the shipping
     * address instead of opening the detail panel. onStart reads it from the fragment arguments
     * and defaults to false.
     */
    private boolean checkOutStoreList;

    private TextView column_week_day1_open;
    private TextView column_week_day2_open;
    private TextView column_week_day3_open;
    private TextView column_week_day4_open;
    private TextView column_week_day5_open;
    private TextView column_week_day6_open;
    private TextView column_week_day7_open;
    private TextView column_week_day1_close;
    private TextView column_week_day2_close;
    private TextView column_week_day3_close;
    private TextView column_week_day4_close;
    private TextView column_week_day5_close;
    private TextView column_week_day6_close;
    private TextView column_week_day7_close;

    private TextView fav_list;

    public ImageView store_image;
    public RelativeLayout container;
    private ImageView matrix1;
    private ImageView matrix2;
    private ImageView matrix3;
    private ImageView matrix3_dots;
    private ImageView close;
    private TextView matrix2_text;
    private TextView matrix3_text;
    private ImageView shadow;
    private TextView store_adress1;
    private TextView store_adress2;
    private TextView actionbar_text;
    private String DEBUG_TAG = "andu:";
    private LinearLayout top_selector;
    /**
     * The x position of matrix1 at the first ACTION_DOWN ever seen. The _set flag is never
     * cleared, so later gestures snap and reset around that same resting point.
     */
    private float initial_middle = 0;
    private Boolean initial_middle_set = false;
    /**
     * The raw x of the first ACTION_MOVE in the current gesture. Drag distance is measured from
     * it, and ACTION_DOWN clears the flag so each gesture takes a new origin.
     */
    private float origin_of_system = 0;
    private Boolean origin_of_system_set = false;
    /**
     * Set once matrix1 has jumped to a snap position, so further move events past the threshold
     * don't move it again. It is cleared as soon as the drag falls back inside the threshold.
     */
    private Boolean snapped = false;
    /**
     * Set when either slide-out animation starts and cleared when either fold-back animation ends.
     * The map tab uses it to decide whether the fan control must be folded.
     */
    private Boolean anim_started = false;
    private ImageView search;
    private EditText search_et;
    private RelativeLayout love_one_store_but;
    /**
     * Both are rebuilt by initStore for the store shown. On success each one installs the other on
     * love_one_store_but, so the heart button toggles between adding and removing.
     */
    private View.OnClickListener addClickListener;
    private View.OnClickListener deleteClickListener;
    SupportMapFragment mapFragment;
    /**
     * A working point that set_map (the last store's position), the location lookups, the geocoder
     * and see_on_map all overwrite. Any reader gets the value of whichever wrote last.
     */
    LatLng latLng;
    private TextView list_empty_text;
    private ListView list_favourite;
    private View pin;
    /**
     * Set only from a device location fix and never cleared. It stays null when no provider has a
     * last known location, and it is passed to the adapters as is.
     */
    public LatLng my_gps_loca;

    /**
     * Runs after onCreateView, so getView() already returns the inflated layout. The two address
     * views bound here are filled later by initStore.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activ = (MyActivity) getActivity();

        store_adress1 = (TextView) this.getView().findViewById(R.id.store_adress1);
        store_adress2 = (TextView) this.getView().findViewById(R.id.store_adress2);

        SetFont.setFontGothamBook(getActivity(), store_adress1);
        SetFont.setFontGothamBook(getActivity(), store_adress2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pin = getActivity().getLayoutInflater().inflate(R.layout.pin_container, null, false);
        FragmentManager fm = getChildFragmentManager();
        allView = inflater.inflate(R.layout.store_locator, this.container, false);
        // Reuses a map fragment the child manager already holds, for example after recreation, so
        // a second map is not added on top of the first.
        Fragment fragment = (fm.findFragmentById(R.id.xxx_map));
        mapFragment = (SupportMapFragment) fragment;
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.xxx_map, mapFragment).commit();
            // Runs the replace at once instead of on a later pass, so the map fragment is in place
            // before onStart calls getMapAsync on it.
            fm.executePendingTransactions();
        }
        // Lets the location-settings dialog appear again for this new view; onResume checks this
        // flag.
        GPSDialogIsShown=false;
        return allView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map arrives asynchronously. Code that runs before onMapReady, such as an early
        // set_map call, sees gMap as null and returns without drawing.
        if (gMap == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    gMap = googleMap;
                }
            });
        }
        final View v = allView;
        list_locator = (ListView) v.findViewById(R.id.list_locator);
        list_favourite = (ListView) v.findViewById(R.id.favourite_locator);

        // Reset before reading the arguments so a fragment with no bundle, or a bundle without the
        // key, always runs in browse mode.
        checkOutStoreList = false;
        Bundle bundle = getArguments();
        if (null != bundle) {
            checkOutStoreList = bundle.getBoolean("checkOutStoreList", false);
        }


        search_et = (EditText) v.findViewById(R.id.etSearch);
        search = (ImageView) v.findViewById(R.id.searchZ);
        // The search icon and the keyboard's search action both start the same GeocoderTask with
        // the raw text of search_et.
        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new GeocoderTask().execute(search_et.getText().toString());
            }
        });
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, and the keyboard is hidden after the task
                // starts. Returning false for other actions leaves them to the default handling.
                if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                    new GeocoderTask().execute(search_et.getText().toString());
                    activ.hideKeyboard();
                    return true;
                }

                return false;
            }
        });
        SetFont.setFontGothamMedium(activ, search_et);
        search_et.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_search_by_city_placeholder"));

        container = (RelativeLayout) v.findViewById(R.id.container);
        above_container = (RelativeLayout) v.findViewById(R.id.above_container);

        matrix1 = (ImageView) v.findViewById(R.id.matrix1);
        matrix2 = (ImageView) v.findViewById(R.id.matrix2);
        matrix3 = (ImageView) v.findViewById(R.id.matrix3);
        matrix3_dots = (ImageView) v.findViewById(R.id.matrix3_dots);
        close = (ImageView) v.findViewById(R.id.close);
        shadow = (ImageView) v.findViewById(R.id.drop_shadow);
        matrix2_text = (TextView) v.findViewById(R.id.matrix2_text);
        matrix3_text = (TextView) v.findViewById(R.id.matrix3_text);
        one_title = (TextView) v.findViewById(R.id.one_title);
        // Title and tab labels come from TranslationHelper and are upper-cased after lookup, so
        // the translated text itself can be in any case.
        one_title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_we_store").toUpperCase());
        available_view = v.findViewById(R.id.available_view);
        SetFont.setFontGothamBold(getActivity(), one_title);

        map = (TextView) v.findViewById(R.id.map2);
        map.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_store_locator_map").toUpperCase());

        list = (TextView) v.findViewById(R.id.list);
        list.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_store_locator_list").toUpperCase());

        fav_list = (TextView) v.findViewById(R.id.fav_list);
        fav_list.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_store_locator_favorites").toUpperCase());

        show_if_map = (RelativeLayout) v.findViewById(R.id.show_if_map);
        show_if_list = (RelativeLayout) v.findViewById(R.id.show_if_list);
        one_store = (RelativeLayout) v.findViewById(R.id.one_store);
        show_me_when_open_one = (ImageView) v.findViewById(R.id.show_me_when_open_one);
        hide_me_when_open_one = (ImageView) v.findViewById(R.id.hide_me_when_open_one);
        store_image = (ImageView) v.findViewById(R.id.store_image);
        top_selector = (LinearLayout) v.findViewById(R.id.top_selector);
        love_one_store = (ImageView) v.findViewById(R.id.love_one_store);
        love_one_store_but = (RelativeLayout) v.findViewById(R.id.love_one_store_button);

        column_week_day1 = (TextView) allView.findViewById(R.id.column_week_day1);
        column_week_day2 = (TextView) allView.findViewById(R.id.column_week_day2);
        column_week_day3 = (TextView) allView.findViewById(R.id.column_week_day3);
        column_week_day4 = (TextView) allView.findViewById(R.id.column_week_day4);
        column_week_day5 = (TextView) allView.findViewById(R.id.column_week_day5);
        column_week_day6 = (TextView) allView.findViewById(R.id.column_week_day6);
        column_week_day7 = (TextView) allView.findViewById(R.id.column_week_day7);

        column_week_day1_open = (TextView) allView.findViewById(R.id.column_week_day1_open);
        column_week_day2_open = (TextView) allView.findViewById(R.id.column_week_day2_open);
        column_week_day3_open = (TextView) allView.findViewById(R.id.column_week_day3_open);
        column_week_day4_open = (TextView) allView.findViewById(R.id.column_week_day4_open);
        column_week_day5_open = (TextView) allView.findViewById(R.id.column_week_day5_open);
        column_week_day6_open = (TextView) allView.findViewById(R.id.column_week_day6_open);
        column_week_day7_open = (TextView) allView.findViewById(R.id.column_week_day7_open);
        column_week_day1_close = (TextView) allView.findViewById(R.id.column_week_day1_close);
        column_week_day2_close = (TextView) allView.findViewById(R.id.column_week_day2_close);
        column_week_day3_close = (TextView) allView.findViewById(R.id.column_week_day3_close);
        column_week_day4_close = (TextView) allView.findViewById(R.id.column_week_day4_close);
        column_week_day5_close = (TextView) allView.findViewById(R.id.column_week_day5_close);
        column_week_day6_close = (TextView) allView.findViewById(R.id.column_week_day6_close);
        column_week_day7_close = (TextView) allView.findViewById(R.id.column_week_day7_close);

        // Columns one to seven are Monday to Sunday. initStore fills the matching _open and _close
        // columns from the store's per-day fields in the same order.
        column_week_day1.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_monday_short"));
        column_week_day2.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_tuesday_short"));
        column_week_day3.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_wednesday_short"));
        column_week_day4.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_thursday_short"));
        column_week_day5.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_friday_short"));
        column_week_day6.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_saturday_short"));
        column_week_day7.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_sunday_short"));

        // Consumes every touch on the detail panel so taps and drags don't pass through to the
        // list or map laid out beneath it.
        one_store.setOnTouchListener(new OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        close_one_store = (ImageView) v.findViewById(R.id.close_love_one_store);
        // These initial visibilities match what close_one_store's listener sets, so the screen
        // starts in the same state as right after a detail panel is closed.
        love_one_store.setVisibility(View.INVISIBLE);
        list_empty_text = (TextView) v.findViewById(R.id.list_empty_text);
        SetFont.setFontGothamMedium(activ, list_empty_text);
        list_empty_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_no_favorite_stores"));
        close_one_store.setVisibility(View.INVISIBLE);
        one_title.setVisibility(View.INVISIBLE);
        available_view.setVisibility(View.INVISIBLE);
        top_selector.setVisibility(View.VISIBLE);
        show_me_when_open_one.setVisibility(View.INVISIBLE);
        hide_me_when_open_one.setVisibility(View.VISIBLE);
        see_on_map = (TextView) v.findViewById(R.id.see_on_map);
        see_on_map.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_see_on_map"));
        SetFont.setFontGothamMedium(getActivity(), see_on_map);
        women = (TextView) v.findViewById(R.id.women);
        SetFont.setFontGothamBook(getActivity(), women);
        men = (TextView) v.findViewById(R.id.men);
        SetFont.setFontGothamBook(getActivity(), men);
        girl = (TextView) v.findViewById(R.id.girl);
        SetFont.setFontGothamBook(getActivity(), girl);
        boy = (TextView) v.findViewById(R.id.boy);
        SetFont.setFontGothamBook(getActivity(), boy);
        sfatuitor = (TextView) v.findViewById(R.id.sfatuitor);
        SetFont.setFontGothamBook(getActivity(), sfatuitor);
        contact = (TextView) v.findViewById(R.id.contact);
        contact.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_contact_store"));
        SetFont.setFontGothamMedium(getActivity(), contact);
        guide = (TextView) v.findViewById(R.id.guide);
        guide.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_guide_me_there").toUpperCase());
        SetFont.setFontGothamMedium(getActivity(), guide);


        // Undoes every visibility change that initStore makes, then clicks the list tab so the
        // user always lands back on the list, whichever tab opened the store.
        close_one_store.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                one_store.setVisibility(View.GONE);
                top_selector.setVisibility(View.VISIBLE);

                love_one_store.setVisibility(View.INVISIBLE);
                close_one_store.setVisibility(View.INVISIBLE);
                one_title.setVisibility(View.INVISIBLE);
                available_view.setVisibility(View.INVISIBLE);
                show_me_when_open_one.setVisibility(View.INVISIBLE);
                hide_me_when_open_one.setVisibility(View.VISIBLE);
                list.performClick();
            }
        });

        SetFont.setFontGothamBook(getActivity(), list);
        SetFont.setFontGothamBook(getActivity(), fav_list);
        SetFont.setFontGothamMedium(getActivity(), map);
        // Selecting the map tab shows the map group, hides the list group and the whole fan
        // control, and restyles all three tabs.
        map.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                map.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_locator));
                SetFont.setFontGothamMedium(getActivity(), map);

                fav_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_locator));
                SetFont.setFontGothamBook(getActivity(), fav_list);

                show_if_map.setVisibility(View.VISIBLE);
                show_if_list.setVisibility(View.INVISIBLE);
                container.setVisibility(View.INVISIBLE);
                above_container.setVisibility(View.INVISIBLE);
                matrix1.setVisibility(View.INVISIBLE);
                matrix2.setVisibility(View.INVISIBLE);
                matrix3.setVisibility(View.INVISIBLE);
                close.setVisibility(View.INVISIBLE);
                matrix3_dots.setVisibility(View.INVISIBLE);
                shadow.setVisibility(View.INVISIBLE);
                matrix2_text.setVisibility(View.INVISIBLE);
                matrix3_text.setVisibility(View.INVISIBLE);
                list.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_locator));
                SetFont.setFontGothamBook(getActivity(), list);

                // The screen width is needed because end_animations moves views by a fraction of
                // it. The fold-back runs only if the fan is currently open.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                if (anim_started)
                    end_animations(v, width);
            }
        });
        // The list tab shows the list group and hides matrix1 with GONE. It does not restore
        // matrix2 or matrix3, which remain as the map tab or fan control left them.
        list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                map.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_locator));
                SetFont.setFontGothamBook(getActivity(), map);

                fav_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_locator));
                SetFont.setFontGothamBook(getActivity(), fav_list);

                show_if_map.setVisibility(View.INVISIBLE);
                show_if_list.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                above_container.setVisibility(View.VISIBLE);
                matrix1.setVisibility(View.GONE);
                list.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_locator));
                SetFont.setFontGothamMedium(getActivity(), list);
            }
        });

        // The favourites tab hides both the map and list groups and marks only itself as selected.
        // The fan control state is left untouched.
        fav_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                map.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_locator));
                SetFont.setFontGothamBook(getActivity(), map);

                list.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_locator));
                SetFont.setFontGothamBook(getActivity(), list);

                show_if_map.setVisibility(View.INVISIBLE);
                show_if_list.setVisibility(View.INVISIBLE);
                container.setVisibility(View.INVISIBLE);
                above_container.setVisibility(View.INVISIBLE);

                fav_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_locator));
                SetFont.setFontGothamMedium(getActivity(), fav_list);
            }
        });

        actionbar_text = (TextView) allView.findViewById(R.id.actionbar_text);
        SetFont.setFontGothamMedium(activ, actionbar_text);

        ((ImageView) allView.findViewById(R.id.menu_sm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activ.actionbar_close.callOnClick();
            }
        });


        // Selects the list tab before the download starts, so the list group is showing while the
        // loading indicator is up.
        list.performClick();

        downloadData();
    }

    /**
     * Fetches the stores only on the first call for this fragment instance, because storeList is
     * assigned synchronously below and is then non-null. Later calls only reattach the row click
     * listeners. Markers, adapters, favourites and all listeners are set up once the store JSON
     * arrives, on the UI thread.
     */
    private void downloadData() {


        if (storeList == null) {
            ConnectionManager.showLoading(getActivity(), false);

            // Gives the ConnectionManager singleton a fresh empty list and then reads back
            // whatever list it now holds. The download callback appends to that object.
            ConnectionManager.getInstance(getActivity()).setStoreList(new ArrayList<StoreModel>());
            storeList = ConnectionManager.getInstance(getActivity()).getStoreList();


            favStoreList = new ArrayList<>();
            // The callback parses the stores itself and then moves to the UI thread for any work
            // on views or the map.
            ConnectionManager.getInstance(getActivity()).loadStoreList(ConnectionManager.adyen_id, new DownloaderCallback() {

                @Override
                public void onLoaded(JSONObject json) throws JSONException {
                    // A null response skips all parsing and setup and only hides the loading
                    // indicator on the UI thread.
                    if (json != null) {
                        JSONArray stores_json = json.getJSONArray("stores");

                        // Each element of the stores array becomes a StoreModel appended in
                        // response order, which is also the order of the markers and of the
                        // unsorted list.
                        for (int i = 0; i < stores_json.length(); i++) {
                            JSONObject store_json = stores_json.getJSONObject(i);
                            final StoreModel store = new StoreModel(store_json);
                            storeList.add(store);
                            Log.d("andu:store", store.email);
                        }

                        activ.runOnUiThread(new Runnable() {


                            @Override
                            public void run() {
                                // Markers are placed first. If the map is not ready yet, set_map
                                // returns at once and onResume draws them later.
                                set_map();

                                LocationManager locationManager = (LocationManager) activ.getSystemService(Context.LOCATION_SERVICE);
                                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                Criteria criteria = new Criteria();
                                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                                String provider = locationManager.getBestProvider(criteria, true);
                                Log.d("andu", "provider  is: " + provider);
                                List<String> providers = locationManager.getProviders(true);
                                location = null;
                                // Tries the enabled providers from the last in the list to the
                                // first and keeps the first non-null fix. With enabled providers
                                // [a, b, c], c is asked first, and a only if both c and b have no
                                // fix.
                                for (int i = providers.size() - 1; i >= 0; i--) {
                                    location = locationManager.getLastKnownLocation(providers.get(i));
                                    if (location != null)
                                        break;
                                }
                                Log.d("andu", "location  is: " + location);
                                // With a fix, both latLng and my_gps_loca are set and a
                                // centre-anchored marker is drawn if the map exists. Without one,
                                // only a toast is shown and my_gps_loca keeps its previous value.
                                if (location != null) {
                                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    my_gps_loca = new LatLng(location.getLatitude(), location.getLongitude());
                                    if (gMap != null) {
                                        Marker my_location = gMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_marker)));
                                        my_location.setAnchor(0.5f, 0.5f);
                                    }
                                } else {
                                    Toast.makeText(getActivity(), TranslationHelper.getTranslationValueForLabel(activ, "error_store_locator_no_stores_found"), Toast.LENGTH_LONG).show();
                                }

                                // The adapter receives storeList and my_gps_loca, which may be
                                // null when no fix has ever been found.
                                adapter = new StoreAdapter(list_locator, activ, activ, storeList, my_gps_loca);

                                if (latLng != null) {
                                    Location me = new Location("");
                                    me.setLatitude(latLng.latitude);
                                    me.setLongitude(latLng.longitude);
                                    // When a point is known, the sort runs before setAdapter, so
                                    // the list is attached only after sortItemsArray has run.
                                    adapter.sortItemsArray(me);
                                }

                                list_locator.setAdapter(adapter);


                                // Missing preferences fall back to placeholder strings, and those
                                // are sent to the favourites request unchanged.
                                SharedPreferences settings = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                String login_token = settings.getString("login_token", "no login token");
                                String customer_nr = settings.getString("customer_no", "no customer_no");

                                // Shows the indicator again because the favourites request below
                                // is still to run. Its callback and the end of this runnable both
                                // call hideLoading.
                                ConnectionManager.showLoading(activ, false);

                                {
                                    Log.d("Internationalisation", "customer_nr is " + customer_nr);
                                    // Loads the customer's favourites. Parse errors are printed
                                    // and skipped, and the indicator is hidden in every case.
                                    ConnectionManager.getInstance(activ).showFavourte(activ, customer_nr, login_token, new OnPostExecute() {

                                        @Override
                                        public void onPostExecute(String finalResult) {
                                            try {
                                                Log.d("showFavourites", "getting: " + finalResult);
                                                JSONObject json = new JSONObject(finalResult);
                                                JSONArray stores_json = json.getJSONArray("stores");

                                                for (int i = 0; i < stores_json.length(); i++) {
                                                    JSONObject store_json = stores_json.getJSONObject(i);
                                                    final StoreModel store = new StoreModel(store_json);
                                                    // A returned favourite is kept only if some entry in
                                                    // storeList has the same id. It is added once for
                                                    // each matching entry, so if ids were duplicated in
                                                    // storeList it would be added more than once.
                                                    for (StoreModel model : storeList) {
                                                        if (model.id == store.id)
                                                            favStoreList.add(store);
                                                    }
                                                    // Runs once for each returned favourite, so
                                                    // fav_adapter is rebuilt each time. The empty
                                                    // message appears only while no favourite has
                                                    // matched yet. An empty stores array never enters
                                                    // the loop, so the message keeps its previous
                                                    // visibility.
                                                    if (favStoreList.size() > 0) {
                                                        fav_adapter = new StoreAdapter(list_favourite, activ, activ, favStoreList, my_gps_loca);
                                                        list_favourite.setAdapter(fav_adapter);
                                                        Log.d("andu:store", store.email.toString());
                                                    } else
                                                        list_empty_text.setVisibility(View.VISIBLE);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            ConnectionManager.hideLoading();
                                        }
                                    });
                                }

                                // Attaches the row listeners and the fan control handler only now,
                                // after the adapters and storeList are filled.
                                setClickListeners();
                                set_click_listeners();

                                ConnectionManager.hideLoading();
                            }
                        });

                    } else
                        activ.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ConnectionManager.hideLoading();
                            }
                        });

                }
            });
        } else {
            // Data from an earlier call is still held, so only the row click listeners are
            // reattached to the list views.
            setClickListeners();
        }
    }

    /**
     * Wires row taps on both lists. Each tap either posts the store as the shipping address
     * (checkout mode) or opens the detail panel. Position indexes favStoreList or storeList
     * directly, so each adapter must list its rows in that list's order.
     */
    public void setClickListeners() {
        list_favourite.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // In checkout mode, the store is turned into a shipping address whose service
                // point id is built from the store id. The request is then sent with the indicator
                // showing.
                if (checkOutStoreList) {
                    final StoreModel SM = favStoreList.get(position);
                    // The street line passed to the address model joins address1 and address2 with
                    // one space.
                    final ShippingAddressModel sam = new ShippingAddressModel(SM, "" + SM.address1 + " " + SM.address2);
                    sam.c_servicePointID = SM.id + " ";
                    ConnectionManager.showLoading(activ, false);
                    // The two trailing nulls fill the last two request arguments; the reply is
                    // handled through the OnPostExecute callback.
                    ConnectionManager.getInstance(activ).setStoreShippingAddres(sam.c_addressType, sam.first_name, sam.last_name, sam.postal_code,
                            sam.address1, sam.address2, sam.city, sam.country_code, sam.phone, sam.company_name, sam.title, sam.c_servicePointID, null, null, new OnPostExecute() {

                        @Override
                        public void onPostExecute(final String response) {
                            activ.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // A null reply only hides the indicator. A reply with a fault
                                    // object shows the fault's message. Any other JSON stores the
                                    // address on the activity and opens the delivery method step.
                                    // JSON that fails to parse is printed and ignored.
                                    if (response != null) {
                                        Log.d("shipping_response", "response from server is: " + response);
                                        try {
                                            JSONObject json = new JSONObject(response);

                                            if (json.optJSONObject("fault") != null) {
                                                JSONObject error = json.optJSONObject("fault");
                                                Toast.makeText(activ, error.optString("message"), Toast.LENGTH_LONG).show();
                                            } else {
                                                activ.selectedShippingAdressModel = sam;
                                                activ.replaceFragment(new CheckOutConfirmDeliveryMethod());
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ConnectionManager.hideLoading();
                                }
                            });
                        }
                    });
                } else {
                    // Outside checkout mode, the row gets a push-up animation and the chosen
                    // favourite opens in the detail panel.
                    v.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
                    final StoreModel SM = favStoreList.get(position);
                    initStore(SM);
                }
            }
        });
        // The same flow as the favourites list, but the store comes from storeList and the service
        // point id is the plain id string.
        list_locator.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {


                if (checkOutStoreList) {
                    final StoreModel SM = storeList.get(position);
                    final ShippingAddressModel sam = new ShippingAddressModel(SM, "" + SM.address1 + " " + SM.address2);
                    sam.c_servicePointID = "" + SM.id;
                    ConnectionManager.showLoading(activ, false);
                    ConnectionManager.getInstance(activ).setStoreShippingAddres(sam.c_addressType, sam.first_name, sam.last_name, sam.postal_code,
                            sam.address1, sam.address2, sam.city, sam.country_code, sam.phone, sam.company_name, sam.title, sam.c_servicePointID, null, null, new OnPostExecute() {

                        @Override
                        public void onPostExecute(final String response) {
                            activ.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (response != null) {
                                        Log.d("shipping_response", "response from server is: " + response);
                                        try {
                                            JSONObject json = new JSONObject(response);

                                            if (json.optJSONObject("fault") != null) {
                                                JSONObject error = json.optJSONObject("fault");
                                                Toast.makeText(activ, error.optString("message"), Toast.LENGTH_LONG).show();
                                            } else {
                                                activ.selectedShippingAdressModel = sam;
                                                activ.replaceFragment(new CheckOutConfirmDeliveryMethod());
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ConnectionManager.hideLoading();
                                }
                            });
                        }
                    });
                } else {

                    v.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
                    final StoreModel SM = storeList.get(position);
                    initStore(SM);

                }
            }
        });
    }

    /**
     * Does nothing until the map exists. It adds one marker per store, wires the my-location and
     * marker click listeners, then finds the device location and centres the camera. onPause
     * clears the map, so each call from onResume draws the markers again without duplicates.
     */
    private void set_map() {
        if (gMap == null)
            return;
        ArrayList<String> markerList = new ArrayList();
        int i = 0;
        ArrayList<Integer> markerPos = new ArrayList();
        try {
            // If storeList changes while this loop runs, the exception stops marker creation at
            // that store. The rest of set_map still runs with the markers placed so far.
            for (final StoreModel SM : storeList) {
                // latLng is left at the last store's position, which the camera falls back to when
                // no device fix exists. With stores A, B and C, the camera centres on C.
                latLng = new LatLng(SM.latitude, SM.longitude);
                // The title set here is replaced just below by the store id, and the marker click
                // listener uses that id to find the store again.
                final Marker current_marker = gMap.addMarker(new MarkerOptions().position(latLng).title(getResources().getString(R.string.we_store)));
                try {
                    // Green or red pin by current opening state. If the hours fail to parse, no
                    // icon is set and the marker keeps the map's default pin.
                    if (SM.isOpenedNow()) {
                        current_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_on));
                    } else {
                        current_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_off));

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                markerList.add(current_marker.getId());
                current_marker.setTitle("" + SM.id);
                markerPos.add(i);
                i++;
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        gMap.setMyLocationEnabled(true);
        gMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
                // Every my-location update from the map is stored on the activity's static field,
                // where other screens can read it.
                MyActivity.lastKnownLocation = location;
            }
        });

        gMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Double lat = marker.getPosition().latitude;
                Double log = marker.getPosition().longitude;
                StoreModel found_store = null;
                // Matches the marker title against each store id as a string. The loop does not
                // break, so if ids repeat, the last store with that id wins.
                for (StoreModel model : storeList) {
                    if (("" + model.id).equals(marker.getTitle())) {
                        found_store = model;
                    }
                }
                // Returning true in every branch consumes the click, so the map does not run its
                // own default marker handling.
                if (found_store == null)
                    return true;
                else {
                    // Outside checkout mode a marker tap opens the detail panel. In checkout mode
                    // it runs the same shipping address request as a row tap in the list.
                    if (!checkOutStoreList) {
                        Log.d(DEBUG_TAG, "found!");
                        initStore(found_store);
                        return true;
                    } else {
                        final StoreModel SM = found_store;
                        final ShippingAddressModel sam = new ShippingAddressModel(SM, "" + SM.address1 + " " + SM.address2);
                        sam.c_servicePointID = "" + SM.id;
                        ConnectionManager.showLoading(activ, false);
                        ConnectionManager.getInstance(activ).setStoreShippingAddres(sam.c_addressType, sam.first_name, sam.last_name, sam.postal_code,
                                sam.address1, sam.address2, sam.city, sam.country_code, sam.phone, sam.company_name, sam.title, sam.c_servicePointID, null, null, new OnPostExecute() {

                            @Override
                            public void onPostExecute(final String response) {
                                activ.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (response != null) {
                                            Log.d("shipping_response", "response from server is: " + response);
                                            try {
                                                JSONObject json = new JSONObject(response);

                                                if (json.optJSONObject("fault") != null) {
                                                    JSONObject error = json.optJSONObject("fault");
                                                    Toast.makeText(activ, error.optString("message"), Toast.LENGTH_LONG).show();
                                                } else {
                                                    activ.selectedShippingAdressModel = sam;
                                                    activ.replaceFragment(new CheckOutConfirmDeliveryMethod());
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ConnectionManager.hideLoading();
                                    }
                                });
                            }
                        });
                        return true;
                    }
                }
            }
        });

        LocationManager locationManager = (LocationManager) activ.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider = locationManager.getBestProvider(criteria, true);
        Log.d("andu", "provider  is: " + provider);
        List<String> providers = locationManager.getProviders(true);
        location = null;
        // The same last-to-first provider search as in downloadData. A fix found here refreshes
        // latLng and my_gps_loca before the camera move.
        for (int i1 = providers.size() - 1; i1 >= 0; i1--) {
            location = locationManager.getLastKnownLocation(providers.get(i1));
            if (location != null)
                break;
        }
        Log.d("andu", "location  is: " + location);
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            my_gps_loca = new LatLng(location.getLatitude(), location.getLongitude());
        }

        // With no stores the camera is left alone. Otherwise it centres on the device at zoom 12
        // if a fix is known, else on latLng, which is usually the last store's marker.
        if (storeList.size() != 0)
            if (my_gps_loca != null) {
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(my_gps_loca, 12));
                gMap.animateCamera(CameraUpdateFactory.zoomTo(12), 1000, null);
            } else {
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                gMap.animateCamera(CameraUpdateFactory.zoomTo(12), 1000, null);
            }
    }


    /**
     * Fills the detail panel for one store and shows it over the tabs. It also rebuilds the add
     * and delete favourite listeners, the call, directions and see-on-map listeners, and the open
     * or closed dot. Each listener captures SM, so it acts on the store shown when it was built.
     */
    public void initStore(final StoreModel SM) {

        Log.d("init_store_bug","initStore() called");

        // Removes the shown store from the customer's favourites on the server. On a non-null
        // reply it updates favStoreList, the adapter and the heart icon, then switches the button
        // to addClickListener.
        deleteClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                ConnectionManager.showLoading(activ, false);
                final StoreModel current = SM;

                // The same stored token and customer number, with the same placeholder fallbacks,
                // as the favourites download.
                SharedPreferences settings = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                String login_token = settings.getString("login_token", "no login token");
                String customer_nr = settings.getString("customer_no", "no customer_no");

                ConnectionManager.getInstance(activ).deleteFavourte(activ, customer_nr, login_token, SM.id + "", new OnPostExecute() {

                    @Override
                    public void onPostExecute(String result) {
                        // Any non-null reply counts as success. A null reply only hides the
                        // indicator, leaving the button and list unchanged.
                        if (result != null) {
                            Toast.makeText(activ, "Removed from favourites!", Toast.LENGTH_LONG).show();
                            // List.remove(Object) matches by equals, so what is removed depends on
                            // how StoreModel compares instances.
                            favStoreList.remove(current);
                            try {
                                // fav_adapter is null until favourites load with a match or
                                // onResume builds it, so the null pointer case is caught instead
                                // of checked.
                                fav_adapter.notifyDataSetChanged();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            love_one_store_but.setOnClickListener(addClickListener);
                            love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_one_store));

                        }
                        ConnectionManager.hideLoading();
                    }
                });
            }
        };

        // Adds the shown store to the favourites on the server. On a non-null reply it fills the
        // heart, appends the store to favStoreList, and switches the button to
        // deleteClickListener.
        addClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ConnectionManager.showLoading(activ, false);
                final StoreModel current = SM;

                SharedPreferences settings = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                String login_token = settings.getString("login_token", "no login token");
                String customer_nr = settings.getString("customer_no", "no customer_no");

                ConnectionManager.getInstance(activ).setFavourite(activ, customer_nr, login_token, "" + SM.id, new OnPostExecute() {

                    @Override
                    public void onPostExecute(String result) {
                        if (result != null) {
                            Log.d("setFavourites", "response from server is: " + result);
                            Toast.makeText(activ, "Added to favourites!", Toast.LENGTH_LONG).show();
                            love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_full));
                            favStoreList.add(current);
                            try {
                                fav_adapter.notifyDataSetChanged();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            love_one_store_but.setOnClickListener(deleteClickListener);
                        }
                        ConnectionManager.hideLoading();
                    }
                });


            }
        };

        // A store counts as a favourite when any entry in favStoreList has the same id. This
        // decides both the heart image and which listener the button starts with.
        Boolean favourite = false;

        if (favStoreList != null && storeList != null)
            for (StoreModel sm : favStoreList) {
                if (SM.id == sm.id)
                    favourite = true;
            }

        if (favourite) {
            love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_full));
        } else
            love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_one_store));

        // The button gets a pressed colour effect from the shared Animations helper.
        Animations.setPressedColorFeedback(love_one_store_but, 0xFFFFFF, Color.LTGRAY);

        if (!favourite)
            love_one_store_but.setOnClickListener(addClickListener);
        else
            love_one_store_but.setOnClickListener(deleteClickListener);


        // A day whose field is null is skipped, so that column keeps the text of the previously
        // shown store.
        if (SM.monday_open != null)
            column_week_day1_open.setText(SM.monday_open);
        if (SM.tuesday_open != null)
            column_week_day2_open.setText(SM.tuesday_open);
        if (SM.wednesday_open != null)
            column_week_day3_open.setText(SM.wednesday_open);
        if (SM.thursday_open != null)
            column_week_day4_open.setText(SM.thursday_open);
        if (SM.friday_open != null)
            column_week_day5_open.setText(SM.friday_open);
        if (SM.saturday_open != null)
            column_week_day6_open.setText(SM.saturday_open);
        // For Sunday, the literal text "null" is shown as X. That covers hours that came through
        // as that word rather than as a real null.
        if (SM.sunday_open != null) {
            if (!SM.sunday_open.equals("null"))
                column_week_day7_open.setText(SM.sunday_open);
            else
                column_week_day7_open.setText("X");
        }

        if (SM.monday_close != null)
            column_week_day1_close.setText(SM.monday_close);
        if (SM.tuesday_close != null)
            column_week_day2_close.setText(SM.tuesday_close);
        if (SM.wednesday_close != null)
            column_week_day3_close.setText(SM.wednesday_close);
        if (SM.thursday_close != null)
            column_week_day4_close.setText(SM.thursday_close);
        if (SM.friday_close != null)
            column_week_day5_close.setText(SM.friday_close);
        if (SM.saturday_close != null)
            column_week_day6_close.setText(SM.saturday_close);
        if (SM.sunday_close != null) {
            if (!SM.sunday_close.equals("null"))
                column_week_day7_close.setText(SM.sunday_close);
            else
                column_week_day7_close.setText("X");
        }




        // The font is reapplied to all twenty-one hour cells each time a store opens.
        SetFont.setFontGothamBook(activ, column_week_day1);
        SetFont.setFontGothamBook(activ, column_week_day2);
        SetFont.setFontGothamBook(activ, column_week_day3);
        SetFont.setFontGothamBook(activ, column_week_day4);
        SetFont.setFontGothamBook(activ, column_week_day5);
        SetFont.setFontGothamBook(activ, column_week_day6);
        SetFont.setFontGothamBook(activ, column_week_day7);
        SetFont.setFontGothamBook(activ, column_week_day1_open);
        SetFont.setFontGothamBook(activ, column_week_day2_open);
        SetFont.setFontGothamBook(activ, column_week_day3_open);
        SetFont.setFontGothamBook(activ, column_week_day4_open);
        SetFont.setFontGothamBook(activ, column_week_day5_open);
        SetFont.setFontGothamBook(activ, column_week_day6_open);
        SetFont.setFontGothamBook(activ, column_week_day7_open);
        SetFont.setFontGothamBook(activ, column_week_day1_close);
        SetFont.setFontGothamBook(activ, column_week_day2_close);
        SetFont.setFontGothamBook(activ, column_week_day3_close);
        SetFont.setFontGothamBook(activ, column_week_day4_close);
        SetFont.setFontGothamBook(activ, column_week_day5_close);
        SetFont.setFontGothamBook(activ, column_week_day6_close);
        SetFont.setFontGothamBook(activ, column_week_day7_close);

        // The exact reverse of close_one_store's listener: the panel, heart, close icon, title and
        // status dot appear, and the tab selector goes away.
        one_store.setVisibility(View.VISIBLE);
        top_selector.setVisibility(View.GONE);
        love_one_store.setVisibility(View.VISIBLE);
        close_one_store.setVisibility(View.VISIBLE);
        one_title.setVisibility(View.VISIBLE);
        available_view.setVisibility(View.VISIBLE);
        show_me_when_open_one.setVisibility(View.VISIBLE);
        hide_me_when_open_one.setVisibility(View.INVISIBLE);




        // Only spaces are escaped before loading. For example, "shop front.jpg" becomes
        // "shop%20front.jpg"; other characters pass through unchanged.
        String image = SM.image.replace(" ", "%20");

        // ImageLoader loads the image into store_image using options from the activity, with
        // back_white as the drawable passed to those options.
        ImageLoader.getInstance().displayImage(image, store_image, activ.getOptions(false, R.drawable.back_white));

        // Each department badge is fully opaque when the store has it and dimmed to 0.3 alpha when
        // it does not.
        if (SM.has_boys_department)
            boy.setAlpha(1);
        else
            boy.setAlpha((float) 0.3);
        if (SM.has_style_advisor)
            sfatuitor.setAlpha(1);
        else
            sfatuitor.setAlpha((float) 0.3);
        if (SM.has_women_department)
            women.setAlpha(1);
        else
            women.setAlpha((float) 0.3);
        if (SM.has_men_department)
            men.setAlpha(1);
        else
            men.setAlpha((float) 0.3);
        if (SM.has_girls_department)
            girl.setAlpha(1);
        else
            girl.setAlpha((float) 0.3);

        // If the opening hours fail to parse, the status dot is cleared so it does not keep the
        // colour it had for the previous store.
        try {
            if (SM.isOpenedNow())
                available_view.setBackground(activ.getResources().getDrawable(R.drawable.circle_green));
            else
                available_view.setBackground(activ.getResources().getDrawable(R.drawable.circle_red));
        } catch (ParseException e) {
            e.printStackTrace();
            available_view.setBackground(null);
        }
        Log.d("fuked_up_debug", "setting textview text: " + SM.address1 + " " + SM.address2);
        store_adress1.setText(SM.address1 + " " + SM.address2);
        store_adress2.setText(SM.city);


        // Opens the dialer with the store's phone prefilled; the user must still place the call.
        // When no app can handle the dial intent, the tap does nothing.
        contact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // The number is trimmed and then percent-encoded for the tel URI. For example, "
                // 12 34 " becomes "12%2034".
                callIntent.setData(Uri.parse("tel:" + Uri.encode(SM.phone.trim())));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    // no dialer app available; ignore the tap
                }
            }
        });

        // Looks up a device fix when tapped, using the same last-to-first provider search, and
        // opens directions from there to the store. Without a fix it shows a toast instead.
        guide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setAnimation(AnimationUtils.loadAnimation(activ, R.anim.push_up_in));
                LocationManager locationManager = (LocationManager) v.getContext().getSystemService(Context.LOCATION_SERVICE);
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String provider = locationManager.getBestProvider(criteria, true);
                Log.d("andu", "provider  is: " + provider);
                List<String> providers = locationManager.getProviders(true);
                location = null;
                for (int i = providers.size() - 1; i >= 0; i--) {
                    location = locationManager.getLastKnownLocation(providers.get(i));
                    if (location != null)
                        break;
                }
                Log.d("andu", "location  is: " + location);
                if (location != null)
                    showDirections(location.getLatitude(), location.getLongitude(), SM.latitude, SM.longitude);
                else
                    Toast.makeText(v.getContext(), TranslationHelper.getTranslationValueForLabel(activ, "error_store_locator_no_stores_found"), Toast.LENGTH_LONG).show();
            }
        });

        // Moves from the detail panel to this store on the map at street-level zoom 16.
        see_on_map.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setAnimation(AnimationUtils.loadAnimation(activ, R.anim.push_up_in));
                // Order matters: closing the panel clicks the list tab, so the map tab must be
                // clicked after it for the map to end up selected.
                close_one_store.performClick();
                map.performClick();


                latLng = new LatLng(SM.latitude, SM.longitude);
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                gMap.animateCamera(CameraUpdateFactory.zoomTo(16), 2000, null);
            }
        });


    }

    /**
     * Builds a directions URL from the two coordinate pairs and sends it to the maps app by
     * explicit class name, so the intent does not go to a chooser or browser.
     */
    public void showDirections(double my_latitude, double my_longitude, double destination_latitude, double destination_longitude) {

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + my_latitude + "," + my_longitude + "&daddr=" + destination_latitude + "," + destination_longitude));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    /**
     * Installs the touch handler for the fan control built from matrix1, matrix2 and matrix3.
     * Pressing slides matrix2 left and matrix3 right, dragging moves matrix1 with snapping, and
     * releasing either folds the fan back or leaves it open with close and tap targets armed.
     */
    private void set_click_listeners() {
        // The screen width is read once here and captured by every animation and threshold below.
        // A later change of width does not reach this handler.
        Display display = activ.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width_of_screen = size.x;

        // Returns before touching getResources or the views if the fragment is no longer attached,
        // since the download callback can arrive after the fragment was removed.
        if (!isAdded())
            return;
        getResources();
        matrix1.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Every touch event first disarms the close, matrix2 and matrix3 taps. Only the
                // ACTION_UP branch re-arms them, so they respond only while the fan was left open.
                close.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                matrix2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                matrix3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                // Get the action that was done on this touch event
                int action = MotionEventCompat.getActionMasked(event);
                // matrix_width is an int, so the halving done with it below is integer division; a
                // width of 201 halves to 100.
                int matrix_width = matrix1.getWidth();


                switch (action) {

                    // A press records the resting x once, then builds two 250 ms decelerating
                    // slides of width / 2.5 each: matrix2 to the left, matrix3 to the right. On a
                    // 1080 px screen each slides 432 px.
                    case (MotionEvent.ACTION_DOWN):
                        Log.d(DEBUG_TAG, "Action was DOWN");
                        origin_of_system_set = false;
                        if (!initial_middle_set) {
                            initial_middle = matrix1.getX();
                            initial_middle_set = true;
                        }
                        final Animation anim2Left = new TranslateAnimation(0, (float) (-width_of_screen / 2.5), 0, 0);
                        final Animation anim3Right = new TranslateAnimation(0, (float) (width_of_screen / 2.5), 0, 0);
                        anim2Left.setDuration(250);
                        anim3Right.setDuration(250);
                        anim3Right.setFillAfter(true);
                        anim2Left.setInterpolator(new DecelerateInterpolator());
                        anim3Right.setInterpolator(new DecelerateInterpolator());

                        anim2Left.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation anim) {
                                Log.d(DEBUG_TAG, "anim2Left Started");
                                // At the start of the slide both views are reset to centred layout
                                // params with no margins, and the dots and caption are hidden, so
                                // every slide starts from the middle.
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(matrix2.getWidth(), matrix2.getHeight());
                                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                layoutParams2.setMargins(0, 0, 0, 0);
                                matrix2.setLayoutParams(layoutParams2);

                                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(matrix2.getWidth(), matrix2.getHeight());
                                layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                layoutParams3.setMargins(0, 0, 0, 0);
                                matrix3.setLayoutParams(layoutParams3);

                                matrix3_dots.setVisibility(View.GONE);
                                matrix2_text.setVisibility(View.GONE);
                                Log.d(DEBUG_TAG, "GONE");
                                anim_started = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation anim) {
                            }

                            @Override
                            public void onAnimationEnd(Animation anim) {
                                matrix2_text.clearAnimation();

                                Log.d(DEBUG_TAG, "anim2Left Ended");

                                // When the slide ends, the animation is cleared and a left margin
                                // holds matrix2 where the slide left it. With a 1080 px width and
                                // matrix_width 200, the margin is 540 - (int)(432 + 100) = 8 px.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(matrix2.getWidth(), matrix2.getHeight());
                                matrix2.clearAnimation();
                                layoutParams.setMargins(width_of_screen / 2 - (int) (width_of_screen / 2.5 + matrix_width / 2), 0, 0, 0);
                                matrix2.setLayoutParams(layoutParams);


                                matrix3_dots.setVisibility(View.VISIBLE);
                                shadow.setVisibility(View.VISIBLE);
                                matrix2_text.setVisibility(View.VISIBLE);
                                Log.d(DEBUG_TAG, "VISIBLE");

                            }
                        });

                        anim3Right.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation anim) {
                                Log.d(DEBUG_TAG, "anim3Right Started");
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(matrix2.getWidth(), matrix2.getHeight());
                                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                layoutParams2.setMargins(0, 0, 0, 0);
                                matrix2.setLayoutParams(layoutParams2);

                                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(matrix2.getWidth(), matrix2.getHeight());
                                layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                layoutParams3.setMargins(0, 0, 0, 0);
                                matrix3.setLayoutParams(layoutParams3);

                                matrix3_dots.setVisibility(View.GONE);
                                matrix3_text.setVisibility(View.GONE);
                                Log.d(DEBUG_TAG, "GONE");
                                anim_started = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation anim) {
                            }

                            @Override
                            public void onAnimationEnd(Animation anim) {
                                matrix3_text.clearAnimation();
                                Log.d(DEBUG_TAG, "anim3Right Ended");
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(matrix3.getWidth(), matrix3.getHeight());
                                matrix3.clearAnimation();
                                // The mirror image of matrix2's end position: a right margin
                                // computed the same way, measured from the parent's right edge.
                                layoutParams.setMargins(0, 0, width_of_screen / 2 - (int) (width_of_screen / 2.5 + matrix_width / 2), 0);

                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                matrix3.setLayoutParams(layoutParams);


                                matrix3_dots.setVisibility(View.VISIBLE);
                                shadow.setVisibility(View.VISIBLE);
                                matrix3_text.setVisibility(View.VISIBLE);
                                Log.d(DEBUG_TAG, "VISIBLE");


                            }
                        });

                        // setAnimation attaches each slide so it starts when the view is next
                        // drawn. The slide stays attached, as seen by getAnimation, until its end
                        // listener clears it.
                        matrix2.setAnimation(anim2Left);
                        matrix3.setAnimation(anim3Right);
                        matrix2.setVisibility(View.VISIBLE);
                        matrix3.setVisibility(View.VISIBLE);
                        return true;
                    // While dragging, matrix1 follows the finger until the drag passes the
                    // threshold, then snaps once to one side.
                    case (MotionEvent.ACTION_MOVE):


                        float point = event.getRawX();


                        // The drag origin is taken from the first move event of each gesture, as
                        // ACTION_DOWN clears the flag.
                        if (!origin_of_system_set) {
                            origin_of_system = point;
                            origin_of_system_set = true;
                        }
                        double distance = Math.abs(origin_of_system - point);

                        // Threshold is width / 2.5 - matrix_width + matrix_width / 2. With 1080 px
                        // and matrix_width 200, that is 432 - 200 + 100 = 332 px, so a 340 px drag
                        // snaps and a 300 px drag does not.
                        if (distance > width_of_screen/2.5-matrix_width+matrix_width/2) {
                            Log.d(DEBUG_TAG, "critical distance reached");
                            // A positive origin minus current x means the finger moved left, so
                            // matrix1 snaps to initial_middle - 432 on a 1080 px screen; a
                            // rightward drag snaps to initial_middle + 432.
                            if ((origin_of_system-point)>0) {

                                if (!snapped) {
                                    matrix1.setX(initial_middle - (float) (width_of_screen / 2.5));
                                    snapped = true;
                                }
                            } else if (!snapped) {
                                matrix1.setX(initial_middle + (float) (width_of_screen / 2.5));
                                snapped = true;
                            }
                        } else {
                            // Back inside the threshold, the snap flag is cleared and matrix1 is
                            // centred under the finger by subtracting half its width.
                            snapped = false;
                            matrix1.setX(point - matrix_width/2);
                        }


                        return true;
                    // On release, check counts how many slide-outs are still attached. Zero means
                    // both have ended and cleared themselves, so the fan folds back at once.
                    case (MotionEvent.ACTION_UP):
                        int check = 0;
                        Log.d(DEBUG_TAG, "Action was UP");
                        if (matrix2.getAnimation() != null) {
                            Log.d(DEBUG_TAG, "animation 2 didint finish");
                            check += 1;
                        }
                        if (matrix3.getAnimation() != null) {
                            Log.d(DEBUG_TAG, "animation 3 didint finish");
                            check += 1;
                        }
                        if (check == 0) {
                            end_animations(v, width_of_screen);
                        } else {
                            // If a slide is still attached at release, as after a quick tap, the
                            // fan stays open. matrix1 is hidden, close is shown, and close,
                            // matrix2 and matrix3 are each armed to fold it.
                            matrix1.setVisibility(View.GONE);
                            close.setVisibility(View.VISIBLE);
                            close.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Log.d(DEBUG_TAG, "closed from click!");
                                    // The close tap disarms itself before folding, so a second tap
                                    // during the fold-back does not start it again.
                                    close.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                    end_animations(v, width_of_screen);
                                }
                            });
                            matrix2.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Log.d(DEBUG_TAG, "clicked matrix2!");
                                    end_animations(v, width_of_screen);
                                }
                            });
                            matrix3.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Log.d(DEBUG_TAG, "clicked matrix3!");
                                    end_animations(v, width_of_screen);
                                }
                            });
                        }
                        return true;
                    // Cancel, outside and the other listed action codes are only logged and
                    // consumed. Any other action returns false so the view can handle it.
                    case (MotionEvent.ACTION_CANCEL):
                        Log.d(DEBUG_TAG, "Action was CANCEL");
                        return true;
                    case (MotionEvent.ACTION_OUTSIDE):
                        Log.d(DEBUG_TAG,
                                "Movement occurred outside bounds " +
                                        "of current screen element");
                        return true;
                    case (9):
                        Log.d(DEBUG_TAG, "entered a new view");
                        return true;
                    case (10):
                        Log.d(DEBUG_TAG, "exited that view");
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Folds the fan control back. matrix1 returns to its recorded resting x and centred layout,
     * and matrix2 and matrix3 get 250 ms slides of width / 2.5 back toward the middle. When each
     * slide ends, the view is re-centred, set to GONE, and anim_started is cleared.
     */
    public void end_animations(View v, final int width_of_screen) {
        matrix1.setVisibility(View.VISIBLE);
        close.setVisibility(View.GONE);
        matrix3_dots.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(matrix1.getWidth(), matrix1.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, 0);
        // initial_middle is only set by the first ACTION_DOWN. If the fan is folded before any
        // press, matrix1 goes to x 0.
        matrix1.setX(initial_middle);
        matrix1.setLayoutParams(layoutParams);



        // These slides move opposite to the slide-out ones: matrix2 right and matrix3 left, by the
        // same width / 2.5, starting from the margins the slide-out left.
        final Animation back_anim2_left = new TranslateAnimation(0, (float) (width_of_screen / 2.5), 0, 0);
        final Animation back_anim3_right = new TranslateAnimation(0, -(float) (width_of_screen / 2.5), 0, 0);
        back_anim2_left.setDuration(250);
        back_anim3_right.setDuration(250);

        back_anim2_left.setInterpolator(new DecelerateInterpolator());
        back_anim3_right.setInterpolator(new DecelerateInterpolator());
        back_anim2_left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                Log.d(DEBUG_TAG, "back_anim2_left Started");

                matrix2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                Log.d(DEBUG_TAG, "back_anim2_left Ended");

                // Clearing the margin and re-centring before setting GONE means the next slide-out
                // starts from the middle.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(matrix2.getWidth(), matrix2.getHeight());
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, 0, 0, 0);
                matrix2.setLayoutParams(layoutParams);
                matrix2.setVisibility(View.GONE);


                shadow.setVisibility(View.INVISIBLE);
                matrix2_text.setVisibility(View.GONE);
                Log.d(DEBUG_TAG, "GONE");
                anim_started = false;
            }
        });
        back_anim3_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                Log.d(DEBUG_TAG, "back_anim3_right Started");
                matrix3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                Log.d(DEBUG_TAG, "back_anim3_right Ended");

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(matrix3.getWidth(), matrix3.getHeight());
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, 0, 0, 0);
                matrix3.setLayoutParams(layoutParams);
                matrix3.setVisibility(View.GONE);


                shadow.setVisibility(View.INVISIBLE);
                matrix3_text.setVisibility(View.GONE);
                anim_started = false;
                Log.d(DEBUG_TAG, "GONE");

            }
        });
        // Attached, not started; each slide runs when its view is next drawn.
        matrix2.setAnimation(back_anim2_left);
        matrix3.setAnimation(back_anim3_right);
    }

    /**
     * Leaving the screen closes any open store panel and clears all markers from the map, so
     * set_map on the next resume draws a single fresh set.
     */
    @Override
    public void onPause() {
        super.onPause();
        activ.top_frag = false;
        close_one_store.performClick();
        
        if(gMap != null)
            gMap.clear();
        
    }

    /**
     * Refreshes the title, requests the map if needed, redraws markers when both the map and the
     * stores exist, and sets the activity flags for checkout mode. It then rebuilds both adapters
     * around a fresh location lookup and may prompt the user to turn on location.
     */
    @Override
    public void onResume() {
        super.onResume();
        actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "menu_store_locator").toUpperCase());
        // If the map is still not ready, the callback sets gMap later, and the check below still
        // sees null on this pass.
        if (gMap == null)
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    gMap = googleMap;
                }
            });
        if (gMap == null) {
            Log.e("XXX", "map is null");
            Log.d("XXX", "map is null");
        } else if (storeList != null)
            set_map();
        // The activity flag is set on each resume, except in checkout mode, where it is cleared,
        // the list tab is forced, and the cart icon and count are hidden.
        activ.top_frag = true;
        if (checkOutStoreList) {
            activ.top_frag = false;
            list.performClick();
            activ.shopping_bag.setVisibility(View.GONE);
            activ.cart_number.setVisibility(View.GONE);
        }

        // The same last-to-first provider search as elsewhere. A fix also draws a centre-anchored
        // my-location marker when the map exists.
        LocationManager locationManager = (LocationManager) activ.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider = locationManager.getBestProvider(criteria, true);
        Log.d("andu", "provider  is: " + provider);
        List<String> providers = locationManager.getProviders(true);
        location = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            location = locationManager.getLastKnownLocation(providers.get(i));
            if (location != null)
                break;
        }
        Log.d("andu", "location  is: " + location);

        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            my_gps_loca = new LatLng(location.getLatitude(), location.getLongitude());
            if (gMap != null) {
                Marker my_location = gMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_marker)));
                my_location.setAnchor(0.5f, 0.5f);
            }

            // Both adapters are rebuilt with or without a fix, passing my_gps_loca, which may
            // still be null. Unlike downloadData, no distance sort is run here.
            adapter = new StoreAdapter(list_locator, activ, activ, storeList, my_gps_loca);
            fav_adapter = new StoreAdapter(list_favourite, activ, activ, favStoreList, my_gps_loca);

            list_locator.setAdapter(adapter);
            list_favourite.setAdapter(fav_adapter);
        } else {
            // Without a fix the user is told location is unavailable, and the lists are still
            // rebuilt from the current data.
            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_location"), Toast.LENGTH_LONG).show();
            adapter = new StoreAdapter(list_locator, activ, activ, storeList, my_gps_loca);
            fav_adapter = new StoreAdapter(list_favourite, activ, activ,
                    favStoreList, my_gps_loca);
            list_locator.setAdapter(adapter);
            list_favourite.setAdapter(fav_adapter);

        }
        // The prompt appears only when the GPS provider is off and it has not yet been shown for
        // this view.
        if(!GPSDialogIsShown && !isGPSTurnedOn()) {
            GPSDialogIsShown = true;
            showGPSDialog();
        }
    }


    /**
     * Turns the search text into a place off the UI thread, moves the map there, and re-sorts both
     * lists by distance from that place.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(String... locationName) {
            Geocoder geocoder = new Geocoder(activ);
            List<Address> addresses = null;

            try {
                // Getting a maximum of 3 Address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // A null or empty result shows a not-found toast and leaves the map and lists as they
            // were.
            if (addresses == null || addresses.size() == 0)
                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_store_locator_no_stores_found"), Toast.LENGTH_SHORT).show();
            else {
                // Only the best match, the first address, is used. The camera animates toward it
                // and is then set directly to zoom 14 at that point.
                latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                gMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

                Location me = new Location("");
                me.setLongitude(latLng.longitude);
                me.setLatitude(latLng.latitude);
                // Either adapter may still be null, for example before the download finished. The
                // null pointer is caught and shown as the not-found toast, and fav_adapter is not
                // sorted if adapter failed first.
                try {
                    adapter.sortItemsArray(me);
                    fav_adapter.sortItemsArray(me);
                } catch (NullPointerException e) {
                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_store_locator_no_stores_found"), Toast.LENGTH_LONG).show();
                }

            }
        }
    }
    /**
     * Renders a view into a new ARGB_8888 bitmap the size of the view, after laying it out at its
     * current bounds. A view with zero width or height makes createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Checks only whether the GPS provider is enabled; network-based location being on does not
     * count.
     */
    private boolean isGPSTurnedOn() {
        return((LocationManager)activ.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the user to turn on location. Yes opens the system location settings and No just
     * dismisses. The dialog can also be cancelled with Back.
     */
    private void showGPSDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activ);
        builder.setMessage(TranslationHelper.getTranslationValueForLabel(activ, "turn_location_on_dialog"));
        builder.setPositiveButton(TranslationHelper.getTranslationValueForLabel(activ, "label_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(TranslationHelper.getTranslationValueForLabel(activ, "label_no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }
}
