/*
 * Holds one SKU price: two selling prices, a modified-date string and a code, read from JSON or
 * copied from another instance.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class DetailStyleSkusPrice implements Serializable {

    public Double originalsellingprice;
    public Double latestsellingprice;
    public String modifieddate;
    public String code;

    // copy constructor
    public DetailStyleSkusPrice(DetailStyleSkusPrice existingPrice) {
        if (existingPrice != null) {
            // Each price becomes a new Double, and null stays null; the strings are shared because
            // Java strings are immutable.
            this.originalsellingprice = existingPrice.originalsellingprice == null
                    ? null : new Double(existingPrice.originalsellingprice.doubleValue());
            this.latestsellingprice = existingPrice.latestsellingprice == null
                    ? null : new Double(existingPrice.latestsellingprice.doubleValue());
            this.modifieddate = existingPrice.modifieddate;
            this.code = existingPrice.code;
        }
    }

    public DetailStyleSkusPrice(JSONObject o) {

        // optDouble gives NaN rather than null when the key is missing or not numeric, so a price
        // built from JSON is never null.
        this.originalsellingprice = o.optDouble("originalsellingprice");
        this.latestsellingprice = o.optDouble("latestsellingprice");
        this.modifieddate = o.optString("modifieddate");
        this.code = o.optString("code");
    }
}
