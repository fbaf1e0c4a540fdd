/*
 * Holds one domain entry as type, description and locale strings, built from JSON or copied from
 * another entry; getColorList matches sizes through entries whose type is Size_Name.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class DetailStyleOptionDomains implements Serializable
{

    public String domaintableype;
    public String description;
    public String locale;

    /**
     * A missing key gives an empty string through optString.
     */
    public DetailStyleOptionDomains(JSONObject optionDomainObject)
    {
        this.domaintableype = optionDomainObject.optString("domaintableype");
        this.description = optionDomainObject.optString("description");
        this.locale = optionDomainObject.optString("locale");
    }

    /**
     * A null source leaves all three fields null; a source with any null field throws from
     * toString.
     */
    public DetailStyleOptionDomains(DetailStyleOptionDomains other)
    {
        if(other != null){
            this.domaintableype = new String(other.domaintableype.toString());
            this.description = new String(other.description.toString());
            this.locale = new String(other.locale.toString());
        }
    }

}
