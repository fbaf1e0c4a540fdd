/*
 * Holds one shipping promotion parsed from JSON: callout message, link and promotion ID, each an
 * empty string when its key is absent; the customer_no in the sample is not read.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class ShippingPromotionModel implements Serializable{
//    {
//        "customer_no": "1",
//            "callout_msg": "Free shipping EU",
//            "link": "ddfadf",
//            "promotion_id": "12345"
//    }


    public String callout_msg;
    public String link;
    public String promotion_id;

    public ShippingPromotionModel(JSONObject o) {
        callout_msg = o.optString("callout_msg");
        link = o.optString("link");
        promotion_id = o.optString("promotion_id");
    }
}
