/*
 * Parses one cart line from JSON, including its price adjustments, and links it to a coupon from
 * the list the cart passes in. The coupon is chosen by matching each coupon id against the first
 * adjustment's promotion id via compareStringsALaDemandware, which CartModel also uses for
 * order-level matching.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartItemModel implements Serializable {
    public String item_id;
    public Double price_after_item_discount;
    public Double price_after_order_discount;
    public Double base_price;
    public String item_text;
    public Double price;
    public String product_id;
    public String product_name;
    public int quantity;
    public List<CartItemPriceAdjustementModel> cartItemPriceAdjustementModelList;
    public CouponModel coupon;

    public CartItemModel(JSONObject json_findpath_height, List<CouponModel> couponList) {
        item_id = json_findpath_height.optString("item_id");
        // Missing numeric keys give NaN through optDouble, not null, so the boxed Double fields
        // are never null after this constructor.
        price_after_item_discount = json_findpath_height.optDouble("price_after_item_discount");
        price_after_order_discount = json_findpath_height.optDouble("price_after_order_discount");
        base_price = json_findpath_height.optDouble("base_price");
        item_text = json_findpath_height.optString("item_text");
        price = json_findpath_height.optDouble("price");
        product_id = json_findpath_height.optString("product_id");
        product_name = json_findpath_height.optString("product_name");
        quantity = json_findpath_height.optInt("quantity");
        // When there is no "price_adjustments" array the list stays null.
        if(json_findpath_height.optJSONArray("price_adjustments") != null) {
            this.cartItemPriceAdjustementModelList = new ArrayList<CartItemPriceAdjustementModel>();
            JSONArray promos = json_findpath_height.optJSONArray("price_adjustments");
            for(int i = 0; i < promos.length(); i++ ) {
                this.cartItemPriceAdjustementModelList.add(new CartItemPriceAdjustementModel(promos.optJSONObject(i)));
            }
        }
        // Must run after the adjustments are parsed, since matching reads the first adjustment.
        coupon =  findMyCoupon(couponList);
    }
    private CouponModel findMyCoupon(List<CouponModel> couponList){
        CouponModel coupon = null;
        if( couponList == null)
            return null;
        if( couponList.size() == 0 )
            return null;
        // Every coupon is checked and the last match wins; an exception for one coupon, such as an
        // empty or null adjustment list, is printed and the loop moves on.
        for ( CouponModel cm : couponList) {
            try {
                if (compareStringsALaDemandware(cm.CouponID, this.cartItemPriceAdjustementModelList.get(0).promotion_id)) {
                    coupon = cm;
                }
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }
        return coupon;
    }
    // Compares the coupon id with the part of the promotion id between its first and second underscore
    public static boolean compareStringsALaDemandware(String couponID, String promoID) {
        // With no underscore, indexOf returns -1 so the whole id is kept; for example "P_ABC_2"
        // gives "ABC", and "ABC" alone also gives "ABC".
        String coupFirst = promoID.substring(promoID.indexOf("_")+1);
        String coupSecond = null;
        if(coupFirst.contains("_"))
            coupSecond = coupFirst.substring(0, coupFirst.indexOf("_"));
        else
            coupSecond = coupFirst;
        if( coupSecond.equals(couponID) )
            return true;
        else
            return false;
    }
}
