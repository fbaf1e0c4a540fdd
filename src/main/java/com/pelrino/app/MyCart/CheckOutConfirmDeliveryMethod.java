/*
 * Shows the delivery option and shipping address the user picked as the last checkout step, and
 * starts payment when the user confirms. The option and the address come from fields on the
 * hosting MyActivity, read once when the view is built. A confirm tap shows a loading view and
 * resyncs the cart. It then asks the server to submit the payment and, once an order number comes
 * back, runs a background thread that signs the payment fields with HMAC-SHA1 and opens WeWebView
 * with them as arguments. onResume and onPause switch the shared action bar between this screen's
 * title and the default logo, cart count and bag icons.
 */
package com.pelrino.app.MyCart;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.ShippingAddressModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only view references and the last signature; all checkout data lives on activ, which is
 * set in onCreateView and used by every later callback.
 */
public class CheckOutConfirmDeliveryMethod extends Fragment {
    MyActivity activ;
    private TextView title,sub_title,euro_black;
    private RelativeLayout continue_but;
    private TextView buy, changer;
    private RelativeLayout change_but;

    private TextView name, address, phone, company_name;

    /**
     * Base64 signature from the latest confirm tap with newlines removed, written by the payment
     * thread and passed to WeWebView as merchantSig.
     */
    private String hmac;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the root's layout attributes are
        // not resolved against the container.
        View v = inflater.inflate(R.layout.check_out_confirm_delivery_method, null, false);
        // The cast ties this fragment to MyActivity; any other host activity throws
        // ClassCastException here.
        activ = (MyActivity) getActivity();

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        title = (TextView) v.findViewById(R.id.title);
        SetFont.setFontFrankGothicXcmpr(getActivity(), title);

        sub_title = (TextView) v.findViewById(R.id.sub_title);
        euro_black = (TextView) v.findViewById(R.id.euro_black);
        SetFont.setFontGothamBook(activ, sub_title);
        SetFont.setFontGothamBook(activ, euro_black);

        TextView left_price_black_text = (TextView) v.findViewById(R.id.left_price_black_text);
        SetFont.setFontGothamMedium(activ, left_price_black_text);

        TextView right_price_black_text = (TextView) v.findViewById(R.id.right_price_black_text);
        SetFont.setFontGothamMedium(activ, right_price_black_text);

        name = (TextView) v.findViewById(R.id.name);
        SetFont.setFontGothamMedium(activ, name);
        address = (TextView) v.findViewById(R.id.address);
        SetFont.setFontGothamMedium(activ, address);
        company_name = (TextView) v.findViewById(R.id.company_name);
        SetFont.setFontGothamMedium(activ, company_name);
        phone = (TextView) v.findViewById(R.id.phone);
        SetFont.setFontGothamMedium(activ, phone);

