/*
 * Holds one order receipt parsed from a JSON object, with its lines held as DocumentLine objects.
 * The JSON constructor copies each top-level key through its setter and then builds the line list,
 * accepting DocumentLines either as an array or as a single object. The no-argument constructor
 * leaves every field null for callers that fill it through setters. StoreName is the one field the
 * JSON constructor never reads, so it stays null until setStoreName is called.
 */
package com.pelrino.app.Models.OrderReceipt;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Representing a DemandWare (DW) Document */
public class Document implements Serializable {
    /**
     * Identifiers and timestamps are kept as the text received, never parsed into numbers or
     * dates; a key absent from the JSON becomes an empty string through optString.
     */
    private String Id;
    /**
     * Filled through optInt, so a missing or non-numeric StoreNumber becomes 0 rather than null;
     * it is null only after the no-argument constructor.
     */
    private Integer StoreNumber;
    private String DocumentNumber;
    private String TicketId;
    private String OrderDateTime;
    private String CustomerId;
    private String TouchPoint;
    private String CurrencyISOCode;
    /**
     * The amount fields come from optDouble, which yields NaN when the key is absent, so code that
     * sums or formats them must expect NaN, not null; for example, a receipt JSON without
     * ShippingCost makes getShippingCost() return NaN.
     */
    private Double SubTotal;
    private Double TotalOrderDiscount;
    private Double ShippingCost;
    private Double Total;
    private String Status;
    private String StatusDateTime;
    private String KCMStatus;
    private String KCMExportFile;
    private String KCMSendAfter;
    private String DateCreated;
    /**
     * Never null after the JSON constructor, which always assigns a fresh list, possibly empty;
     * null after the no-argument constructor until setDocumentLines is called.
     */
    private ArrayList<DocumentLine> DocumentLines;

    /**
     * Not among the JSON keys read below, so it has to be supplied separately through
     * setStoreName.
     */
    private String StoreName;

    public Document(){

    }
    /**
     * Constructs a Document object populated with the contents of a JSONObject
     */
    public Document(JSONObject json){
        setId(json.optString("Id"));
        setStoreNumber(json.optInt("StoreNumber"));


        setDocumentNumber(json.optString("DocumentNumber"));
        setTicketId(json.optString("TicketId"));
        setOrderDateTime(json.optString("OrderDateTime"));
        setCustomerId(json.optString("CustomerId"));
        setTouchPoint(json.optString("TouchPoint"));
        setCurrencyISOCode(json.optString("CurrencyISOCode"));
        setSubTotal(json.optDouble("SubTotal"));
        setShippingCost(json.optDouble("ShippingCost"));
        setTotalOrderDiscount(json.optDouble("TotalOrderDiscount"));
        setTotal(json.optDouble("Total"));
        setStatus(json.optString("Status"));
        setStatusDateTime(json.optString("StatusDateTime"));
        setKCMStatus(json.optString("KCMStatus"));
        setKCMExportFile(json.optString("KCMExportFile"));
        setKCMSendAfter(json.optString("KCMSendAfter"));
        setDateCreated(json.optString("DateCreated"));
        // optJSONObject returns null both when the key is absent and when its value is an array,
        // so a null here sends control to the array check below.
        JSONObject documentLineJson = json.optJSONObject("DocumentLines");
        // The list is created before either branch, so a receipt with no DocumentLines key, or
        // with a value that is neither an object nor an array, ends with an empty list instead of
        // null.
        setDocumentLines(new ArrayList<>());
        /*
         * `DocumentLines` may come either as an array of document lines
         * or as a single object; both forms are handled here.
         */

        if(documentLineJson==null){
            // An array of n objects gives n lines in array order; an empty array gives none; a
            // missing key leaves documentLineArray null and the list empty.
            JSONArray documentLineArray = json.optJSONArray("DocumentLines");
            if(documentLineArray!=null)
            for(int i=0;i<documentLineArray.length();i++) {
                DocumentLine documentLine = new DocumentLine(documentLineArray.optJSONObject(i));
                getDocumentLines().add(documentLine);
            }

        }else {
            // A single object is wrapped as a one-element list, so callers can iterate
            // getDocumentLines() the same way whichever form arrived.
            DocumentLine documentLine = new DocumentLine(documentLineJson);
            getDocumentLines().add(documentLine);
        }

    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public Integer getStoreNumber() {
        return StoreNumber;
    }

    public void setStoreNumber(Integer storeNumber) {
        StoreNumber = storeNumber;
    }

    public String getDocumentNumber() {
        return DocumentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        DocumentNumber = documentNumber;
    }

    public String getTicketId() {
        return TicketId;
    }

    public void setTicketId(String ticketId) {
        TicketId = ticketId;
    }

    public String getOrderDateTime() {
        return OrderDateTime;
    }

    public void setOrderDateTime(String orderDateTime) {
        OrderDateTime = orderDateTime;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public String getTouchPoint() {
        return TouchPoint;
    }

    public void setTouchPoint(String touchPoint) {
        TouchPoint = touchPoint;
    }

    public String getCurrencyISOCode() {
        return CurrencyISOCode;
    }

    public void setCurrencyISOCode(String currencyISOCode) {
        CurrencyISOCode = currencyISOCode;
    }

    public Double getSubTotal() {
        return SubTotal;
    }

    public void setSubTotal(Double subTotal) {
        SubTotal = subTotal;
    }

    public Double getTotalOrderDiscount() {
        return TotalOrderDiscount;
    }

    public void setTotalOrderDiscount(Double totalOrderDiscount) {
        TotalOrderDiscount = totalOrderDiscount;
    }

    public Double getTotal() {
        return Total;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStatusDateTime() {
        return StatusDateTime;
    }

    public void setStatusDateTime(String statusDateTime) {
        StatusDateTime = statusDateTime;
    }

    public String getKCMStatus() {
        return KCMStatus;
    }

    public void setKCMStatus(String KCMStatus) {
        this.KCMStatus = KCMStatus;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * document's lines.
     */
    public ArrayList<DocumentLine> getDocumentLines() {
        return DocumentLines;
    }

    /**
     * Replaces the list reference; passing null makes getDocumentLines() return null.
     */
    public void setDocumentLines(ArrayList<DocumentLine> documentLines) {
        DocumentLines = documentLines;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public Double getShippingCost() {
        return ShippingCost;
    }

    public void setShippingCost(Double shippingCost) {
        ShippingCost = shippingCost;
    }

    public String getKCMExportFile() {
        return KCMExportFile;
    }

    public void setKCMExportFile(String KCMExportFile) {
        this.KCMExportFile = KCMExportFile;
    }

    public String getKCMSendAfter() {
        return KCMSendAfter;
    }

    public void setKCMSendAfter(String KCMSendAfter) {
        this.KCMSendAfter = KCMSendAfter;
    }
}
