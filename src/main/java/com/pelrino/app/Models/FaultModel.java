/*
 * Carries an error's type and message taken from a JSON object.
 */
package com.pelrino.app.Models;

import org.json.JSONObject;

public class FaultModel {

    public String type;
    public String message;

    public FaultModel(JSONObject o) {

        // Both fields stay null unless a non-null "fault" key exists; type and message are then
        // read from the same top-level object.
        if (!o.isNull("fault")) {
            this.type = o.optString("type");
            this.message = o.optString("message");
        }
    }

    public FaultModel(JSONObject o, Boolean typeAsMessage) {
        if (!typeAsMessage) {
            this.type = o.optString("type");
            this.message = o.optString("message");
        } else {
            this.message = o.optString("type");
        }
    }
}
