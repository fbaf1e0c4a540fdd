/*
 * Packs the arguments into a Google Analytics ecommerce Product by chaining its setters. The brand
 * is fixed to a constant, so callers pass only the varying fields and read the result from the
 * public field.
 */
package com.pelrino.app.Models;

import com.google.android.gms.analytics.ecommerce.Product;

public class GoogleAnalyticsProductModel {

    public Product googleAnalyticsProduct;

    public GoogleAnalyticsProductModel(String id, String name, String category, String variant, Double price, String couponCode, int quantity) {
        googleAnalyticsProduct = new Product()
                .setId(id)
                .setName(name)
                .setCategory(category)
                .setBrand("WE FASHION")
                .setVariant(variant)
                .setPrice(price)
                .setCouponCode(couponCode)
                .setQuantity(quantity);

    }
}
