/*
 * Application class whose onCreate picks the server settings and resets the intro "skipped" flag
 * for users who are not logged in. It then initialises the Facebook SDK. The static
 * showWeIsMeBenefits builds a full-screen benefits dialog and hands its login and register presses
 * to caller-supplied callbacks. getTracker lazily creates one analytics Tracker per TrackerName
 * and caches it in mTrackers.
 */
package com.pelrino.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.ChangeWeServer;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.HashMap;

public class WeAplication extends Application {


    public static String fallbackUAAliasValue = ("no_alias_provided_or_userd_logged_off");

    //tracker
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache of created trackers, read and written only inside the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        // Server selection runs before the preference and SDK setup that follow.
        ChangeWeServer.initServerForConnectionManager(getApplicationContext());
        SharedPreferences settings = getSharedPreferences(
                "com.pelsavia.WE", Context.MODE_PRIVATE);
        // Defaults to false when the key is absent, so a first launch is treated as logged out and
        // gets the reset.
        Boolean is_logged_in = settings
                .getBoolean("logged_in", false);

        // a user who is not logged in gets the intro screen again
        if (is_logged_in == false) {
            settings.edit()
                    .putBoolean("skipped", false)
                    .commit();
        }


        super.onCreate();


        // The SDK is initialised before activateApp, because app event logging relies on an
        // initialised SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        FacebookSdk.setIsDebugEnabled(true);

    }


    /**
     * context must be an Activity, since every SetFont and TranslationHelper call casts it.
     * Because the dialog is cancelable, back or the close icon dismiss it without running either
     * callback.
     */
    public static  void showWeIsMeBenefits(final Context context, final Runnable login_pressed, final Runnable register_pressed) {


        // The translucent no-title theme makes the dialog fill the screen over the caller.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_we_is_me_benefits);

        TextView header = (TextView) dialog.findViewById(R.id.dialog_header_title);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView b1 = (TextView) dialog.findViewById(R.id.bullet1_text);
        TextView b2 = (TextView) dialog.findViewById(R.id.bullet2_text);
        TextView b3 = (TextView) dialog.findViewById(R.id.bullet3_text);
        TextView b4 = (TextView) dialog.findViewById(R.id.login_but_text);
        TextView b5 = (TextView) dialog.findViewById(R.id.register_but_text);

        SetFont.setFontGothamMedium((Activity) context, header);
        SetFont.setFontGothamBold((Activity) context, title);
        SetFont.setFontGothamBold((Activity) context, b4);
        SetFont.setFontGothamBold((Activity) context, b5);
        SetFont.setFontGothamMedium((Activity) context, b1);
        SetFont.setFontGothamMedium((Activity) context, b2);
        SetFont.setFontGothamMedium((Activity) context, b3);


        ImageView ib = (ImageView) dialog.findViewById(R.id.dialog_close);
        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        header.setText(TranslationHelper.getTranslationValueForLabel((Activity) context,""));
        title.setText(TranslationHelper.getTranslationValueForLabel((Activity) context,"label_we_benefits_header"));
        b1.setText(TranslationHelper.getTranslationValueForLabel((Activity) context,"label_we_benefits_text_1"));
        b2.setText(TranslationHelper.getTranslationValueForLabel((Activity) context,"label_we_benefits_text_2"));
        b3.setText(TranslationHelper.getTranslationValueForLabel((Activity) context,"label_we_benefits_text_3"));
        b4.setText(TranslationHelper.getTranslationValueForLabel((Activity) context,"label_we_benefits_login_button"));
        b5.setText(TranslationHelper.getTranslationValueForLabel((Activity) context,"label_we_benefits_register_button"));

        // Both buttons get the same pressed-colour feedback as the benefits button in
        // FragmentIntro.
        RelativeLayout login = (RelativeLayout) dialog.findViewById(R.id.login_but);
        RelativeLayout register = (RelativeLayout) dialog.findViewById(R.id.register_but);

        Animations.setPressedColorFeedback(login, Color.TRANSPARENT, Color.LTGRAY);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The callback runs before dismiss. From FragmentIntro this swaps in FragmentLogin
                // first, and then the dialog closes.
                login_pressed.run();
                dialog.dismiss();
            }
        });

        Animations.setPressedColorFeedback(register, Color.TRANSPARENT, Color.LTGRAY);
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // As with login, register_pressed runs first, then the dialog closes.
                register_pressed.run();
                dialog.dismiss();
            }
        });

        dialog.show();




    }


    /**
     * Creates a tracker only on the first request for each TrackerName. synchronized keeps two
     * threads from both building one for the same key. APP_TRACKER is built from a property id
     * string. GLOBAL_TRACKER and ECOMMERCE_TRACKER are each built from the R.xml.global_tracker
     * configuration, but as separate cached instances.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXXX-X");
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        // Repeated calls return the cached instance, so each TrackerName maps to one Tracker for
        // the life of the app.
        return mTrackers.get(trackerId);
    }


}
