/*
 * Holds one line of an order receipt: the item's style, colour, size, SKU, quantity and prices,
 * parsed from a JSON object when Document builds its line list. The JSON constructor fills only
 * the twelve fields it has keys for. The five fields declared after them stay null until other
 * code sets them through their setters.
 */
package com.pelrino.app.Models.OrderReceipt;

import java.io.Serializable;

import org.json.JSONObject;

public class DocumentLine implements Serializable {
    private String Id;
    /**
     * Integer fields are filled through optInt, so a missing key becomes 0, not null; for example,
     * a line JSON without SizeId makes getSizeId() return 0.
     */
    private Integer LineId;
    private String Style;
    private Integer ColorId;
    private String ColorDescription;
    private Integer SizeId;
    private String SizeDescription;
    private String ArticleDescription;
    private Integer SKU;
    private Integer Quantity;
    /**
     * Prices come from optDouble and are NaN when the key is absent.
     */
    private Double GrossPrice;
    /**
     * Read from the key spelled Netprice with a lowercase p; JSON keys are case-sensitive, so a
     * payload that uses NetPrice leaves this NaN.
     */
    private Double Netprice;

    /**
     * Not set by the JSON constructor, so it stays null until setStyleNumber is called, unlike the
     * parsed Integer fields, which default to 0.
     */
    private Integer styleNumber;
    private String colorCode;
    private String commercialName;
    private String shortDescription;
    private String image;

    public DocumentLine(){

    }
    /**
     * Requires a non-null JSONObject; each key is read on its own, so a missing or mistyped key
     * affects only its own field and never stops the rest from being filled.
     */
    public DocumentLine(JSONObject json){
        setId(json.optString("Id"));
        setLineId(json.optInt("LineId"));
        setStyle(json.optString("Style"));
        setColorId(json.optInt("ColorId"));
        setColorDescription(json.optString("ColorDescription"));
        setSizeId(json.optInt("SizeId"));
        setSizeDescription(json.optString("SizeDescription"));
        setArticleDescription(json.optString("ArticleDescription"));
        // Read as an int, so a SKU sent as text that is not a number becomes 0.
        setSKU(json.optInt("SKU"));
        setQuantity(json.optInt("Quantity"));
        setGrossPrice(json.optDouble("GrossPrice"));
        setNetprice(json.optDouble("Netprice"));
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public Integer getLineId() {
        return LineId;
    }

    public void setLineId(Integer lineId) {
        LineId = lineId;
    }

    public String getStyle() {
        return Style;
    }

    public void setStyle(String style) {
        Style = style;
    }

    public Integer getColorId() {
        return ColorId;
    }

    public void setColorId(Integer colorId) {
        ColorId = colorId;
    }

    public String getColorDescription() {
        return ColorDescription;
    }

    public void setColorDescription(String colorDescription) {
        ColorDescription = colorDescription;
    }

    public Integer getSizeId() {
        return SizeId;
    }

    public void setSizeId(Integer sizeId) {
        SizeId = sizeId;
    }

    public String getSizeDescription() {
        return SizeDescription;
    }

    public void setSizeDescription(String sizeDescription) {
        SizeDescription = sizeDescription;
    }

    public String getArticleDescription() {
        return ArticleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        ArticleDescription = articleDescription;
    }

    public Integer getSKU() {
        return SKU;
    }

    public void setSKU(Integer SKU) {
        this.SKU = SKU;
    }

    public Integer getQuantity() {
        return Quantity;
    }

    public void setQuantity(Integer quantity) {
        Quantity = quantity;
    }

    public Double getGrossPrice() {
        return GrossPrice;
    }

    public void setGrossPrice(Double grossPrice) {
        GrossPrice = grossPrice;
    }

    public Double getNetprice() {
        return Netprice;
    }

    public void setNetprice(Double netprice) {
        Netprice = netprice;
    }

    public Integer getStyleNumber() {
        return styleNumber;
    }

    public void setStyleNumber(Integer styleNumber) {
        this.styleNumber = styleNumber;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getCommercialName() {
        return commercialName;
    }

    public void setCommercialName(String commercialName) {
        this.commercialName = commercialName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
