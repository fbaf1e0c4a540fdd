/*
 * Shows the order-success screen after payment. It reads the shipping address, order number, cart
 * totals and cart styles held on the hosting MyActivity and writes them into the layout, then
 * sends one e-commerce analytics report built from the cart items. onCreateView must run first,
 * because it stores the activity in activ and the root view in footer, and onViewCreated reads
 * both. onResume hides the activity's logo, selector, cart count and bag and shows a translated
 * title in the action-bar text; onPause shows them again. The home button resyncs the cart,
 * replaces this fragment with Home and clears the cart count text.
 */
package com.pelrino.app.MyCart;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.CartAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Home.Home;
import com.pelrino.app.Models.CartItemModel;
import com.pelrino.app.Models.CartModel;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.GoogleAnalyticsProductModel;
import com.pelrino.app.Models.OrderPriceAdjustement;
import com.pelrino.app.Models.ShippingAddressModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.List;

public class PaymentConfirmation extends Fragment {
    /**
     * The same root view that onViewCreated receives as view; the price rows are looked up through
     * this field and the other rows through view.
     */
    View footer;
    private ListView cart_list;
    private TextView subtotal3, subtotal, euro_black3, total, euro_black33, euro_black, euro_black2;
    private TextView ship_address, ship_address_value;
    public static Dialog dialog;
    private RelativeLayout home_but;
    private TextView homer;
    /**
     * Kept on the fragment instance, so a second onViewCreated on the same instance does not send
     * the report again, while each new PaymentConfirmation starts at false.
     */
    private Boolean googleAnalyticsEcomerceReportSent = false;
    private TextView title;
    private TextView sub_title;
    private TextView left_price_black_text;
    private TextView right_price_black_text;
    private TextView left_price_black_text2;
    private TextView right_price_black_text2;
    private TextView left_price_black_text3;
    private TextView right_price_black_text3;
    private TextView discount;
    private TextView left_price_black_text33;
    /**
     * Built over activ.cartStyleList and left null when that list is null;
     * getGoogleAnalyticsProductModels reads its itemsArrayList.
     */
    private CartAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from container are not applied; activ is
        // cast here because every later method reads MyActivity fields through it.
        View v = inflater.inflate(R.layout.payment_confirmation, null, false);
        activ = ((MyActivity) getActivity());

