/*
 * Parses one product category from JSON, including its nested filter options, which are passed
 * whole to FilterModel. Every key is guarded by isNull, so an absent or null value leaves the
 * field at its default: 0 for the ints, null for the strings, active and filters.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class StyleCategory implements Serializable{
        //    {
//              "id": 4,
//                "locale_id": 44,
//                "demandware_id": "women:dresses",
//                "number_subcategories": 2,
//                "number_styles": 2898,
//                "name": "Dresses",
//                "thumbnail": "/content/img/assets/home/categories/womens/dresses.jpg",
//                "active": true,
//                "filters": {
//                "colors": [
//                    "Black",
//                    "White",
//                    "Blue",
//                    "Pink",
//                    "Green",
//                    "Multicolor"
//                    ],
//                "prices": [
//          {
//          "min": 10,
//                    "max": 20
//          },
//        {
//          "min": 20,
//                    "max": 50
//          },
//        {
//          "min": 50,
//                    "max": 100
//          }
//        ],
//        "sizes": [
//        "XS",
//        "S",
//        "L"
//        ],
//        "sort_options": [
//        "Price LT HT",
//        "Price HT LT",
//        "Newest",
//        "Oldest"
//        ]
//        }
//        },

    public int id;
    public int locale_id;
    public String demandware_id;
    public int number_subcategories;
    public int number_styles;
    public String name;
    public String thumbnail;
    /**
     * Boxed, so null can signal that the key was absent or null, separately from an explicit
     * false.
     */
    public Boolean active;
    public FilterModel filters;

    public StyleCategory(JSONObject obj){

        if(!obj.isNull("id")){
            // optInt also accepts numeric strings, so "4" becomes 4; a non-numeric value gives 0.
            id = obj.optInt("id");
        }

        if(!obj.isNull("locale_id")){
            locale_id = obj.optInt("locale_id");
        }

        if(!obj.isNull("demandware_id")){
            demandware_id = obj.optString("demandware_id");
        }

        if(!obj.isNull("number_subcategories")){
            number_subcategories = obj.optInt("number_subcategories");
        }

        if(!obj.isNull("number_styles")){
            number_styles = obj.optInt("number_styles");
        }

        if(!obj.isNull("name")){
            name = obj.optString("name");
        }

        if(!obj.isNull("thumbnail")){
            thumbnail = obj.optString("thumbnail");
        }

        if(!obj.isNull("active")){
            active = obj.optBoolean("active");
        }

        if(!obj.isNull("filters")){
            // optJSONObject returns null when the value is present but is not an object, such as a
            // string or an array, and FilterModel then receives that null.
            filters = new FilterModel(obj.optJSONObject("filters"));
        }

    }

}
