package com.pelrino.app.utils;

import android.app.Activity;
import android.content.Context;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server translations of the UI labels for the chosen locale. They are kept in memory and as the
 * server's JSON in their own preferences file, so they are there offline and after a restart.
 */
public class TranslationHelper {

    private static final String PREFS = "com.pelsavia.WE.translations";
    private static final String KEY = "translations";
    private static Map<String, String> translations;

    /**
     * Returns the label's text, or the label itself when there is no translation for it.
     */
    public static String getTranslationValueForLabel(Activity activity, String label) {
        if (translations == null) {
            getTranslations(activity);
        }
        String value = translations == null ? null : translations.get(label);
        return value == null ? label : value;
    }

    /**
     * Loads the stored translations into memory; null when none are stored.
     */
    public static Map<String, String> getTranslations(Activity activity) {
        String stored = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        if (stored != null) {
            try {
                translations = parse(stored);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return translations;
    }

    public static void setTranslations(Activity activity, Runnable onSuccess, Runnable onFailure, boolean showLoading) {
        setTranslations(false, activity, onSuccess, onFailure, showLoading);
    }

    /**
     * Downloads the translations of the stored locale (the server's default before one is chosen),
     * stores them and runs onSuccess on the UI thread; on a failed download the stored ones stay and
     * onFailure runs.
     */
    public static void setTranslations(boolean firstRun, final Activity activity, final Runnable onSuccess,
                                       final Runnable onFailure, boolean showLoading) {
        if (showLoading) {
            ConnectionManager.showLoading(activity, true);
        }
        String locale = activity.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getString("locale_id", null);
        ConnectionManager.getInstance(activity).getTranslations(activity, locale, new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {
                Runnable next = onFailure;
                if (result != null) {
                    try {
                        translations = parse(result);
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, result).commit();
                        next = onSuccess;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final Runnable toRun = next;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionManager.hideLoading();
                        toRun.run();
                    }
                });
            }
        });
    }

    /**
     * Reads {"translations": {label: text}}; any other answer, such as a fault, is an error.
     */
    private static Map<String, String> parse(String json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        JSONObject labels = new JSONObject(json).getJSONObject("translations");
        for (Iterator<String> keys = labels.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, labels.getString(key));
        }
        return map;
    }
}
