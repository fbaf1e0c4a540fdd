/*
 * Holds a postal address, filled either from JSON keys named like its fields or from explicit
 * values. The two constructors cover different fields: the JSON one never sets title, and the
 * explicit one leaves address_id, address_name, c_address3 and full_name null.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class DemandwareAdressModel implements Serializable {

    public String first_name;
    public String last_name;
    public String postal_code;
    public String address1;
    public String address2;
    public String city;
    public String country_code;
    public String phone;
    public String company_name;
    public String title;
    public String address_id;
    public String address_name;
    public String c_address3;
    public String c_building;
    public String full_name;

    /**
     * Each key read here falls back to an empty string when missing, so every field this
     * constructor sets is non-null.
     */
    public DemandwareAdressModel(JSONObject json_raw) {
        address1 = json_raw.optString("address1");
        address2 = json_raw.optString("address2");
        address_id = json_raw.optString("address_id");
        address_name = json_raw.optString("address_name");
        city = json_raw.optString("city");
        company_name = json_raw.optString("company_name");
        country_code = json_raw.optString("country_code");
        first_name = json_raw.optString("first_name");
        full_name = json_raw.optString("full_name");
        last_name = json_raw.optString("last_name");
        phone = json_raw.optString("phone");
        postal_code = json_raw.optString("postal_code");

        c_address3 = json_raw.optString("c_address3");
        c_building = json_raw.optString("c_building");

    }

    /**
     * Values are stored as given, with no null checks; since all parameters are Strings, the
     * compiler cannot catch arguments passed in the wrong order.
     */
    public DemandwareAdressModel(String first_name, String last_name, String postal_code, String address1, String address2, String city, String country_code, String phone, String company_name, String title, String c_building) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.postal_code = postal_code;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.country_code = country_code;
        this.phone = phone;
        this.company_name = company_name;
        this.title = title;
        this.c_building = c_building;
    }
}
