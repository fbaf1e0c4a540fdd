/*
 * Holds an image string and the LookModel entries parsed from the JSON "look" array; the list
 * stays null when "look" is missing or JSON null.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookBookModel implements Serializable {

    public String image;
    public String title;
    public List<LookModel> lookModelList;

    public LookBookModel(JSONObject o) {
        this.image = o.optString("image");

        if (!o.isNull("look")) {
            this.lookModelList = new ArrayList<LookModel>();

            JSONArray jsonArray = o.optJSONArray("look");
            // The null check also ends the loop when "look" holds something other than an array,
            // which leaves the list empty.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                LookModel obj = new LookModel(jsonArray.optJSONObject(i));

                this.lookModelList.add(obj);
            }
        }
    }
}
