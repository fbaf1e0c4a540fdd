/*
 * Holds a message with an id, a read flag and a timestamp in seconds, read from JSON; getDate
 * formats the timestamp for display.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class InboxItemModel implements Serializable {

    public int id;
    public String message;
    public Boolean is_read;
    /**
     * Seconds since the epoch, reached only through getDate and setDate.
     */
    private long date_sec = 0;

    public InboxItemModel(JSONObject o) {

        this.id = o.optInt("id");
        this.message = o.optString("message");
        this.is_read = o.optBoolean("is_read");
        this.date_sec = o.optLong("date");
    }

    public String getDate() {
        // Multiplies by 1000 because Date takes milliseconds; for example, 1500 seconds becomes
        // 1,500,000 ms. The result is printed as day-month-year in the device's current time zone.
        Date date = new Date(date_sec * 1000L);
        SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy");
        formater.setTimeZone(Calendar.getInstance().getTimeZone());
        return formater.format(date);
    }

    // setter for date_sec since it is private
    public void setDate(long date) {
        date_sec = date;
    }
}
