/*
 * Parses a coupon from JSON, keeping its raw text for getRawJson, and exposes its start and end
 * times as day.month.year strings. The id is read from "CouponID" or, failing that, "couponID",
 * and it is the field CartModel and CartItemModel match promotion ids against. Coupon texts come
 * from the "GetCouponsResponseCoupon_CouponText" array unless both description fields are
 * non-empty.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponModel implements Serializable{
    public String StartDateTime;
    public String EndDateTime;
    public Boolean IsRedeemable;
    public String CouponID;
    public Boolean IsShakeCoupon;
    public Boolean IsVisible;
    public Boolean IsGeoLocationCoupon;
    public String GeoLocationStoreID;
    public List<CouponTextModel> GetCouponsResponseCoupon_CouponText;
    public String couponType;
    public String name;
    public String shortDescription;
    public String longDescription;
    public String totalCouponDiscountIncVAT;
    private final String campaignID;
    public String discountCalculationPhase;
    public String canBeExcluded;
    private String jsonObj;
    public String getRawJson() { return jsonObj; }
    /**
     * Neither color field is set by the constructor; both start as null.
     */
    public Integer cartColor;
    public String color;


    public CouponModel(JSONObject json_getCoupons_item) {
        // The whole object is stored as text so getRawJson can return it later.
        this.jsonObj = json_getCoupons_item.toString();
        StartDateTime = json_getCoupons_item.optString("StartDateTime");
        EndDateTime = json_getCoupons_item.optString("EndDateTime");
        IsRedeemable = json_getCoupons_item.optBoolean("IsRedeemable");
        CouponID = json_getCoupons_item.optString("CouponID");
        // optString returns an empty string for a missing key, so an empty value here means the
        // capitalised key was absent or empty.
        if(CouponID.equals(""))
            CouponID = json_getCoupons_item.optString("couponID");
        IsShakeCoupon = json_getCoupons_item.optBoolean("IsShakeCoupon");
        IsVisible = json_getCoupons_item.optBoolean("IsVisible");
        IsGeoLocationCoupon = json_getCoupons_item.optBoolean("IsGeoLocationCoupon");
        GeoLocationStoreID = json_getCoupons_item.optString("GeoLocationStoreID");
        JSONArray couponsResponseCouponCouponText = json_getCoupons_item.optJSONArray("GetCouponsResponseCoupon_CouponText");
        if( couponsResponseCouponCouponText != null ) {
          this.GetCouponsResponseCoupon_CouponText = new ArrayList<>();
          for (int i = 0; i < couponsResponseCouponCouponText.length(); ++i) {
                  this.GetCouponsResponseCoupon_CouponText.add(new CouponTextModel(couponsResponseCouponCouponText.optJSONObject(i)));
           }
       }
        couponType = json_getCoupons_item.optString("couponType");
        name = json_getCoupons_item.optString("name");
        shortDescription = json_getCoupons_item.optString("shortDescription");
        longDescription = json_getCoupons_item.optString("longDescription");
        totalCouponDiscountIncVAT = json_getCoupons_item.optString("totalCouponDiscountIncVAT");
        campaignID = json_getCoupons_item.optString("campaignID");
        discountCalculationPhase = json_getCoupons_item.optString("discountCalculationPhase");
        canBeExcluded = json_getCoupons_item.optString("canBeExcluded");

        // optString never returns null, so both checks pass and only the empty-string test below
        // decides.
        boolean c1 = shortDescription != null;
        boolean c2 = longDescription != null ;
        if( c1 & c2){
            // When both descriptions are non-empty, any list read from the array is replaced by a
            // single entry built from them, with an empty locale and the coupon name.
            if(!shortDescription.equals("")  & !longDescription.equals("")) {
                this.GetCouponsResponseCoupon_CouponText = new ArrayList<>();
                this.GetCouponsResponseCoupon_CouponText.add(new CouponTextModel(shortDescription, longDescription, "", name));
            }
        }
    }
    /**
     * Reads StartDateTime as epoch milliseconds and formats it in the device's default time zone,
     * padding day and month to two digits; the fifth of January gives "05.01." followed by the
     * year. A non-numeric or empty value throws NumberFormatException.
     */
    public String getStartDateTime(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(Long.parseLong(StartDateTime)));
        String nl = ""+cal.get(Calendar.DAY_OF_MONTH);
        if( nl.length() == 1)
            nl = "0"+nl;
        String ol = ""+(cal.get(Calendar.MONTH)+1);
        if( ol.length() == 1)
            ol = "0"+ol;
        String pl = ""+cal.get(Calendar.YEAR);
        return nl+"."+ol+"."+pl;
    }
    /**
     * Same conversion as getStartDateTime, applied to EndDateTime.
     */
    public String getEndDateTime(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(Long.parseLong(EndDateTime)));
        String nl = ""+cal.get(Calendar.DAY_OF_MONTH);
        if( nl.length() == 1)
            nl = "0"+nl;
        String ol = ""+(cal.get(Calendar.MONTH)+1);
        if( ol.length() == 1)
            ol = "0"+ol;
        String pl = ""+cal.get(Calendar.YEAR);
        return nl+"."+ol+"."+pl;
    }
}
