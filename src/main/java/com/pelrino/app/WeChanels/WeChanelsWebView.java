/*
 * Loads one external page in a WebView, chosen by the integer "position" argument. Positions 0 to
 * 5 are fixed social links in the same order as WeChanels' list. Positions 90, 91, 92 and 94 read
 * their URLs from translated labels, and 93 uses the change-password base URL from
 * ConnectionManager. Cookies are cleared before the page loads. Link taps stay inside the view
 * except on the FAQ page. Unless the arguments carry fromActivity set to "fromActivity", resume
 * and pause switch the host's action bar between the passed title and the logo.
 */
package com.pelrino.app.WeChanels;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.TranslationHelper;

public class WeChanelsWebView extends Fragment{

    Activity activ;
    private WebView web_view;
    private int caseVariable;
    String mLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.we_webview,null);
        activ  = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // caseVariable records which position was chosen so InsideWebViewClient can handle the FAQ
        // page (92) differently. Every listed case sets it to the same value as position.
        caseVariable = 0;

        Bundle args = getArguments();
        // The arguments bundle must be present. If it has no "position" key, getInt returns 0 and
        // the first social link opens.
        int position = args.getInt("position");
        switch (position){
            case 0 : {
                mLink = "https://www.facebook.com/exampleshop";
                caseVariable = 0;
            }
            break;

            case 1 : {
                mLink = "https://twitter.com/ExampleShop";
                caseVariable = 1;
            }
            break;

            case 2 : {
                mLink = "http://www.youtube.com/user/ExampleShopTV";
                caseVariable = 2;
            }
            break;

            case 3 : {
                mLink = "http://instagram.com/exampleshopstories";
                caseVariable = 3;
            }
            break;

            case 4 : {
                mLink = "http://www.pinterest.com/exampleshop/";
                caseVariable = 4;
            }
            break;

            case 5 : {
                mLink = "https://plus.google.com/000000000000000000000/posts";
                caseVariable = 5;
            }
            break;

            case 90 : {
                String link_url = TranslationHelper.getTranslationValueForLabel(activ, "label_help_general_terms_and_conditions_url");
                mLink = link_url;
                caseVariable = 90;
            }
            break;

            case 91 : {
                String link_url = TranslationHelper.getTranslationValueForLabel(activ, "label_help_privacy_policy_url");
                mLink = link_url;
                caseVariable = 91;
            }
            break;

            case 92 : {
                String link_url = TranslationHelper.getTranslationValueForLabel(activ, "label_help_faq_url");
                mLink = link_url;
                caseVariable = 92;
            }
            break;

            case 93 : {
                String link_url = ConnectionManager.CHANGE_PASSWORD_BASE_URL;
                mLink = link_url;
                caseVariable = 93;
            }
            break;

            case 94 : {
                // Positions 91 and 94 read the same privacy-policy label, so both open the same
                // page.
                String link_url = TranslationHelper.getTranslationValueForLabel(activ, "label_help_privacy_policy_url");
                mLink = link_url;
                caseVariable = 94;
            }
            break;

            default:break;

        }

        web_view = (WebView) view.findViewById(R.id.web_view);
        android.webkit.CookieManager.setAcceptFileSchemeCookies(true);

        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.getSettings().setAppCacheEnabled(false);
        web_view.getSettings().setAllowContentAccess(true);
        // CookieManager is process-wide, so removeAllCookie clears the cookies of every WebView in
        // the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance().removeAllCookie();
        web_view.setWebChromeClient(new WebChromeClient());

        CookieManager.getInstance().removeAllCookie();
        web_view.setWebViewClient(new InsideWebViewClient());
        Log.d("url_loaded","url : " + mLink);
        web_view.loadUrl(mLink);
    }

    private class InsideWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the FAQ page are swallowed; elsewhere they open in this view
            if (caseVariable==92) {
            }
            else{
                view.loadUrl(url);
            }
            // Always returning true means the WebView never follows a link by itself. Outside the
            // FAQ case the URL is reloaded here through view.loadUrl, so navigation stays in this
            // fragment.
            return true;
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        Bundle args = getArguments();
        // An absent key reads as an empty string, so by default the action bar is restored on
        // pause.
        String mFromLogin = args.getString("fromActivity","");
        if (!mFromLogin.equals("fromActivity")){
            MyActivity myActivity = (MyActivity)activ;
            myActivity.logo.setVisibility(View.VISIBLE);
            myActivity.selector.setVisibility(View.VISIBLE);
            myActivity.actionbar_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();
        String mFromLogin = args.getString("fromActivity","");
        if (!mFromLogin.equals("fromActivity")) {
            MyActivity myActivity = (MyActivity) activ;
            myActivity.logo.setVisibility(View.GONE);
            myActivity.selector.setVisibility(View.GONE);
            myActivity.actionbar_text.setVisibility(View.VISIBLE);
            // If the caller passed no title, "WE CHANNELS" is shown.
            myActivity.actionbar_text.setText(args.getString("title_we_channels", "WE CHANNELS"));
            myActivity.actionBar.setVisibility(View.VISIBLE);
        }
    }
}
