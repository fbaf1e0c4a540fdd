/*
 * Holds one localised text entry: its locale, a locale description and the content, read from JSON
 * or copied from another instance.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class DetailStyleLocalisationLocale implements Serializable {
    public String localedesc;
    public String content;
    public String locale;

    public DetailStyleLocalisationLocale(JSONObject json_findpath_height) {
        localedesc = json_findpath_height.optString("localedesc");
        content = json_findpath_height.optString("content");
        locale = json_findpath_height.optString("locale");
    }

    /**
     * A null source leaves all three fields null; otherwise each string is copied into a new
     * String.
     */
    public DetailStyleLocalisationLocale(DetailStyleLocalisationLocale other) { if(other != null) {
        localedesc = new String(other.localedesc);
        content = new String(other.content);
        locale = new String(other.locale);
    }}
}
