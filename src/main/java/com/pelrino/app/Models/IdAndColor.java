/*
 * Reads an "ID" and a "color" string from a JSON object; each is empty when missing.
 */
package com.pelrino.app.Models;

import org.json.JSONObject;

public class IdAndColor {

    public String ID;
    public String color;

    public IdAndColor(JSONObject o) {

        this.ID = o.optString("ID");
        this.color = o.optString("color");
    }
}
