/*
 * Parses a lookbook collection from JSON into a title and a list of looks, stamping the collection
 * title onto every look it builds.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllLookBookModel implements Serializable {
    public String title;
    public List<LookBookModel> looks;

    public AllLookBookModel(JSONObject json_raw) {
        title = json_raw.optString("title");
        String myTitle = json_raw.optString("title");
        JSONArray lookArray = json_raw.optJSONArray("looks");
        looks = new ArrayList<>();
        // A missing or non-array "looks" value leaves the list empty rather than null.
        for (int i = 0; lookArray != null && i < lookArray.length(); ++i) {
            LookBookModel model = new LookBookModel(lookArray.optJSONObject(i));
            model.title = myTitle;
            looks.add(model);
        }
    }
}
