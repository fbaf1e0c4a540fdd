/*
 * Parses a shop ID and its stock count from JSON; a missing stock reads as 0.
 */
package com.pelrino.app.Models;

import org.json.JSONObject;

public class ShopModel {
    public String shop_id;
    public int stock;

    public ShopModel(JSONObject jObj){
        shop_id = jObj.optString("shop_id");
        stock = jObj.optInt("stock");
    }
}
