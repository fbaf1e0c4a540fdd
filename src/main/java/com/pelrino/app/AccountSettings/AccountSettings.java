/*
 * Runs the account settings screen. Once the fragment's view exists it finds its views, labels
 * them through TranslationHelper, and wires three on/off toggle pairs, a country row and a
 * language row that both open ChannelSetting, and a logout confirmation. It then starts two chains
 * of server calls: syncNewsLetter reads the newsletter subscription state, while getImages
 * followed by getAllChannels fill activ.settings and activ.settingsChannelList before setSettings
 * paints the toggles and the country and language values. The static selectNewsLetter flag stops
 * clicks made by the code to mirror server state from being posted back. onResume and onPause swap
 * the host activity's action bar between a settings title and its logo.
 */
package com.pelrino.app.AccountSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.SettingChannelModelLocale;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.SettingsModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings extends Fragment {
    /**
     * Host activity, cast in onCreateView. Every later method reads and writes shared state on it
     * (settings, channel list, push flag, action bar views), so it must be set before
     * onViewCreated runs.
     */
    MyActivity activ;
    private View all_view;
    private TextView the_shake_text, language_value, country_value, language_text;
    private TextView country_text, newsletter_text, push_notification_text;
    private TextView logout_text;
    private RelativeLayout country_but, language_but, logout_but;
    private TextView on1, off1, on2, off2, on3, off3;
    /**
     * State of the toggle pairs on1/off1, on2/off2 and on3/off3. selected1 follows push
     * notifications and selected3 the newsletter, and setSettings loads selected1 and selected2
     * from the server settings.
     */
    Boolean selected1 = false, selected2 = false, selected3 = false;
    /**
     * Static, so every instance of this fragment shares one flag. It decides whether
     * selectNewsLetter posts to the server.
     */
    public static Boolean selectNewsLetter = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup layout,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_settings, null, false);
        // Armed on every new view so newsletter clicks by the user are uploaded; syncNewsLetter
        // clears it just before it mirrors the server state.
        selectNewsLetter = true;
        // Set before returning because onViewCreated, which the framework calls next, uses it at
        // once.
        activ = (MyActivity) getActivity();
        return view;
    }

    /**
     * Applies translated labels, fonts and pressed colors. It reads the view fields, so it may
     * only run after onViewCreated has looked all of them up, push_notification_text included.
     */
    public void onViewCreatedInit() {

        SetFont.setFontGothamMedium(activ, country_value);
        SetFont.setFontGothamMedium(activ, language_value);
        push_notification_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_push_notifications"));
        SetFont.setFontGothamBook(activ, push_notification_text);
        country_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_country"));
        SetFont.setFontGothamBook(activ, country_text);
        language_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_language"));
        SetFont.setFontGothamBook(activ, language_text);
        the_shake_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_the_shake"));
        SetFont.setFontGothamBook(activ, the_shake_text);
        newsletter_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_receive_newsletter"));
        SetFont.setFontGothamBook(activ, newsletter_text);
        SetFont.setFontGothamBook(activ, logout_text);
        // Pressed rows show light gray over their white resting color.
        Animations.setPressedColorFeedback(country_but, Color.WHITE, Color.LTGRAY);
        Animations.setPressedColorFeedback(language_but, Color.WHITE, Color.LTGRAY);
        Animations.setPressedColorFeedback(logout_but, Color.WHITE, Color.LTGRAY);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the root so every lookup and the row hiding below work on the same view.
        all_view = view;
        country_value = (TextView) all_view.findViewById(R.id.country_value);
        logout_text = (TextView) all_view.findViewById(R.id.logout_text);
        logout_but = (RelativeLayout) all_view.findViewById(R.id.logout_but);
        country_but = (RelativeLayout) all_view.findViewById(R.id.country_but);
        language_but = (RelativeLayout) all_view.findViewById(R.id.language_but);
        the_shake_text = (TextView) all_view.findViewById(R.id.the_shake_text);
        language_value = (TextView) all_view.findViewById(R.id.language_value);
        language_text = (TextView) all_view.findViewById(R.id.language_text);
        newsletter_text = (TextView) all_view.findViewById(R.id.newsletter_text);
        country_text = (TextView) all_view.findViewById(R.id.country_text);

        on1 = (TextView) all_view.findViewById(R.id.on1);
        off1 = (TextView) all_view.findViewById(R.id.off1);
        on2 = (TextView) all_view.findViewById(R.id.on2);
        off2 = (TextView) all_view.findViewById(R.id.off2);
        on3 = (TextView) all_view.findViewById(R.id.on3);
        off3 = (TextView) all_view.findViewById(R.id.off3);

        // The local is named skipped but reads the logged_in flag, so false or an absent key means
        // no user is logged in.
        Boolean skipped = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getBoolean("logged_in", false);
        // GONE removes these rows and separators from the layout without leaving space. The toggle
        // listeners below are attached either way.
        if (!skipped) {
            all_view.findViewById(R.id.view1).setVisibility(View.GONE);
            all_view.findViewById(R.id.view11).setVisibility(View.GONE);
            all_view.findViewById(R.id.rl1).setVisibility(View.GONE);

            all_view.findViewById(R.id.view4).setVisibility(View.GONE);
            all_view.findViewById(R.id.view44).setVisibility(View.GONE);
            all_view.findViewById(R.id.rl4).setVisibility(View.GONE);

            all_view.findViewById(R.id.view5).setVisibility(View.GONE);
            all_view.findViewById(R.id.view55).setVisibility(View.GONE);
            all_view.findViewById(R.id.rl5).setVisibility(View.GONE);

            all_view.findViewById(R.id.view6).setVisibility(View.GONE);
            all_view.findViewById(R.id.view66).setVisibility(View.GONE);
        }

        on1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                on1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
                off1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
                selected1 = true;
                // The activity field is what the call below passes as the push choice, so it must
                // be updated first.
                activ.accept_push = true;
                SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                // Sends the whole settings tuple from preferences, with an empty string for any
                // missing key. setSettings also reaches this listener through performClick, so
                // loading the screen posts the server's own value back to it.
                ConnectionManager.getInstance(activ).updateSettings(sharedPrefs.getString("customer_no", ""), sharedPrefs.getString("login_token", ""), activ.accept_push, sharedPrefs.getString("channel_id", ""), sharedPrefs.getString("locale_id", ""), new OnPostExecute() {


                    public void onPostExecute(String result) {
                        Log.d("update_settings", "Response from server is: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any object under error is read as a lost session. A body that is not
                            // JSON lands in the catch and is only logged.
                            JSONObject object_items = jsonObject.optJSONObject("error");
                            if (object_items != null) {
                                Toast.makeText(activ, "Another device is using your session. Please relog!", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        off1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                on1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
                off1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
                selected1 = false;
                activ.accept_push = false;
                SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                // Same post as the on1 listener but with push off. Here the response is only
                // logged, so an error body shows no message.
                ConnectionManager.getInstance(activ).updateSettings(sharedPrefs.getString("customer_no", ""), sharedPrefs.getString("login_token", ""), activ.accept_push, sharedPrefs.getString("channel_id", ""), sharedPrefs.getString("locale_id", ""), new OnPostExecute() {


                    public void onPostExecute(String result) {
                        Log.d("update_settings", "Response from server is: " + result);
                    }
                });
            }
        });

        on2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                on2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
                off2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
                // This pair only changes its look and selected2. Nothing is sent or saved, and
                // setSettings overwrites selected2 from the server settings.
                selected2 = true;
            }
        });

        off2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                on2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
                off2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
                selected2 = false;
            }
        });

        on3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("eloqua_bug", "ON click listener called");
                on3.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
                off3.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
                selected3 = true;
                // Posted unless syncNewsLetter has just cleared the static flag; selectNewsLetter
                // holds the rule.
                selectNewsLetter(selected3);
            }
        });

        off3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("eloqua_bug", "OFF click listener called");
                on3.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
                off3.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
                selected3 = false;
                // Same rule as the on3 listener, with subscribed false, which is posted as 0.
                selectNewsLetter(selected3);
            }
        });

        // Looked up here, after the listeners but before onViewCreatedInit sets its text. Moving
        // that call above this line would use a null field.
        push_notification_text = (TextView) all_view.findViewById(R.id.push_notification_text);

        onViewCreatedInit();

        country_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChannelSetting fragment = new ChannelSetting();
                Bundle bundle = new Bundle();
                // The language row builds the same fragment with is_country false, so this one
                // argument is the only difference between the two rows.
                bundle.putBoolean("is_country", true);
                fragment.setArguments(bundle);
                activ.replaceFragment(fragment);
            }
        });

        language_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChannelSetting fragment = new ChannelSetting();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_country", false);
                fragment.setArguments(bundle);
                activ.replaceFragment(fragment);
            }
        });

        logout_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Translucent dialog with no title bar. It is cancelable, so back dismisses it
                // just as the cancel button does.
                final Dialog dialog = new Dialog(activ, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_ok_cancel_logout);

                TextView tv1 = (TextView) dialog.findViewById(R.id.tv);
                TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
                TextView ok_text = (TextView) dialog.findViewById(R.id.ok_text);
                TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_text);

                SetFont.setFontGothamBook(activ, tv1);
                tv1.setText(TranslationHelper.getTranslationValueForLabel(activ, ""));
                SetFont.setFontGothamBook(activ, tv2);
                SetFont.setFontGothamBook(activ, ok_text);
                SetFont.setFontGothamBook(activ, cancel_text);
                RelativeLayout ok_button = ((RelativeLayout) dialog.findViewById(R.id.ok_button));
                RelativeLayout cancel_button = ((RelativeLayout) dialog.findViewById(R.id.cancel_button));


                // Transparent at rest and white while pressed.
                Animations.setPressedColorFeedback(ok_button, 0x00FFFFFF, Color.WHITE);
                ok_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                        // Each flag is written with its own synchronous commit, so both are stored
                        // before the activity is replaced.
                        prefs.edit().putBoolean("logged_in", false).commit();
                        prefs.edit().putBoolean("skipped", false).commit();
                        Intent i = new Intent(activ, Intro.class);
                        // The current activity is finished and Intro is started in its place.
                        activ.finish();
                        startActivity(i);
                    }
                });

                Animations.setPressedColorFeedback(cancel_button, 0x00FFFFFF, Color.WHITE);
                cancel_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        // Unlike the toggle handlers, missing keys here fall back to these literal strings rather
        // than to empty ones.
        String login_token = prefs.getString("login_token", "no login token");
        final String customer_no = prefs.getString("customer_no", "no customer_no");
        // The newsletter lookup is its own chain and does not wait for the settings requests
        // below.
        syncNewsLetter();
        ConnectionManager.showLoading(activ, false);
        // First call of a two-step chain. Settings are parsed into activ.settings, then the
        // channel list is fetched, and setSettings runs only when both responses parse.
        ConnectionManager.getInstance(activ).getImages(activ, customer_no, login_token, new OnPostExecute() {

            @Override
            public void onPostExecute(String result) {
                if (result != null) {
                    Log.d("settings_get", "geting: " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        activ.settings = new SettingsModel(jsonObject);
                        // The loader is shown again for the channel request, and its callback
                        // hides it once on every path.
                        ConnectionManager.showLoading(activ, false);
                        ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {

                            @Override
                            public void onPostExecute(String result) {
                                if (result != null) {
                                    Log.d("all_channels", "Response from server is: " + result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        JSONArray items = jsonObject.optJSONArray("channels");
                                        // The list is replaced, not appended to. A missing
                                        // channels array leaves it empty, since the loop condition
                                        // checks for null.
                                        activ.settingsChannelList = new ArrayList<SettingsChannelModel>();
                                        for (int i = 0; items != null && i < items.length(); i++) {
                                            SettingsChannelModel item = new SettingsChannelModel(items.optJSONObject(i));
                                            activ.settingsChannelList.add(item);
                                        }
                                        // Called only once the list is complete, because
                                        // setSettings loops over it.
                                        setSettings();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ConnectionManager.hideLoading();
                            }
                        });
                    } catch (JSONException e) {
                        // A body that is not valid JSON skips the channel request entirely.
                        Toast.makeText(activ, "An error has occured", Toast.LENGTH_LONG).show();
                        ConnectionManager.hideLoading();
                    }
                } else {
                    // A null response also ends the loader without touching the settings.
                    ConnectionManager.hideLoading();
                }
            }
        });
    }

    /**
     * Copies activ.settings and activ.settingsChannelList into the views. Both must be filled,
     * which the load chain in onViewCreated does before calling it.
     */
    private void setSettings() {
        selected1 = activ.settings.accept_push;
        if (selected1) {
            // performClick runs the on1 listener, which repaints the pair and posts updateSettings
            // with this value. The off1 branch below does the same with false.
            on1.performClick();
        }
        if (!selected1) {
            off1.performClick();
        }
        // Only the field is set here; the repaint at the end of this method shows it.
        selected2 = activ.settings.active;
		/*
         * Show the selected country and language
		 * */
        for (SettingsChannelModel channel_item : activ.settingsChannelList) {
            for (SettingChannelModelLocale locale_item : channel_item.locales) {
                if (activ.selectedCountry != null) {
                    // A channel matches when its translated label equals the stored
                    // selectedCountry.
                    if (activ.selectedCountry.equals(channel_item.getTranslation_label(activ))) {
                        country_value.setText(channel_item.getTranslation_label(activ));
                        // Only the locale chosen in ChannelSetting, which stores its label, is shown.
                        if (locale_item.getTranslation_label(activ).equalsIgnoreCase(activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getString("selected_language", ""))) {
                            language_value.setText(locale_item.getTranslation_label(activ));
                        }
                    } else {
                        // reading from shared prefs
                        SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                        // Null defaults mean an absent key leaves the text as it is.
                        String shared_country = sharedPrefs.getString("selected_country", null);
                        String shared_language = sharedPrefs.getString("selected_language", null);
                        Log.d("settings_language", "getting country and language from shared prefs");
                        if (shared_country != null) country_value.setText(shared_country);
                        if (shared_language != null) language_value.setText(shared_language);
                    }
                } else {
                    // reading from shared prefs
                    SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                    String shared_country = sharedPrefs.getString("selected_country", null);
                    String shared_language = sharedPrefs.getString("selected_language", null);
                    Log.d("settings_language", "getting country and language from shared prefs");
                    if (shared_country != null) country_value.setText(shared_country);
                    if (shared_language != null) {
                        language_value.setText(shared_language);
                        // The activity flag is cleared when it is read here, and the language text
                        // is blanked.
                        if (activ.panic_country_changed) {
                            activ.panic_country_changed = false;
                            language_value.setText("");
                        }
                    }
                }
            }
        }

        // Repaints both pairs straight from the fields, so the final look does not depend on which
        // listeners ran above.
        if (selected1) {
            on1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
            off1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
        } else {
            on1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
            off1.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
        }

        if (selected2) {
            on2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
            off2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
        } else {
            on2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.off));
            off2.setBackgroundDrawable(activ.getResources().getDrawable(R.drawable.on));
        }
    }

    /**
     * A call made while the static flag is cleared only re-arms it and sends nothing. syncNewsLetter
     * clears the flag before its performClick mirrors the server state, so that is not sent back.
     * Every other call posts the newsletter choice as "1" or "0".
     */
    private void selectNewsLetter(Boolean subscribed) {
        if (selectNewsLetter) {
            SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
            // Without a stored email the literal no_email is sent as the address.
            String email = sharedPrefs.getString("email", "no_email");
            String s = "0";
            if (subscribed) {
                s = "1";
            }
            ConnectionManager.getInstance(activ).updateEloquaSubscription(email, s, new OnPostExecute() {
                public void onPostExecute(String result) {
                    Log.d("eloq_response", "response is: " + result);
                }
            });
        } else {
            // Re-arming here means only the one call that follows a clear is swallowed. The user's
            // next click posts again.
            selectNewsLetter = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses onResume: the activity's logo and selector come back and the title text is
        // hidden.
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.top_frag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this fragment and replaces the logo and selector with the
        // translated settings title.
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings"));
        activ.actionBar.setVisibility(View.VISIBLE);
        activ.top_frag = false;
    }

    /**
     * Reads the subscription state for the stored email in two calls, first the user id and then
     * that user's subscription record, and shows it on the newsletter toggle without posting it
     * back.
     */
    public void syncNewsLetter() {
        SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        final String email = sharedPrefs.getString("email", "no_email");
        ConnectionManager.getInstance(activ).getEloquaUserId(email, new OnPostExecute() {

            @Override
            public void onPostExecute(String result) {
                Log.d("eloqua", "Response is: " + result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray items = jsonObject.optJSONArray("elements");
                        // Only the first element is used. A missing or empty elements array leads
                        // to a null dereference that the NullPointerException catch below logs,
                        // and the toggle is left untouched.
                        JSONObject obj = items.optJSONObject(0);
                        String user_id = obj.optString("id");
                        Log.d("eloqua", "User id is: " + user_id);
                        // The id from the first response is the key for the second lookup.
                        ConnectionManager.getInstance(activ).getEloquaSubcriptionId(user_id, new OnPostExecute() {

                            @Override
                            public void onPostExecute(String result) {
                                Log.d("eloqua", "Response is: " + result);
                                if (result != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        JSONArray items = jsonObject.optJSONArray("elements");
                                        JSONObject obj = items.optJSONObject(0);
                                        String subscription_id = obj.optString("isSubscribed");
                                        Log.d("eloqua", "User id is: " + subscription_id);
                                        Boolean user_id_boolean = false;
                                        // parseBoolean returns true only for the text true, in any
                                        // letter case, so any other value counts as unsubscribed.
                                        user_id_boolean = Boolean.parseBoolean(subscription_id);
                                        // Cleared just before the click, so selectNewsLetter
                                        // swallows that one call and re-arms. Clearing it after
                                        // the click would post the server state back and then
                                        // swallow the user's next click.
                                        selectNewsLetter = false;
                                        if (user_id_boolean) on3.performClick();
                                        else off3.performClick();
                                    } catch (Exception e) {
                                        // A broad catch: an empty or missing elements array in
                                        // this second response is only logged, and the toggle
                                        // stays as it was.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

}
