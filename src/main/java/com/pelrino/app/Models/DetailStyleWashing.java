/*
 * Three care flags read from JSON. Each flag stays null when its key is absent or JSON null, so
 * callers can tell "not stated" apart from false.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class DetailStyleWashing implements Serializable {

    public Boolean washingDryClean;
    public Boolean iron;
    public Boolean dry;

    // copy constructor
    public DetailStyleWashing(DetailStyleWashing existingWashing) {
        if(existingWashing != null) {
            this.washingDryClean = existingWashing.washingDryClean;
            this.iron = existingWashing.iron;
            this.dry = existingWashing.dry;
        }
    }

    public DetailStyleWashing(JSONObject o) {

        // The isNull guard keeps the flag null; optBoolean on its own would turn a missing key
        // into false.
        if (!o.isNull("washingDryClean")) {
            this.washingDryClean = o.optBoolean("washingDryClean");
        }

        if (!o.isNull("iron")) {
            this.iron = o.optBoolean("iron");
        }

        if (!o.isNull("dry")) {
            this.dry = o.optBoolean("dry");
        }
    }
}