        // Title, description and price come from the chosen delivery option; a null name or
        // description leaves the layout's own text in place.
        if (activ.selectedCheckOutModel != null) {
            if (activ.selectedCheckOutModel.name != null) {
                title.setText(activ.selectedCheckOutModel.name);
            }
            if (activ.selectedCheckOutModel.description != null) {
                sub_title.setText(activ.selectedCheckOutModel.description);
            }
            PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, activ.selectedCheckOutModel.price);

        }
        if (activ.selectedShippingAdressModel != null) {
            ShippingAddressModel shippingAddressModel = activ.selectedShippingAdressModel;
            // The name row shows the service point display text taken from the selected address.
            name.setText(shippingAddressModel.displayServicePoint);

            // Null parts are skipped: address2 and city get a leading space, the postal code
            // starts a new line, and address3 is appended with no separator, so parts A, B, postal
            // code P and city C give "A B" on one line and "P C" on the next.
            String addressString = "";

            if (shippingAddressModel.address1 != null) {
                addressString += shippingAddressModel.address1;
            }
            if (shippingAddressModel.address2 != null) {
                addressString += " " + shippingAddressModel.address2;
            }
            if (shippingAddressModel.address3 != null) {
                addressString += shippingAddressModel.address3;
            }
            if (shippingAddressModel.postal_code != null) {
                addressString += "\n" + shippingAddressModel.postal_code;
            }
            if (shippingAddressModel.city != null) {
                addressString += " " + shippingAddressModel.city;
            }
            address.setText(addressString);
            // Phone and company are set only when present, so absent values keep the layout's
            // defaults.
            if (shippingAddressModel.phone != null) {
                phone.setText(shippingAddressModel.phone);
            }
            if (shippingAddressModel.company_name != null) {
                company_name.setText(shippingAddressModel.company_name);
            }
        }

        continue_but = (RelativeLayout) v.findViewById(R.id.continue_but);
        buy = (TextView) v.findViewById(R.id.buy);
        buy.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_confirm"));
        SetFont.setFontGothamBold(activ, buy);

        Animations.setPressedColorFeedback(continue_but, Color.BLACK, Color.LTGRAY);
        continue_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
				{
                // The loading view is hidden again in the unavailable-item branch and by the
                // payment thread on both success and failure.
                ConnectionManager.showLoadingWebView(getActivity(), false);
                // Builds the signed payment request and opens the payment page
                final Thread thread = new Thread() {
                    // Only built here; it starts inside the submitPayment callback after
                    // activ.order_no has been replaced, so this run() reads the new order number,
                    // and its toasts and loading view changes are posted through runOnUiThread.
                    public void run() {
                        String amount_number = "";
                        String amount_currency_code = "";
                        String merchant_account = ConnectionManager.adyen_merchant_account;
                        String shopper_locale = ConnectionManager.demandware_login_locale;
                        String orderNo = "";
                        String shipBeforeDate = "";
                        String countryCode = "";
                        String skinCode = "YOUR_ADYEN_SKIN_CODE";

                        try {
                            // The order total is converted by PriceHelper with no delimiter, and
                            // that exact string is both signed and sent as paymentAmount.
                            amount_number = PriceHelper.convertPriceToStringWithNoDelimiter(activ.cartModel.order_total);
                            Log.d("price_val", "priceValue is: " + amount_number);

                            // The euro symbol maps to EUR; any other label is used unchanged as
                            // the code, so "USD" stays "USD", and a null label throws into the
                            // catch below.
                            if(ConnectionManager.curency_label.equals("€") ){
                                amount_currency_code = "EUR";
                            }else {
                                amount_currency_code = ConnectionManager.curency_label;
                            }

                            // Seven days from now, formatted yyyy-MM-dd by hand: Calendar.MONTH is
                            // zero-based, so 1 is added, and one-digit values get a leading zero,
                            // so month index 2 and day 5 become "03" and "05".
                            Calendar dt = GregorianCalendar.getInstance();
                            dt.add(Calendar.DAY_OF_YEAR, 7);

                            String yearString = dt.get(Calendar.YEAR) + "";
                            String monthString = (dt.get(Calendar.MONTH) + 1) + "";
                            if (monthString.length() == 1) {
                                monthString = "0" + monthString;
                            }
                            String dayString = dt.get(Calendar.DAY_OF_MONTH) + "";
                            if (dayString.length() == 1) {
                                dayString = "0" + dayString;
                            }
                            shipBeforeDate = yearString + "-" + monthString + "-" + dayString;
                            Log.d("calendat_val", "calendar val is: " + shipBeforeDate);

                            orderNo = activ.order_no;
                            countryCode = ConnectionManager.adyen_id;
                            String sessionValidity = null;
                            // Session validity is now plus 30 minutes, formatted in UTC with a
                            // literal Z suffix, so the stamp is the same whatever the device time
                            // zone.
                            Calendar czas = Calendar.getInstance();

                            czas.add(Calendar.MINUTE, 30);
                            java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            s.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                            sessionValidity = s.format(czas.getTime());

                            // Seven fields are joined in this fixed order with no separators; the
                            // same values go into the bundle below, so changing one without the
                            // other leaves the signature out of step with what is sent.
                            String data = amount_number + amount_currency_code + shipBeforeDate
                                    + orderNo + skinCode + merchant_account + sessionValidity;

                            // calculateHmac returns null on a crypto failure, and the replace
                            // below then throws NullPointerException, which is caught and shows
                            // the error toast.
                            hmac = calculateHmac(data);
                            // Base64.DEFAULT ends its output with a newline and wraps long output,
                            // so every newline is removed before the signature is used.
                            hmac = hmac.replace("\n", "");

                            WeWebView weWebView = new WeWebView();
                            Bundle bundle = new Bundle();
                            Log.d("pelsavia", "HMAC key: " + hmac);

                            // merchantSig covers every bundled field except shopperLocale and
                            // countryCode, which are sent unsigned.
                            bundle.putString("merchantSig", hmac);
                            bundle.putString("merchantReference", orderNo);
                            bundle.putString("paymentAmount", amount_number);
                            bundle.putString("currencyCode", amount_currency_code);
                            bundle.putString("shipBeforeDate", shipBeforeDate);
                            bundle.putString("merchantAccount", merchant_account);
                            bundle.putString("shopperLocale", shopper_locale);
                            bundle.putString("sessionValidity", sessionValidity);
                            bundle.putString("countryCode", countryCode);
                            bundle.putString("skinCode", skinCode);


                            weWebView.setArguments(bundle);
                            // Hiding the loading view is posted to the UI thread because this code
                            // runs on the background thread.
                            activ.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ConnectionManager.hideLoadingWebView();
                                }
                            });
                            activ.replaceFragment(weWebView);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while building the request, such as a null cart,
                            // currency label or signature, shows a generic toast, hides the
                            // loading view and blanks the cart counter.
                            activ.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activ, "There was a problem processing the request", Toast.LENGTH_LONG).show();
                                    ConnectionManager.hideLoadingWebView();
                                    activ.cart_number.setText(" ");
                                }
                            });
                        }
                    }
                };

                // The rest of the flow is handed to resyncCart2 as a callback; if
                // MyActivity.notAllowedToEnterAdyen is set, the user goes back to MyCart with an
                // unavailable-item message instead of paying.
                activ.resyncCart2(new Runnable() {
                    @Override
                    public void run() {
                        if (MyActivity.notAllowedToEnterAdyen) {
                            ConnectionManager.hideLoadingWebView();

                            activ.replaceFragment(new MyCart());
                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_product_item_not_available_cart_message"), Toast.LENGTH_LONG).show();

                            return;
                        }
                        // The submitPayment reply is handled on the UI thread: a null reply shows
                        // a toast, and a reply must parse as JSON before the payment thread
                        // starts.
                        ConnectionManager.getInstance(activ).submitPayment(new OnPostExecute() {
                            @Override
                            public void onPostExecute(final String adyen_response) {
                                activ.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adyen_response != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(adyen_response);

                                                // order_no is replaced before thread.start() because
                                                // run() reads activ.order_no; a reply without
                                                // order_no gives an empty string, and the thread
                                                // still starts.
                                                activ.order_no = null;
                                                activ.order_no = jsonObject.optString("order_no");
                                                // A Thread can be started only once, and each tap
                                                // builds a new one, so every confirm gets its own
                                                // payment thread.
                                                thread.start();

                                                // stockDown is fired right after the payment thread
                                                // starts, and its reply is only logged.
                                                ConnectionManager.getInstance(activ).stockDown(new OnPostExecute() {
                                                    @Override
                                                    public void onPostExecute(String stockDownRespones) {
                                                        Log.d("stockSync", "stockDownResponse is: " + stockDownRespones);
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(activ, "No order number was provided", Toast.LENGTH_LONG).show();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(activ, "There was a problem processing the request", Toast.LENGTH_LONG).show();
                                                activ.cart_number.setText(" ");
                                            }
                                            Log.d("payment_method_response", "Response from server is: " + adyen_response);
                                        } else {
                                            Toast.makeText(activ, "No order number was provided", Toast.LENGTH_LONG).show();
                                        }
                                        // hideLoading runs after either branch, separately from
                                        // the loading web view that the payment thread hides.
                                        ConnectionManager.hideLoading();
                                    }
                                });
                            }
                        });
                    }
                },true);
            }
        });

        changer = (TextView) v.findViewById(R.id.changer);
        changer.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_change"));

        change_but = (RelativeLayout) v.findViewById(R.id.change_but);
        Animations.setPressedColorFeedback(change_but, 0, Color.LTGRAY);
        change_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change goes back to the previous screen through the activity's back handling.
                activ.onBackPressed();
            }
        });

    }

    /**
     * Signs MESSAGE with HmacSHA1, keyed by ConnectionManager.HMAC_KEY_SPEC, and converts both to
     * bytes with the default charset; returns Base64 text with Base64.DEFAULT line breaks, or null
     * if the algorithm or key is rejected.
     */
    private String calculateHmac(String MESSAGE) {

        Log.d("adyen_debug", "merchantSignature before hmac: " + MESSAGE);

        String hmacDigest = null;

        SecretKeySpec signingKey = new SecretKeySpec(ConnectionManager.HMAC_KEY_SPEC.getBytes(), "HmacSHA1");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);


            hmacDigest = android.util.Base64.encodeToString(mac.doFinal(MESSAGE.getBytes()), android.util.Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return hmacDigest;
    }

    /**
     * Restores the shared action bar: logo, selector, cart count and bag become visible, the title
     * text is hidden and top_frag is cleared, undoing most of onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.top_frag = false;

        activ.cart_number.setVisibility(View.VISIBLE);
        activ.love_container.setVisibility(View.GONE);
        activ.shopping_bag.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the logo, selector, cart count and bag, and shows the upper-cased order-confirmation
     * title; onPause reverses these, so the two must change together.
     */
    @Override
    public void onResume() {
        super.onResume();
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);

        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_order_confirm_title").toUpperCase());
        activ.love_container.setVisibility(View.GONE);
        activ.cart_number.setVisibility(View.GONE);
        activ.actionBar.setVisibility(View.VISIBLE);
        activ.shopping_bag.setVisibility(View.GONE);

    }
}
