/*
 * Holds a customer's account settings parsed once from a JSON object. The constructor copies only
 * the top-level scalar values, so nested blocks such as the stats and address objects in the
 * sample above are not read. Every field is filled through org.json's opt accessors, so a missing
 * key never throws: strings become "", numbers 0 and flags false.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

//"customer_no":123456,
//"birthday":"2004-06-23",
//"first_name":"John",
//"last_name":"Connor",
//"gender":"m",
//"job_title":"cs",
//"last_login_time":"2015-04-30T11:22:17.000Z",
//"last_visit_time":"2015-04-30T11:22:17.000Z",
//"preferred_locale":"en_GB",
//"previous_login_time":"2015-04-30T11:22:17.000Z",
//"previous_visit_time":"2015-04-30T11:22:17.000Z",
//"push_notifications":false,
//"push_token":"",
//"device_uuid":"",
//"device_type":"",
//"active":true,
//"accept_push":false,
//"default_size":"",
//"default_channel":"EU",
//"default_locale":"en_GB",
//"stats":{
//        "login_count":12,
//        "wishlist":5,
//        "bag":2,
//        "last_login_date":"2015-04-30T11:22:17.000Z",
//        "last_visit_date":"May 23rd, 2015",
//        "last_fulfillment_date":false,
//        "incidents_active":5,
//        "incidents_all":5,
//        "points_earned":"450",
//        "points_till_next_coupon":"900"},
//"home_address":null,
//"work_address":{
//        "first_name":"John",
//        "last_name":"Connor",
//        "company_name":false,
//        "address1":"7",
//        "address2":"",
//        "address3":"",
//        "postal_code":"30069",
//        "city":"Lawrenceville",
//        "country_code":"US",
//        "phone":"",
//        "country_label":"US"},
//"other_address":null,
//"round_trip_address":null}

public class SettingsModel implements Serializable {

    /**
     * Boxed Long, but optLong returns 0 for a missing or non-numeric value, so after the JSON
     * constructor this is never null.
     */
    public Long customer_no;
    public String birthday;
    /**
     * email and login_token are read although the sample above lacks them; when absent they become
     * empty strings.
     */
    public String email;
    public String first_name;
    public String last_name;
    public String gender;
    public String job_title;
    /**
     * Times are kept as raw text such as "2015-04-30T11:22:17.000Z"; nothing here parses them.
     */
    public String last_login_time;
    public String last_visit_time;
    public String preferred_locale;
    public String previous_login_time;
    public String previous_visit_time;
    /**
     * The three Boolean fields are boxed, yet optBoolean gives false for an absent key, so they
     * are never null here and false cannot be told apart from a missing value.
     */
    public Boolean push_notifications;
    public String push_token;
    public String device_uuid;
    public String device_type;
    public Boolean active;
    public Boolean accept_push;
    public String default_size;
    public String default_channel;
    public String default_locale;
    public String login_token;


    /**
     * Each assignment reads its own key independently, so the order of these lines does not matter
     * and any extra keys in the JSON are ignored.
     */
    public SettingsModel(JSONObject obj){

        customer_no = obj.optLong("customer_no");
        birthday = obj.optString("birthday");
        email = obj.optString("email");
        first_name = obj.optString("first_name");
        last_name = obj.optString("last_name");
        gender = obj.optString("gender");
        job_title = obj.optString("job_title");
        last_login_time = obj.optString("last_login_time");
        last_visit_time = obj.optString("last_visit_time");
        preferred_locale = obj.optString("preferred_locale");
        previous_login_time = obj.optString("previous_login_time");
        previous_visit_time = obj.optString("previous_visit_time");
        push_notifications = obj.optBoolean("push_notifications");
        push_token = obj.optString("push_token");
        device_uuid = obj.optString("device_uuid");
        device_type = obj.optString("device_type");
        active = obj.optBoolean("active");
        accept_push = obj.optBoolean("accept_push");
        default_size = obj.optString("default_size");
        default_channel = obj.optString("default_channel");
        default_locale = obj.optString("default_locale");
        login_token = obj.optString("login_token");
    }


}
