/*
 * Holds a customer profile as strings, built from explicit values, from SharedPreferences or from
 * a JSON response. The three constructors fill different sets of fields, and only the JSON one
 * sets default_channel and default_locale. The JSON constructor alone has a side effect: when
 * customer_id is present, it stores that value in a private preferences file. The preferences
 * constructor reads keys that match the field names and leaves any missing one null.
 */
package com.pelrino.app.Models;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import org.json.JSONObject;

public class UserModel implements Serializable {
    public
    String _v;
    public String birthday;
    public String customer_no;
    public String email;
    public String first_name;
    public String gender;
    public String job_title;
    public String last_login_time;
    public String last_name;
    public String last_visit_time;
    public String preferred_locale;
    public String default_channel;
    public String default_locale;
    public String previous_login_time;
    public String previous_visit_time;

    /**
     * default_channel and default_locale are not parameters here, so they stay null.
     */
    public UserModel (String _v,String birthday,String customer_no,String email,String first_name,String gender,String job_title,
                      String last_login_time,String last_name,String last_visit_time,String preferred_locale,String previous_login_time,
                      String previous_visit_time){

        this._v = _v;
        this.birthday = birthday;
        this.customer_no = customer_no;
        this.email = email;
        this.first_name = first_name;
        this.gender = gender;
        this.job_title = job_title;
        this.last_login_time = last_login_time;
        this.last_name = last_name;
        this.last_visit_time = last_visit_time;
        this.preferred_locale = preferred_locale;
        this.previous_login_time = previous_login_time;
        this.previous_visit_time = previous_visit_time;


    }

    /**
     * Each getString falls back to null, so an empty preferences store yields a model with every
     * field null.
     */
    public UserModel (SharedPreferences prefs){
        this._v =prefs.getString("_v", null);
        this.birthday = prefs.getString("birthday", null);
        this.customer_no = prefs.getString("customer_no", null);
        this.email = prefs.getString("email", null);
        this.first_name = prefs.getString("first_name", null);
        this.gender = prefs.getString("gender", null);
        this.job_title = prefs.getString("job_title", null);
        this.last_login_time = prefs.getString("last_login_time", null);
        this.last_name = prefs.getString("last_name", null);
        this.last_visit_time = prefs.getString("last_visit_time", null);
        this.preferred_locale = prefs.getString("preferred_locale", null);
        this.previous_login_time = prefs.getString("previous_login_time", null);
        this.previous_visit_time = prefs.getString("previous_visit_time", null);

    }



    /**
     * The Context is needed only for the preferences write at the end.
     */
    public UserModel(Context context, JSONObject obj) {

        _v = obj.optString("_v");
        birthday = obj.optString("birthday");
        customer_no = obj.optString("customer_no");
        email = obj.optString("email");
        first_name = obj.optString("first_name");
        // gender may arrive as text or as a number. A String is kept as is, an Integer or Long
        // becomes text (1 becomes "1"), and any other type leaves gender null. A missing key makes
        // get throw JSONException, which is caught and printed so the remaining fields are still
        // parsed.
        try {
            if(obj.get("gender") instanceof String) {
                gender = obj.optString("gender");
            } else if(obj.get("gender") instanceof Integer || obj.get("gender") instanceof Long) {
                gender = obj.get("gender") + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        job_title = obj.optString("job_title");
        last_login_time = obj.optString("last_login_time");
        last_name = obj.optString("last_name");
        last_visit_time = obj.optString("last_visit_time");
        preferred_locale = obj.optString("preferred_locale");
        default_channel = obj.optString("default_channel");
        default_locale = obj.optString("default_locale");
        previous_login_time = obj.optString("previous_login_time");
        previous_visit_time = obj.optString("previous_visit_time");

        // customer_id is not kept on the model. It goes only into the private preferences file,
        // and commit writes it synchronously before returning.
        if (obj.has("customer_id")) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.pelsavia.WE", Context.MODE_PRIVATE);
            prefs.edit().putString("customer_id", obj.optString("customer_id")).commit();
        }


    }
}