        footer = v;
        return v;
    }

    /**
     * Set in onCreateView and dereferenced without null checks everywhere else, so this fragment
     * only works when hosted by MyActivity.
     */
    MyActivity activ;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cart_list = (ListView) view.findViewById(R.id.cart_list);
        euro_black = (TextView) footer.findViewById(R.id.euro_black);
        euro_black2 = (TextView) footer.findViewById(R.id.euro_black2);
        euro_black3 = (TextView) footer.findViewById(R.id.euro_black3);
        euro_black33 = (TextView) footer.findViewById(R.id.euro_black33);

        SetFont.setFontGothamMedium(activ, euro_black);
        SetFont.setFontGothamMedium(activ, euro_black2);
        SetFont.setFontGothamMedium(activ, euro_black3);
        SetFont.setFontGothamMedium(activ, euro_black33);


        left_price_black_text =(TextView)footer.findViewById(R.id.left_price_black_text);
        SetFont.setFontGothamMedium(activ, left_price_black_text);

        right_price_black_text =(TextView)footer.findViewById(R.id.right_price_black_text);
        SetFont.setFontGothamMedium(activ, right_price_black_text);

        left_price_black_text2 = (TextView) footer.findViewById(R.id.left_price_black_text2);
        SetFont.setFontGothamMedium(activ, left_price_black_text2);

        right_price_black_text2 = (TextView) footer.findViewById(R.id.right_price_black_text2);
        SetFont.setFontGothamMedium(activ, right_price_black_text2);

        ship_address = (TextView) view.findViewById(R.id.ship_address_label);
        SetFont.setFontGothamBook(activ, ship_address);

        ship_address_value = (TextView) view.findViewById(R.id.ship_address_value);
        SetFont.setFontGothamBook(activ, ship_address_value);

        // Joins address1, a space and address2, then address3 with no separator, a newline before
        // the postal code and a space before the city; e.g. "Main St", "12", null, "1000", "Town"
        // gives "Main St 12\n1000 Town". A null model leaves the field empty.
        String address = "";
        ShippingAddressModel shippingAddressModel = activ.selectedShippingAdressModel;
        if ( shippingAddressModel != null)
        {
            if ( shippingAddressModel.address1 != null)
                address = shippingAddressModel.address1;
            if ( shippingAddressModel.address2 != null)
                address += " " +shippingAddressModel.address2 ;
            if ( shippingAddressModel.address3 != null)
                address += shippingAddressModel.address3;
            if ( shippingAddressModel.postal_code != null)
                address += "\n" +shippingAddressModel.postal_code;
            if ( shippingAddressModel.city != null)
                address += " " +shippingAddressModel.city ;
        }

        ship_address_value.setText(address);

        ship_address.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_conformation_shipping_address"));


        left_price_black_text3 = (TextView) footer.findViewById(R.id.left_price_black_text3);
        SetFont.setFontGothamMedium(activ, left_price_black_text3);

        right_price_black_text3 = (TextView) footer.findViewById(R.id.right_price_black_text3);
        SetFont.setFontGothamMedium(activ, right_price_black_text3);

        subtotal = (TextView) footer.findViewById(R.id.subtotal);
        subtotal.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_subtotal"));

        subtotal3 = (TextView) footer.findViewById(R.id.subtotal3);
        subtotal3.setText(TranslationHelper.getTranslationValueForLabel(activ, activ.delivery_method));
        discount = (TextView) footer.findViewById(R.id.discount);

        SetFont.setFontGothamMedium(activ, discount);
        discount.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_unit_discount"));

        left_price_black_text33 = (TextView) footer.findViewById(R.id.left_price_black_text33);
        SetFont.setFontGothamMedium(activ, left_price_black_text33);

        SetFont.setFontGothamMedium(activ, subtotal3);

        subtotal3.setText(activ.delivery_method);

        subtotal = (TextView) footer.findViewById(R.id.subtotal);
        SetFont.setFontGothamMedium(activ, subtotal);

        total = (TextView) footer.findViewById(R.id.total);

        total.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_total"));

        SetFont.setFontGothamBold(activ, total);

        title = (TextView) view.findViewById(R.id.title);
        SetFont.setFontFrankGothicXcmpr(getActivity(), title);

        sub_title = (TextView) view.findViewById(R.id.sub_title);
        sub_title.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_your_order_number"));
        SetFont.setFontGothamBook(activ, sub_title);

        // A null order number is replaced by "" on the activity, so later reads such as
        // order_price below see an empty string, and the subtitle shows a fixed message instead of
        // the translated label.
        if (activ.order_no != null) {
            sub_title.setText(sub_title.getText() + " #" + activ.order_no);
        } else {
            activ.order_no = "";
            sub_title.setText("NO ORDER NUMBER WAS PROVIDED");
        }

        homer = (TextView) view.findViewById(R.id.homer);
        homer.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_go_to_home_screen"));
        home_but = (RelativeLayout) view.findViewById(R.id.home_but);
        Animations.setPressedColorFeedback(home_but, 0, Color.LTGRAY);

        home_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The resync starts before Home replaces this fragment; the count text is cleared
                // only when the activity has that view.
                activ.resyncCart(null, false);
                activ.replaceFragment(new Home());
                if (activ.cart_number != null) activ.cart_number.setText("");
            }
        });


        CartModel cartModel = activ.cartModel;
        // Without a cart model no totals, list rows or report are produced. Inside the try, the
        // first exception is printed and skips every later step, including the report.
        if (cartModel != null) {
            try {
                // Each price row passes null as the second view and the shared currency label; the
                // discount row shows the sum that setDiscountPrice adds up.
                PriceHelper.setPrice(left_price_black_text,null, euro_black, ConnectionManager.curency_label, cartModel.product_sub_total);

                PriceHelper.setPrice(left_price_black_text2,null, euro_black2, ConnectionManager.curency_label, cartModel.order_total);

                PriceHelper.setPrice(left_price_black_text3,null, euro_black3, ConnectionManager.curency_label, cartModel.shipping_total);


                PriceHelper.setPrice(left_price_black_text33,null, euro_black33, ConnectionManager.curency_label, setDiscountPrice(cartModel));

                if (activ.cartStyleList != null) {
                    // The three flags are assigned before setAdapter, so they are already in place
                    // when the list first asks the adapter for rows.
                    adapter = new CartAdapter(activ, activ.cartStyleList, cart_list, true);
                    adapter.isFromPaymentConfirmation = false;
                    adapter.cancelInitialClickListener = true;
                    adapter.cancelClickListener = true;
                    cart_list.setAdapter(adapter);
                }

                Log.d("dialog_bug", "dialog.dismiss()");
                System.gc();
                String order_price = "";
                // These start at 0.0, so a total the cart lacks is reported as zero.
                Double shipping_total = 0.0;
                Double tax_total = 0.0;
                Double sub_total_price = 0.0;
                if (activ.cartModel != null) {
                    if (cartModel.shipping_total != null)
                        shipping_total = cartModel.shipping_total;
                    else if (shipping_total == 0  && activ.cartModel.shipping_total != null)
                        shipping_total = activ.cartModel.shipping_total;
                }

                // Holds the order number, or the "" stored above when there was none, not an
                // amount.
                if (activ.order_no != null)
                    order_price = activ.order_no;

                // tax_total keeps 0.0 when the cart has no tax value.
                if (activ.cartModel.tax_total != null)
                    tax_total = activ.cartModel.tax_total;
                if (tax_total == 0  && cartModel.tax_total != null)
                    tax_total = cartModel.tax_total;


                if (activ.cartModel.product_total != null)
                    sub_total_price = activ.cartModel.product_total;
                if (sub_total_price == 0  && cartModel.product_sub_total != null)
                    sub_total_price = cartModel.product_total;

                // CALLING analyitics

                if (!googleAnalyticsEcomerceReportSent)
                {
                    // Reads this.adapter, so with a null cartStyleList the call throws, the catch
                    // prints it and the flag stays false.
                    this.activ.sendGoogleAnalyticsEComerceReport(getGoogleAnalyticsProductModels(), order_price, sub_total_price,
                            tax_total, shipping_total);

                    // Set only after the call returns, so a send that throws leaves the flag
                    // false.
                    googleAnalyticsEcomerceReportSent = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        boolean executed = activ.executed;

    }


    /**
     * Builds one product per adapter style, pairing the style at index i with
     * cartModel.product_items at index i. The style number and colour code come from the option
     * holding a SKU whose number, as text, equals the item's product_id, and stay "" when none
     * match. Null coupon id, price, id or name become "" or 0.0. More styles than items throws
     * IndexOutOfBoundsException.
     */
    private List<GoogleAnalyticsProductModel> getGoogleAnalyticsProductModels()
    {
        List<GoogleAnalyticsProductModel>  googleAnalyticsProductModels= new ArrayList<>();
        List<DetailStyleModel> styleModels = this.adapter.itemsArrayList;

        Double orderTotal = 0.0;
        int position = 0;
        String style = "";
        String option = "";
        String couponID = "";
        for (DetailStyleModel model:
                styleModels)
        {

            // Cart items are matched to the adapter's styles by position
            CartItemModel currentItemModel = activ.cartModel.product_items.get(position);
            // Reset per item so an unmatched style reports "" rather than the previous item's
            // values.
            style = "";
            option = "";
            couponID = "";

            for (DetailStyleOptions option1 : model.options) {
                List<DetailStyleSkus> styleSkus = option1.skusList;
                for (DetailStyleSkus detailStyleSkus : styleSkus) {
                    // Compares the SKU as a string, e.g. skunumber 12345 matches product_id
                    // "12345"; when several options match, the last one overwrites the earlier
                    // ones.
                    if (("" + detailStyleSkus.skunumber).equals(currentItemModel.product_id)) {
                        option = option1.colour_code;
                        style = "" + model.styleNumber;
                    }
                }
            }

            if (currentItemModel.coupon != null)
                couponID = currentItemModel.coupon.CouponID == null? "" : currentItemModel.coupon.CouponID;

            // The price sent is the one after the item discount, or 0.0 when absent.
            Double price = currentItemModel.price_after_item_discount == null?
                    0.0 : currentItemModel.price_after_item_discount;

            String product_id = currentItemModel.product_id == null? "" : currentItemModel.product_id;
            String product_name = currentItemModel.product_name == null? "" : currentItemModel.product_name;

            GoogleAnalyticsProductModel googleAnalyticsProductModel =
                    new GoogleAnalyticsProductModel(
                        product_id,
                        product_name,
                        style,
                        option,
                        price,
                        couponID,
                        currentItemModel.quantity);
            googleAnalyticsProductModels.add(googleAnalyticsProductModel);
            // Advances once per style, which keeps the style and item lists aligned by index.
            position ++;
        }

        return googleAnalyticsProductModels;

    }

    /**
     * Sums the price strings of all order price adjustments, e.g. "-5.00" and "-2.50" give -7.5. A
     * null list or null price is caught as NullPointerException and the sum so far is returned. A
     * non-numeric price throws NumberFormatException, which the catch in onViewCreated receives
     * instead.
     */
    private Double setDiscountPrice(CartModel carts) {
        Double priceAll = 0.0;

        try {
            for(OrderPriceAdjustement orderPriceAdjustment : carts.orderPriceAdjustements) {
                priceAll = priceAll+ Double.parseDouble(orderPriceAdjustment.price);
            }
        } catch(NullPointerException n) {
            n.printStackTrace();
        }
        Log.d("back_cart_bug", "all sum is: " + priceAll);
        return priceAll;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the action-bar call is guarded; any throwable there is printed and the remaining
        // views are still set.
        try {
            activ.actionBar.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Shows again the views that onResume hides and clears top_frag; love_container stays gone
        // in both methods.
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.top_frag = false;
        activ.cart_number.setVisibility(View.VISIBLE);
        activ.love_container.setVisibility(View.GONE);
        activ.shopping_bag.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Kept visible here too, because actionbar_text below carries this screen's title.
            activ.actionBar.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Hides the logo, selector, cart count and bag while the confirmation title is shown.
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.cart_number.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_order_successfull"));
        activ.love_container.setVisibility(View.GONE);
        activ.shopping_bag.setVisibility(View.GONE);
    }

}
