/*
 * Parses one checkout option from JSON: its id, name, description, price, flags and form template
 * names, plus a list of shipping promotions. Missing strings become empty, a missing price becomes
 * NaN and a missing c_disabledForMobile becomes false.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutModel implements Serializable {

    public String description;
    public String id;
    public String name;
    public double price;
    public List<ShippingPromotionModel> shipping_promotions;
    public Boolean c_disabledForMobile;
    public String c_methodType;
    public String c_shippingAddressFormTemplate;
    public String c_shippingAddressMiniTemplate;

    public CheckOutModel(JSONObject json_rawSearch) {
        description = json_rawSearch.optString("description");
        id = json_rawSearch.optString("id");
        name = json_rawSearch.optString("name");
        price = json_rawSearch.optDouble("price");


        c_disabledForMobile = json_rawSearch.optBoolean("c_disabledForMobile");
        c_methodType = json_rawSearch.optString("c_methodType");
        c_shippingAddressFormTemplate = json_rawSearch.optString("c_shippingAddressFormTemplate");
        c_shippingAddressMiniTemplate = json_rawSearch.optString("c_shippingAddressMiniTemplate");

        // The list is always created, so callers get an empty list rather than null when
        // "shipping_promotions" is absent.
        shipping_promotions = new ArrayList<ShippingPromotionModel>();
        JSONArray shippingPromo = json_rawSearch.optJSONArray("shipping_promotions");
        if( shippingPromo != null)
            for(int i = 0; i < shippingPromo.length(); ++i) {
                // A non-object entry gives a null jsonObject, which is passed on to
                // ShippingPromotionModel as is.
                JSONObject jsonObject = shippingPromo.optJSONObject(i);
                ShippingPromotionModel shm = new ShippingPromotionModel(jsonObject);
                shipping_promotions.add(shm);
            }
    }
}
