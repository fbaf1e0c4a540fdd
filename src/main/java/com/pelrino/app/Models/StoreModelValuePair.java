/*
 * Pairs a shop ID with its stock count parsed from JSON; missing stock becomes 0.
 */
package com.pelrino.app.Models;

import org.json.JSONObject;

public class StoreModelValuePair {
    public String shop_id;
    public int stock;

    public StoreModelValuePair(JSONObject jObj){
        shop_id = jObj.optString("shop_id");
        stock = jObj.optInt("stock");
    }
}
