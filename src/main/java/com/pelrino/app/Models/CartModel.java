/*
 * Builds a cart from JSON: totals, the product lines, order-level price adjustments and the
 * coupons embedded as an escaped JSON string in c_omniCoupons. The coupon list is parsed first so
 * each CartItemModel can pick its own coupon from it, and the order adjustments are parsed before
 * getGlobalCoupons matches them against the same list.
 */
package com.pelrino.app.Models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartModel implements Serializable {
    public Double order_total;
    public Double product_sub_total;
    public Double product_total;
    public Double shipping_total;
    public Double tax_total;
    public String currency;
    public List<CartItemModel> product_items;
    public List<OrderPriceAdjustement> orderPriceAdjustements;
    public List<CouponModel> couponModelList;
    public List<CouponModel> globalCoupons;

    public String c_omniCoupons;

    public CartModel(JSONObject json_raw) throws JSONException {
        currency = json_raw.optString("currency");
        order_total = json_raw.optDouble("order_total");
        product_sub_total = json_raw.optDouble("product_sub_total");
        product_total = json_raw.optDouble("product_total");
        shipping_total = json_raw.optDouble("shipping_total");
        tax_total = json_raw.optDouble("tax_total");
        c_omniCoupons = json_raw.optString("c_omniCoupons");
        Log.d("appdebug", "OmniCoupons : " + c_omniCoupons);
        // Only a non-blank coupon string is parsed; otherwise couponModelList stays null and no
        // item gets a coupon.
        if(c_omniCoupons != null && !c_omniCoupons.isEmpty() && c_omniCoupons.trim().length() > 0) {
            couponModelList = this.getCouponsFrom(c_omniCoupons);
        }
        // isNull is true for both a missing key and a JSON null, so product_items stays null in
        // either case.
        if (!json_raw.isNull("product_items")) {
            product_items = new ArrayList<CartItemModel>();
            JSONArray productItems = json_raw.optJSONArray("product_items");
            for (int i = 0; i < productItems.length(); ++i) {
                product_items.add(new CartItemModel(productItems.optJSONObject(i), couponModelList));
            }
        }
        if (!json_raw.isNull("order_price_adjustments")) {
            orderPriceAdjustements = new ArrayList<>();
            JSONArray productItems = json_raw.optJSONArray("order_price_adjustments");
            for (int i = 0; i < productItems.length(); ++i) {
                orderPriceAdjustements.add(new OrderPriceAdjustement(productItems.optJSONObject(i)));
            }
        }
        // Has to come last because it reads both orderPriceAdjustements and couponModelList.
        globalCoupons = getGlobalCoupons();

    }


    /**
     * Collects each coupon whose id matches an order adjustment's promotion id; a coupon matching
     * several adjustments is added once per match. Any exception, including one from a null coupon
     * list, yields null, and so does finding no match.
     */
    private List<CouponModel> getGlobalCoupons() {
        List<CouponModel> coups = new ArrayList<>();
        try {
            if( this.orderPriceAdjustements != null && !this.orderPriceAdjustements.isEmpty())
                for( OrderPriceAdjustement opa : this.orderPriceAdjustements) {
                    for (CouponModel couponModel : couponModelList)
                        if (CartItemModel.compareStringsALaDemandware(couponModel.CouponID, opa.promotion_id))
                            coups.add(couponModel);
                }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        if( coups.size() == 0)
            return null;
        return coups;
    }

    /**
     * Unescapes the string, parses it, and turns each entry of "couponUsed_CalculationResult" into
     * a CouponModel; a missing array gives an empty list.
     */
    private List<CouponModel> getCouponsFrom(String r) throws JSONException {
        List<CouponModel> coups = new ArrayList<>();
        JSONObject js = this.getJSONOBJFromDoubleEncodedString(r);
        JSONArray coupList = js.optJSONArray("couponUsed_CalculationResult");
        if( coupList != null )
            for( int i = 0; i < coupList.length() ; i++){
                coups.add(new CouponModel(coupList.optJSONObject(i)));
            }
        return coups;
    }
    private JSONObject getJSONOBJFromDoubleEncodedString(String r) throws JSONException {
        // Replaces each backslash-quote pair with a plain quote, so text like {\"a\":1} becomes
        // {"a":1} before parsing; invalid JSON throws JSONException up to the constructor's
        // caller.
        return new JSONObject(r.replace("\\\"", "\""));
    }

}
