/*
 * Settings for one channel, read from JSON: ids, a base URL, labels, a map search country, pickup
 * settings, a merchant account and an optional list of SettingChannelModelLocale entries. The
 * constructor passes the base URL through setDemandwareBaseUrl, and getTranslation_label resolves
 * the label through TranslationHelper.
 */
package com.pelrino.app.Models;

import android.app.Activity;

import com.pelrino.app.utils.TranslationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsChannelModel implements Serializable {

    /**
     * Selection state that is not read from JSON; it starts false for every parsed channel.
     */
    public boolean isSelected = false;

    public int id;
    public String name;
    public String switch_id;

    public String demandware_id;
    public String adyen_id;
    public String demandware_base_url;

    public String currency_label;
    public String translation_label;
    public String map_search_country;
    public List<SettingChannelModelLocale> locales;
    public String pickup_type;
    public String kiala_id;
    public String adyen_merchant_account;

    public SettingsChannelModel(JSONObject o) {

        // Scalar keys use optInt and optString, so a missing key gives 0 or an empty string
        // instead of throwing.
        this.id = o.optInt("id");
        this.name = o.optString("name");
        this.switch_id = o.optString("switch_id");
        this.demandware_id = o.optString("demandware_id");
        this.adyen_id = o.optString("adyen_id");
        this.demandware_base_url = setDemandwareBaseUrl(o);
        this.currency_label = o.optString("currency_label");
        this.translation_label = o.optString("translation_label");
        this.map_search_country = o.optString("map_search_country");

        // Locales stay null when "locales" is absent or not an array; otherwise each element
        // becomes a SettingChannelModelLocale, in array order.
        if (o.optJSONArray("locales") != null) {
            this.locales = new ArrayList<>();
            JSONArray jsonArray = o.optJSONArray("locales");
            for (int i = 0; i < jsonArray.length(); i++) {
                SettingChannelModelLocale obj = new SettingChannelModelLocale(jsonArray.optJSONObject(i));

                this.locales.add(obj);
            }
        }
        this.pickup_type = o.optString("pickup_type");
        this.kiala_id = o.optString("kiala_id");
        this.adyen_merchant_account = o.optString("adyen_merchant_account");
    }

    /**
     * Returns the JSON string with a slash appended: "abc" gives "abc/", and a missing key yields
     * just "/".
     */
    private String setDemandwareBaseUrl(JSONObject o) {
        String baseUrl = o.optString("demandware_base_url");
        return baseUrl + "/";
    }

    public String getTranslation_label(Activity activity) {
        return TranslationHelper.getTranslationValueForLabel(activity, this.translation_label);
    }
}
