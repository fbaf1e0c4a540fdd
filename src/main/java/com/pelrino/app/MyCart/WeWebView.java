/*
 * Posts a signed set of payment fields from the fragment arguments to a fixed payment server
 * inside a WebView, then watches the URLs the page navigates to. Each field is URL-encoded as
 * UTF-8 and joined into one form body in a fixed order, with merchantSig last. The WebViewClient
 * blocks two app-link schemes, lets ordinary pages load, and hands off to the next fragment once a
 * URL carries an authResult query parameter.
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
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment holding the payment WebView and the payment request fields, including merchantSig.
 * The fields come from CheckOutConfirmDeliveryMethod's arguments and are posted, form-encoded, to
 * the payment page. The page ends on its result URL, whose authResult decides: AUTHORISED opens
 * PaymentConfirmation, any other result returns to the cart with that result as the message.
 */
public class WeWebView extends Fragment
{

    private String merchantAccount;
    private String currencyCode;
    private String paymentAmount;
    private String skinCode;
    private String merchantReference;
    private String shipBeforeDate;

    private String countryCode;
    private String shopperLocale;

    private String sessionValidity;
    private String compound_string;
    private String blockedMethods;

    private String merchantSig;

    /**
     * Target of the single POST made in onViewCreated.
     */
    private static final String URL_STRING = ConnectionManager.ADYEN_SERVER_LINK;
    /**
     * Default for the ten signed fields only; blockedMethods defaults to "" instead.
     */
    private static final String FALLBACK_VALUE = "hardcoded_fallback_value_no_chance_for_acccidental_use123wc123456";

    public WebView web_view;
    private MyActivity activ;

    public String cookie;

    public Boolean cookie_set = false;
    Boolean reloaded=false;
    /**
     * Matched by prefix against each URL in shouldOverrideUrlLoading; a match is dropped without
     * navigating.
     */
    private final Set<String> _blockList = new HashSet<>(Arrays.asList(
            "intent://",
            "ideal-ing-nl://"
    ));


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.we_webview, null, false);
        // Stored here so the WebViewClient callback can replace fragments and show the toast.
        activ = ((MyActivity)getActivity());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A missing field is posted as the fallback value, which the payment page cannot sign.
        Bundle args = getArguments();
        // getArguments() returns null when no bundle was set, so this fragment must be created
        // with arguments.
        merchantAccount = args.getString("merchantAccount", FALLBACK_VALUE);
        currencyCode = args.getString("currencyCode", FALLBACK_VALUE);
        paymentAmount = args.getString("paymentAmount", FALLBACK_VALUE);
        skinCode = args.getString("skinCode", FALLBACK_VALUE);
        merchantReference = args.getString("merchantReference", FALLBACK_VALUE);
        shipBeforeDate = args.getString("shipBeforeDate", FALLBACK_VALUE);
        countryCode = args.getString("countryCode", FALLBACK_VALUE);
        shopperLocale = args.getString("shopperLocale", FALLBACK_VALUE);
        sessionValidity = args.getString("sessionValidity", FALLBACK_VALUE);
        merchantSig = args.getString("merchantSig", FALLBACK_VALUE);
        // No method is blocked unless the arguments name some.
        blockedMethods = args.getString("blockedMethods", "");

        // Encoding keeps values from splitting the body, e.g. "en GB" becomes "en+GB" and "&"
        // becomes "%26"; the fields are joined in this order, with merchantSig last.
        compound_string = "merchantAccount=" + encode(merchantAccount)
                + "&currencyCode=" + encode(currencyCode)
                + "&paymentAmount=" + encode(paymentAmount)
                + "&skinCode=" + encode(skinCode)
                + "&merchantReference=" + encode(merchantReference)
                + "&shipBeforeDate=" + encode(shipBeforeDate)
                + "&countryCode=" + encode(countryCode)
                + "&shopperLocale=" + encode(shopperLocale)
                + "&sessionValidity=" + encode(sessionValidity)
                + "&blockedMethods=" + encode(blockedMethods)
                + "&merchantSig=" + encode(merchantSig);

        web_view = (WebView) view.findViewById(R.id.web_view);
        // JavaScript and DOM storage are on, and LOAD_NO_CACHE makes each load fetch the pages
        // fresh.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links into apps the WebView cannot open are not followed.
                for (String blocked : _blockList) {
                    if (url.startsWith(blocked)) {
                        return true;
                    }
                }
                // A URL without authResult, such as an intermediate page, falls through to normal
                // loading.
                String authResult = Uri.parse(url).getQueryParameter("authResult");
                if (authResult == null) {
                    return false;
                }
                Log.d("payment_result", "result: " + url);
                if (authResult.equals("AUTHORISED")) {
                    activ.replaceFragment(new PaymentConfirmation());
                } else {
                    Toast.makeText(activ, authResult, Toast.LENGTH_LONG).show();
                    activ.replaceFragment(new MyCart());
                }
                // Returns true so the result page itself is not loaded once the fragment has been
                // replaced.
                return true;
            }
        });

        Log.d("payment_request", URL_STRING + " " + compound_string);
        // getBytes uses the default charset, which is safe here because the encoded body is plain
        // ASCII.
        web_view.postUrl(URL_STRING, compound_string.getBytes());
    }

    private static String encode(String value)
    {
        try {
            // Every Java platform supports UTF-8, so the checked exception is only rethrown as
            // unchecked and is not expected to occur.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
