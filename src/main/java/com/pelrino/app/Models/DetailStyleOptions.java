/*
 * Represents one colour option of a style: its colour code, numeric ids, domain entries and the
 * skus sold in it. It is built from a JSON option object during style parsing, or as a deep copy
 * when a style is copied. Skus without a price are dropped while parsing. getIfStockZero sums sku
 * stock, and the style model uses it both to filter options and to count option positions.
 */
package com.pelrino.app.Models;

import android.graphics.Color;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailStyleOptions implements Serializable{
    public int id;
    /**
     * After construction from JSON or a non-null source it is a string Color.parseColor accepts,
     * or #ffffff when the given code was not.
     */
    public String colour_code;
    public String ismain;
    public int colourid;
    public int printid;
    public int coloursearchid;
    public int colourcommercialnameid;


    public List<DetailStyleOptionDomains> domainList;
    public List<DetailStyleSkus> skusList;
    /**
     * After JSON parsing it holds the same priced sku instances as skusList; copies hold separate
     * copies of each.
     */
    public List<DetailStyleSkus> skusListIncludingZeroStock;
    /**
     * The copy constructor keeps the original reference, so an option copied into a slice still
     * points at the source style.
     */
    public DetailStyleModel parentDetailStyleModel;

    public boolean flagForDelete = false;

    /**
     * A null source leaves every field at its default, with the lists null. Otherwise ids are
     * copied and lists deep-copied; the source's strings and lists must be non-null, since their
     * toString and iteration run outside any try block.
     */
    public DetailStyleOptions(DetailStyleOptions otherOption)
    {
        if(otherOption != null) {
            this.parentDetailStyleModel = otherOption.parentDetailStyleModel;


            this.id = otherOption.id;
            this.colourid = otherOption.colourid;
            this.printid = otherOption.printid;
            this.coloursearchid = otherOption.coloursearchid;
            this.colourcommercialnameid = otherOption.colourcommercialnameid;

            this.colour_code = new String(otherOption.colour_code.toString());
            try
            {
                // parseColor only tests the string; any exception, such as
                // IllegalArgumentException for an unknown format, falls back to white.
                int testColor = Color.parseColor(this.colour_code);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.colour_code = "#ffffff";
            }
            this.ismain = new String(otherOption.ismain.toString());

            this.domainList = new ArrayList<>();
            for (DetailStyleOptionDomains domain : otherOption.domainList) {
                this.domainList.add(new DetailStyleOptionDomains(domain));
            }

            this.skusList = new ArrayList<>();
            this.skusListIncludingZeroStock = new ArrayList<>();

            for (DetailStyleSkus sku : otherOption.skusList) {
                this.skusList.add(new DetailStyleSkus(sku));
            }

            for (DetailStyleSkus sku : otherOption.skusListIncludingZeroStock) {
                this.skusListIncludingZeroStock.add(new DetailStyleSkus(sku));
            }
        }
    }

    /**
     * The JSON object must contain skus and domains arrays, since their optJSONArray results are
     * used without a null check. Missing numeric keys become 0 and a missing ismain becomes an
     * empty string.
     */
    public DetailStyleOptions(JSONObject optionObject, DetailStyleModel detailStyleModel)
    {
        this.parentDetailStyleModel = detailStyleModel;

        this.id = optionObject.optInt("id");


        this.colour_code = optionObject.optString("colour_code");
        try
        {
            int testColor = Color.parseColor(this.colour_code);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.colour_code = "#ffffff";
        }

        this.ismain = optionObject.optString("ismain");
        this.colourid = optionObject.optInt("colourid");
        this.printid = optionObject.optInt("printid");
        this.coloursearchid = optionObject.optInt("coloursearchid");
        this.colourcommercialnameid = optionObject.optInt("colourcommercialnameid");

        this.skusList = new ArrayList<>();
        this.skusListIncludingZeroStock = new ArrayList<>();
        JSONArray skusArray = optionObject.optJSONArray("skus");

        for (int tp = 0; tp < skusArray.length(); tp++) {
            DetailStyleSkus sku = new DetailStyleSkus(skusArray.optJSONObject(tp), this);
            if(sku.skunumber == 77143655){
                Log.d("search_bug", "sku is present");
            }
            // Only skus whose hasPrice() is true are kept, the same instance going into both
            // lists.
            if(sku.hasPrice())
            {
                this.skusList.add(sku);
                this.skusListIncludingZeroStock.add(sku);
            }
        }

        this.domainList = new ArrayList<>();
        JSONArray domainArray = optionObject.optJSONArray("domains");
        for(int ss = 0; ss < domainArray.length(); ss++){
            this.domainList.add(new DetailStyleOptionDomains(domainArray.optJSONObject(ss)));
        }
    }

    /**
     * Sums stock over skusList and is true only when the total is 0: stocks [0, 3] give false and
     * [0, 0] give true. An option with no priced skus also gives true, so style parsing drops it
     * as zero-stock.
     */
    public Boolean getIfStockZero()
    {
        boolean returnStockZero = false;
        int stockTotal = 0;
        for (DetailStyleSkus skusObject : skusList) {
           stockTotal += skusObject.stock;
        }

        if(stockTotal == 0){
            returnStockZero = true;
        }

        return returnStockZero;
    }
}
