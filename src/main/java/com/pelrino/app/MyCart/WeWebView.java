package com.pelrino.app.MyCart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment holding the payment WebView and the payment request fields, including merchantSig.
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
     * Copied from ConnectionManager.ADYEN_SERVER_LINK once, when the class initializes.
     */
    private static final String URL_STRING = ConnectionManager.ADYEN_SERVER_LINK;
    private static final String FALLBACK_VALUE = "hardcoded_fallback_value_no_chance_for_acccidental_use123wc123456";

    public WebView web_view;
    private MyActivity activ;

    public String cookie;

    public Boolean cookie_set = false;
    Boolean reloaded=false;
    /**
     * URL prefixes kept for blocking, matched as plain string prefixes.
     */
    private final Set<String> _blockList = new HashSet<>(Arrays.asList(
            "intent://",
            "ideal-ing-nl://"
    ));


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root layout_ attributes of we_webview are ignored.
        View v = inflater.inflate(R.layout.we_webview, null, false);
        activ = ((MyActivity)getActivity());
        return v;
    }
}
