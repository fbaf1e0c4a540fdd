/*
 * Shows a web page inside the fragment's WebView. onCreateView builds the page address from
 * ConnectionManager's base URL, site id and login locale, then inflates the layout. onViewCreated,
 * which runs afterwards, configures the WebView and loads that address, so the field must already
 * be set by then.
 */
package com.pelrino.app.AccountLogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.R;

public class FacebookLoginWebView extends Fragment {

    WebView webView;
    private String facebookViewUrl;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Plain concatenation gives base + "on/demandware.store/Sites-" + id + "-Site/" + locale +
        // "/Account-AppsPasswordReset", with no slash added after the base.
        facebookViewUrl = ConnectionManager.demandware_base_url_org + "on/demandware.store/Sites-" + ConnectionManager.demandware_id + "-Site/" + ConnectionManager.demandware_login_locale + "/" + "Account-AppsPasswordReset";
        return inflater.inflate(R.layout.we_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);

        // With caching off, each load goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAllowContentAccess(true);


        webView.loadUrl(facebookViewUrl);

    }

}
