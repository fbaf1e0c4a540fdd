/*
 * Holds one price adjustment line (text, price, promotion id and link), all kept as strings from
 * JSON and empty when missing.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderPriceAdjustement implements Serializable {

    public String item_text;
    public String price;
    public String promotion_id;
    public String promotion_link;

    public OrderPriceAdjustement(JSONObject o) {

        this.item_text = o.optString("item_text");
        this.price = o.optString("price");
        this.promotion_id = o.optString("promotion_id");
        this.promotion_link = o.optString("promotion_link");
    }
}
