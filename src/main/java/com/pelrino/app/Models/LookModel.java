/*
 * Reads a style number, a SKU and an image string from one JSON object; each is empty when its key
 * is missing.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class LookModel implements Serializable {

    public String style_number;
    public String sku;
    public String image;

    public LookModel(JSONObject o) {

        this.style_number = o.optString("style_number");
        this.sku = o.optString("sku");
        this.image = o.optString("image");
    }
}
