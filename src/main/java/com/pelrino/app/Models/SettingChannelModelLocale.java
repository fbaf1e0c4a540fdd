/*
 * One locale entry of a channel, read from JSON; two getters return either the translated label or
 * the raw locale string.
 */
package com.pelrino.app.Models;

import android.app.Activity;

import com.pelrino.app.utils.TranslationHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class SettingChannelModelLocale implements Serializable {

    public int id;
    public String switch_locale;
    /**
     * Private, so from outside it can only be read through getRaw_label.
     */
    private String demandware_locale;
    public String demandware_login_locale;
    public Boolean active;
    public String translation_label;

    public SettingChannelModelLocale(JSONObject o) {

        this.id = o.optInt("id");
        this.switch_locale = o.optString("switch_locale");
        this.demandware_locale = o.optString("demandware_locale");
        this.demandware_login_locale = o.optString("demandware_login_locale");
        this.active = o.optBoolean("active");
        this.translation_label = o.optString("translation_label");
    }

    /**
     * Looks up the stored translation_label through TranslationHelper with the given activity and
     * returns what that helper gives back.
     */
    public String getTranslation_label(Activity activity) {
        return TranslationHelper.getTranslationValueForLabel(activity, this.translation_label);
    }

    /**
     * Returns the demandware_locale string exactly as stored; the activity argument does not
     * affect the result.
     */
    public String getRaw_label(Activity activity) {
        return this.demandware_locale;
    }
}
