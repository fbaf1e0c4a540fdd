/*
 * Reads a blog entry's locale and description from JSON; missing keys give 0 and an empty string.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class BlogModel implements Serializable{
    public int locale;
    public String description;

    public BlogModel(JSONObject json_raw) {
        locale = json_raw.optInt("locale");
        description = json_raw.optString("description");
    }
}
