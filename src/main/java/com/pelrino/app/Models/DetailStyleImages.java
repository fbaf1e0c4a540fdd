/*
 * Holds one style image with its thumbnail, sort order and colour id, read from JSON or copied
 * from another instance, plus a use_it flag.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class DetailStyleImages implements Serializable {
    public Boolean use_it;
    public String image;
    public String thumb;
    public int sort_order;
    public int colour_id;

    public DetailStyleImages(JSONObject json_findpath_height) {
        image = json_findpath_height.optString("image");
        thumb = json_findpath_height.optString("thumb");
        sort_order = json_findpath_height.optInt("sort_order");
        colour_id = json_findpath_height.optInt("colour_id");
        // JSON never supplies use_it; it starts false.
        use_it = false;
    }

    /**
     * A null source leaves every field unset, with use_it null rather than false.
     */
    public DetailStyleImages(DetailStyleImages other) {
        if(other != null) {
            image = new String(other.image);
            thumb = new String(other.thumb);
            sort_order = other.sort_order;
            colour_id = other.colour_id;
            use_it = other.use_it;
        }
    }
}
