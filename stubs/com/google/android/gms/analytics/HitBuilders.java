// Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders): builds hits as
// Measurement Protocol parameter maps, which the stand-in Tracker records.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    /**
     * Takes only products and a product action, unlike the library's builder, which also takes
     * custom dimensions, impressions and promotions from its HitBuilder base.
     */
    public static class ScreenViewBuilder {

        private final List<Product> products = new ArrayList<Product>();
        private ProductAction productAction;

        public ScreenViewBuilder addProduct(Product product) {
            products.add(product);
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        /**
         * A screenview hit; products are numbered from 1 ("&pr1id", "&pr1nm", ...).
         */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).build("&pr" + (i + 1)));
            }
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            return hit;
        }
    }
}
