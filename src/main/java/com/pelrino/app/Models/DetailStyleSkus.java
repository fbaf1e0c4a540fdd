/*
 * Holds one SKU of a style: numeric id and size fields, a price list, a domain list, EAN strings
 * and a link back to its parent DetailStyleOptions. The JSON constructor builds it from one array
 * element. The copy constructor makes a duplicate with fresh price and domain objects but the same
 * parent. getSizeName and hasPrice read the lists afterwards.
 */
package com.pelrino.app.Models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailStyleSkus implements Serializable {

    public int id;
    public int skunumber;
    public String ismain;
    public int size;
    public int size_order;
    public String sizesearch;
    public int sizedescriptionid;
    public int loved_counter;
    public int stock;
    /**
     * Null when the JSON has no "prices" key or it is JSON null; otherwise the entries keep the
     * order of the JSON array.
     */
    public List<DetailStyleSkusPrice> prices;
    /**
     * Null under the same conditions as prices; getSizeName scans it in list order.
     */
    public List<DetailStyleOptionDomains> domains;
    /**
     * Only the "ean" member of each object in the JSON "eans" array is kept; stays null when that
     * key is missing.
     */
    public List<String> eans;
    /**
     * Set by the JSON constructor from its caller; the copy constructor shares this reference
     * rather than copying the parent.
     */
    public DetailStyleOptions parentDetailStyleOptions;

    // copy constructor
    public DetailStyleSkus(DetailStyleSkus existingSkus) {
        // A null argument leaves every field at its default: zero for the ints and null for the
        // references.
        if (existingSkus != null) {
            this.parentDetailStyleOptions = existingSkus.parentDetailStyleOptions;
            this.id = existingSkus.id;
            this.skunumber = existingSkus.skunumber;
            this.ismain = new String(existingSkus.ismain.toString());
            this.size = existingSkus.size;
            this.size_order = existingSkus.size_order;
            this.sizesearch = new String(existingSkus.sizesearch);
            this.sizedescriptionid = existingSkus.sizedescriptionid;
            this.loved_counter = existingSkus.loved_counter;
            this.stock = existingSkus.stock;

            // Each price and domain goes through its own copy constructor, so changing an element
            // of the copy does not touch the source's elements.
            this.prices = new ArrayList<DetailStyleSkusPrice>();
            for (DetailStyleSkusPrice dssp : existingSkus.prices) {
                this.prices.add(new DetailStyleSkusPrice(dssp));
            }

            this.domains = new ArrayList<DetailStyleOptionDomains>();
            for(DetailStyleOptionDomains dsod : existingSkus.domains){
                this.domains.add(new DetailStyleOptionDomains(dsod));
            }

            // The copy keeps null when the source had no EANs; otherwise it gets a new list
            // holding the same strings.
            if (existingSkus.eans != null) {
                this.eans = new ArrayList<String>(existingSkus.eans);
            }
        }
    }

    public String getSizeName() {
        // Returns the description of the first domain whose domaintableype is exactly "Size_Name";
        // later matches are ignored, and null means no domain matched.
        for (DetailStyleOptionDomains obj : domains) {
            if (obj.domaintableype.equals("Size_Name")) {
                return obj.description;
            }
        }
        return null;
    }

    /**
     * A missing prices list or a null first entry counts as having no price. An empty list still
     * returns true.
     */
    public Boolean hasPrice() {
        if(prices == null) {
            return false;
        }
        if(!prices.isEmpty()) {
            if(prices.get(0) == null) {
                Log.d("price_bug", "price was null");
                return false;
            }
        }
        return true;
    }

    public DetailStyleSkus(JSONObject o, DetailStyleOptions parent) {

        // Stored as given, which lets a SKU reach the options object that contains it.
        this.parentDetailStyleOptions = parent;

        // optInt and optString fall back to 0 and an empty string, so a missing scalar key never
        // throws.
        this.id = o.optInt("id");
        this.skunumber = o.optInt("skunumber");
        this.ismain = o.optString("ismain");
        this.size = o.optInt("size");
        this.size_order = o.optInt("size_order");
        this.sizesearch = o.optString("sizesearch");
        this.sizedescriptionid = o.optInt("sizedescriptionid");
        this.stock = o.optInt("stock");
        this.loved_counter = o.optInt("loved_counter");

        // isNull is true both for an absent key and for an explicit JSON null, and either case
        // leaves the list null.
        if (!o.isNull("prices")) {

            this.prices = new ArrayList<DetailStyleSkusPrice>();

            JSONArray jsonArray = o.optJSONArray("prices");
            for (int i = 0; i < jsonArray.length(); i++) {
                DetailStyleSkusPrice obj = new DetailStyleSkusPrice(jsonArray.optJSONObject(i));

                this.prices.add(obj);
            }
        }
        if (!o.isNull("domains")) {

            this.domains = new ArrayList<DetailStyleOptionDomains>();

            JSONArray jsonArray = o.optJSONArray("domains");
            for (int i = 0; i < jsonArray.length(); i++) {
                DetailStyleOptionDomains obj = new DetailStyleOptionDomains(jsonArray.optJSONObject(i));

                this.domains.add(obj);
            }
        }

        if (!o.isNull("eans")) {

            this.eans = new ArrayList<String>();

            JSONArray jsonArray = o.optJSONArray("eans");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is an object, so [{"ean":"123"}] yields the list ["123"].
                JSONObject ean = jsonArray.optJSONObject(i);
                eans.add(ean.optString("ean"));
            }
        }
    }
}
