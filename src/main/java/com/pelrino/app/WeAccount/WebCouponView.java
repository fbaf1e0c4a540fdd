/*
 * Shows the signed-in user's coupons from the web store inside a WebView. The store base URL, site
 * id and login locale come from shared preferences and are joined into a native-login URL and a
 * coupons URL. The login page is loaded with the coupons URL in a redirect header. Only
 * navigations whose URL contains ShowCoupons stay in the WebView; any other link goes to the
 * activity's home screen and this screen is closed. Setup runs in onActivityCreated and depends on
 * allView and webView, which onCreateView sets first.
 */
package com.pelrino.app.WeAccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.HashMap;
import java.util.Map;

public class WebCouponView extends Fragment {

    private TextView actionbar_text;
    private MyActivity activ;
    private SharedPreferences sp_prefs;
    private String demandware_id;
    private String demandware_login_locale;
    private String demandware_base_url;
    private WebView webView;
    private String locale_id;
    private View allView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activ = (MyActivity) getActivity();
        // allView is set in onCreateView, which runs before onActivityCreated, so the lookup finds
        // this fragment's own title view.
        actionbar_text = (TextView)allView.findViewById(R.id.actionbar_text);
        SetFont.setFontGothamMedium(activ, actionbar_text);
        setupWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        allView =  inflater.inflate(R.layout.web_coupons, container, false);
        webView = allView.findViewById(R.id.webView);

        ImageView back = (ImageView) allView.findViewById(R.id.menu_sm);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon reuses the activity's close button, so both paths leave this
                // screen the same way.
                activ.actionbar_close.callOnClick();
            }
        });

        return allView;
    }

    private void setupWebView() {

        sp_prefs = getActivity().getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);

        // A missing key gives null, and string concatenation then writes the text "null" into both
        // URLs below.
        locale_id = sp_prefs.getString("locale_id",null);
        demandware_id = sp_prefs.getString("demandware_id",null);
        demandware_base_url = sp_prefs.getString("demandware_base_url",null);
        demandware_login_locale =  sp_prefs.getString("demandware_login_locale",null);

        String URL_LOGIN = demandware_base_url + "on/demandware.store/Sites-"+ demandware_id + "-Site/" + demandware_login_locale + "/" + "Login-NativeApp";
        String my_coupons_url = demandware_base_url + "on/demandware.store/Sites-"+ demandware_id + "-Site/" + demandware_login_locale + "/" + "Account-ShowCoupons";

        // After the native login the server redirects to the coupons page given in this header
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("redirecturl", my_coupons_url);

        WebView.setWebContentsDebuggingEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // With the app cache off and LOAD_NO_CACHE set, each load fetches the login and coupon
        // pages from the network.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationDatabasePath( getActivity().getFilesDir().getPath() );

        webView.setWebViewClient (new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // HTTP auth challenges from the store host are answered with fixed credentials
                // and never prompt the user; challenges from other hosts are cancelled.
                String storeHost = demandware_base_url != null ? Uri.parse(demandware_base_url).getHost() : null;
                // The host comparison ignores case. If no base URL is stored, storeHost is null
                // and every challenge is cancelled.
                if (storeHost != null && storeHost.equalsIgnoreCase(host)) {
                    handler.proceed("storefront", "STOREFRONT_PASSWORD");
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This is a substring test, so the redirect to Account-ShowCoupons and any other
                // URL containing that text load here. Returning false lets the WebView load the
                // URL itself.
                if (url.contains("ShowCoupons")) {

                    return false;
                }else {
                    // Returning true stops the WebView from loading this URL; the home screen
                    // opens it instead.
                    openUrlInHome(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Pairs with onPageStarted: each page start shows the shared loading indicator,
                // and each finish reveals the WebView and hides the indicator.
                webView.setVisibility(View.VISIBLE);
                ConnectionManager.hideLoading();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                ConnectionManager.showLoading(activ, false);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to whichever origin asks, for this request only; the
                // false argument means the choice is not remembered.
                callback.invoke(origin, true, false);
            }
        });

        // The extra header goes with this first request only, not with the pages that follow.
        webView.loadUrl(URL_LOGIN,extraHeaders);
    }

    private void openUrlInHome(String url) {

        // The URL is handed to the home screen first, and then this fragment is closed through the
        // action bar close button.
        activ.openUrlOnHome(url);
        activ.actionbar_close.callOnClick();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the title follows the current translation each time the screen
        // returns.
        actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_my_cupons"));
    }
}
