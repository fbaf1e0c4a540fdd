/*
 * Holds one style number with its image and thumbnail links, parsed from JSON; missing links
 * become empty strings.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class StyleModel implements Serializable{
//    {
//        "StyleNumber":3452384,
//            "image":"http://images.example/Print_3.jpg",
//            "thumb":"http://images.example/thumbs/Print_3.jpg"
//    },

    public int styleNumber;
    public String image_link;
    public String thumb_link;

    /**
     * The key is the capitalised StyleNumber. optInt converts a numeric string such as "3213760"
     * to 3213760 and yields 0 if the key is absent or the value is not numeric.
     */
    public StyleModel(JSONObject obj){
        //"StyleNumber":"3213760"
        styleNumber = obj.optInt("StyleNumber");
        image_link = obj.optString("image");
        thumb_link = obj.optString("thumb");
    }

}
