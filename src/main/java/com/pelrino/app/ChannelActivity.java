/*
 * Lets the user pick a country and a language from channels loaded from the server, then saves the
 * chosen channel's settings to shared preferences and moves on to the Intro screen. On creation,
 * setView binds the views and runs a loader, through TranslationHelper, that fetches all channels
 * into settingsChannelList and only then wires the country and language buttons to open a
 * FragmentPicker. The public fields is_country, selected_country and selected_language hold picker
 * state outside this class's own methods, and setText writes a chosen label into the matching
 * field. The login button checks both fields, persists the matching model and locale, then runs
 * pushIntro.
 */
package com.pelrino.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.SettingChannelModelLocale;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends AppCompatActivity {
    private ChannelActivity activ;
    private TextView please_choose;
    private TextView login_button;
    private TextView wall_of_text;
    public ArrayList<SettingsChannelModel> settingsChannelList;
    private RelativeLayout country_but;
    private RelativeLayout language_but;
    private TextView country_value;
    private TextView language_value;
    public String selected_country = null;
    public String selected_language = null;
    public Boolean is_country;
    /**
     * Opens Intro with FLAG_ACTIVITY_CLEAR_TOP and calls finish so this screen is not left on the
     * back stack; it runs only as the callback given to TranslationHelper once the settings are
     * saved.
     */
    final Runnable pushIntro = new Runnable() {
        @Override
        public void run (){
            Intent intent = new Intent (activ, Intro.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference to this activity so the anonymous listeners and runnables below can
        // use it as a Context.
        activ = this;
        setContentView(R.layout.channel_activity);
        actionbar_hide();
        setView();

    }

    private void setView() {
        please_choose = (TextView) findViewById(R.id.please_choose);
        SetFont.setFontGothamMedium(this, please_choose);
        login_button = (TextView) findViewById(R.id.login_but);
        SetFont.setFontGothamBold(this, login_button);
        wall_of_text = (TextView) findViewById(R.id.wall_of_text);
        SetFont.setFontGothamBook(this, wall_of_text);
        country_but = (RelativeLayout)findViewById(R.id.country_but);
        language_but = (RelativeLayout)findViewById(R.id.language_but);
        country_value = (TextView) findViewById(R.id.country_value);
        SetFont.setFontGothamBook(this, country_value);
        language_value = (TextView) findViewById(R.id.language_value);
        SetFont.setFontGothamBook(this, language_value);

        Runnable channels = new Runnable() {
            @Override
            public void run() {
                    ConnectionManager.showLoading(ChannelActivity.this, true);
                    ConnectionManager.getInstance(ChannelActivity.this).getAllChannels(ChannelActivity.this, new OnPostExecute() {
                        @Override
                        public void onPostExecute(String result) {
                            // On a null result nothing is parsed and no button listeners are set,
                            // so neither picker can be opened from this screen.
                            if (result != null) {
                                Log.d("all_channels", "Response from server is: " + result);
                                try {

                                    JSONObject channels = new JSONObject(result);
                                    JSONArray channelsArray = channels.getJSONArray("channels");
                                    // A fresh list is built for each response, replacing any list
                                    // from an earlier load.
                                    settingsChannelList = new ArrayList<>();
                                    for (int i = 0; i < channelsArray.length(); i++) {
                                        // optJSONObject returns null for an entry that is not a
                                        // JSON object, and that value goes straight into the model
                                        // constructor.
                                        SettingsChannelModel preModel = new SettingsChannelModel(channelsArray.optJSONObject(i));
                                        settingsChannelList.add(preModel);
                                    }
                                    // 0x00FFFFFF: fully transparent white
                                    Animations.setPressedColorFeedback(country_but, 0x00FFFFFF, Color.LTGRAY);
                                    country_but.setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            // Records which field the picker is for, in the public
                                            // is_country field, before the picker is shown.
                                            is_country = true;
                                            FragmentPicker newFragment = new FragmentPicker();
                                            newFragment.show(getSupportFragmentManager(), "picker");
                                        }
                                    });
                                    Animations.setPressedColorFeedback(language_but, 0x00FFFFFF, Color.LTGRAY);
                                    language_but.setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            is_country = false;
                                            // The language picker opens only after
                                            // selected_country has been set, because the languages
                                            // depend on the chosen country.
                                            if (selected_country != null) {
                                                FragmentPicker newFragment = new FragmentPicker();
                                                newFragment.show(getSupportFragmentManager(), "picker");
                                            }
                                            else {
                                                Toast.makeText(activ, "Choose a country first!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(activ, "Could not load channels", Toast.LENGTH_LONG).show();
                                }
                            }
                            ConnectionManager.hideLoading();
                        }
                    });
                }
        };
        TranslationHelper.setTranslations(true, activ, channels, channels, true);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys below are stored in the "com.pelsavia.WE" preferences file; commit
                // writes each value synchronously before returning.
                SharedPreferences sharedPref = activ.getSharedPreferences("com.pelsavia.WE",Context.MODE_PRIVATE);
                // Validation compares the displayed text with the placeholder strings "COUNTRY"
                // and "LANGUAGE", so it only works while those views still show those exact
                // placeholders until a value is picked.
                if (country_value.getText().toString().equals("COUNTRY")||(language_value.getText().toString().equals("LANGUAGE")))
                {
                    Toast toast = Toast.makeText(activ, "Select both country and language fields", Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    // Writes the settings for every model whose isSelected flag is true; if more
                    // than one is selected, the last one in list order overwrites the earlier
                    // values.
                    for (SettingsChannelModel model : activ.settingsChannelList) {
                        if (model.isSelected){
                            Log.d("languagess","country set");
                            sharedPref.edit().putString("selected_country",model.getTranslation_label(activ)).commit();
                            sharedPref.edit().putString("adyen_id",model.adyen_id).commit();
                            sharedPref.edit().putString("kiala_id",model.kiala_id).commit();
                            sharedPref.edit().putString("demandware_base_url",model.demandware_base_url).commit();
                            sharedPref.edit().putString("adyen_merchant_account",model.adyen_merchant_account).commit();
                            sharedPref.edit().putString("currency_label",model.currency_label).commit();
                            sharedPref.edit().putString("pickup_type",model.pickup_type).commit();
                            // Appending "" turns the value into a String for putString.
                            sharedPref.edit().putString("demandware_id",model.demandware_id+"").commit();
                            sharedPref.edit().putString("demandware_name",model.name+"").commit();
                            // Finds the locale whose translated label equals the displayed
                            // language text, ignoring case because both sides are upper-cased; if
                            // no locale matches, the language keys and channel_id are not written.
                            for (SettingChannelModelLocale locale : model.locales) {
                                if (locale.getTranslation_label(activ).toUpperCase().equals(language_value.getText().toString().toUpperCase())){
                                    Log.d("languagess", "language set");
                                    sharedPref.edit().putString("selected_language", locale.getTranslation_label(activ)).commit();
                                    sharedPref.edit().putString("locale_id", locale.id + "").commit();
                                    sharedPref.edit().putString("demandware_locale",locale.getTranslation_label(activ)).commit();
                                    sharedPref.edit().putString("raw_demandware_locale",locale.getRaw_label(activ)).commit();
                                    sharedPref.edit().putString("demandware_login_locale",locale.demandware_login_locale).commit();
                                    // channel_id is stored only inside a matching locale, so it is
                                    // saved together with the language and never from the country
                                    // choice alone.
                                    sharedPref.edit().putString("channel_id", model.id+"").commit();
                                }
                            }
                        }
                    }
                    // Runs pushIntro as both callbacks, so the app goes on to Intro once
                    // translations are set, whichever callback fires.
                    TranslationHelper.setTranslations(activ, pushIntro,pushIntro, true);
                }
            }
        });
    }


    /**
     * Puts the label in the country field when the flag is true, otherwise in the language field;
     * passing a null Boolean throws NullPointerException when it is unboxed.
     */
    public void setText(String label, Boolean is_country_v) {
        if (is_country_v) country_value.setText(label);
        else language_value.setText(label);
    }

    private void actionbar_hide() {
    }

    /**
     * Without a call to super, pressing Back does nothing, so the user cannot leave this screen
     * that way.
     */
    @Override
    public void onBackPressed() {

    }
}
