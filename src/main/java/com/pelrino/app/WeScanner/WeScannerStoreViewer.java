/*
 * Shows the details of one store passed in through the fragment arguments: its image, address,
 * department badges, an open or closed dot, weekly opening hours, and buttons to dial the store,
 * get directions, close the screen and mark it as a favourite. onCreateView inflates the layout,
 * binds every view to a field and sets the fixed translated labels. onActivityCreated then reads
 * the StoreModel, fills those views and wires the click handlers, so it relies on the fields that
 * onCreateView set. decideFavourite asks the server for the customer's favourites and uses the
 * answer to pick the heart icon and its click handler, with the login token and customer number
 * read from shared preferences. onPause and onResume put the host activity's action bar into the
 * same state.
 */
package com.pelrino.app.WeScanner;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeScannerStoreViewer extends Fragment {

    /**
     * Host activity, cast to MyActivity. Both onAttach and onCreateView assign it. The favourite
     * callbacks, the translations and the action bar changes all use it.
     */
    private  MyActivity activ;
    private View allView;

    private ImageView store_image,close_one_store;
    private TextView store_adress1, store_adress2, see_on_map ,  women, men , girl, boy , sfatuitor,one_title,contact,guide;
    private View available_view;
    private TextView column_week_day1,column_week_day2,column_week_day3,column_week_day4,column_week_day5,column_week_day6,column_week_day7;
    private TextView column_week_day1_open,column_week_day2_open,column_week_day3_open,column_week_day4_open,column_week_day5_open,column_week_day6_open,column_week_day7_open;
    private TextView column_week_day1_close,column_week_day2_close,column_week_day3_close,column_week_day4_close,column_week_day5_close,column_week_day6_close,column_week_day7_close;

    private ImageView love_one_store;
    private RelativeLayout love_one_store_but;
    /**
     * Store being shown. onActivityCreated reads it from the "storeModel" argument, and the click
     * listeners read it later when they run.
     */
    private StoreModel storeModel;



    /**
     * Only binds views and sets text that does not depend on the store, such as translated labels
     * and fonts. The store data is filled in later by onActivityCreated.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        activ = (MyActivity)getActivity();

        allView = inflater.inflate(R.layout.one_store, container, false);
        store_image = (ImageView)allView.findViewById(R.id.store_image);
        store_adress1 = (TextView) allView.findViewById(R.id.store_adress1);
        store_adress2 = (TextView) allView.findViewById(R.id.store_adress2);



        SetFont.setFontGothamBook(getActivity(), store_adress1 );
        SetFont.setFontGothamBook(getActivity(), store_adress2 );

        see_on_map = (TextView) allView.findViewById(R.id.see_on_map);
        see_on_map.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_see_on_map"));
        // Hidden at once, so the translated map label never shows. Directions come from the guide
        // button instead.
        see_on_map.setVisibility(View.GONE);


        women = (TextView) allView.findViewById(R.id.women);
        SetFont.setFontGothamBook(getActivity(), women );
        men = (TextView) allView.findViewById(R.id.men);
        SetFont.setFontGothamBook(getActivity(), men );
        girl = (TextView) allView.findViewById(R.id.girl);
        SetFont.setFontGothamBook(getActivity(), girl );
        boy = (TextView) allView.findViewById(R.id.boy);
        SetFont.setFontGothamBook(getActivity(), boy );
        sfatuitor = (TextView) allView.findViewById(R.id.sfatuitor);
        SetFont.setFontGothamBook(getActivity(), sfatuitor );

        // - The green circle indicates the availability status of the store
        available_view = (View) allView.findViewById(R.id.available_view);
        // Forced visible here. onActivityCreated later gives it a green or red background
        // depending on whether the store is open now.
        available_view.setVisibility(View.VISIBLE);


        // - The heart icon toggles the store as favourite
        love_one_store = (ImageView)allView.findViewById(R.id.love_one_store);

        // The heart image shows the favourite state, but clicks are handled by this surrounding
        // layout. decideFavourite swaps its listener between add and remove.
        love_one_store_but = (RelativeLayout)allView.findViewById(R.id.love_one_store_button);

        //Init textviews opening hours - days of week and opening time hours
        column_week_day1 = (TextView) allView.findViewById(R.id.column_week_day1); column_week_day2 = (TextView) allView.findViewById(R.id.column_week_day2); column_week_day3 = (TextView) allView.findViewById(R.id.column_week_day3); column_week_day4 = (TextView) allView.findViewById(R.id.column_week_day4); column_week_day5 = (TextView) allView.findViewById(R.id.column_week_day5); column_week_day6 = (TextView) allView.findViewById(R.id.column_week_day6); column_week_day7 = (TextView) allView.findViewById(R.id.column_week_day7);
        // Column 1 is Monday and column 7 is Sunday. This matches the short day labels set below
        // and the order of the open and close fields in onActivityCreated.
        column_week_day1_open= (TextView) allView.findViewById(R.id.column_week_day1_open); column_week_day2_open= (TextView) allView.findViewById(R.id.column_week_day2_open); column_week_day3_open= (TextView) allView.findViewById(R.id.column_week_day3_open); column_week_day4_open= (TextView) allView.findViewById(R.id.column_week_day4_open); column_week_day5_open= (TextView) allView.findViewById(R.id.column_week_day5_open); column_week_day6_open= (TextView) allView.findViewById(R.id.column_week_day6_open); column_week_day7_open= (TextView) allView.findViewById(R.id.column_week_day7_open);
        column_week_day1_close= (TextView) allView.findViewById(R.id.column_week_day1_close); column_week_day2_close= (TextView) allView.findViewById(R.id.column_week_day2_close); column_week_day3_close= (TextView) allView.findViewById(R.id.column_week_day3_close); column_week_day4_close= (TextView) allView.findViewById(R.id.column_week_day4_close); column_week_day5_close= (TextView) allView.findViewById(R.id.column_week_day5_close); column_week_day6_close= (TextView) allView.findViewById(R.id.column_week_day6_close); column_week_day7_close= (TextView) allView.findViewById(R.id.column_week_day7_close);

        column_week_day1.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_monday_short"));; column_week_day2.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_tuesday_short"));; column_week_day3.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_wednesday_short"));; column_week_day4.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_thursday_short"));; column_week_day5.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_friday_short")); column_week_day6.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_saturday_short"));; column_week_day7.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_sunday_short"));


        // - Label that says Magazinul WE TITLE
        one_title = (TextView)allView.findViewById(R.id.one_title);
        // The translated store label is upper-cased before display. The guide label below gets the
        // same treatment.
        one_title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_we_store").toUpperCase());
        SetFont.setFontGothamBold(activ,one_title);


        love_one_store = (ImageView)allView.findViewById(R.id.love_one_store);
        love_one_store_but = (RelativeLayout)allView.findViewById(R.id.love_one_store_button);

        contact = (TextView)allView.findViewById(R.id.contact);
        contact.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_contact_store"));
        guide = (TextView)allView.findViewById(R.id.guide);
        guide.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_guide_me_there").toUpperCase());
        SetFont.setFontGothamMedium(getActivity(), guide);

        // Close icon. onActivityCreated wires it to the activity's back handling.
        close_one_store = (ImageView) allView.findViewById(R.id.close_love_one_store);



        return  allView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the host reference as soon as the fragment attaches, before any view is created.
        activ = (MyActivity)activity;
    }

    /**
     * Runs after onCreateView, so every view field is already bound. It throws if the arguments
     * lack a StoreModel under "storeModel", because getArguments() and the cast result are used
     * without a null check.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        storeModel = (StoreModel)getArguments().getSerializable("storeModel");

        // Spaces in the image address are escaped before loading. For example, "store a.jpg"
        // becomes "store%20a.jpg". No other characters are escaped.
        String imgUrl = storeModel.image.replace(" ", "%20");
        // White placeholder options come from the host activity.
        ImageLoader.getInstance().displayImage(imgUrl,store_image, activ.getOptions(false, R.drawable.back_white));
        // The first line joins address1 and address2 with a single space. The city goes on the
        // second line.
        store_adress1.setText(storeModel.address1 +" "+storeModel.address2);
        store_adress2.setText(storeModel.city);

        // Each department badge is full strength when the store has that service and dimmed to 0.3
        // alpha when it does not. All five badges follow the same rule.
        if(storeModel.has_boys_department){
            boy.setAlpha(1f);
        }
        else{
            boy.setAlpha(0.3f);
        }

        if(storeModel.has_style_advisor){
            sfatuitor.setAlpha(1f);
        }
        else{
            sfatuitor.setAlpha(0.3f);
        }

        if(storeModel.has_women_department){
            women.setAlpha(1f);
        }
        else{
            women.setAlpha(0.3f);
        }

        if(storeModel.has_men_department){
            men.setAlpha(1f);
        }
        else{
            men.setAlpha(0.3f);
        }

        if(storeModel.has_girls_department){
            girl.setAlpha(1f);
        }
        else{
            girl.setAlpha(0.3f);
        }


        // isOpenedNow parses the stored hours and can throw ParseException. When it throws, the
        // stack trace is printed and the dot keeps the background it had from the layout.
        try {
            if (storeModel.isOpenedNow()) {
                available_view.setBackground(activ.getResources().getDrawable(R.drawable.circle_green));
            } else {
                available_view.setBackground(activ.getResources().getDrawable(R.drawable.circle_red));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // A null hour leaves that cell with whatever text the layout gives it, so a missing value
        // does not overwrite the cell.
        if(storeModel.monday_open!=null){
            column_week_day1_open.setText(storeModel.monday_open);
        }
        if(storeModel.tuesday_open!=null){
            column_week_day2_open.setText(storeModel.tuesday_open);
        }
        if(storeModel.wednesday_open!=null){
            column_week_day3_open.setText(storeModel.wednesday_open);
        }
        if(storeModel.thursday_open!=null){
            column_week_day4_open.setText(storeModel.thursday_open);
        }
        if(storeModel.friday_open!=null){
            column_week_day5_open.setText(storeModel.friday_open);
        }
        if(storeModel.saturday_open!=null){
            column_week_day6_open.setText(storeModel.saturday_open);
        }
        if(storeModel.sunday_open!=null){
            // For Sunday only, the literal text "null" is treated as closed and shown as "X". A
            // real null still leaves the cell untouched.
            if(!storeModel.sunday_open.equals("null")) {
                column_week_day7_open.setText(storeModel.sunday_open);
            }else{
                column_week_day7_open.setText("X");
            }
        }


        if(storeModel.monday_close!=null){
            column_week_day1_close.setText(storeModel.monday_close);
        }
        if(storeModel.tuesday_close!=null){
            column_week_day2_close.setText(storeModel.tuesday_close);
        }
        if(storeModel.wednesday_close!=null){
            column_week_day3_close.setText(storeModel.wednesday_close);
        }
        if(storeModel.thursday_close!=null){
            column_week_day4_close.setText(storeModel.thursday_close);
        }
        if(storeModel.friday_close!=null){
            column_week_day5_close.setText(storeModel.friday_close);
        }
        if(storeModel.saturday_close!=null){
            column_week_day6_close.setText(storeModel.saturday_close);
        }
        if(storeModel.sunday_close!=null){
            // Same Sunday rule as for the opening time: the text "null" becomes "X".
            if(!storeModel.sunday_close.equals("null")) {
                column_week_day7_close.setText(storeModel.sunday_close);
            }else{
                column_week_day7_close.setText("X");
            }
        }

        // Fonts are applied here, after onCreateView has already set the day labels.
        SetFont.setFontGothamBook(activ, column_week_day1 );
        SetFont.setFontGothamBook(activ, column_week_day2 );
        SetFont.setFontGothamBook(activ, column_week_day3 );
        SetFont.setFontGothamBook(activ, column_week_day4 );
        SetFont.setFontGothamBook(activ, column_week_day5 );
        SetFont.setFontGothamBook(activ, column_week_day6 );
        SetFont.setFontGothamBook(activ, column_week_day7 );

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

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent i = new Intent(Intent.ACTION_DIAL);
                // The phone number is trimmed, then URI-encoded. For example, " +40 21 " trims to
                // "+40 21" and encodes to "%2B40%2021" inside the tel: URI.
                i.setData(Uri.parse("tel:" + Uri.encode(storeModel.phone.trim())));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Without any app that handles ACTION_DIAL, startActivity throws
                    // ActivityNotFoundException. The catch turns the tap into a no-op.
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // no dialer app available; ignore the tap
                }
            }
        });

        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attaches the push-up animation to the tapped view before the location lookup.
                v.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));

                LocationManager service = (LocationManager) v.getContext().getSystemService(Context.LOCATION_SERVICE);
                service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String provider = service.getBestProvider(criteria, true);
                Log.d("StoreGuide","provider  is: "+provider);


                Location location = null;
                // Only enabled providers are returned, so a provider the user has switched off is
                // never queried.
                List<String> providers = service.getProviders(true);

                // Walks the enabled providers from last to first and keeps the first last-known
                // fix that is not null. Stored fixes are only read; no new location request is
                // made.
                for(int jj = providers.size() - 1; jj >= 0; jj--){
                    location = service.getLastKnownLocation(providers.get(jj));
                    if(location != null) {
                        break;
                    }
                }

                Log.d("StoreGuide", "location  is: " + location);

                // With a fix, directions are opened between the device position and the store's
                // stored coordinates. Without one, only a long toast is shown.
                if( location != null )
                    showDirections(location.getLatitude(), location.getLongitude(), storeModel.latitude, storeModel.longitude);
                else
                    Toast.makeText(v.getContext(), "NO GPS FOUND!", Toast.LENGTH_LONG).show();
            }
        });


        close_one_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing uses the host's back handling, so the screen leaves the same way the
                // system back button makes it leave.
                activ.onBackPressed();

            }
        });

        // Called last, after every view is bound and filled, because the favourite callbacks
        // change the heart icon and its button.
        decideFavourite(storeModel);
    }

    /**
     * Kept in fields, not locals, because each handler swaps in the other one after a successful
     * request. A listener built in the first handler can therefore point at the second before it
     * exists.
     */
    private View.OnClickListener addClickListener;
    private View.OnClickListener deleteClickListener;
    /**
     * Builds the add and remove handlers, then asks the server for the customer's favourites.
     * Until that answer arrives and parses, the heart button has no listener from this code. If
     * the parse fails, it never gets one.
     */
    private void decideFavourite( final StoreModel storeModel ) {

        deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The loading indicator is shown before the request and hidden in the callback,
                // whether or not the response is null.
                ConnectionManager.showLoading(activ,false);

                SharedPreferences prefs = activ.getSharedPreferences(
                        "com.pelsavia.WE", Context.MODE_PRIVATE);
                // When no value is stored, these placeholder texts are sent to the server as they
                // are.
                String login_token = prefs.getString("login_token", "no login token");
                String customer_nr = prefs.getString("customer_no", "no customer_no");


                // The store id is turned into a string by concatenating it with an empty string.
                ConnectionManager.getInstance(activ).deleteFavourte(activ, customer_nr, login_token, "" + storeModel.id , new OnPostExecute() {
                    @Override
                    public void onPostExecute(String response) {

                        // A null response is treated as failure. The icon and the listener stay as
                        // they were, so the same tap can be retried.
                        if(response!=null){
                            Toast.makeText(activ, "Removed from favourites!", Toast.LENGTH_LONG).show();
                            // After a successful removal, the next tap adds the store again.
                            love_one_store_but.setOnClickListener(addClickListener);
                            love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_one_store));

                        }
                        ConnectionManager.hideLoading();
                    }
                });
            }

        };


        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Add STORE ID to "favorites"
                ConnectionManager.showLoading(activ,false);
                SharedPreferences prefs1 = activ.getSharedPreferences(
                        "com.pelsavia.WE", Context.MODE_PRIVATE);
                String login_token1 = prefs1.getString("login_token", "no login token");
                String customer_nr = prefs1.getString("customer_no", "no customer_no");

                // Same flow as removal, in the other direction. On a response that is not null,
                // the full heart is shown and the next tap removes the store.
                ConnectionManager.getInstance(activ).setFavourite(activ, customer_nr, login_token1, "" + storeModel.id, new OnPostExecute() {
                    @Override
                    public void onPostExecute(String response) {
                        if(response!=null) {
                            Log.d("setFavourites", "response from server is: " + response);
                            Toast.makeText(activ, "Added to favourites!", Toast.LENGTH_LONG).show();

                            love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_full));
                            love_one_store_but.setOnClickListener(deleteClickListener);
                        }

                        ConnectionManager.hideLoading();
                    }
                });

            }
        };

        SharedPreferences prefs = activ.getSharedPreferences(
                "com.pelsavia.WE", Context.MODE_PRIVATE);
        final String login_token = prefs.getString("login_token", "no login token");
        final String customer_nr = prefs.getString("customer_no", "no customer_no");

        ConnectionManager.showLoading(activ,false);
        Log.d("Internationalisation", "customer_nr is " + customer_nr);
        // The response must be a JSON object with a "stores" array. Each entry is turned into a
        // StoreModel, only to compare its id with this store.
        ConnectionManager.getInstance(activ).showFavourte(activ, customer_nr, login_token, new OnPostExecute() {
            @Override
            public void onPostExecute(String response) {
                // The loading indicator is hidden before parsing, so it also goes away when
                // parsing fails.
                ConnectionManager.hideLoading();
                List<StoreModel> storeModelList = new ArrayList<StoreModel>();
                try {
                    // A null or malformed response raises JSONException. It is only printed,
                    // leaving the heart icon and button as the layout set them.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArr = jsonObject.getJSONArray("stores");
                    for (int a = 0; a < jsonArr.length(); a++) {
                        JSONObject jsonStore = jsonArr.getJSONObject(a);
                        storeModelList.add(new StoreModel(jsonStore));
                    }

                    // Starts false. Any entry in the list whose id matches this store's id makes
                    // it true; an empty list leaves it false.
                    Boolean isFavourite = false;
                    if ( storeModelList.size() > 0 )
                        for ( StoreModel sm : storeModelList ) {
                            if ( storeModel.id == sm.id )
                                isFavourite = true;
                        }

                    // A full heart means the store is already a favourite. Otherwise the outline
                    // heart from the layout's drawable is set.
                    if( isFavourite )
                        love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_full));
                    else
                        love_one_store.setImageDrawable(activ.getResources().getDrawable(R.drawable.love_one_store));

                    // transparent white to light gray
                    Animations.setPressedColorFeedback(love_one_store_but, 0x00FFFFFF, Color.LTGRAY);

                    // The button starts as add for a store that is not a favourite and as remove
                    // for one that is. Each later success switches it.
                    if ( !isFavourite )
                        love_one_store_but.setOnClickListener(addClickListener);
                    else
                        love_one_store_but.setOnClickListener(deleteClickListener);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a Google Maps directions URL from two coordinate pairs as saddr and daddr, then sends
     * the intent straight to the Maps app's activity class.
     */
    public void showDirections(final double sourcelat, final double sourcelog, final double destlat, final double destlog) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(
                        new StringBuilder("http://maps.google.com/maps?saddr=")

                                //we send the source second
                                .append(destlat).append(",")
                                .append(destlog).append("&daddr=")

                                //we send the destination first
                                .append(sourcelat).append(",")
                                .append(sourcelog).toString()));
        // Setting the class name sends the intent only to that package and activity, not to any
        // other app that could handle the URL.
        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
        startActivity(intent);
    }




        /**
         * Hides the logo and selector, then shows the action bar with the translated scan title.
         */
        @Override
    public void onPause() {
        super.onPause();

        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_we_scan_title"));
        activ.actionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_we_scan_title"));
        activ.actionBar.setVisibility(View.VISIBLE);

    }
}
