/*
 * Shows the web store-locator page inside a WebView. onCreateView inflates the layout and finds
 * the WebView, then onActivityCreated stores the activity and runs setupWebView, which needs both.
 * The page address is built from the country and locale in shared preferences, or from a
 * development host when ConnectionManager.baseLink contains "development". The address's host is
 * recorded, and HTTP authentication and geolocation are granted only to that host. Each finished
 * page has its header and footer hidden by injected script, and "tel:" links open the dialer.
 */
package com.pelrino.app.StoreLocator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

public class WebStoreLocator extends Fragment {


    /**
     * Set in onCreateView and read in onActivityCreated, which the fragment lifecycle calls
     * afterwards.
     */
    private View allView;
    private WebView webView;
    private TextView actionbar_text;
    private MyActivity activ;
    /**
     * Host of the page loaded in setupWebView; it stays null until then, and the host checks below
     * return false meanwhile.
     */
    private String storeLocatorHost;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activ = (MyActivity) getActivity();



        actionbar_text = (TextView) allView.findViewById(R.id.actionbar_text);
        SetFont.setFontGothamMedium(activ, actionbar_text);

        setupWebView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        allView = inflater.inflate(R.layout.web_store_locator, container, false);
        webView = (WebView) allView.findViewById(R.id.webView);
        ImageView menu_sm = (ImageView) allView.findViewById(R.id.menu_sm);
        menu_sm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // activ is assigned in onActivityCreated, which comes before any click can happen.
                activ.actionbar_close.callOnClick();
            }
        });
        return allView;
    }

    private void setupWebView() {
        // Missing preferences fall back to "NL" and "nl_NL", giving the path s/WE-NL/nl_NL/stores.
        String country = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getString("adyen_id", "NL");
        String locale = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getString("raw_demandware_locale", "nl_NL");
        String replaceStorefront = "s/WE-";
        String storeLocatorPage = "https://www.shop.example/" + replaceStorefront + country + "/" + locale +"/stores";

        if(ConnectionManager.baseLink.contains("development")) {
            storeLocatorPage = "https://development-webstore.example/s/WE-" + country + "/" + locale +"/stores";
        }
        // Taken after the development switch, so it matches the host actually loaded.
        storeLocatorHost = Uri.parse(storeLocatorPage).getHost();

        ActivityCompat.requestPermissions(getActivity(),new String[]{"android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_ASSISTED_GPS",
                "android.permission.ACCESS_GPS",
                "android.permission.ACCESS_LOCATION",}, 0);


        WebView.setWebContentsDebuggingEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAppCacheEnabled(false);
        //this ensures that we will not use the webView cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  final HttpAuthHandler handler, final String host, final String realm) {

                // Credentials go only to the store-locator host; other hosts get WebViewClient's
                // default handling.
                if (isStoreLocatorHost(host)) {
                    handler.proceed("<username>", "<password>");
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The match is "tel:" anywhere in the URL; returning true keeps the WebView from
                // loading it even when no dialer app exists.
                if (url.contains("tel:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no dialer app available; ignore the link
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

           // After every page load, this sets window.nativeApp and hides the first footer, main
           // header and top container, then shows the WebView and closes the loading overlay.
           public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);

               //hide the footer and headers of the page
               webView.loadUrl("javascript:(function() { window.nativeApp = true;console.log(window.nativeApp);document.getElementsByTagName('footer')[0].style.display = 'none';" +
                       "var element = document.getElementsByClassName('js-header-main')[0];" +
                       "element.style.display = 'none';" +
                       "document.getElementsByClassName('top-container')[0].style.display = 'none';" +
                       "})()");

               webView.setVisibility(View.VISIBLE);
               ConnectionManager.hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // store searches load without the loading overlay
                if(!url.contains("Stores-FindByCriteria")) {
                    // The super call and the overlay are both skipped for store-search URLs, and
                    // onPageFinished still hides the overlay.
                    super.onPageStarted(view, url, favicon);
                    ConnectionManager.showLoading(activ, false);
                }


            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to the store-locator origin, and the false means the
                // choice is not retained, so each prompt is decided anew.
                callback.invoke(origin, isStoreLocatorOrigin(origin), false);
            }
        });
        webView.loadUrl(storeLocatorPage);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();

        // The title is read from the translation table on every resume.
        actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "menu_store_locator"));
    }

    /**
     * The comparison ignores case and is false if either host is null.
     */
    private boolean isStoreLocatorHost(String host) {
        return host != null && storeLocatorHost != null && host.equalsIgnoreCase(storeLocatorHost);
    }

    private boolean isStoreLocatorOrigin(String origin) {
        return origin != null && isStoreLocatorHost(Uri.parse(origin).getHost());
    }

    /**
     * Applies the same origin rule as the chrome client created in setupWebView.
     */
    class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
            callback.invoke(origin, isStoreLocatorOrigin(origin), false);
        }
    }

}
