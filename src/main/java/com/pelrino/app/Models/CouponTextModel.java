/*
 * Holds a coupon's short and long description, locale and name, either read from JSON keys of the
 * same names or passed in directly.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class CouponTextModel implements Serializable{
    public String ShortDescription;
    public String LongDescription;
    public String Locale;
    public String CouponName;
    public CouponTextModel(JSONObject jsonObject) {
        ShortDescription = jsonObject.optString("ShortDescription");
        LongDescription = jsonObject.optString("LongDescription");
        Locale = jsonObject.optString("Locale");
        CouponName = jsonObject.optString("CouponName");
    }
    /**
     * CouponModel uses this form to build an entry from its own description fields.
     */
    public CouponTextModel(String sd, String ld, String l, String cn){
        ShortDescription = sd;
        LongDescription = ld;
        Locale = l;
        CouponName = cn;
    }
}
