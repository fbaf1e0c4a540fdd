/*
 * Describes one size by id, name and locale, built from explicit values or from JSON.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class SizeModel implements Serializable{
    public int id;
    public String name;
    public String locale;



    public SizeModel(int id, String name, String locale) {
        this.id = id;
        this.name = name;
        this.locale = locale;
    }

    /**
     * isNull is true for an absent key or a JSON null, so such keys leave id at 0 and name or
     * locale null rather than empty.
     */
    public SizeModel(JSONObject obj){

        if(!obj.isNull("id")){
            id = obj.optInt("id");
        }

        if(!obj.isNull("name")){
            name = obj.optString("name");
        }

        if(!obj.isNull("locale")){
            locale = obj.optString("locale");
        }

    }



}
