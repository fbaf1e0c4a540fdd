/*
 * Holds a price range, a color list and size options for filtering. They are either passed in
 * directly or read from JSON. In the JSON form, a key that is missing or JSON null leaves its
 * field null.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterModel implements Serializable {

    public String low_price;
    public String high_price;
    public List<String> color_options;
    public List<SizeModel> size_options;

    /**
     * Stores the caller's lists by reference, so later changes the caller makes show through this
     * model.
     */
    public FilterModel(String lowPrice, String highPrice, List<String> colorOptions, List<SizeModel> sizeOptions) {
        low_price = lowPrice;
        high_price = highPrice;
        color_options = colorOptions;
        size_options = sizeOptions;
    }

    public FilterModel(JSONObject o) {

        // Prices stay strings exactly as received; no numeric parsing happens here.
        if (!o.isNull("low_price")) {
            this.low_price = o.optString("low_price");
        }

        if (!o.isNull("high_price")) {
            this.high_price = o.optString("high_price");
        }

        if (!o.isNull("color_options")) {

            this.color_options = new ArrayList<String>();

            JSONArray jsonArray = o.optJSONArray("color_options");
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString(i) turns a non-string entry into its string form; for example, a
                // number 3 becomes "3".
                String obj = jsonArray.optString(i);
                this.color_options.add(obj);
            }
        }

        if (!o.isNull("size_options")) {

            this.size_options = new ArrayList<SizeModel>();

            JSONArray jsonArray = o.optJSONArray("size_options");
            for (int i = 0; i < jsonArray.length(); i++) {
                SizeModel size_option = new SizeModel(jsonArray.optJSONObject(i));

                this.size_options.add(size_option);
            }
        }
    }
}
