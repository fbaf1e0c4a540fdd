/*
 * Parses one content entry: position, lane, channel, type and audience, an optional localization
 * block, and a "child" whose shape depends on type. The constructor fills at most one of the typed
 * child fields, choosing by type. getChild returns the first non-null typed field in a fixed
 * order.
 */
package com.pelrino.app.Models;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeModel implements Serializable {

    public int id;
    public int position;
    public String lane;
    public int channel_id;
    public String type;

    public int locale;
    public String title;
    public String subtitle;
    public String image;
    public int width;
    public int height;

    public int locale_child;
    public String description;
    public BlogModel blog;
    public String video;
    public StyleCategory category;
    public DetailStyleModel product;
    public AllLookBookModel allLookBookModel;
    /**
     * Starts at 0; the constructor also ends up with 0 through optInt when "audience" is absent.
     */
    public int audience = 0;

    public HomeModel(JSONObject o) {

        this.id = o.optInt("id");
        this.position = o.optInt("position");
        this.lane = o.optString("lane");
        this.channel_id = o.optInt("channel_id");
        this.type = o.optString("type");
        this.audience = o.optInt("audience");
        // Logs each parsed entry's type under the tag "All types"; optString makes it at least an
        // empty string, so the message is never null.
        Log.d("All types", this.type);

        // Without a "localization" object, locale, width and height stay 0 and the text fields
        // stay null.
        if (o.optJSONObject("localization") != null) {
            JSONObject locale_obj = o.optJSONObject("localization");

            this.locale = locale_obj.optInt("locale");
            this.title = locale_obj.optString("title");
            this.subtitle = locale_obj.optString("subtitle");
            this.image = locale_obj.optString("image");
            this.width = locale_obj.optInt("width");
            this.height = locale_obj.optInt("height");
        }

        if (o.optJSONObject("child") != null) {
            JSONObject child_obj = o.optJSONObject("child");

            this.locale_child = child_obj.optInt("locale");
            this.description = child_obj.optString("description");
            // The comparisons are exact and case-sensitive. An unknown type such as "banner" fills
            // none of the typed fields but still keeps locale_child and description.
            if (this.type != null) {
                if (this.type.equals("blog")) {
                    blog = new BlogModel(child_obj);
                }
                if (this.type.equals("video")) {
                    video = child_obj.optString("video");
                }
                if (this.type.equals("category")) {
                    category = new StyleCategory(child_obj);
                }
                if (this.type.equals("product")) {
                    product = new DetailStyleModel(child_obj);
                }
                if (this.type.equals("lookbook")) {
                    allLookBookModel = new AllLookBookModel(child_obj);
                }
            }
        } else {
            if (o.optString("child") != null) {
                this.video = o.optString("child");
            }
        }
    }

    /**
     * Checks blog, video, category, product and allLookBookModel in that order and returns the
     * first non-null one, or null if none is set; callers must test the runtime type.
     */
    public Object getChild() {
        if (blog != null) {
            return blog;
        } else if (video != null) {
            return video;
        } else if (category != null) {
            return category;
        } else if (product != null) {
            return product;
        } else if (allLookBookModel != null) {
            return allLookBookModel;
        }
        return null;
    }
}
