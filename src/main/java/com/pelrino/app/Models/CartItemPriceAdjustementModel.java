/*
 * Holds one price adjustment on a cart line, read from JSON; its promotion_id is what
 * CartItemModel matches against coupon ids, and price is NaN when absent.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class CartItemPriceAdjustementModel implements Serializable {
    public String item_text;
    public Double price;
    public String promotion_id;
    public String promotion_link;

    public CartItemPriceAdjustementModel(JSONObject json_findpath_height) {
        item_text = json_findpath_height.optString("item_text");
        price = json_findpath_height.optDouble("price");
        promotion_id = json_findpath_height.optString("promotion_id");
        promotion_link = json_findpath_height.optString("promotion_link");
    }
}
