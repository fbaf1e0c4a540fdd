/*
 * Describes a physical store parsed from JSON: its address, coordinates, department flags and
 * opening and closing times for each weekday. isOpenedNow picks today's pair of times from the
 * device clock and passes it to isBetweenTime, which compares the current hour and minute with the
 * parsed HH.mm values. The distance fields and stock_count are not read from the JSON; they stay 0
 * until set directly or through setStockCount.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class StoreModel implements Serializable {
    public int id;
    public String address1;
    public String address2;
    public String city;
    public String country_code;
    public String email;
    public String image;
    /**
     * optDouble returns NaN for a missing or non-numeric coordinate, so after JSON parsing these
     * are non-null but may be NaN.
     */
    public Double latitude;
    public Double longitude;
    public String name;
    public String phone;
    public String postal_code;
    public String store_hours;
    public Boolean collect_in_store;
    public Boolean has_boys_department;
    public Boolean has_girls_department;
    public Boolean has_men_department;
    public Boolean has_women_department;
    public Boolean has_style_advisor;
    /**
     * Times are raw strings in the HH.mm form that isBetweenTime parses, e.g. "09.30"; optString
     * turns a missing key into an empty string.
     */
    public String monday_open;
    public String monday_close;
    public String tuesday_open;
    public String tuesday_close;
    public String wednesday_open;
    public String wednesday_close;
    public String thursday_open;
    public String thursday_close;
    public String friday_open;
    public String friday_close;
    public String saturday_open;
    public String saturday_close;
    public String sunday_open;
    public String sunday_close;

    /**
     * Neither constructor sets these; they hold 0 until assigned directly.
     */
    public float distance_to_location;

    public double calculatedDistanceInMetersToYou;

    public int stock_count = 0;

    /**
     * Builds a minimal store from only an address line and a name. id is -999, the coordinates are
     * 0.0, address2 is empty, and every other reference stays null.
     */
    public StoreModel(String address1, String name) {
        this.id = -999;
        this.address1 = address1;
        this.address2 = "";
        this.name = name;
        this.longitude = 0.0;
        this.latitude = 0.0;
    }

    public StoreModel(JSONObject obj) {

        id = obj.optInt("id");
        address1 = obj.optString("address1");
        address2 = obj.optString("address2");
        city = obj.optString("city");
        if(city.equals("Enschede")) {
            String whatever = "break me bad here";
            whatever+= " ";
        }
        country_code = obj.optString("country_code");
        email = obj.optString("email");
        image = obj.optString("image");
        latitude = obj.optDouble("latitude");
        longitude = obj.optDouble("longitude");
        name = obj.optString("name");
        phone = obj.optString("phone");
        postal_code = obj.optString("postal_code");
        store_hours = obj.optString("store_hours");
        collect_in_store = obj.optBoolean("collect_in_store");
        has_boys_department = obj.optBoolean("has_boys_department");
        has_girls_department = obj.optBoolean("has_girls_department");
        has_men_department = obj.optBoolean("has_men_department");
        has_women_department = obj.optBoolean("has_women_department");
        has_style_advisor = obj.optBoolean("has_style_advisor");
        monday_open = obj.optString("monday_open");
        monday_close = obj.optString("monday_close");
        tuesday_open = obj.optString("tuesday_open");
        tuesday_close = obj.optString("tuesday_close");
        wednesday_open = obj.optString("wednesday_open");
        wednesday_close = obj.optString("wednesday_close");
        thursday_open = obj.optString("thursday_open");
        thursday_close = obj.optString("thursday_close");
        friday_open = obj.optString("friday_open");
        friday_close = obj.optString("friday_close");
        saturday_open = obj.optString("saturday_open");
        saturday_close = obj.optString("saturday_close");
        sunday_open = obj.optString("sunday_open");
        sunday_close = obj.optString("sunday_close");

    }

    public void setStockCount(int stockCount) {
        stock_count = stockCount;
    }


    /**
     * GregorianCalendar.getInstance uses the device's default time zone, so "now" is local
     * wall-clock time. Each weekday is matched to its own open and close pair, and the final false
     * is reached only if no weekday matches.
     */
    public Boolean isOpenedNow() throws ParseException {

        Calendar c = GregorianCalendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentHourMin = c.get(Calendar.MINUTE);

        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
            return  isBetweenTime(currentHour, currentHourMin, monday_open, monday_close);

        } else if(c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            return  isBetweenTime(currentHour, currentHourMin, tuesday_open, tuesday_close);

        }else if(c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            return isBetweenTime(currentHour, currentHourMin, wednesday_open, wednesday_close);

        }else if(c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            return isBetweenTime(currentHour, currentHourMin, thursday_open, thursday_close);

        }else if(c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            return isBetweenTime(currentHour, currentHourMin, friday_open, friday_close);

        }else if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return isBetweenTime(currentHour, currentHourMin, saturday_open, saturday_close);

        }else if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return isBetweenTime(currentHour, currentHourMin, sunday_open, sunday_close);

        }

return false;
    }

    /**
     * Returns false when either time is null. Otherwise both times are parsed with the HH.mm
     * pattern, and text that does not fit, including the empty string stored for a missing key,
     * throws ParseException to the caller.
     */
    private boolean isBetweenTime(int currentHour, int currentHourMin, String shopOpenTime, String shopCloseTime) throws ParseException {

        Boolean enteredCorrectly = false;

        if (shopOpenTime == null || shopCloseTime == null) {
            return false;
        }


        // Only the hour and minute of the parsed dates are used; their date part plays no role.
        SimpleDateFormat parser = new SimpleDateFormat("HH.mm");
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(parser.parse(shopOpenTime));

        Calendar cal2 = GregorianCalendar.getInstance();
        cal2.setTime(parser.parse(shopCloseTime));

        // First checks that the hour lies within the opening and closing hours inclusive, then
        // trims the boundary minutes, so the store counts as open only after the opening minute
        // and before the closing minute. With 09.30 and 18.00, the times 09:30 and 18:00 give
        // false, while 09:31 and 17:59 give true.
        if (currentHour <= cal2.get(Calendar.HOUR_OF_DAY) &
                currentHour >= cal.get(Calendar.HOUR_OF_DAY)) {
            if (currentHour == cal2.get(Calendar.HOUR_OF_DAY)) {
                if (currentHourMin >= cal2.get(Calendar.MINUTE)) {
                    return false;
                }
            } else if (currentHour == cal.get(Calendar.HOUR_OF_DAY)) {
                if (currentHourMin <= cal.get(Calendar.MINUTE)) {
                    return false;
                }
            }
            enteredCorrectly = true;
        }
        return enteredCorrectly;
    }
}
