/*
 * Holds a style's category, style id, default SKU and position, read from JSON or copied from
 * another instance.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class DetailStyleAssignments implements Serializable {
    public int category_id;
    public long style_id;
    public long default_sku;
    public int position;

    public DetailStyleAssignments(JSONObject json_findpath_height) {
        // isNull is true for missing keys and JSON nulls alike, so such fields keep their default
        // of 0.
        if(!json_findpath_height.isNull("category_id"))
            category_id = json_findpath_height.optInt("category_id");
        if(!json_findpath_height.isNull("style_id"))
            style_id = json_findpath_height.optLong("style_id");
        if(!json_findpath_height.isNull("default_sku"))
            default_sku = json_findpath_height.optLong("default_sku");
        if(!json_findpath_height.isNull("position"))
            position = json_findpath_height.optInt("position");

    }

    /**
     * A null source leaves every field at 0 instead of throwing.
     */
    public DetailStyleAssignments(DetailStyleAssignments other) { if(other != null) {
        category_id = other.category_id;
        style_id = other.style_id;
        default_sku = other.default_sku;
        position = other.position;
    }}
}
