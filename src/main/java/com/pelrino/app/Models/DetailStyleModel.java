/*
 * Models one product style parsed from a JSON object: its colour options with their skus, images,
 * assignments, domains, locales and washing data, plus a chosen default sku, option and image.
 * Parsing fills the lists and can drop options whose skus' stock sums to zero. It then picks
 * defaults from the first assignment whose default sku exists among the kept options, clearing
 * them when that option has no image of its colour. convertToListWithSlicing turns a list of
 * parsed styles into a display list. There, each style with assignments in a given category is
 * replaced by one deep copy per matching assignment, each with its own default sku and position,
 * and the result is ordered by that position. The copy constructor and setDefaultFields build
 * those per-assignment copies, and the remaining methods look up skus, options and colours within
 * the kept options.
 */
package com.pelrino.app.Models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailStyleModel implements Serializable{

    public int styleNumberID;
    /**
     * Parsed from JSON; convertToListWithSlicing matches slices to their original style by this
     * number.
     */
    public int styleNumber;
    /**
     * Sku number the defaults are built around; it becomes -999 when a matched option has no image
     * of its colour, and stays 0 after parsing when no assignment's sku matched.
     */
    public long defaultskuNumber;
    public Integer defaultAssignmentPosition; //position inside the assignment list when it creates this model
    /**
     * Counts only the options with stock that precede the matched one: with options A (stock 5), B
     * (stock 0), C (stock 2) and the default sku in C it is 1, the index C has once zero-stock
     * options are left out.
     */
    public int defaultOptionNumber; //position inside the options array list

    /**
     * Holds every option when parsed with removeZeroStock false; the default-picking and lookup
     * methods read this list only.
     */
    public List<DetailStyleOptions> options; //options with stock when zero stock options are removed
    /**
     * After parsing, every option with or without stock in JSON order; the filtered options list
     * holds the same instances.
     */
    public List<DetailStyleOptions> optionsIncludingZeroStock;

    public List<DetailStyleOptionDomains> domains;
    public List<DetailStyleLocalisationLocale> style_locales;
    public List<DetailStyleImages> images;
    public List<DetailStyleAssignments> assignmentsList;
    public DetailStyleWashing washing;

    public Boolean allready_added = false;
    /**
     * Set on each style that enters the merge in convertToListWithSlicing; copies inherit it, and
     * generateAdditionalSlicing neither recomputes nor returns copies of a style already marked.
     */
    public Boolean allready_sliced = false;
    /**
     * Sum of loved_counter over every sku in the kept options, filled in by
     * convertToListWithSlicing and copied onto each slice; stays 0 until then.
     */
    public int love_counter = 0;
    public String wishListSku;
    public String styleDescription;

    public CouponModel coupon;

    public String colorID;
    public String productID;

    /**
     * Chosen by setInitialDefaultFields or setDefaultFields; the no-image reset sets all three to
     * null.
     */
    public DetailStyleSkus defaultSku;
    public DetailStyleOptions defaultOption;
    public DetailStyleImages defaultImage;

    /**
     * Read only from the first element in convertToListWithSlicing, where true returns the input
     * list unchanged.
     */
    public boolean dontSlice = false;

    /**
     * Deep-copies a style so a slice can get its own defaults without touching the source. Each
     * field is copied inside its own try block, so a null source field prints a stack trace and
     * leaves just that field unset instead of aborting the copy. coupon, colorID, productID,
     * love_counter and dontSlice are not copied and keep their initial values.
     */
    public DetailStyleModel(DetailStyleModel otherDetailStyle)
    {

        try
        {
            this.styleNumberID = otherDetailStyle.styleNumberID;
        }
        catch (Exception e)
        {e.printStackTrace();}
        try
        {
         this.allready_sliced = otherDetailStyle.allready_sliced;
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            this.styleNumber = otherDetailStyle.styleNumber;
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            // A null source description throws here and leaves styleDescription null.
            this.styleDescription = new String(otherDetailStyle.styleDescription.toString());
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            // The list is created before the loop, so a null source list yields an empty list
            // rather than null; the other list copies below work the same way.
            this.assignmentsList = new ArrayList<DetailStyleAssignments>();
            for(DetailStyleAssignments asig : otherDetailStyle.assignmentsList) {
                this.assignmentsList.add(new DetailStyleAssignments(asig));
            }
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            this.washing = new DetailStyleWashing(otherDetailStyle.washing);
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            this.options = new ArrayList<DetailStyleOptions>();
            for(DetailStyleOptions dso : otherDetailStyle.options) {
                this.options.add(new DetailStyleOptions(dso));
            }
            // If the source options list is null, the exception from the first loop skips this
            // line and optionsIncludingZeroStock stays null.
            this.optionsIncludingZeroStock = new ArrayList<DetailStyleOptions>();
            for(DetailStyleOptions dso : otherDetailStyle.optionsIncludingZeroStock) {
                this.optionsIncludingZeroStock.add(new DetailStyleOptions(dso));
            }
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            this.domains = new ArrayList<>();
            for(DetailStyleOptionDomains domain : otherDetailStyle.domains){
                this.domains.add(new DetailStyleOptionDomains(domain));
            }
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            this.style_locales = new ArrayList<>();
            for( DetailStyleLocalisationLocale drll : otherDetailStyle.style_locales){
                this.style_locales.add(new DetailStyleLocalisationLocale(drll));
            }
        }
        catch (Exception e)
        {e.printStackTrace();}

        try
        {
            this.images = new ArrayList<>();
            for(DetailStyleImages images : otherDetailStyle.images) {
                this.images.add(new DetailStyleImages(images));
            }
        }
        catch (Exception e)
        {e.printStackTrace();}

        // These are new objects, not entries of this.options; setDefaultFields is what later
        // points the defaults at this copy's own list entries.
        try {
            this.defaultSku = new DetailStyleSkus(otherDetailStyle.defaultSku);
        } catch (Exception e) { e.printStackTrace(); }
        try
        {this.defaultOption = new DetailStyleOptions(otherDetailStyle.defaultOption);} catch (Exception e) { e.printStackTrace(); }

        try {this.defaultImage = new DetailStyleImages(otherDetailStyle.defaultImage);} catch (Exception e) {
            e.printStackTrace(); }

        try { this.defaultskuNumber = otherDetailStyle.defaultskuNumber; } catch (Exception e) {
            e.printStackTrace(); }

        try { this.defaultAssignmentPosition = otherDetailStyle.defaultAssignmentPosition; } catch (Exception e) { e.printStackTrace(); }

        try { this.defaultOptionNumber = otherDetailStyle.defaultOptionNumber; } catch(Exception e) { e.printStackTrace(); }
        try
        {
            this.wishListSku = new String(otherDetailStyle.wishListSku.toString());
        }
        catch (Exception e)
        {e.printStackTrace();}

        try {
            this.allready_added = otherDetailStyle.allready_added;
        } catch (Exception e) {
            e.printStackTrace(); }

    }

    /**
     * Parses with zero-stock options removed from options.
     */
    public DetailStyleModel(JSONObject detailStyle)
    {
        constructorFunction(detailStyle, true);
    }

    public DetailStyleModel(JSONObject detailStyle, Boolean removeZeroStock)
    {
        constructorFunction(detailStyle, removeZeroStock);
    }

    /**
     * dontSlice is set after parsing, since parsing never reads it.
     */
    public DetailStyleModel(JSONObject detailStyle, Boolean removeZeroStock, Boolean preventSlicing)
    {
        constructorFunction(detailStyle, removeZeroStock);
        this.dontSlice = preventSlicing;
    }

    /**
     * Rebuilds defaultSku, defaultOption, defaultImage and defaultOptionNumber from the current
     * defaultskuNumber, which the caller sets first, as generateAdditionalSlicing does on each
     * copy. The search does not stop at a match, so a sku number present in several options leaves
     * the last match in place.
     */
    public void setDefaultFields()
    {
        boolean foundAtleastOneImage = false;
        long skunr = defaultskuNumber;
        int defaultOpNumber = 0;
        for (DetailStyleOptions options : options) {
            for (DetailStyleSkus skus : options.skusList) {
                // The sku number is cast to int before comparing, so only its low 32 bits take
                // part.
                if((int)skunr == skus.skunumber){
                    if((""+skus.skunumber).equals("77836977")) Log.d("darn_sku", "this sku sux");
                    defaultSku = skus;
                    defaultOption = options;
                    defaultskuNumber = skunr;
                    boolean foundImageOption = false;
                    // Images keep the ascending sort_order applied at parse time, so the first
                    // image of the option's colour becomes defaultImage; foundAtleastOneImage
                    // lives outside the loops, so later matches do not replace it.
                    for (DetailStyleImages image : images) {
                        if(defaultOption.colourid == image.colour_id){
                            foundImageOption = true;
                            if (!foundAtleastOneImage) {
                                defaultImage = image;
                                foundAtleastOneImage = true;
                            }
                        }
                    }
                    defaultOptionNumber = defaultOpNumber;
                    // Without an image of the option's colour every default is cleared and
                    // defaultskuNumber becomes -999, which makes generateAdditionalSlicing drop
                    // the copy because defaultImage is null.
                    if(!foundImageOption){
                        defaultSku = null;
                        defaultOption = null;
                        defaultskuNumber = -999;
                        defaultImage = null;
                    }
                 }
            }
            // Incremented after the option's skus are checked, so defaultOptionNumber counts only
            // the stocked options before the matched one.
            if(!options.getIfStockZero()){defaultOpNumber++;}
        }

    }

    /**
     * Fills the model from a style JSON object and then picks the defaults. A key that is missing
     * or JSON null leaves its list or washing object null rather than empty.
     */
    public void constructorFunction(JSONObject detailStyle, Boolean removeZeroStock)
    {
        // Missing keys give 0 and an empty string through optInt and optString.
        this.styleNumber = detailStyle.optInt("styleNumber");
        this.styleDescription = detailStyle.optString("styleDescription");

        if(detailStyle.isNull("assignments") == false){
            this.assignmentsList = new ArrayList<>();
            JSONArray assignmentArray = detailStyle.optJSONArray("assignments");

            for (int tp = 0; tp < assignmentArray.length(); tp++) {
                assignmentsList.add(new DetailStyleAssignments(assignmentArray.optJSONObject(tp)));
            }
        }

        if (detailStyle.isNull("washing") == false) {
            JSONObject washing = detailStyle.optJSONObject("washing");
            this.washing = new DetailStyleWashing(washing);
        }

        if (detailStyle.isNull("options") == false) {
            this.options = new ArrayList<>();
            this.optionsIncludingZeroStock = new ArrayList<>();
            for (int op = 0; op < detailStyle.optJSONArray("options").length(); op++) {
                // Each option gets this model as parent and always lands in
                // optionsIncludingZeroStock, while options may skip it.
                DetailStyleOptions optionBlock = new DetailStyleOptions(detailStyle.optJSONArray("options").optJSONObject(op), this);
                optionsIncludingZeroStock.add(optionBlock);

                // With removeZeroStock true an option whose sku stocks are [0, 0] is left out of
                // options, while one with [0, 3] is kept.
                if (removeZeroStock)
                {
                    if(!optionBlock.getIfStockZero()){
                        options.add(optionBlock);
                    }
                }
                else {
                    options.add(optionBlock);
                }

            }
        }

        if (detailStyle.isNull("domains") == false) {
            domains = new ArrayList<>();
            for (int dom = 0; dom < detailStyle.optJSONArray("domains").length(); dom++) {
                this.domains.add(new DetailStyleOptionDomains(detailStyle.optJSONArray("domains").optJSONObject(dom)));
            }
        }

        if (detailStyle.isNull("style_locales") == false) {
            style_locales = new ArrayList<>();
            for (int i = 0; i < detailStyle.optJSONArray("style_locales").length(); i++) {
                this.style_locales.add(new DetailStyleLocalisationLocale(detailStyle.optJSONArray("style_locales").optJSONObject(i)));
            }
        }

        if (detailStyle.isNull("images") == false) {
            this.images = new ArrayList<>();
            for (int i = 0; i < detailStyle.optJSONArray("images").length(); i++) {
                this.images.add(new DetailStyleImages(detailStyle.optJSONArray("images").optJSONObject(i)));
            }
        }

        // Runs last because it needs options, images and assignmentsList already parsed.
        setInitialDefaultFields(0);
    }

    // Picks the default sku from the assignment at the given row, trying the next row when no option matches
    private void setInitialDefaultFields(int row)
    {
        // Sorts images by ascending sort_order in place on every call, including each retry, so
        // the first-match image pick takes the lowest sort_order.
        if(images != null) Collections.sort(images, new ImageComparator());

        boolean foundAtleastOneImage = false;
        boolean canRetry = true;
        // The row < size check ends the recursion once every assignment has been tried; without
        // assignments, options or images no defaults are set.
        if(this.assignmentsList != null && this.assignmentsList.size() > 0 && row < this.assignmentsList.size() && this.assignmentsList.get(row) != null && this.options != null && this.images != null){
            long skunr = this.assignmentsList.get(row).default_sku;
            int defaultOpNumber = 0;
            for (DetailStyleOptions options : options) {
                for (DetailStyleSkus skus : options.skusList) {
                    // Any sku match ends the retries, even if the option then has no image and the
                    // defaults are cleared to -999.
                    if((int)skunr == skus.skunumber){
                        canRetry = false;
                    if((""+skus.skunumber).equals("77836977")) Log.d("darn_sku", "this sku sux");

                        defaultSku = skus;
                        defaultOption = options;
                        defaultskuNumber = skunr;
                        boolean foundImageOption = false;
                        for (DetailStyleImages image : images) {
                            if(defaultOption.colourid == image.colour_id){
                                foundImageOption = true;
                                if (!foundAtleastOneImage) {
                                    defaultImage = image;
                                    foundAtleastOneImage = true;
                                }
                            }
                        }
                        defaultOptionNumber = defaultOpNumber;
                        if(!foundImageOption){
                            defaultSku = null;
                            defaultOption = null;
                            defaultskuNumber = -999;
                            defaultImage = null;
                        }
                    }
                }

                if(!options.getIfStockZero()){
                    defaultOpNumber++;
                }
            }

            // Reached when the assignment's sku is in no kept option, for example because its
            // option was removed as zero-stock: with assignment skus 10 (removed) and 20 (kept),
            // row 0 finds nothing and row 1 sets 20 as default.
            if(canRetry){
                try {
                    setInitialDefaultFields(row + 1);
                } catch (IndexOutOfBoundsException exception) {
                    exception.printStackTrace();
                }
            }

        }

    }

    /**
     * Searches the options of the passed model, not this one, comparing the sku number's decimal
     * string with sku, so 123 matches "123" but not "0123"; returns the first match or null.
     */
    public DetailStyleSkus findSkuByNumber(String sku, DetailStyleModel detailStyleModel) {
        DetailStyleSkus scannedSku = null;

        for (DetailStyleOptions options : detailStyleModel.options) {
            for (DetailStyleSkus skus : options.skusList) {
                if(("" + skus.skunumber).equals(sku))
                {
                    scannedSku = skus;
                    return scannedSku;
                }
            }
        }
        return scannedSku;
    }

    /**
     * The list must be non-empty, since get(0) is read first, and only the first style's dontSlice
     * decides whether the whole list is returned as given. Otherwise styles without a defaultImage
     * are dropped, each remaining style gets its love_counter, and each style with category
     * assignments whose sku is among its kept options is replaced by its slices. The merged list
     * is then ordered by position and filtered again on image data.
     */
    public static List<DetailStyleModel> convertToListWithSlicing(List<DetailStyleModel> detailStyleModelList, int categoryID)
    {
        if(detailStyleModelList.get(0).dontSlice){
            return detailStyleModelList;
        }
        else{
            // returnList holds the caller's own instances, so love_counter and allready_sliced are
            // written onto the input models.
            List<DetailStyleModel> returnList = removeNoDefaultImages(detailStyleModelList);
            List<DetailStyleModel> tempList = new ArrayList<>();
            for (DetailStyleModel detailStyleModel: returnList) {
             int love_counter = 0;

                for (DetailStyleOptions options : detailStyleModel.options) {
                    for (DetailStyleSkus skus: options.skusList) {
                        love_counter += skus.loved_counter;
                    }
                }
                detailStyleModel.love_counter = love_counter;

                List<DetailStyleAssignments> categoryList = new ArrayList<>();
                for (DetailStyleAssignments asignments: detailStyleModel.assignmentsList) {
                    // Only assignments of the requested category produce slices; a style with none
                    // keeps its single entry.
                    if(asignments.category_id == categoryID){
                        categoryList.add(asignments);
                    }
                }
                // Ordering by position makes one style's slices come out in position order, so
                // positions 3 and 1 give the slice for 1 first.
                if(categoryList.size() > 0) Collections.sort(categoryList, new AsignmentComparator());

                if(categoryList.size() > 0)
                {
                    for(DetailStyleModel slice : generateAdditionalSlicing(categoryList, detailStyleModel, love_counter)){
                        tempList.add(slice);
                    }
                }
            }

            List<DetailStyleModel> finalList = new ArrayList<>();
            if(tempList.size() > 0)
            {
                // Each original is followed by all slices with the same styleNumber. With
                // originals S1 and S2, S1 having slices at positions 1 and 3 and S2 none,
                // finalList becomes S1, S1@1, S1@3, S2, and the removal below leaves S1@1, S1@3,
                // S2.
                for (int i = 0; i < returnList.size(); i++) {
                    DetailStyleModel detailStyle = returnList.get(i);
                    // Marked even when it has no slices, which also marks the caller's model for
                    // later calls.
                    detailStyle.allready_sliced = true;
                    finalList.add(detailStyle);
                    Boolean alreadyListed = false;
                    for (DetailStyleModel detailStyleModel: tempList) {
                        if(detailStyle.styleNumber == detailStyleModel.styleNumber){
                            finalList.add(detailStyleModel);
                            alreadyListed = true;
                        }
                    }
                    // remove(Object) drops the first equal entry, which is the original added just
                    // above, so a style with slices is represented only by them.
                    if(alreadyListed){finalList.remove(detailStyle);}
                }
                // A style kept without slices has a null defaultAssignmentPosition and is sorted
                // after the styles that have a position.
                returnList = rearangeFinalList(finalList);
            }
            // Without any slice the filtered, unsorted list is returned and allready_sliced stays
            // unset.
            return returnList;
        }
    }

    /**
     * Keeps, in their original order, only styles whose default-picking found an image.
     */
    private static List<DetailStyleModel> removeNoDefaultImages(List<DetailStyleModel> detailStyleModelList)
    {
        List<DetailStyleModel> returnList = new ArrayList<>();
        for (DetailStyleModel detailStyleModel: detailStyleModelList) {
            if(detailStyleModel.defaultImage != null)returnList.add(detailStyleModel);
        }
        return returnList;
    }

    /**
     * Makes one deep copy for each pairing of an assignment with a kept sku that carries its
     * default_sku, and gives the copy that sku and the assignment's position before recomputing
     * its defaults. Copies left without a default image are dropped.
     */
    private static List<DetailStyleModel> generateAdditionalSlicing(List<DetailStyleAssignments> categoryList, DetailStyleModel detailStyleModel, int loveCount)
    {
        List<DetailStyleModel> tempList = new ArrayList<>();
        if(detailStyleModel.defaultskuNumber == 77891976) Log.d("darn_sku", "is this");
        for (DetailStyleAssignments asignment :  categoryList) {
            for (DetailStyleOptions options : detailStyleModel.options) {
                for (DetailStyleSkus sku: options.skusList) {
                    if(asignment.default_sku == sku.skunumber)
                    {
                       DetailStyleModel tempModel = new DetailStyleModel(detailStyleModel);
                       tempModel.defaultskuNumber = asignment.default_sku;
                       tempModel.defaultAssignmentPosition = asignment.position;

                        // allready_sliced comes from the source through the copy constructor, so
                        // copies of a style already marked are never recomputed or returned.
                        if(tempModel.allready_sliced == false)
                        {
                            tempModel.setDefaultFields();
                            //Check if the model after setting up the defaultFields contains a default image
                            if(tempModel.defaultImage != null){
                                tempList.add(tempModel);
                            }
                            tempModel.allready_sliced = true;
                        }
                        // Set on every copy, including dropped ones; the total is that of the
                        // whole style, not of the chosen sku.
                        tempModel.love_counter = loveCount;
                    }
                }
            }
        }

        return tempList;
    }

    /**
     * Sorts finalList in place by position, nulls last, and keeps only styles whose default image
     * has both image and thumb. A NullPointerException anywhere returns finalList as it stands,
     * unfiltered.
     */
    private static List<DetailStyleModel> rearangeFinalList(List<DetailStyleModel> finalList)
    {
        List<DetailStyleModel> returnList = new ArrayList<>();
        try {
            Collections.sort(finalList, new FinalAsignmentComparator());
            for (int i = 0; i < finalList.size(); i++) {
                DetailStyleModel detailStyle = finalList.get(i);
                if(detailStyle.defaultImage != null && detailStyle.defaultImage.image != null && detailStyle.defaultImage.thumb != null)
                {
                    returnList.add(detailStyle);
                }
            }
            return returnList;
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            return finalList;
        }
    }

    /**
     * Returns the option's skus whose size name is in sizeList, in sku order; a size listed twice
     * adds its sku twice.
     */
    public static List<DetailStyleSkus> getSkusList(List<String> sizeList, DetailStyleOptions detailStyleOptions)
    {
        List<DetailStyleSkus> skuList = new ArrayList<>();
        for (DetailStyleSkus skus :detailStyleOptions.skusList) {
            for(String sizeName : sizeList){
                if(sizeName.equals(skus.getSizeName())){
                    skuList.add(skus);
                }
            }
        }
        return skuList;
    }

    /**
     * Searches only the kept options and returns the first whose colour_code equals colourID, or
     * null; an invalid colour code was replaced by #ffffff during construction, so the original
     * string is not found.
     */
    public DetailStyleOptions getDso(String colourID){
        DetailStyleOptions returnDso = null;
        for(DetailStyleOptions dso: this.options){
            if(dso.colour_code.equals(colourID)){
                returnDso = dso;
                return returnDso;
            }
        }

        return returnDso;
    }


    /**
     * Orders assignments by ascending position; Collections.sort is stable, so equal positions
     * keep their assignment order.
     */
    private static class AsignmentComparator implements Comparator<DetailStyleAssignments> {

        @Override
        public int compare(DetailStyleAssignments a0, DetailStyleAssignments a1) {
            if (a0.position < a1.position) {
                return -1;
            }
            if (a0.position > a1.position) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * A null defaultAssignmentPosition sorts after every non-null position.
     */
    private static class FinalAsignmentComparator implements Comparator<DetailStyleModel> {

        @Override
        public int compare(DetailStyleModel dsm0, DetailStyleModel dsm1) {
            if (dsm0.defaultAssignmentPosition == null || dsm1.defaultAssignmentPosition == null) {
                if (dsm0.defaultAssignmentPosition == null) {
                    return dsm1.defaultAssignmentPosition == null ? 0 : 1;
                }
                return -1;
            }
            if (dsm0.defaultAssignmentPosition.intValue() < dsm1.defaultAssignmentPosition.intValue()) {
                return -1;
            }
            if (dsm0.defaultAssignmentPosition.intValue() > dsm1.defaultAssignmentPosition.intValue()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Orders images by ascending sort_order; used only in setInitialDefaultFields.
     */
    private class ImageComparator implements Comparator<DetailStyleImages> {

        @Override
        public int compare(DetailStyleImages a0, DetailStyleImages a1) {

            if (a0.sort_order < a1.sort_order) {
                return -1;
            }
            if (a0.sort_order > a1.sort_order) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Lists the colour codes of kept options that offer the same size as the sku numbered sku, in
     * option order. With stockCheck true an option counts only if some sku of that size has
     * non-zero stock. Example: sku 5 is size M, red has M with stock 0 and blue has M with stock
     * 2, so stockCheck true gives only blue's code and false gives both.
     */
    public List<String> getColorList(Integer sku, Boolean stockCheck) {
        List<String> returnList = new ArrayList<>();

        // Now get the size description we are looking for
        String sizeDescription = "";
        // The size is the description of the sku's Size_Name domain; if several skus or domains
        // match, the last one found wins.
        for (DetailStyleOptions dso: this.options) {

            for(DetailStyleSkus skuO: dso.skusList){
                if(skuO.skunumber == sku){
                      for(DetailStyleOptionDomains domain: skuO.domains){
                         if(domain.domaintableype.equals("Size_Name")){
                             sizeDescription = domain.description;
                         }
                      }
                }
            }

        }


        //Collect all colors for the current size and stock information
        for (DetailStyleOptions dso: this.options) {
            Boolean hasWantedAvailableSize = false;

            for(DetailStyleSkus skuO: dso.skusList){
                for(DetailStyleOptionDomains domain: skuO.domains){
                    if(domain.domaintableype.equals("Size_Name")  && sizeDescription.equals(domain.description)){
                        if(stockCheck)
                        {
                            if(skuO.stock != 0)
                            {
                                hasWantedAvailableSize = true;
                            }
                        }
                        else
                        {
                            hasWantedAvailableSize = true;
                        }
                    }
                }
            }

            // Each option adds its colour code at most once, however many of its skus match.
            if(hasWantedAvailableSize)
            {
               returnList.add(dso.colour_code);

               if(dso.colour_code.equals("#fdf7ee")){
                   Log.d("got_you", "gotcha");
               }
            }
        }

        Log.d("inverse_picker_bug", "get colorList returned: " + returnList);

        return returnList;
    }
}
