/*
 * Shows the storefront's Kiala locator page in a WebView and turns the pick-up point chosen there
 * into the basket's shipping address. onViewCreated builds the locator URL from the storefront
 * settings in ConnectionManager and loads it. When the page navigates to a URL naming the result
 * pipeline, that navigation is caught and choosePoint reads the point from its query. choosePoint
 * sends the address through ConnectionManager; on a reply without a fault it stores the address on
 * MyActivity and replaces this screen with the delivery confirmation. onResume and onPause switch
 * the shared action bar between this screen's title and the shop bar.
 */
package com.pelrino.app.MyCart;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.ResponseLocation;
import com.pelrino.app.Models.ShippingAddressModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.TranslationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout step for a Kiala pick-up point. The storefront's Kiala locator page lists the points
 * of the channel's Kiala account; choosing one leads the page to its result URL, whose query
 * carries the point. That point becomes the basket's PICK-UP shipping address, and the order
 * confirmation follows, as a store does in StoreLocator's checkout mode.
 */
public class KialaView extends Fragment {

    /**
     * Storefront pipeline of the locator page, asked with the Kiala account ("dspid") and the
     * country.
     */
    public static final String KIALA_LOCATOR = "Kiala-Locator";
    /**
     * Storefront pipeline the locator page opens with the chosen point in its query.
     */
    public static final String KIALA_RESULT = "Kiala-Result";

    /**
     * Host activity, taken in onCreateView; choosePoint and the lifecycle methods use it for the
     * loading overlay, the action bar, the chosen address and the fragment change.
     */
    private MyActivity activ;
    private WebView web_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.we_webview, container, false);
        // The cast needs the host to be MyActivity; any other activity throws ClassCastException
        // here.
        activ = (MyActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        web_view = (WebView) view.findViewById(R.id.web_view);
        // Scripts and DOM storage are enabled for the page, and LOAD_NO_CACHE makes every load go
        // to the network instead of the WebView cache.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The test is a plain substring match, so any URL containing Kiala-Result, in its path or
        // its query, is treated as the result.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The result URL is not loaded; its query is the chosen point.
                if (url.contains(KIALA_RESULT)) {
                    choosePoint(Uri.parse(url));
                    // Returning true cancels the load, so the WebView stays on the locator page
                    // while the address is sent, and after a fault the user can pick again.
                    return true;
                }
                // Every other URL, such as links inside the locator, is loaded by the WebView
                // itself.
                return false;
            }
        });

        // Same storefront base as the other storefront pages (FacebookLoginWebView).
        String locatorUrl = ConnectionManager.demandware_base_url_org + "on/demandware.store/Sites-" + ConnectionManager.demandware_id
                + "-Site/" + ConnectionManager.demandware_login_locale + "/" + KIALA_LOCATOR
                + "?dspid=" + Uri.encode(ConnectionManager.kiala_id) + "&country=" + Uri.encode(ConnectionManager.adyen_id);
        // With demandware_id S and locale L the URL reads base +
        // on/demandware.store/Sites-S-Site/L/Kiala-Locator?dspid=…&country=…; only the two query
        // values go through Uri.encode.
        Log.d("kiala", "locator: " + locatorUrl);
        web_view.loadUrl(locatorUrl);
    }

    /**
     * The query parameters carry the KialaResponseLocationObject fields by name; locationCode is
     * the point's id.
     */
    private void choosePoint(Uri result) {
        // getQueryParameter returns present values decoded and absent ones as null, and those
        // nulls are passed on into the point unchanged.
        Log.d("kiala", "result: " + result);
        // The arguments are positional, so reordering the query names here would put values into
        // the wrong point fields.
        ResponseLocation.KialaResponseLocationObject kialaPoint = new ResponseLocation.KialaResponseLocationObject(
                result.getQueryParameter("c_servicePointHub"),
                result.getQueryParameter("c_serviceGroup"),
                result.getQueryParameter("c_servicePointRoute"),
                result.getQueryParameter("city"),
                result.getQueryParameter("countrycode"),
                result.getQueryParameter("houseNr"),
                result.getQueryParameter("street"),
                result.getQueryParameter("zipcode"),
                result.getQueryParameter("latitude"),
                result.getQueryParameter("locationCode"),
                result.getQueryParameter("longitude"),
                result.getQueryParameter("name"),
                result.getQueryParameter("phoneNumber"),
                result.getQueryParameter("saleschannel"),
                result.getQueryParameter("terminalType"),
                result.getQueryParameter("distance"));
        // The request below sends this model's fields, not the raw query, and the same object is
        // what success stores on MyActivity.
        final ShippingAddressModel sam = new ShippingAddressModel(kialaPoint, "");

        // The overlay shown here is hidden at the end of the callback's UI-thread runnable,
        // whatever the reply was.
        ConnectionManager.showLoading(activ, false);
        ConnectionManager.getInstance(activ).setKialaShippingAddres(sam.c_servicePointHub, sam.c_serviceGroup, sam.c_servicePointRoute,
                sam.c_addressType, sam.first_name, sam.last_name, sam.postal_code, sam.address1, sam.address2, sam.city,
                sam.country_code, sam.phone, sam.company_name, sam.title, sam.c_servicePointID, sam.c_servicePointName,
                new OnPostExecute() {

                    @Override
                    public void onPostExecute(final String response) {
                        // The toast, the activity field and the fragment change are all posted to
                        // the UI thread rather than done in the callback itself.
                        activ.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // As in StoreLocator's checkout mode: a "fault" shows its message,
                                // any other JSON stores the address and goes on to the confirmation.
                                if (response != null) {
                                    Log.d("shipping_response", "response from server is: " + response);
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // For example, {"fault":{"message":"M"}} toasts M and
                                        // keeps this screen, while {} or any other object without
                                        // a fault counts as success.
                                        if (json.optJSONObject("fault") != null) {
                                            Toast.makeText(activ, json.optJSONObject("fault").optString("message"), Toast.LENGTH_LONG).show();
                                        } else {
                                            // The address is set on MyActivity before the screen
                                            // changes, so it is already in place when the
                                            // confirmation fragment is created.
                                            activ.selectedShippingAdressModel = sam;
                                            activ.replaceFragment(new CheckOutConfirmDeliveryMethod());
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not a JSON object lands here: the fixed
                                        // English message is shown and no address is stored.
                                        e.printStackTrace();
                                        Toast.makeText(activ, "Unable to save the shipping address. Please try again.", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // This runs on every path, so a null response only clears the
                                // overlay and leaves the locator page shown with no message.
                                ConnectionManager.hideLoading();
                            }
                        });
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes onResume: the logo, selector, cart count and bag are shown again, the title
        // is hidden and top_frag is cleared; love_container stays hidden in both methods.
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
        // This hides the shop bar and shows the translated delivery-method title in upper case,
        // with the action bar made visible.
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.overlayTrickActionBar(false);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.cart_number.setVisibility(View.GONE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_delivery_method_title").toUpperCase());
        activ.love_container.setVisibility(View.GONE);
        activ.actionBar.setVisibility(View.VISIBLE);
        activ.shopping_bag.setVisibility(View.GONE);
    }
}
