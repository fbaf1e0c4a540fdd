/*
 * Holds the app's network setup, session state and loading dialogs in static fields, plus a small
 * cache of offline data. getInstance reads the selected server and the per-channel settings from
 * shared preferences, rebuilds every endpoint string, and then calls initServices, which builds
 * the Retrofit adapters and service proxies that the request methods use. Each request method
 * fills a map body and calls a service. It then either passes raw response text to an
 * OnPostExecute or DownloaderCallback through an inline callback, or hands the call to a
 * WEDWCallBack. The bearer token, cookie, account and basket ETags, and basket id live in static
 * fields of MyActivity, and all but the basket id are mirrored in the cookieManager preferences.
 * Basket calls need a basket id, so SyncCart creates a basket when none exists, then forces a
 * price recalculation whose stock check decides whether payment may go ahead and which quantities
 * stockDown and stockUp send.
 */
package com.pelrino.app.ConnectionManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.pelrino.app.CustomUserInterface.LoadingDialog;
import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.Models.FilterModel;
import com.pelrino.app.Models.SizeModel;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.Models.StyleModel;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.services.AccountService;
import com.pelrino.app.services.ChannelsService;
import com.pelrino.app.services.CheckoutService;
import com.pelrino.app.services.DWExtService;
import com.pelrino.app.services.DWInterceptor;
import com.pelrino.app.services.OrderReceiptService;
import com.pelrino.app.services.PriceEngineService;
import com.pelrino.app.services.PublicAccountService;
import com.pelrino.app.services.StoreService;
import com.pelrino.app.services.StylesService;
import com.pelrino.app.services.TranslationService;
import com.pelrino.app.services.UserService;
import com.pelrino.app.services.WEDWCallBack;
import com.pelrino.app.utils.ChangeWeServer;
import com.pelrino.app.utils.WESSLSocketFactory;
import com.pelrino.app.utils.cookies.PersistentCookieStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * Almost all state is static, so every instance method works on the same adapters, URLs and
 * session values; an instance adds only the AllData cache and the finishLoading flag. The static
 * context is the one captured by the first getInstance call, and every later use of context in
 * this class refers to it rather than to a method's own context argument.
 */
public class ConnectionManager {

    /**
     * Base address of the app backend. This class reads it but does not set it, so it must be
     * assigned before getInstance is called with a context: initServices calls contains on the
     * copy held in BaseURL.
     */
    public static String SERVER;
    /**
     * Loaded from preferences in getInstance. After the page links are derived from it,
     * getInstance appends s/ to it, so code reading it later sees the suffixed form;
     * demandware_base_url_org keeps the form without the suffix.
     */
    public static String demandware_base_url;
    public static String demandware_base_url_org;
    public static String demandware_id;
    public static String demandware_locale;
    /**
     * Added as the locale query parameter to each request of the demandware adapters, and used in
     * clientLinkId and getSkuwLang.
     */
    public static String raw_demandware_locale;
    public static String demandware_login_locale;
    /**
     * Read when getPriceEngineAuthEncoding first builds its header; that method caches the result,
     * so the value must be in place before the first price engine call.
     */
    public static String PRICE_ENGINE_AUTH_PASSWORD;
    public static String PRICE_ENGINE_BASE_URL;
    /**
     * Sent as client_id on every demandware request and on profile edits. It must be set before
     * getInstance runs so that clientLinkId and the links built from it are complete.
     */
    public static String CLIENT_BASE_ID;
    public static String POST_NL_USERNAME;
    public static String POST_NL_PASSWORD;
    public static String ADYEN_SERVER_LINK = "";
    public static String ADYEN_SERVER_SUBLINK = "";
    public static String HMAC_KEY_SPEC = "";
    public static String channel_name;
    public static String adyen_id;
    public static String adyen_merchant_account;
    public static String kiala_id;
    public static String curency_label;
    public static String pickup_type;
    public static String eloquaFormName;
    public static String CHANGE_PASSWORD_BASE_URL;
    /**
     * Private copy of SERVER that getInstance reassigns each time it runs. All backend link fields
     * and the backend adapter endpoint are derived from it.
     */
    private static String BaseURL = SERVER;
    private static String baseChangepsLink;
    private static String baseOrderCancelLink;
    private static String baseWishListLink;
    private static String addToWishList;
    private static String getWishListLink;
    private static String deleteWishListLink;
    /**
     * The link fields are first computed during class loading from whatever the base fields hold
     * at that moment. getInstance recomputes each one once it has a context, so only values read
     * after that call reflect the selected server and channel.
     */
    public static String getLaneLink = BaseURL + "Inspired/";
    public static String getInboxItemsLink = BaseURL + "PushNotification/show_notifications";
    public static String deleteInboxItemsLink = BaseURL + "PushNotification/remove_all";
    public static String setUserGetTokenLink = BaseURL + "Users";
    public static String getSettingsLink = BaseURL + "Users/settings";
    public static String getAllChannelsLink = BaseURL + "Channels/listall";
    public static String searchStylesLink = BaseURL + "Styles/search";
    public static String sendBarcodeLink = BaseURL + "Styles/ean";
    public static String setFavouriteLink = BaseURL + "Users/set_favourite";
    public static String getTranslationsLink = SERVER + "Translations/?";
    public static String showFavourteLink = BaseURL + "Users/show_favourites";
    public static String deleteFavourteLink = BaseURL + "Users/delete_favourite";
    public static String updateSettingsLink = BaseURL + "Users/update";
    /**
     * Reassigned in getInstance from PRICE_ENGINE_BASE_URL, together with both coupon links.
     */
    private static String BaseURL_COUPONS = PRICE_ENGINE_BASE_URL;
    private static String getCouponsCall1Link = BaseURL_COUPONS + "getcoupons";
    private static String getCouponsCall2Link = BaseURL_COUPONS + "getcoupons/";
    /**
     * Query fragment appended after a question mark to the checkout and account links. getInstance
     * sets it to client_id=<CLIENT_BASE_ID>&locale=<raw_demandware_locale>.
     */
    public static String clientLinkId = CLIENT_BASE_ID;
    public static String baseLink = "";
    public static String loginBaseLink = "";
    public static String webViewBaseUrl = "";
    public static String facebookRelatedBaseLink = "";
    public static String loginLink = loginBaseLink + "account/login?" + clientLinkId;
    public static String registerLink = loginBaseLink + "customers?" + clientLinkId;
    public static String addToBasketLink = baseLink + "basket/this/add?" + clientLinkId;
    public static String checkOutLink = baseLink + "basket/this/checkout/shipping_methods?" + clientLinkId;
    public static String setBillingAddresLink = baseLink + "basket/this/checkout/set_billing_address?" + clientLinkId;
    public static String setShippingMethodLink = baseLink + "basket/this/checkout/set_shipping_method?" + clientLinkId;
    public static String setShippingAddresLink = baseLink + "basket/this/checkout/set_shipping_address?" + clientLinkId;
    public static String setShoppingCartCustomerInfoLink = baseLink + "/basket/this/checkout/set_customer_info?" + clientLinkId;
    public static String setShoppingCartPaymentMethodLink = baseLink + "/basket/this/checkout/set_payment_method?" + clientLinkId;
    public static String syncCartLink = baseLink + "basket/this?" + clientLinkId;
    public static String submitLink = baseLink + "/basket/this/checkout/submit?" + clientLinkId;
    public static String getAddressesLink = baseLink + "account/this/addresses?" + clientLinkId;
    public static String editProfileBaseLink = baseLink + "customer/";
    public static String PRODUCT_STORE_LOCATOR = BaseURL + "Stores/stock";
    public static String GET_SKU = BaseURL + "styles/sku";
    public static String postNlLink = "https://testservice.postnl.com/CIF_SB/LocationWebService/1_0/";
    public static String versionNumberLink = "http://dev-webstore.example/on/demandware.store/Sites-WE-NL-Site/nl_NL/ApplicationEndpoints-ApplicationVersion";
    public static String settingsLink = "http://dev-webstore.example/on/demandware.store/Sites-WE-NL-Site/nl_NL/ApplicationEndpoints-ApplicationSettings";
    public static String validateFBCustomerLink = "https://dev-webstore.example/on/demandware.store/Sites-WE-NL-Site/nl_NL/Login-NativeAppValidateFBCustomer?token=";
    public static String registerWithFbLink = "https://dev-webstore.example/on/demandware.store/Sites-WE-NL-Site/nl_NL/Login-NativeAppFBRegistration?token=";
    /**
     * Replaced in getInstance by an absolute customers path. loginWithFbLink appends the customer
     * id, a question mark and clientLinkId to it.
     */
    public static String loginWithFbBaseUrl = "/customers/{customerId}?client_id=asdasd";
    public static String forgotPasswordLink = "https://dev-webstore.example/on/demandware.store/Sites-WE-NL-Site/nl_NL/Account-PasswordResetDialog?appdevice=android";
    public static String ELOQUA_GET_USER_ID = "https://secure.p03.eloqua.com/API/REST/1.0/data/contacts?";
    public static String ELOQUA_GET_SUBSCRIPTION = "https://secure.p03.eloqua.com/API/REST/1.0/data/contact/";
    public static String ELOQUA_UPDATE_SUBSCRIPTION = "http://s000000000.t.eloqua.com/e/f2?";
    public static String forcePriceRecalculationLink;
    /**
     * Copied from locale_id in getInstance and passed to getCategories; it is null when the
     * locale_id preference is missing.
     */
    public static String locale = "1";
    /**
     * Outcome of the last recalculation SyncCart ran with isBeforeAdyen true. It is true only when
     * every basket item had enough stock.
     */
    public static Boolean priceRecalculationOk = false;
    /**
     * Maps product id to quantity. SyncCart fills it when the pre-payment stock check passes and
     * sets it to null otherwise. stockDown and stockUp send whatever it holds at call time, null
     * included.
     */
    public static HashMap<String, Integer> skuQuantityPair = null;
    /**
     * Each loader kind has its own field, so hiding one loader leaves the others on screen.
     */
    static Dialog webViewDialog;
    public static String locale_id;
    /**
     * initServices rebuilds these adapters and the service proxies below on every getInstance call
     * with a context. A reference to an adapter kept elsewhere may therefore point at the previous
     * set.
     */
    public static RestAdapter backendAdapter;
    public static RestAdapter orderReceiptsAdapter;
    public static RestAdapter demandwareAdapter;
    public static RestAdapter demandwareExtAdapter;
    public static RestAdapter demandwareEditAdapter;
    public static RestAdapter demandwareLoginAdapter;
    public static RestAdapter priceEngineAdapter;
    public static RestAdapter facebookRelatedAdapter;
    public static PublicAccountService publicAccountService;
    public static PublicAccountService publicAccountLoginService;
    public static CheckoutService checkoutService;
    /**
     * Version segment in baseLink. LOGIN_OCAPI_VERSION fills the same place in loginBaseLink,
     * webViewBaseUrl and loginWithFbBaseUrl, so the two versions can differ without touching other
     * code.
     */
    public final static String OCAPI_VERSION = "v21_3";
    public final static String LOGIN_OCAPI_VERSION = "v21_3";
    /**
     * The general loader, shown by showLoading and hidden by hideLoading. Many empty-response and
     * failure handlers call hideLoading.
     */
    private static Dialog dialog = null;
    /**
     * @see getBackendAuthEncoding
     */
    private static String backendGenerated = null;
    /**
     * Joined with a colon and Base64 encoded into the Basic header that the backend interceptor
     * adds to every backend request.
     */
    private static final String backendUser = "BACKEND_AUTH_USER";
    private static final String backendPass = "BACKEND_AUTH_PASSWORD";
    /**
     * Created lazily by getInstance and never cleared in this class.
     */
    private static ConnectionManager _instance;
    /**
     * Set only by the constructor, so it stays the context from the very first getInstance call.
     * Callbacks, preference access and file I/O in this class use it, not the context arguments
     * their methods receive.
     */
    private static Context context;
    private static OkClient backendClient;
    private static DWExtService dwExtService;
    private static StylesService stylesService;
    private static StoreService storeService;
    private static UserService userService;
    /**
     * Cache of the price engine Basic header; getPriceEngineAuthEncoding fills it on first use.
     */
    private static String priceEngineGenerated = null;
    private static final String priceEngineUserName = "ntaweb";
    private static ChannelsService channelsService;
    private static AccountService accountService;
    private static AccountService accountLoginService;
    private static TranslationService translationService;
    private static PriceEngineService priceEngineService;
    private static OkClient priceEngineClient;
    /**
     * In-memory cache of the user, style categories, styles and stores. saveToFile serializes it
     * as a whole, and loadDataFromFile replaces it as a whole.
     */
    private static AllData allData;
    //This files stores all the data gathered from offline files
    private final String ALL_DATA = "we_all_data";
    private static Dialog dialog2 = null;
    private static Dialog dialog3 = null;
    private static Dialog dialog_more = null;
    private static OrderReceiptService orderReceiptService;
    /**
     * Receipt service settings copied from the selected server model in getInstance.
     * receiptsSecretKey feeds the request signature in getOrderReceipts.
     */
    private static String receiptsEndPoint = null;
    private static String receiptsUserName = null;
    private static String receiptsPassword = null;
    private static String receiptsSecretKey = null;
    private static String stockUpLink;
    private static String stockDownLink;
    /**
     * One OkHttp client shared by the demandware, edit, login and dw-ext adapters, so the
     * DWInterceptor added to its chain sees all of their requests.
     */
    private static OkClient dwOkClient;
    /**
     * Set when loading the data was done
     */
    private boolean finishLoading = false;
    /**
     * Shared by every converter built in initServices and by the map parsing in setUserGetToken
     * and deleteCouponFromBasket. The naming policy renames Java fields, for example lowPrice to
     * low_price, but leaves Map keys alone, so the map bodies built in this class go out with
     * their keys exactly as written. serializeNulls keeps null map values as explicit nulls
     * instead of dropping them.
     */
    public final static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(
                    FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").serializeNulls()
            .serializeSpecialFloatingPointValues().create();
    /**
     * Storefront credentials. They are used for the Basic header on dw-ext requests and by the
     * authenticator in makeGetRequest when no bearer token is given.
     */
    private static final String password_ = "STOREFRONT_PASSWORD";
    private static final String username_ = "storefront";
    private static OkClient baseClient = new OkClient(new OkHttpClient());
    /**
     * Static, so isProductAvailable reads what the last availability check wrote.
     * evaluateIfEachProductIsAvailable clears it before each check, so it lists only products from
     * the most recent recalculation.
     */
    private static List<String> idsOfProductsThatAreNotAvailable = new ArrayList<>();
    /**
     * Full-screen first-run loader. While it is non-null, showLoading returns without showing the
     * general loader.
     */
    private static LoadingDialog homeDialog;
    /**
     * Page size sent as itemCountinPage with every loadDetailStyles request.
     */
    private final int itemCountinPage = 10;

    /*
     * Returns the basic authorization encoding for the backend service
     */
    public static String getBackendAuthEncoding() {
        // Built once and cached; backendUser and backendPass are constants, so the cached value
        // stays valid. NO_WRAP keeps the Base64 text on one line, which an HTTP header value
        // needs; Android's default flags would end it with a newline.
        if (backendGenerated == null)
            backendGenerated = new String(Base64.encodeToString((backendUser + ":" + backendPass).getBytes(), Base64.NO_WRAP));
        return backendGenerated;
    }

    /**
     * Returns the Basic header value for the user ntaweb, built from PRICE_ENGINE_AUTH_PASSWORD on
     * first use and then reused. An empty cache counts as missing and is rebuilt. Once a value is
     * cached, a later change of the password is not picked up.
     */
    public static String getPriceEngineAuthEncoding() {
        if (priceEngineGenerated == null || priceEngineGenerated.isEmpty()) {
            priceEngineGenerated = new String(Base64.encodeToString((priceEngineUserName + ":" + PRICE_ENGINE_AUTH_PASSWORD).getBytes(), Base64.NO_WRAP));
        }
        return priceEngineGenerated;
    }

    /**
     * Encoded anew on each call, unlike the two cached headers above. The dw-ext interceptor calls
     * it for every dw-ext request.
     */
    public static String getStoreFrontAuthenticationEncoding() {
        return new String(Base64.encodeToString((username_ + ":" + password_).getBytes(), Base64.NO_WRAP));
    }

    /**
     * Builds the transport layer from the current static configuration: seven adapters on four
     * HTTP clients, then the service proxies that every request method uses. It must run after
     * getInstance has set BaseURL, baseLink, loginBaseLink, receiptsEndPoint and the demandware
     * fields, and after PRICE_ENGINE_BASE_URL is set. Each endpoint is read once here and captured
     * in its adapter, so a later change to a base URL has no effect until getInstance runs again.
     */
    private static final void initServices() {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade requestFacade) {
                // Runs for each backend request, so every backend call carries the cached backend
                // Basic header.
                requestFacade.addHeader("Authorization", "Basic " + getBackendAuthEncoding());
            }
        };
        //Setup okhttpclient with the app's certificate-checking socket factory if the url is https; OkHttp checks the host name
        OkHttpClient okHttpClient = new OkHttpClient();
        // A plain substring test on the whole URL. For http endpoints the default socket factory
        // stays in place.
        if (BaseURL.contains("https")) {
            okHttpClient.setSslSocketFactory(new WESSLSocketFactory());
        }
        backendClient = new OkClient(okHttpClient);
        // FULL logging is paired with a log sink that discards every message, so nothing from
        // these adapters reaches logcat.
        backendAdapter = new RestAdapter.Builder().setEndpoint(BaseURL).setClient(backendClient)
                .setRequestInterceptor(requestInterceptor).setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
            @Override
            public void log(String message) {
            }
        }).build();
        RequestInterceptor demandwareRequestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade requestFacade) {
                // Appended as query parameters to every call through the three adapters that share
                // this interceptor. The values are read at request time, so a later change of
                // CLIENT_BASE_ID or raw_demandware_locale applies without rebuilding the adapters.
                requestFacade.addQueryParam("client_id", CLIENT_BASE_ID);
                requestFacade.addQueryParam("locale", raw_demandware_locale);
            }
        };
        //Setup okhttpclient with the app's certificate-checking socket factory if the url is https; OkHttp checks the host name
        okHttpClient = new OkHttpClient();
        if (baseLink.contains("https")) {
            okHttpClient.setSslSocketFactory(new WESSLSocketFactory());
        }
        // Placed first in the application interceptor chain of the client that all demandware
        // adapters share. It receives the context stored at construction.
        okHttpClient.interceptors().add(0, new DWInterceptor(context));
        dwOkClient = new OkClient(okHttpClient);
        demandwareAdapter = new RestAdapter.Builder().setEndpoint(baseLink)
                .setClient(dwOkClient).setRequestInterceptor(demandwareRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
            @Override
            public void log(java.lang.String message) {
            }
        }).setConverter(new GsonConverter(gson)).build();
        // Same client and interceptor as demandwareAdapter, but removeAuthFromUrl strips any
        // user:password part from the endpoint. accountService, which handles address and profile
        // calls, goes through this adapter.
        demandwareEditAdapter = new RestAdapter.Builder().setEndpoint(removeAuthFromUrl(baseLink))
                .setClient(dwOkClient).setRequestInterceptor(demandwareRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
            @Override
            public void log(java.lang.String message) {
            }
        }).setConverter(new GsonConverter(gson)).build();
        // Points at loginBaseLink, which differs from baseLink only by LOGIN_OCAPI_VERSION.
        // Registration and token requests go through it.
        demandwareLoginAdapter = new RestAdapter.Builder().setEndpoint(loginBaseLink)
                .setClient(dwOkClient).setRequestInterceptor(demandwareRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
            @Override
            public void log(java.lang.String message) {
            }
        }).setConverter(new GsonConverter(gson)).build();
        RequestInterceptor demandwareExtRequestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade requestFacade) {
                requestFacade.addQueryParam("client_id", CLIENT_BASE_ID);
                requestFacade.addQueryParam("locale", raw_demandware_locale);
                // dw-ext calls carry the storefront Basic header on top of the query parameters.
                // The session identity for them comes from the cookie argument each calling method
                // passes.
                requestFacade.addHeader("Authorization", "Basic " + getStoreFrontAuthenticationEncoding());
            }
        };
        // Unlike baseLink, this path includes demandware_login_locale and the fixed version v01.
        // With base B/s/, id X and locale nl_NL it becomes B/s/X/nl_NL/dw-ext/shop/v01.
        demandwareExtAdapter = new RestAdapter.Builder()
                .setEndpoint(demandware_base_url + demandware_id + "/" + demandware_login_locale + "/dw-ext/shop/" + "v01")
                .setClient(dwOkClient).setRequestInterceptor(demandwareExtRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
                    @Override
                    public void log(java.lang.String message) {
                    }
                }).setConverter(new GsonConverter(gson)).build();
        RequestInterceptor priceEngineRequestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade requestFacade) {
                // Every price engine request gets the price engine Basic header, built on first
                // use from PRICE_ENGINE_AUTH_PASSWORD.
                requestFacade.addHeader("Authorization", "Basic " + getPriceEngineAuthEncoding());
            }
        };
        //Setup okhttpclient with the app's certificate-checking socket factory if the url is https; OkHttp checks the host name
        okHttpClient = new OkHttpClient();
        if (PRICE_ENGINE_BASE_URL.contains("https")) {
            okHttpClient.setSslSocketFactory(new WESSLSocketFactory());
        }
        priceEngineClient = new OkClient(okHttpClient);

        priceEngineAdapter = new RestAdapter.Builder().setEndpoint(PRICE_ENGINE_BASE_URL)
                .setClient(priceEngineClient).setRequestInterceptor(priceEngineRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
                    @Override
                    public void log(java.lang.String message) {
                    }
                }).setConverter(new GsonConverter(gson)).build();
        // No interceptor and a plain client. Authentication for receipts travels per call, as the
        // user, password and signature arguments of getReceipts.
        orderReceiptsAdapter = new RestAdapter.Builder().setEndpoint(receiptsEndPoint)
                .setClient(new OkClient(new OkHttpClient())).setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(java.lang.String message) {
                    }
                }).setConverter(new GsonConverter(gson)).build();
        // Each proxy is bound to one adapter. The backend services share the backend Basic header.
        // accountService uses the edit adapter, while accountLoginService and checkoutService use
        // the main demandware adapter. publicAccountLoginService uses the login adapter.
        userService = backendAdapter.create(UserService.class);
        publicAccountService = demandwareAdapter.create(PublicAccountService.class);
        publicAccountLoginService = demandwareLoginAdapter.create(PublicAccountService.class);
        checkoutService = demandwareAdapter.create(CheckoutService.class);
        dwExtService = demandwareExtAdapter.create(DWExtService.class);
        translationService = backendAdapter.create(TranslationService.class);
        channelsService = backendAdapter.create(ChannelsService.class);
        stylesService = backendAdapter.create(StylesService.class);
        storeService = backendAdapter.create(StoreService.class);
        accountService = demandwareEditAdapter.create(AccountService.class);
        accountLoginService = demandwareAdapter.create(AccountService.class);
        priceEngineService = priceEngineAdapter.create(PriceEngineService.class);
        orderReceiptService = orderReceiptsAdapter.create(OrderReceiptService.class);
    }

    /**
     * Private, so instances come only from getInstance. It stores the first context in the static
     * field and starts with an empty AllData; the getters fill it from the file when a part is
     * null.
     */
    private ConnectionManager(Context _context) {
        context = _context;
        allData = new AllData();
    }

    /**
     * Returns the single instance. Whenever context is non-null it also reloads the configuration
     * and rebuilds all links and services. With a null context it only returns the instance, which
     * must already exist with settings loaded for later calls to work. The context argument is
     * used here only for the preference and server reads; the stored context stays the first one.
     */
    public static ConnectionManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new ConnectionManager(context);
        }
        if (null != context) {
            // The selected server index picks the model whose receipt endpoint and credentials are
            // copied further down, so it must be a valid index into serverModelList.
            int serverNo = ChangeWeServer.getSelectedServer(context);
            ChangeWeServer.ServerModel sm = ChangeWeServer.serverModelList.get(serverNo);
            BaseURL = SERVER;
            SharedPreferences sp = context.getSharedPreferences(
                    "com.pelsavia.WE", Context.MODE_PRIVATE);
            locale_id = sp.getString("locale_id", null);
            demandware_id = sp.getString("demandware_id", null);
            channel_name = sp.getString("demandware_name", null);
            adyen_id = sp.getString("adyen_id", null);
            demandware_base_url = sp.getString("demandware_base_url", null);
            demandware_login_locale = sp.getString("demandware_login_locale", null);
            // These page links use demandware_base_url before the s/ suffix is added. For base B/,
            // id X and login locale nl_NL the result is
            // B/on/demandware.store/Sites-X-Site/nl_NL/Account-PasswordResetDialog.
            CHANGE_PASSWORD_BASE_URL = demandware_base_url + "on/demandware.store/Sites-" + demandware_id + "-Site/" + demandware_login_locale + "/Account-PasswordResetDialog";
            demandware_base_url_org = demandware_base_url;
            facebookRelatedBaseLink = demandware_base_url + "on/demandware.store/Sites-" + demandware_id + "-Site/" + demandware_login_locale + "/";
            versionNumberLink = demandware_base_url + "on/demandware.store/Sites-" + demandware_id + "-Site/" + demandware_login_locale + "/ApplicationEndpoints-ApplicationVersion";
            settingsLink = demandware_base_url + "on/demandware.store/Sites-" + demandware_id + "-Site/" + demandware_login_locale + "/ApplicationEndpoints-ApplicationSettings";
            validateFBCustomerLink = demandware_base_url + "on/demandware.store/Sites-" + demandware_id + "-Site/" + demandware_login_locale + "/Login-NativeAppValidateFBCustomer?token=";
            registerWithFbLink = demandware_base_url + "on/demandware.store/Sites-" + demandware_id + "-Site/" + demandware_login_locale + "/Login-NativeAppFBRegistration?token=";
            forgotPasswordLink = demandware_base_url + "on/demandware.store/Sites-" + demandware_id + "-Site/" + demandware_login_locale + "/Account-PasswordResetDialog?appdevice=android";
            // From here on the base carries the s/ suffix, which baseLink and every dw-ext link
            // need. The field is read back from preferences at the top of each call, so repeated
            // getInstance calls do not stack the suffix.
            demandware_base_url += "s/";

            adyen_merchant_account = sp.getString("adyen_merchant_account", null);
            kiala_id = sp.getString("kiala_id", null);
            curency_label = sp.getString("currency_label", null);
            pickup_type = sp.getString("pickup_type", null);
            getTranslationsLink = SERVER + "Translations/?";
            demandware_locale = sp.getString("demandware_locale", null);
            raw_demandware_locale = sp.getString("raw_demandware_locale", null);
            // locale mirrors locale_id and is null when that preference is missing.
            locale = locale_id;
            // For CLIENT_BASE_ID C and raw locale nl_NL this gives client_id=C&locale=nl_NL, which
            // the checkout and account links below append after a question mark.
            clientLinkId = "client_id=" + CLIENT_BASE_ID + "&locale=" + raw_demandware_locale;
            // With base B/s/ and id X this yields B/s/X/dw/shop/v21_3/; editProfileBaseLink and
            // the basket links are built on it.
            baseLink = demandware_base_url + demandware_id + "/" + "dw/shop/" + OCAPI_VERSION + "/";
            loginBaseLink = demandware_base_url + demandware_id + "/" + "dw/shop/" + LOGIN_OCAPI_VERSION + "/";
            webViewBaseUrl = demandware_base_url + demandware_id + "/" + "dw/shop/" + LOGIN_OCAPI_VERSION + "/";
            loginWithFbBaseUrl = demandware_base_url + demandware_id + "/" + "dw/shop/" + LOGIN_OCAPI_VERSION + "/customers/";

            baseChangepsLink = demandware_base_url + demandware_id + "/" + demandware_login_locale + "/" + "dw-ext/shop/" + "v01" + "/account/changepassword";
            baseOrderCancelLink = demandware_base_url + demandware_id + "/" + demandware_login_locale + "/" + "dw-ext/shop/" + "v01" + "/order/cancel?" + CLIENT_BASE_ID;
            forcePriceRecalculationLink = demandware_base_url + demandware_id + "/" + demandware_login_locale + "/" + "dw-ext/shop/" + "v01" + "/cart/recalculate";
            baseWishListLink = demandware_base_url + demandware_id + "/" + demandware_login_locale + "/" + "dw-ext/shop/" + "v01" + "/loveditems";
            // The coupon links depend on PRICE_ENGINE_BASE_URL, which must already be set by this
            // point.
            BaseURL_COUPONS = PRICE_ENGINE_BASE_URL;
            getCouponsCall1Link = BaseURL_COUPONS + "getcoupons";
            getCouponsCall2Link = BaseURL_COUPONS + "getcoupons/";
            addToWishList = baseWishListLink + "/product";
            getWishListLink = "" + baseWishListLink;
            deleteWishListLink = baseWishListLink + "/product/delete";
            loginLink = loginBaseLink + "account/login?" + clientLinkId;
            registerLink = loginBaseLink + "customers?" + clientLinkId;
            addToBasketLink = baseLink + "basket/this/add?" + clientLinkId;
            checkOutLink = baseLink + "basket/this/checkout/shipping_methods?" + clientLinkId;
            setBillingAddresLink = baseLink + "basket/this/checkout/set_billing_address?" + clientLinkId;
            setShippingMethodLink = baseLink + "basket/this/checkout/set_shipping_method?" + clientLinkId;
            setShippingAddresLink = baseLink + "basket/this/checkout/set_shipping_address?" + clientLinkId;
            setShoppingCartCustomerInfoLink = baseLink + "/basket/this/checkout/set_customer_info?" + clientLinkId;
            setShoppingCartPaymentMethodLink = baseLink + "/basket/this/checkout/set_payment_method?" + clientLinkId;
            syncCartLink = baseLink + "basket/this?" + clientLinkId;
            submitLink = baseLink + "/basket/this/checkout/submit?" + clientLinkId;

            getAddressesLink = baseLink + "account/this/addresses?" + clientLinkId;
            PRODUCT_STORE_LOCATOR = BaseURL + "Stores/stock";
            GET_SKU = BaseURL + "styles/sku";
            postNlLink = "https://testservice.postnl.com/CIF_SB/LocationWebService/1_0/";
            getLaneLink = BaseURL + "Inspired/";
            setUserGetTokenLink = BaseURL + "Users";
            getInboxItemsLink = BaseURL + "PushNotification/show_notifications";
            deleteInboxItemsLink = BaseURL + "PushNotification/remove_all";
            getSettingsLink = BaseURL + "Users/settings";
            getAllChannelsLink = BaseURL + "Channels/listall";
            searchStylesLink = BaseURL + "Styles/search";
            sendBarcodeLink = BaseURL + "Styles/ean";
            stockUpLink = BaseURL + "Styles/stock_up";
            stockDownLink = BaseURL + "Styles/stock_down";
            setFavouriteLink = BaseURL + "Users/set_favourite";
            showFavourteLink = BaseURL + "Users/show_favourites";
            deleteFavourteLink = BaseURL + "Users/delete_favourite";
            editProfileBaseLink = baseLink + "customer/";

            // Receipt settings come from the selected server model, not from preferences.
            // initServices then uses receiptsEndPoint as the endpoint of the receipts adapter.
            receiptsEndPoint = sm.getOrderReceiptsEndPoint();
            receiptsUserName = sm.getOrderReceiptsUserName();
            receiptsPassword = sm.getOrderReceiptsPassword();
            receiptsSecretKey = sm.getOrderReceiptsSecretKey();

            // Runs last, after every field it reads has its new value.
            initServices();
        }

        return _instance;
    }

    /**
     * Shows a modal message on the activity's UI thread. The dialog cannot be cancelled by the
     * back key or outside taps, so only the OK button closes it. If view is given, it runs after
     * the dismiss and receives the clicked button.
     */
    public static void notify(final Activity activity, final String message,
                              final View.OnClickListener view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.d_notification);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.show();

                ((TextView) dialog.findViewById(R.id.notification_text))
                        .setText(message);

                ((Button) dialog.findViewById(R.id.notification_ok))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (view != null)
                                    view.onClick(v);
                            }
                        });
            }
        });
    }

    /**
     * Shows the general spinner; context must be an Activity, or the cast throws. Nothing is shown
     * while the activity is finishing or while the first-run home loader is up.
     */
    public static void showLoading(Context context, Boolean light) {
        if (!((Activity) context).isFinishing()) {
            if (homeDialog != null) {
                return;
            }
            // Hides the previous general loader first, because the field is about to be
            // overwritten and would otherwise lose track of a dialog still on screen.
            hideLoading();
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_loading_home);
            customRotatingDialog(context, dialog, true);
            dialog.show();
        }
    }

    /**
     * Shows the full-screen LoadingDialog only until hideHomeLoading has run once. That method
     * stores shown_home_loader as true in preferences, after which this method does nothing on any
     * later start. It also returns early while a home loader is already showing or the activity is
     * finishing.
     */
    public static void showHomeLoading(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        Boolean isLoaderShown = sp.getBoolean("shown_home_loader", false);
        if (!isLoaderShown) {
            if (!((Activity) context).isFinishing()) {
                if (homeDialog != null) {
                    return;
                }
                hideHomeLoading();
                homeDialog = new LoadingDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, null);
                homeDialog.setCancelable(false);
                homeDialog.show();
            }
        }
    }

    /**
     * Jumps the home loader's progress straight to 100; nothing happens when no home loader is
     * showing.
     */
    public static void updateProgress() {
        if (homeDialog != null) {
            homeDialog.updateWebLoaderProgress(100);
        }
    }

    /**
     * Uses the stored first context for the preference write, not any activity context.
     */
    public static void hideHomeLoading() {// will fire only when showHomeLoading will take effect
        if (homeDialog != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("shown_home_loader", true);
                // The flag is applied before the dismiss, so even if dismiss throws, the home
                // loader is never shown again. homeDialog then stays set, and showLoading keeps
                // returning early.
                editor.apply();
                homeDialog.dismiss();
                homeDialog = null;
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Independent loader kept in dialog2. Any exception from starting the animation or showing the
     * dialog is caught without a trace, so a failed show leaves dialog2 assigned but not on
     * screen.
     */
    public static void showLoadingDontTouch(Context context, Boolean light) {
        if (!((Activity) context).isFinishing()) {
            hideLoadingDontTouch();
            dialog2 = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog2.setCancelable(true);
            dialog2.setContentView(R.layout.dialog_loading_home);
            try {
                customRotatingDialog(context, dialog2, true);
                dialog2.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shares dialog_more with showLoadingMoreCategoryProducts. Whichever of the two runs first
     * hides the loader the other created, then replaces it.
     */
    public static void showLoadingMoreProducts(Context context, Boolean light) {
        if (!((Activity) context).isFinishing()) {
            hideLoadingMoreProducts();
            dialog_more = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar);
            dialog_more.setCancelable(true);
            dialog_more.setContentView(R.layout.dialog_loading_home);
            customRotatingDialog(context, dialog_more, true);
            dialog_more.show();
        }
    }

    public static void hideLoadingMoreProducts() {
        if (dialog_more != null) {
            try {
                stopCustomRotatingDialog(dialog_more);
                dialog_more.dismiss();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Uses the dialog_loading_more_products layout and starts no spinner animation, unlike the
     * other loaders.
     */
    public static void showLoadingMoreCategoryProducts(Context context) {
        if (!((Activity) context).isFinishing()) {
            hideLoadingMoreProducts();
            dialog_more = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar);
            dialog_more.setCancelable(true);
            dialog_more.setContentView(R.layout.dialog_loading_more_products);
            dialog_more.show();
        }
    }

    /**
     * Dismisses dialog_more without stopping an animation; hideLoadingMoreProducts does both and
     * works on the same field.
     */
    public static void hideLoadingMoreCategoryProducts() {
        if (dialog_more != null) {
            try {
                dialog_more.dismiss();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * IllegalArgumentException is caught because Android throws it when dismissing a dialog whose
     * window is no longer attached, for example after its activity was destroyed.
     */
    public static void hideLoadingDontTouch() {
        if (dialog2 != null) {
            try {
                stopCustomRotatingDialog(dialog2);
                dialog2.dismiss();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * A third independent loader in dialog3, so it can be on screen together with the general
     * loader and dialog2.
     */
    public static void showLoadingDontTouch2(Context context, Boolean light) {
        if (!((Activity) context).isFinishing()) {
            hideLoadingDontTouch2();
            dialog3 = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog3.setCancelable(true);
            dialog3.setContentView(R.layout.dialog_loading_home);
            customRotatingDialog(context, dialog3, true);
            dialog3.show();
        }
    }

    /**
     * Sets the light or dark loader image on spin_loader and starts the rotate animation. The
     * dialog must already have a layout that contains spin_loader, or the image call throws.
     */
    private static void customRotatingDialog(Context context, Dialog dialog, Boolean light) {
        ImageView spin_loader = (ImageView) dialog.findViewById(R.id.spin_loader);
        if (!light) {
            spin_loader.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_loader_dark));
        } else {
            spin_loader.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_loader_light));
        }
        Animation am = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        // The repeat count set here overrides whatever the animation resource declares, so the
        // spinner keeps turning until stopCustomRotatingDialog clears it.
        am.setRepeatCount(Animation.INFINITE);
        spin_loader.startAnimation(am);
    }

    /**
     * If the layout has no spin_loader view, the NullPointerException is only printed, so callers
     * can still dismiss the dialog afterwards.
     */
    private static void stopCustomRotatingDialog(Dialog dialog) {
        ImageView spin_loader = (ImageView) dialog.findViewById(R.id.spin_loader);
        try {
            spin_loader.clearAnimation();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void hideLoadingDontTouch2() {
        if (dialog3 != null) {
            try {
                stopCustomRotatingDialog(dialog3);
                dialog3.dismiss();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Loader for web view screens, kept in webViewDialog apart from the other loaders.
     */
    public static void showLoadingWebView(Context context, Boolean light) {
        if (!((Activity) context).isFinishing()) {
            hideLoadingWebView();
            webViewDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            webViewDialog.setCancelable(true);
            webViewDialog.setContentView(R.layout.dialog_loading_home);
            customRotatingDialog(context, webViewDialog, true);
            webViewDialog.show();
        }
    }

    public static void hideLoadingWebView() {
        if (webViewDialog != null) {
            try {
                stopCustomRotatingDialog(webViewDialog);
                webViewDialog.dismiss();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Many network callbacks call this on empty or failed responses. It does nothing until
     * showLoading has created a dialog, and calling dismiss on a dialog that is not showing has no
     * effect.
     */
    public static void hideLoading() {
        if (dialog != null) {
            try {
                stopCustomRotatingDialog(dialog);
                dialog.dismiss();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Fetches receipt data for one order, authenticated by the configured user name and password
     * plus a SHA-1 signature over the configured key and the order number. A null or empty order
     * number returns at once without calling onPostExecute, and so does a failure while hashing.
     * Otherwise the raw body, the error body or null is passed on.
     */
    public static void getOrderReceipts(final Context context, String orderNo, final OnPostExecute onPostExecute) {


        final String pre = "{}";
        final String post = "}";

        // Concatenation yields {}{key}{orderNo}: for key K and order 123 the hashed text is
        // {}{K}{123}. Changing pre or post changes every signature, so both must match what the
        // receipts service expects.
        String signature = pre + "{" + receiptsSecretKey + "}{" + orderNo + post;

        if (orderNo == null || orderNo.isEmpty()) return;

        String sha1String = null;

        try {
            // The digest is 20 bytes, and each is written as two lowercase hex digits. Negative
            // bytes are printed as their unsigned value, so the string always has 40 characters:
            // byte 10 becomes 0a and byte -1 becomes ff.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] textBytes = signature.getBytes("UTF-8");
            byte[] digestBytes = md.digest(textBytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                sb.append(String.format("%02x", b));
            }
            sha1String = sb.toString();
        } catch (Exception e) {
            return;
        }
        Log.d("netlog", "Generated hashkey");
        orderReceiptService
                .getReceipts(receiptsUserName, receiptsPassword, sha1String, orderNo, new Callback<Object>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object shops, Response response) {
                        Log.d("RETROFIT", "Order Receipts");

                        String newJson = null;
                        if (response != null && response.getBody() != null) {
                            // The body is decoded with the platform default charset. The object
                            // produced by the converter is ignored in favour of these raw bytes,
                            // so callers parse the JSON themselves; the other inline callbacks in
                            // this class work the same way.
                            newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                            Log.d("netlog", "ORDERS, " + newJson);
                            onPostExecute.onPostExecute(newJson);
                        } else {
                            onPostExecute.onPostExecute(null);
                            hideLoading();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure without a response, such as a network error, passes null. An
                        // HTTP error with a body passes that body, so callers cannot tell an error
                        // body from a success by the argument alone.
                        Log.d("REQUEST_ERROR", error.getMessage());

                        String newJson = null;
                        if (error.getResponse() != null && error.getResponse().getBody() != null) {
                            newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                        }
                        onPostExecute.onPostExecute(newJson);
                    }
                });
    }

    /**
     * Posts the given map to the styles service and returns the raw text. On failure it hides the
     * general loader before calling back; on a success without a body it calls back first and
     * hides afterwards.
     */
    public static void getListOfStyles(final Context context, Map<String, Object> jsonStrings, final OnPostExecute onPostExecute) {
        stylesService.getStyles(jsonStrings, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Order Receipts");

                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    Log.d("netlog", "List of Styles, " + newJson);
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                hideLoading();
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Registers a customer through the login adapter with the current bearer token. The customer
     * object carries the profile fields; the unused ones go out as empty strings, and c_source and
     * c_step are fixed values.
     */
    public static void register_login(Context context, final String email, String lname, String fname, String password, final String gender, final String birth, final OnPostExecute onPostExecute) {
        SharedPreferences sp = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        // Overwrites the static demandware_login_locale with the stored value, falling back to
        // nl_NL, so this also changes what later code reads from that field.
        demandware_login_locale = sp.getString("demandware_login_locale", "nl_NL");
        Map<String, Object> jsonStrings = new HashMap<>();
        Map<String, Object> subJson = new HashMap<>();
        subJson.put("email", email);
        subJson.put("login", email);
        subJson.put("first_name", fname);
        subJson.put("last_name", lname);
        subJson.put("c_source", "APP");
        subJson.put("salutation", "");
        subJson.put("second_name", "");
        subJson.put("suffix", "");
        subJson.put("preferred_locale", demandware_login_locale);
        subJson.put("job_title", "");
        // m maps to gender 1 and title mr, and f maps to 2 and mrs. Any other value sends neither
        // key, and a null gender throws here.
        if (gender.equals("m")) {
            subJson.put("gender", 1);
            subJson.put("title", "mr");
        } else {
            if (gender.equals("f")) {
                subJson.put("gender", 2);
                subJson.put("title", "mrs");
            }
        }
        subJson.put("phone_business", "");
        subJson.put("c_step", "AppDL");
        subJson.put("birthday", birth);
        subJson.put("phone_mobile", "");
        subJson.put("fax", "");
        subJson.put("c_origin", "");

        // password sits at the top level of the body, beside the customer object, not inside it.
        jsonStrings.put("password", password);
        jsonStrings.put("customer", subJson);
        publicAccountLoginService.Register(getBearerToken(), jsonStrings, new WEDWCallBack<Object>(onPostExecute, ConnectionManager.context, true, true, true));

    }

    /**
     * Reads the stream line by line and joins the lines without separators, so a followed by a
     * newline and b becomes ab. The stream is closed after the last line has been read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Looks up a contact by email through AsyncPost. The query reads
     * depth=minimal&search="email='<email>'" with the email inserted as given. is_eloqua_request
     * is set on the task before execute.
     */
    public void getEloquaUserId(String email, final OnPostExecute onPostExecute) {
        String url = ELOQUA_GET_USER_ID + "depth=minimal&search=\"email='" + email + "'\"";
        AsyncPost as = new AsyncPost(url, null, false, false, false, false, false, true, false, this, context, onPostExecute);
        as.is_eloqua_request = true;
        as.execute();
    }

    /**
     * Searches the contact's subscription groups for the one named Email_Communication; contact_id
     * is placed in the path.
     */
    public void getEloquaSubcriptionId(String contact_id, final OnPostExecute onPostExecute) {
        String url = ELOQUA_GET_SUBSCRIPTION + contact_id + "/email/groups/subscription?depth=minimal&search='name=\"Email_Communication\"'";
        AsyncPost as = new AsyncPost(url, null, false, false, false, false, false, true, false, this, context, onPostExecute);
        as.is_eloqua_request = true;
        as.execute();
    }

    /**
     * Sends a form update as query parameters: the configured eloquaFormName, the fixed site id,
     * the email and the new opt status.
     */
    public void updateEloquaSubscription(String email, String optStatus, final OnPostExecute onPostExecute) {
        String url = ELOQUA_UPDATE_SUBSCRIPTION + "elqFormName=" + eloquaFormName + "&elqSiteID=000000000" + "&emailAddress=" + email + "&newsletterOptStatus=" + optStatus;
        AsyncPost as = new AsyncPost(url, null, false, false, false, false, false, true, false, this, context, onPostExecute);
        as.is_eloqua_request = true;
        as.execute();
    }

    /**
     * Sends a scanned code and the channel list to the styles service. Results are handled like
     * getListOfStyles: the loader is hidden on failure and on a bodyless success.
     */
    public void sendBarcode(final String sku, final String channels, final OnPostExecute onPostExecute) {
        stylesService.sendBarcode(sku, channels, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Order Receipts");

                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    Log.d("netlog", "List of Styles, " + newJson);
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                hideLoading();
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Requests a token from the login adapter, sending the given credentials as a Basic header and
     * {"type": type} as the body. On a response with a body, any Authorization header becomes the
     * new bearer token, in memory and in the cookieManager preferences, and a customer_id in the
     * body is saved to the app preferences.
     */
    public void getJWTToken(Context context, String username, String password, String type, final OnPostExecute onPostExecute) {
        final String creds = username + ':' + password;
        final String auth = "Basic " + new String(Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("type", type);
        publicAccountLoginService.JWT(auth, jsonStrings, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    // Header names are compared case-insensitively; if several Authorization
                    // headers arrive, the last one wins.
                    for (int i = 0; i < response.getHeaders().size(); i++) {
                        Header h = response.getHeaders().get(i);
                        if (h.getName().equalsIgnoreCase("Authorization")) {
                            SharedPreferences emak_WE_Preferences;
                            emak_WE_Preferences = ConnectionManager.context.getSharedPreferences(
                                    "cookieManager", Context.MODE_PRIVATE);
                            SharedPreferences.Editor emk_WE_Preferences_Editor = emak_WE_Preferences.edit();
                            emk_WE_Preferences_Editor.putString("BearerToken", h.getValue());
                            // commit writes synchronously, so the token is on disk before
                            // onPostExecute runs.
                            emk_WE_Preferences_Editor.commit();
                            MyActivity.BearerToken = h.getValue();
                            Log.d("netlog", "Authorization value received");
                        }
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(newJson);
                        // A body that is not a JSON object makes the parse throw. The exception is
                        // printed and the raw body is still delivered below.
                        if (jsonObj.has("customer_id")) {
                            String customer_id = jsonObj.getString("customer_id");
                            SharedPreferences sp = ConnectionManager.context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("customer_id", customer_id);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
                // Unlike most failure handlers here, this one hides the general loader after the
                // callback has run.
                hideLoading();
            }
        });
    }

    /**
     * Same flow as getJWTToken, but asks for a guest token without credentials. The new token
     * replaces any stored one, including a logged-in customer's.
     */
    public void getOrRefreshCustomerJWTToken(final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("type", "guest");
        publicAccountLoginService.getJWT(jsonStrings, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    for (int i = 0; i < response.getHeaders().size(); i++) {
                        Header h = response.getHeaders().get(i);
                        if (h.getName().equalsIgnoreCase("Authorization")) {
                            SharedPreferences emak_WE_Preferences;
                            emak_WE_Preferences = context.getSharedPreferences(
                                    "cookieManager", Context.MODE_PRIVATE);
                            SharedPreferences.Editor emk_WE_Preferences_Editor = emak_WE_Preferences.edit();
                            emk_WE_Preferences_Editor.putString("BearerToken", h.getValue());
                            emk_WE_Preferences_Editor.commit();
                            MyActivity.BearerToken = h.getValue();
                            Log.d("netlog", "Authorization value received");

                        }
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(newJson);
                        if (jsonObj.has("customer_id")) {
                            String customer_id = jsonObj.getString("customer_id");
                            SharedPreferences sp = ConnectionManager.context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("customer_id", customer_id);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
                hideLoading();
            }
        });
    }

    /**
     * Exchanges the current session cookie for a token of type session. Instead of the raw body,
     * onPostExecute receives a composed object: bearer holds the Authorization value without its
     * Bearer prefix, and profile holds the parsed body. For the header Bearer abc the result is
     * {"bearer":"abc","profile":{...}}.
     */
    public void getOrRefreshCustomerJWTTokenBySession(final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("type", "session");
        publicAccountLoginService.getJWTWithSession(getCookie(), jsonStrings, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                JSONObject json = new JSONObject();
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    //extract bearer
                    for (int i = 0; i < response.getHeaders().size(); i++) {
                        Header h = response.getHeaders().get(i);
                        if (h.getName().equalsIgnoreCase("Authorization")) {
                            SharedPreferences emak_WE_Preferences;
                            emak_WE_Preferences = context.getSharedPreferences(
                                    "cookieManager", Context.MODE_PRIVATE);
                            SharedPreferences.Editor emk_WE_Preferences_Editor = emak_WE_Preferences.edit();
                            emk_WE_Preferences_Editor.putString("BearerToken", h.getValue());
                            try {
                                // replace removes every occurrence of "Bearer " (with its trailing
                                // space), not just a leading one; a value without it is kept as it
                                // is.
                                json.put("bearer", h.getValue().replace("Bearer ", ""));
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            emk_WE_Preferences_Editor.commit();
                            MyActivity.BearerToken = h.getValue();
                            Log.d("netlog", "Authorization value received");

                        }
                    }
                    //extract profile
                    try {
                        JSONObject jsonObj = new JSONObject(newJson);
                        // If the body is not JSON, the parse throws before profile is added, and
                        // customer_id is not saved. The composed object may then hold only bearer,
                        // or nothing at all.
                        json.put("profile", jsonObj);
                        if (jsonObj.has("customer_id")) {
                            String customer_id = jsonObj.getString("customer_id");
                            SharedPreferences sp = ConnectionManager.context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("customer_id", customer_id);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // String.valueOf on a JSONObject gives its compact JSON text.
                    onPostExecute.onPostExecute(String.valueOf(json));
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
                hideLoading();
            }
        });
    }

    /**
     * A credentials login is a JWT request of type credentials. autoLogIn also comes through here,
     * using the saved email and password.
     */
    public void post_login(Context context, String username, String password, final OnPostExecute onPostExecute) {
        getJWTToken(context, username, password, "credentials", onPostExecute);
    }

    /**
     * Posts TouchPoint MobileApp, CustomerID and Locale to the price engine coupon call. The
     * request carries the price engine Basic header added by its interceptor.
     */
    public void getCouponsCall1(final Context context, String customId, String locale, final OnPostExecute onPostExecute) {
        Map<String, String> json = new HashMap<>();
        json.put("TouchPoint", "MobileApp");
        json.put("CustomerID", customId);
        json.put("Locale", locale);
        priceEngineService.getCoupons(json, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    Log.d("RETROFIT", "Coupons");
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);

            }
        });
    }

    /**
     * Fetches coupons with the customer id as the path argument. On a failure without a body it
     * hides the loader before calling back with null.
     */
    public void getCouponsCall2(Context context, String customId, final OnPostExecute onPostExecute) {
        priceEngineService.getCoupons2(customId,  new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Coupons 2");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    hideLoading();
                    onPostExecute.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Registers the device with the backend. json must be a JSON object: it is parsed into a map
     * and extended with device_type 2 and the device identifiers. Gson returns null for empty
     * input, and the puts below would then throw.
     */
    public void setUserGetToken(Context context, String json, String deviceUuid,
                                String deviceName, String deviceModel, final OnPostExecute onPostExecute) {
        Map<String, Object> jsonStrings = gson.fromJson(json,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        // The device fields are written after parsing, so they replace any keys of the same name
        // in json.
        jsonStrings.put("device_type", 2);
        jsonStrings.put("device_uuid", deviceUuid);
        jsonStrings.put("device_name", deviceName);
        jsonStrings.put("device_model", deviceModel);
        userService.getToken(jsonStrings, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {

                Log.d("RETROFIT", "User Token");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Marks a store as favourite for the customer identified by customer_no and login_token;
     * store_id carries the store.
     */
    public void setFavourite(Context context, String customer_no,
                             String login_token, String id,
                             final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("customer_no", customer_no);
        jsonStrings.put("login_token", login_token);
        jsonStrings.put("store_id", id);
        userService.setFavourite(jsonStrings, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {

                Log.d("RETROFIT", "Set Favourite");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Fetches the translation table for a language code from the backend and returns it unparsed.
     */
    public void getTranslations(Context context, String languageCode,
                                final OnPostExecute onPostExecute) {
        translationService.getTranslations(languageCode, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {

                Log.d("RETROFIT", "Translations");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Returns the customer's favourite stores as raw text; the customer is identified by
     * customer_no and login_token.
     */
    public void showFavourte(final Context context, String customer_no,
                             String login_token, final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("customer_no", customer_no);
        jsonStrings.put("login_token", login_token);
        userService.getFavourites(jsonStrings, new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {

                Log.d("RETROFIT", "Get Favourites");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Removes one favourite store; the body uses the same keys as setFavourite.
     */
    public void deleteFavourte(final Context context, String customer_no,
                               String login_token, String id, final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("customer_no", customer_no);
        jsonStrings.put("login_token", login_token);
        jsonStrings.put("store_id", id);
        userService.deleteFavourite(jsonStrings, new Callback<Object>() {

            @Override
            public void success(Object shops, Response response) {

                Log.d("RETROFIT", "Delete Favourite");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Reads the loved-items list through dw-ext, identified only by the session cookie.
     */
    public void getWishList(OnPostExecute onPostExecute) {
        dwExtService.getWishList(getCookie(), new WEDWCallBack<Object>(onPostExecute));
    }

    /**
     * Fetches the backend inbox for the customer. The loader is hidden only when the response has
     * no body.
     */
    public void getInboxItems(final Context context, String customer_no,
                              String login_token, final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("customer_no", customer_no);
        jsonStrings.put("login_token", login_token);
        userService.getInboxItems(jsonStrings, new Callback<Object>() {

            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Get Inbox Items");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson;
                // Without an error body the loader is hidden before the null callback, which is
                // the reverse of the order on the success path.
                if (error != null
                        && error.getResponse() != null
                        && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse()
                            .getBody())).getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    hideLoading();
                    onPostExecute.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Removes one product and colour pair from the loved items, using the session cookie and the
     * given context.
     */
    public void deleteWishList(final Context context, String product_id, String color_id, OnPostExecute execute) {
        dwExtService.deleteWish(getCookie(), product_id, color_id, new WEDWCallBack<Object>(execute, context));
    }

    /**
     * Posts the customer number and login token to the backend settings call and returns the raw
     * body. The Activity overload further down fetches settingsLink instead.
     */
    public void getImages(final Context context, String customer_no,
                          String login_token, final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("customer_no", customer_no);
        jsonStrings.put("login_token", login_token);

        userService.getSettings(jsonStrings, new Callback<Object>() {

            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Get Settings");

                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson;

                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse()
                            .getBody())).getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }
            }
        });
    }

    /**
     * Updates the backend user settings. Every value, the push flag included, is sent as a string.
     */
    public void updateSettings(String customer_no, String login_token,
                               Boolean accept_push, String default_channel,
                               String default_locale,
                               final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("customer_no", customer_no);
        jsonStrings.put("login_token", login_token);
        // accept_push.toString() gives true or false; a null Boolean throws before any request is
        // made.
        jsonStrings.put("accept_push", accept_push.toString());
        jsonStrings.put("default_channel", default_channel);
        jsonStrings.put("default_locale", default_locale);

        userService.updateUser(jsonStrings, new Callback<Object>() {

            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Update User");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson;

                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }
            }
        });
    }

    /**
     * Lists all channels from the backend; the request carries only the backend Basic header.
     */
    public void getAllChannels(Context context, final OnPostExecute onPostExecute) {
        channelsService.getChannels(new Callback<Object>() {

            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Channel List");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson;

                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }
            }
        });
    }

    /**
     * Basket checkout steps send the bearer token, the basket ETag and the basket id. They need an
     * existing basket, which SyncCart or CreateBasket sets up.
     */
    public void setShoppingCartCustomerInfo(String email, Context context, OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("email", email);
        checkoutService.setCustomerInfo(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(onPostExecute, context, true, true, false));
    }

    /**
     * The payment method id is a fixed literal, so every basket gets the same method through this
     * call.
     */
    public void setShoppingCartPaymentMethod(Context context, OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("payment_method_id", "Adyen");
        checkoutService.setPaymentMethod(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(onPostExecute, context, true, true, false));
    }

    /**
     * Clears the customer's backend inbox. On failure the general loader is not hidden.
     */
    public void deleteInboxItems(final Context context, String customer_no,
                                 String login_token, final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("customer_no", customer_no);
        jsonStrings.put("login_token", login_token);
        userService.removeInbox(jsonStrings, new Callback<Object>() {

            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Remove inbox items");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;

                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    public boolean isFinishLoading() {
        return finishLoading;
    }

    /**
     * Setting true writes the whole cache to disk. Setting false only clears the flag and leaves
     * the file as it is.
     */
    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
        if (finishLoading) {
            saveToFile();
        }
    }

    /**
     * Saves data to file
     */
    private void saveToFile() {

        // openFileOutput in private mode truncates the file before writing, and try-with-resources
        // closes the stream, which flushes the buffer. AllData and every object it holds must be
        // Serializable; otherwise writeObject throws and the exception is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new BufferedOutputStream(context.openFileOutput(ALL_DATA,
                        Context.MODE_PRIVATE)))) {

            out.writeObject(allData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty file to get rid of all previous data
     */
    public void wipeFile() {
        // Writes an object stream header and nothing else. The next loadDataFromFile then finds no
        // object, prints the end-of-file exception and keeps the in-memory cache; the cache in
        // memory is not cleared here.
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(context.openFileOutput(ALL_DATA,
                            Context.MODE_PRIVATE)));
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the current user
     *
     * @return The current user
     */
    public UserModel getUserModel() {

        // A null user triggers a reload of the whole cache from disk, which replaces allData
        // entirely. Values set through other setters since the last save are lost by that reload.
        // Without a saved file the result stays null.
        if (allData.getUserModel() == null) {
            loadDataFromFile();
        }

        return allData.getUserModel();
    }

    /**
     * Sets the users
     *
     * @param user The current user
     */
    public void setUserModel(UserModel user) {
        // Changes memory only; the value reaches disk the next time setFinishLoading(true) saves.
        allData.setUserModel(user);
    }

    /**
     * Returns the list of style categories
     */
    public List<StyleCategory> getStyleCategory() {

        // Same whole-cache reload as getUserModel, triggered when the category list is null.
        if (allData.getStyleCategoryList() == null) {
            loadDataFromFile();
        }

        return allData.getStyleCategoryList();

    }

    /**
     * Sets the style categories
     *
     * @param categories
     */
    public void setStyleCategory(List<StyleCategory> categories) {
        allData.setStyleCategoryList(categories);
    }

    /**
     * @return Returns the list of styles
     */
    public List<StyleModel> getStyles() {
        // Reloads the whole cache when the style list is null; see getUserModel for what that
        // replaces.
        if (allData.getStyles() == null) {
            loadDataFromFile();
        }

        return allData.getStyles();
    }

    public void setStyles(List<StyleModel> styles) {
        allData.setStyles(styles);
    }

    /**
     * @return Gets the store list
     */
    public List<StoreModel> getStoreList() {
        // Reloads the whole cache when the store list is null; with no saved file it returns null.
        if (allData.getStoreList() == null) {
            loadDataFromFile();
        }

        return allData.getStoreList();
    }

    /**
     * Sets the store list
     *
     * @param list
     */
    public void setStoreList(List<StoreModel> list) {
        allData.setStoreList(list);
    }

    /**
     * Reads the object written by saveToFile and replaces allData with it. A missing, empty or
     * incompatible file only prints the exception and leaves the current cache in place.
     */
    private void loadDataFromFile() {
        Log.d("ConnectionManager", "loading data from file...");
        try (ObjectInputStream input = new ObjectInputStream(
                new BufferedInputStream(context.openFileInput(ALL_DATA)))) {

            allData = (AllData) input.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the style categories for the current locale. An empty lang is sent as null, any
     * other lang as given, and a null lang throws at the equals check. callback receives the
     * parsed body, an empty object when there is no body, or the parsed error body.
     */
    public void loadStyleCategories(String lang, final DownloaderCallback callback) {
        if (lang.equals("")) {
            stylesService.getCategories(locale, null, new Callback<Object>() {
                @Override
                public void success(Object obj, Response response) {
                    Log.d("RETROFIT", "Get categories");
                    JSONObject jsonObject = null;
                    try {
                        if (response != null && response.getBody() != null) {
                            String newJson = new String(((TypedByteArray) (response
                                    .getBody())).getBytes());
                            jsonObject = new JSONObject(newJson);
                            callback.onLoaded(jsonObject);

                        } else {
                            // An empty object, not null, signals a bodyless success here, whereas
                            // loadStoreList passes null in the same case.
                            jsonObject = new JSONObject();
                            callback.onLoaded(jsonObject);
                        }
                    } catch (JSONException e) {
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("REQUEST_ERROR", error.getMessage());

                    JSONObject jsonObject = null;
                    String newJson;
                    // Only a failure whose error body parses reaches callback. A network error or
                    // a non-JSON body leaves callback uncalled, so a caller waiting on it gets no
                    // answer.
                    if (error != null
                            && error.getResponse() != null
                            && error.getResponse().getBody() != null) {
                        newJson = new String(
                                ((TypedByteArray) (error.getResponse()
                                        .getBody())).getBytes());
                        try {
                            jsonObject = new JSONObject(newJson);
                            callback.onLoaded(jsonObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } else {
            stylesService.getCategories(locale, lang, new Callback<Object>() {
                @Override
                public void success(Object obj, Response response) {
                    Log.d("RETROFIT", "Get categories");
                    JSONObject jsonObject = null;
                    try {
                        if (response != null && response.getBody() != null) {
                            String newJson = new String(((TypedByteArray) (response
                                    .getBody())).getBytes());
                            jsonObject = new JSONObject(newJson);
                            callback.onLoaded(jsonObject);

                        } else {
                            jsonObject = new JSONObject();
                            callback.onLoaded(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("REQUEST_ERROR", error.getMessage());

                    JSONObject jsonObject = null;
                    String newJson;
                    if (error != null
                            && error.getResponse() != null
                            && error.getResponse().getBody() != null) {
                        newJson = new String(
                                ((TypedByteArray) (error.getResponse()
                                        .getBody())).getBytes());
                        try {
                            jsonObject = new JSONObject(newJson);
                            callback.onLoaded(jsonObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads one page of styles for a category. The body holds lang (this method's locale
     * argument), locale (the static locale_id), the style id, the page size and the optional
     * filters. For two sizes with ids 3 and 5, no colours, low price 10 and high price 50, filters
     * becomes {"size":[3,5],"price":{"low_price":10,"high_price":50}}.
     */
    public void loadDetailStyles(String page, String style_key,
                                 String locale, FilterModel filterModel,
                                 final OnPostExecute onPostExecute) {
        Map<String, Object> jsonStrings = new HashMap<>();
        Map<String, Object> filters = new HashMap<>();
        jsonStrings.put("lang", locale);
        jsonStrings.put("locale", locale_id);
        jsonStrings.put("id", style_key);
        jsonStrings.put("itemCountinPage", itemCountinPage);
        // A page of -1 leaves the page key out of the body entirely.
        if (!page.equals("-1")) {
            jsonStrings.put("page", page);
        }
        // filters is added whenever filterModel is non-null, even if none of the checks below adds
        // an entry, so the body can carry an empty filters object.
        if (filterModel != null) {
            if (filterModel.color_options != null && filterModel.color_options.size() > 0) {
                filters.put("color", filterModel.color_options);
            }
            // Only the size ids are sent, not the size objects, and an empty list adds no size
            // key.
            List<Integer> mints = new ArrayList<>();
            if (filterModel.size_options != null) {
                for (SizeModel model : filterModel.size_options) {
                    mints.add(model.id);
                }
                if (mints.size() != 0) {
                    filters.put("size", mints);
                }
            }
            // Only low_price decides whether the price entry is added. high_price is copied
            // alongside and goes out as null when unset, because gson serializes nulls.
            if (filterModel.low_price != null) {
                Map<String, Object> price = new HashMap<>();
                price.put("low_price", filterModel.low_price);
                price.put("high_price", filterModel.high_price);
                filters.put("price", price);
            }
            jsonStrings.put("filters", filters);
        }
        stylesService.loadStyles(locale, style_key, jsonStrings, new Callback<Object>() {

            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Remove inbox items");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;

                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Searches styles by keyword within a country and id; the raw result text is passed on.
     */
    public void searchStyles(String keyWord, String country,
                             String id, final OnPostExecute onPostExecute) {
        stylesService.searchStyles(keyWord, country, id,
                new Callback<Object>() {
                    @Override
                    public void success(Object obj, Response response) {
                        Log.d("RETROFIT", "Search Styles");
                        String newJson = null;
                        if (response != null && response.getBody() != null) {
                            newJson = new String(
                                    ((TypedByteArray) (response.getBody()))
                                            .getBytes());
                            onPostExecute.onPostExecute(newJson);
                        } else {
                            onPostExecute.onPostExecute(null);
                            hideLoading();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("REQUEST_ERROR", error.getMessage());

                        String newJson = null;

                        if (error.getResponse() != null && error.getResponse().getBody() != null) {
                            newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                        }
                        onPostExecute.onPostExecute(newJson);
                    }
                });
    }

    /**
     * The service receives id first and country second, the reverse of this method's parameter
     * order.
     */
    public void getLane(String country, String id, final OnPostExecute onPostExecute) {
        stylesService.getLane(id, country,
                new Callback<Object>() {
                    @Override
                    public void success(Object obj, Response response) {
                        Log.d("RETROFIT", "Get lane");
                        String newJson = null;
                        if (response != null && response.getBody() != null) {
                            newJson = new String(
                                    ((TypedByteArray) (response.getBody()))
                                            .getBytes());
                            onPostExecute.onPostExecute(newJson);
                        } else {
                            onPostExecute.onPostExecute(null);
                            hideLoading();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("REQUEST_ERROR", error.getMessage());
                        String newJson = null;

                        if (error.getResponse() != null && error.getResponse().getBody() != null) {
                            newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                        }
                        onPostExecute.onPostExecute(newJson);
                    }
                });
    }

    /**
     * Loads the stores of a country and passes the parsed JSON, or null, to callback. A body that
     * is not JSON prints the exception, and the callback is not called.
     */
    public void loadStoreList(String country,
                              final DownloaderCallback callback) {
        storeService.loadStoreList(country, new Callback<Object>() {
            @Override
            public void success(Object obj, Response response) {
                Log.d("RETROFIT", "Remove inbox items");

                try {
                    if (response != null && response.getBody() != null) {
                        String newJson = new String(((TypedByteArray) (response
                                .getBody())).getBytes());
                        JSONObject jsonObject = new JSONObject(newJson);
                        callback.onLoaded(jsonObject);
                    } else {
                        // Null marks a bodyless success, so callback implementations must accept
                        // it.
                        callback.onLoaded(null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());
                String newJson;

                // The test looks at the converted error body, while the bytes read come from the
                // raw response body.
                if (error.getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse()
                            .getBody())).getBytes());
                    try {
                        callback.onLoaded(new JSONObject(newJson));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        callback.onLoaded(null);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the backend which of the given stores carry the sku. The sku is sent as text, and the
     * list is filtered in place, so the caller's own list also loses its -999 entries.
     */
    public void productStoreLocator(List<Integer> array, int sku,
                                    final OnPostExecute onPostExecute) {
        Map<String, Object> jsonStrings = new HashMap<>();
        jsonStrings.put("sku", sku + "");
        for (int i = 0; i < array.size(); i++) {
            // The element is an Integer compared with an int literal, so it is unboxed and
            // compared by value, not by reference.
            if (array.get(i) == -999) {
                // remove receives an int, so it removes by index. Stepping i back re-checks the
                // element that moved into the freed slot: for [1,-999,-999,4] the first match
                // leaves [1,-999,4], i returns to 1, and the second match leaves [1,4].
                array.remove(i);
                i--;
            }
        }
        jsonStrings.put("store_ids", array);
        storeService.productStoreLocator(jsonStrings, new Callback<Object>() {
            @Override
            public void success(Object obj, Response response) {
                Log.d("RETROFIT", "Get lane");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody()))
                            .getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());
                String newJson = null;

                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray) (error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Adds a product and colour to the loved items through dw-ext, using the session cookie. The
     * colour id is padded to four characters first.
     */
    public void addToWishList(String product_id, String color_id, OnPostExecute execute) {

        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("productID", product_id);
        jsonStrings.put("colorID", convertTo4Chars(color_id));
        dwExtService.addWish(getCookie(), jsonStrings, new WEDWCallBack<Object>(execute, context, false, false, false));
    }

    // Pads the color id with leading zeros up to 4 characters
    private String convertTo4Chars(String colorId) {
        // Each step prepends one zero and stops once the length reaches four: 7 becomes 0007, 123
        // becomes 0123, and 12345 is returned unchanged. An empty id becomes 0000 after four
        // steps, and a null id throws.
        if (colorId.length() >= 4) return colorId;
        colorId = "0" + colorId;
        if (colorId.length() >= 4) return colorId;
        colorId = "0" + colorId;
        if (colorId.length() >= 4) return colorId;
        colorId = "0" + colorId;
        if (colorId.length() >= 4) return colorId;
        colorId = "0" + colorId;
        if (colorId.length() >= 4) return colorId;
        colorId = "0" + colorId;
        if (colorId.length() >= 4) return colorId;
        return colorId;
    }

    /**
     * Adds one unit of the given sku. The product id is sent as its decimal text and the quantity
     * as the double 1.0.
     */
    public void AddToBasket(Context context, int sku, OnPostExecute execute) {
        Map<String, Object> jsonStrings = new HashMap<>();
        jsonStrings.put("product_id", Integer.toString(sku));
        jsonStrings.put("quantity", 1.0);
        checkoutService.addToBasket(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(execute, context, false, true, false));
    }

    /**
     * Sets the shipping method of the current basket by its id, using the bearer token, basket
     * ETag and basket id.
     */
    public void setShippingMethod(String shipping, OnPostExecute execute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("id", shipping);
        checkoutService.setShippingMethod(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(execute, context, true, true, false));
    }

    /**
     * Each null argument is left out of the body rather than sent as null. street_number goes out
     * as c_building, and the store id and name go out as service point fields.
     */
    public void setShippingAddres(String firstName, String lastName,
                                  String postalCode, String addressLine1, String addressLine2,
                                  String city, String countryCode, String phoneNumber, String companyName,
                                  String title, String store_id, String store_name, String street_number, OnPostExecute execute) {
        Map<String, String> jsonStrings = new HashMap<>();
        if (firstName != null) {
            jsonStrings.put("first_name", firstName);
        }
        if (lastName != null) {
            jsonStrings.put("last_name", lastName);
        }
        if (postalCode != null) {
            jsonStrings.put("postal_code", postalCode);
        }
        if (addressLine1 != null) {
            jsonStrings.put("address1", addressLine1);
        }
        if (addressLine2 != null) {
            jsonStrings.put("address2", addressLine2);
        }
        if (city != null) {
            jsonStrings.put("city", city);
        }
        if (countryCode != null) {
            jsonStrings.put("country_code", countryCode);
        }
        if (phoneNumber != null) {
            jsonStrings.put("phone", phoneNumber);
        }
        if (companyName != null) {
            jsonStrings.put("company_name", companyName);
        }
        if (title != null) {
            jsonStrings.put("title", title);
        }
        if (store_id != null) {
            jsonStrings.put("c_servicePointID", store_id);
        }
        if (store_name != null) {
            jsonStrings.put("c_servicePointName", store_name);
        }
        if (street_number != null) {
            jsonStrings.put("c_building", street_number);
        }
        checkoutService.setShippingAddress(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(execute, context, true, true, false));
    }

    /**
     * Builds the same kind of null-skipping body as setShippingAddres, with c_addressType added,
     * and sends it to the same shipping address call.
     */
    public void setStoreShippingAddres(String c_addressType, String firstName,
                                       String lastName, String postalCode, String addressLine1,
                                       String addressLine2, String city, String countryCode,
                                       String phoneNumber, String companyName, String title,
                                       String store_id, String store_name, String street_number, OnPostExecute execute) {
        Map<String, String> jsonStrings = new HashMap<>();
        if (c_addressType != null) {
            jsonStrings.put("c_addressType", c_addressType);
        }
        if (firstName != null) {
            jsonStrings.put("first_name", firstName);
        }
        if (lastName != null) {
            jsonStrings.put("last_name", lastName);
        }
        if (postalCode != null) {
            jsonStrings.put("postal_code", postalCode);
        }
        if (addressLine1 != null) {
            jsonStrings.put("address1", addressLine1);
        }
        if (addressLine2 != null) {
            jsonStrings.put("address2", addressLine2);
        }
        if (city != null) {
            jsonStrings.put("city", city);
        }
        if (countryCode != null) {
            jsonStrings.put("country_code", countryCode);
        }
        if (phoneNumber != null) {
            jsonStrings.put("phone", phoneNumber);
        }
        if (title != null) {
            jsonStrings.put("title", title);
        }
        if (store_id != null) {
            jsonStrings.put("c_servicePointID", store_id);
        }
        if (store_name != null) {
            jsonStrings.put("c_servicePointName", store_name);
        }
        checkoutService.setShippingAddress(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(execute, context, true, true, false));
    }

    /**
     * Builds the shipping address body for a service point with its type and name; null arguments
     * are left out.
     */
    public void setPostNLShippingAddres(String c_addressType, String c_servicePointType,
                                        String firstName, String lastName, String postalCode, String addressLine1,
                                        String addressLine2, String c_address3, String city, String countryCode,
                                        String c_servicePointName, OnPostExecute execute) {
        Log.d("trace:", setShippingAddresLink);
        Map<String, String> jsonStrings = new HashMap<>();
        if (addressLine1 != null) {
            jsonStrings.put("address1", addressLine1);
        }
        if (addressLine2 != null) {
            jsonStrings.put("address2", addressLine2);
        }
        // c_address3 is the only field here that is also left out when empty, so an empty third
        // line is never sent.
        if (c_address3 != null && !c_address3.equals("")) {
            jsonStrings.put("c_address3", c_address3);
        }
        if (c_addressType != null) {
            jsonStrings.put("c_addressType", c_addressType);
        }
        if (c_servicePointName != null) {
            jsonStrings.put("c_servicePointName", c_servicePointName);
        }
        if (c_servicePointType != null) {
            jsonStrings.put("c_servicePointType", c_servicePointType);
        }
        if (city != null) {
            jsonStrings.put("city", city);
        }
        if (countryCode != null) {
            jsonStrings.put("country_code", countryCode);
        }
        if (firstName != null) {
            jsonStrings.put("first_name", firstName);
        }
        if (lastName != null) {
            jsonStrings.put("last_name", lastName);
        }
        if (postalCode != null) {
            jsonStrings.put("postal_code", postalCode);
        }

        Log.d("check_out", "----------setShippingMethod Methods----------");
        checkoutService.setShippingAddress(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(execute, context, true, true, false));
    }

    /**
     * Adds service point hub, group and route fields to the usual address keys, each only when it
     * is non-null.
     */
    public void setKialaShippingAddres(String c_servicePointHub, String c_serviceGroup,
                                       String c_servicePointRoute, String c_addressType,
                                       String firstName, String lastName, String postalCode,
                                       String addressLine1, String addressLine2, String city,
                                       String countryCode, String phoneNumber, String companyName,
                                       String title, String store_id, String store_name, OnPostExecute execute) {
        Log.d("trace:", setShippingAddresLink);
        Map<String, String> jsonStrings = new HashMap<>();
        Log.d("shipping_address_bug", "URL = " + setShippingAddresLink);
        if (addressLine1 != null) {
            jsonStrings.put("address1", addressLine1);
        }
        if (c_addressType != null) {
            jsonStrings.put("c_addressType", c_addressType);
        }
        if (city != null) {
            jsonStrings.put("city", city);
        }
        if (companyName != null) {
            jsonStrings.put("company_name", companyName);
        }
        if (countryCode != null) {
            jsonStrings.put("country_code", countryCode);
        }
        if (firstName != null) {
            jsonStrings.put("first_name", firstName);
        }
        if (lastName != null) {
            jsonStrings.put("last_name", lastName);
        }
        if (phoneNumber != null) {
            jsonStrings.put("phone", phoneNumber);
        }
        if (title != null) {
            jsonStrings.put("title", title);
        }
        if (postalCode != null) {
            jsonStrings.put("postal_code", postalCode);
        }
        if (addressLine2 != null) {
            jsonStrings.put("address2", addressLine2);
        }
        if (store_id != null) {
            jsonStrings.put("c_servicePointID", store_id);
        }
        if (store_name != null) {
            jsonStrings.put("c_servicePointName", store_name);
        }
        if (c_servicePointRoute != null) {
            jsonStrings.put("c_servicePointRoute", c_servicePointRoute);
        }
        if (c_serviceGroup != null) {
            jsonStrings.put("c_serviceGroup", c_serviceGroup);
        }
        if (c_servicePointHub != null) {
            jsonStrings.put("c_servicePointHub", c_servicePointHub);
        }
        checkoutService.setShippingAddress(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(execute, context, true, true, false));
    }

    /**
     * Builds the same body as setShippingAddres but sends it to the billing address call.
     */
    public void setBillingAddres(String firstName, String lastName,
                                 String postalCode, String addressLine1, String addressLine2,
                                 String city, String countryCode, String phoneNumber, String companyName,
                                 String title, String store_id, String store_name, String street_number, OnPostExecute execute) {
        Map<String, String> jsonStrings = new HashMap<>();
        if (firstName != null) {
            jsonStrings.put("first_name", firstName);
        }
        if (lastName != null) {
            jsonStrings.put("last_name", lastName);
        }
        if (postalCode != null) {
            jsonStrings.put("postal_code", postalCode);
        }
        if (addressLine1 != null) {
            jsonStrings.put("address1", addressLine1);
        }
        if (addressLine2 != null) {
            jsonStrings.put("address2", addressLine2);
        }
        if (city != null) {
            jsonStrings.put("city", city);
        }
        if (countryCode != null) {
            jsonStrings.put("country_code", countryCode);
        }
        if (phoneNumber != null) {
            jsonStrings.put("phone", phoneNumber);
        }
        if (companyName != null) {
            jsonStrings.put("company_name", companyName);
        }
        if (title != null) {
            jsonStrings.put("title", title);
        }
        if (store_id != null) {
            jsonStrings.put("c_servicePointID", store_id);
        }
        if (store_name != null) {
            jsonStrings.put("c_servicePointName", store_name);
        }
        if (street_number != null) {
            jsonStrings.put("c_building", street_number);
        }
        checkoutService.setBillingAddress(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(execute, context, true, true, false));
    }

    /**
     * Creates a basket with an empty body, using the bearer token. On success the ETag header
     * becomes the basket ETag, in memory and in preferences. basket_id becomes
     * MyActivity.BasketID, which is kept in memory only. A body without basket_id is handled as a
     * fault. onPostExecute receives the raw body, the error body or null.
     */
    public void CreateBasket(final OnPostExecute onPostExecute) {
        checkoutService.createBasket(getBearerToken(), new HashMap<String, String>(), new Callback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("netlog", "Creating basket with success");
                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    SharedPreferences emak_WE_Preferences;
                    emak_WE_Preferences = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
                    SharedPreferences.Editor emk_WE_Preferences_Editor = emak_WE_Preferences.edit();

                    Header h;
                    for (int i = 0; i < response.getHeaders().size(); i++) {
                        h = response.getHeaders().get(i);
                        // The ETag header may come in any letter case; the last matching header
                        // wins.
                        if (h.getName().equalsIgnoreCase("ETag")) {
                            emk_WE_Preferences_Editor.putString("BasketETag", h.getValue());
                            MyActivity.BasketETag = h.getValue();
                            Log.d("netlog", "New basket etag : " + h.getValue());
                        }
                    }

                    try {
                        JSONObject json_obj = new JSONObject(newJson);
                        // optString returns an empty string, never null, when basket_id is
                        // missing, so the emptiness test is what detects a missing id.
                        String id = json_obj.optString("basket_id");
                        Log.d("netlog", "Created basket id : " + id);
                        if (id != null && !id.isEmpty()) {
                            MyActivity.BasketID = id;
                        } else {
                            parseFault(response, newJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Committed after parseFault, which writes the same ETag key through its own
                    // editor; both take the ETag from this response.
                    emk_WE_Preferences_Editor.commit();
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void failure(RetrofitError error) {
                Log.d("netlog", "Creating basket failure");
                String newJson = null;
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                    // A quota error body is parsed so that an existing basket can be adopted
                    // instead of a new one.
                    parseFault(error.getResponse(), newJson);
                }
                onPostExecute.onPostExecute(newJson);

            }

            // Acts only on a CustomerBasketsQuotaExceededException fault. It adopts the first id
            // listed in arguments.basketIds as the current basket, asks the server to delete every
            // other listed basket, and stores this response's ETag. Other faults, and bodies that
            // are not JSON, change nothing. For basketIds b1, b2, b3 it adopts b1 and deletes b2
            // and b3, which are trimmed first.
            private void parseFault(Response response, String newJson) {
                Log.d("netlog", "Parse fault");
                try {
                    JSONObject json_obj = new JSONObject(newJson);
                    JSONObject fault = json_obj.optJSONObject("fault");
                    if (fault != null) {
                        Log.d("netlog", "Fault is not null");
                        String type = fault.optString("type");
                        Log.d("netlog", type);
                        if (type.equals("CustomerBasketsQuotaExceededException")) {
                            JSONObject arg = fault.optJSONObject("arguments");
                            if (arg != null) {
                                String argid = arg.optString("basketIds");
                                if (argid != null) {
                                    // Without a comma the whole value is taken as the single id,
                                    // and nothing is deleted.
                                    if (argid.contains(",")) {
                                        String s[] = argid.split(",");
                                        argid = s[0];
                                        if (s.length > 1) {
                                            for (final String basketid : Arrays.copyOfRange(s, 1, s.length)) {
                                                // The deletes are fire-and-forget: their results are
                                                // only logged, onPostExecute does not wait for them,
                                                // and each sends the basket ETag current when the
                                                // loop runs.
                                                checkoutService.deleteBasket(getBearerToken(),
                                                        getBasketETag(),
                                                        basketid.trim(),
                                                        new Callback<Object>() {

                                                            @SuppressWarnings("unchecked")
                                                            @Override
                                                            public void success(Object shops, Response response) {
                                                                Log.d("netlog", "Basket is removed : " + basketid);

                                                            }

                                                            @Override
                                                            public void failure(RetrofitError error) {
                                                                Log.d("netlog", "Basket can't be removed : " + basketid);
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                    SharedPreferences emak_WE_Preferences;
                                    emak_WE_Preferences = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor emk_WE_Preferences_Editor = emak_WE_Preferences.edit();

                                    Header h = null;
                                    for (int i = 0; i < response.getHeaders().size(); i++) {
                                        h = response.getHeaders().get(i);
                                        if (h.getName().equalsIgnoreCase("ETag")) {
                                            emk_WE_Preferences_Editor.putString("BasketETag", h.getValue());
                                            MyActivity.BasketETag = h.getValue();
                                            Log.d("netlog", "New basket etag : " + h.getValue());
                                        }
                                    }
                                    // The adopted id is set in memory only, like the id of a newly
                                    // created basket.
                                    MyActivity.BasketID = argid;
                                    emk_WE_Preferences_Editor.commit();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Brings the basket up to date. It creates a basket when there is no id, forces a price
     * recalculation, and only after that answer fetches the basket. With isBeforeAdyen false the
     * recalculation only refreshes the unavailable-product list. With true it also sets
     * priceRecalculationOk, skuQuantityPair and MyActivity.notAllowedToEnterAdyen. onPostExecute
     * receives the basket response, not the recalculation result.
     */
    public void SyncCart(final OnPostExecute onPostExecute, final Boolean isBeforeAdyen) {

        Runnable sync = new Runnable() {
            @Override
            public void run() {
                Log.d("netlog", "Basket id is : " + MyActivity.BasketID);
                // Every path through both branches runs this basket fetch exactly once, whatever
                // the recalculation returned.
                final Runnable afterRecalculation = new Runnable() {
                    @Override
                    public void run() {
                        checkoutService.syncCart(getBearerToken(),
                                getBasketETag(),
                                getBasketID(),
                                new WEDWCallBack<Object>(onPostExecute, context, true, true, false));
                    }
                };
                // isBeforeAdyen is unboxed here, so a null value throws.
                if (!isBeforeAdyen) {
                    forcePriceRecalculation(new OnPostExecute() {
                        @Override
                        public void onPostExecute(String json) {
                            Log.d("forcePriceRecalculation", "--------------------------is NOT before adyen--------------------------");
                            if (json == null) {
                                Log.d("forcePriceRecalculation", "response null");
                            } else {
                                Log.d("forcePriceRecalculation", "response: " + json);
                                try {
                                    JSONObject j = new JSONObject(json);
                                    // Called for its effect on idsOfProductsThatAreNotAvailable;
                                    // its return value is not used on this path.
                                    evaluateIfEachProductIsAvailable(j);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            afterRecalculation.run();
                        }
                    });
                } else {
                    forcePriceRecalculation(new OnPostExecute() {
                        @Override
                        public void onPostExecute(String json) {
                            Log.d("forcePriceRecalculation", "--------------------------IS BEFORE ADYEN!!!!--------------------------");
                            JSONObject jason = null;
                            if (json == null) {
                                Log.d("forcePriceRecalculation", "response null");
                                // A missing answer blocks payment and clears the stock map, so a
                                // later stockDown or stockUp would send null.
                                skuQuantityPair = null;
                                priceRecalculationOk = false;
                                MyActivity.notAllowedToEnterAdyen = true;
                                afterRecalculation.run();
                                return;
                            } else {
                                Log.d("forcePriceRecalculation", "response: " + json);
                                try {
                                    jason = new JSONObject(json);
                                } catch (JSONException j) {
                                    // A body that is not JSON blocks payment and still runs the
                                    // basket fetch; the null check below then ends the callback
                                    // without further evaluation.
                                    skuQuantityPair = null;
                                    priceRecalculationOk = false;
                                    afterRecalculation.run();
                                    MyActivity.notAllowedToEnterAdyen = true;
                                    j.printStackTrace();
                                }
                            }
                            if (jason == null) {
                                return;
                            }

                            jason.optString("Result");
                            // Payment is allowed only when every item's ATS is at least its
                            // quantity. The quantities then become the map that stockDown and
                            // stockUp send.
                            if (evaluateIfEachProductIsAvailable(jason)) {
                                skuQuantityPair = new HashMap<>();
                                populateSkuQuantityPair(jason, skuQuantityPair);
                                Log.d("forcePriceRecalculation", "OK RESULT");
                                priceRecalculationOk = true;
                                afterRecalculation.run();
                                MyActivity.notAllowedToEnterAdyen = false;
                            } else {
                                skuQuantityPair = null;
                                Log.d("forcePriceRecalculation", "FAIL RESULT");
                                priceRecalculationOk = false;
                                MyActivity.notAllowedToEnterAdyen = true;
                                afterRecalculation.run();
                            }

                        }
                    });
                }
            }
        };

        // The sync runs after CreateBasket answers, whether or not a basket id was obtained.
        if (MyActivity.BasketID == null) {
            CreateBasket(new OnPostExecute() {
                @Override
                public void onPostExecute(String json) {
                    sync.run();
                }
            });
        } else {
            sync.run();
        }
    }

    /**
     * Returns true only when every productItems entry has ATS greater than or equal to its
     * quantity. A missing productItems array, or an ATS that is not an integer (a missing one
     * included), throws inside the loop and makes the result false. The unavailable list then
     * holds only the items checked before the error.
     */
    private boolean evaluateIfEachProductIsAvailable(JSONObject json) {
        idsOfProductsThatAreNotAvailable.clear();
        boolean foundAtLeastOnOneNotAvailable = false;
        try {

            JSONArray qArray = json.optJSONArray("productItems");
            for (int i = 0; i < qArray.length(); i++) {
                ProducQuantityModel pq = new ProducQuantityModel(qArray.optJSONObject(i));
                // ATS arrives as text and is parsed for each item, while quantity is already an
                // int. The test is strictly less than, so equal stock passes: ATS 2 with quantity
                // 3 marks the product unavailable, and ATS 3 with quantity 3 does not.
                if (Integer.parseInt(pq.getATS()) < pq.getQuantity()) {
                    foundAtLeastOnOneNotAvailable = true;
                    String productId = pq.getProductId();
                    idsOfProductsThatAreNotAvailable.add(productId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !foundAtLeastOnOneNotAvailable;
    }

    /**
     * View of one productItems entry. Missing fields become an empty string for productId and ATS
     * and 0 for quantity, which are the optString and optInt defaults.
     */
    private class ProducQuantityModel {
        String productId;
        String ATS;

        public String getATS() {
            return ATS;
        }

        public void setATS(String ATS) {
            this.ATS = ATS;
        }

        int quantity;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public ProducQuantityModel(JSONObject object) {
            setProductId(object.optString("productId"));
            setQuantity(object.optInt("quantity"));
            setATS(object.optString("ATS"));
        }
    }

    /**
     * Answers from the last availability check only. Before any check, or after one that threw
     * early, products count as available. A null productId throws once the list holds any entry.
     */
    public static boolean isProductAvailable(String productId) {
        for (String str : idsOfProductsThatAreNotAvailable) {
            if (productId.equals(str)) return false;
        }
        return true;
    }

    /**
     * Maps each product id to its quantity; a repeated product id keeps its last quantity. Only a
     * NullPointerException is caught, for example from a missing array, which leaves the map
     * partly or wholly empty.
     */
    private void populateSkuQuantityPair(JSONObject json, HashMap<String, Integer> hashMap) {
        try {
            JSONArray qArray = json.optJSONArray("productItems");
            for (int i = 0; i < qArray.length(); i++) {
                ProducQuantityModel pq = new ProducQuantityModel(qArray.optJSONObject(i));
                hashMap.put(pq.getProductId(), pq.getQuantity());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the basket as an order, with an empty string as the request argument. Like the other
     * basket calls, it needs the current basket ETag and id.
     */
    public void submitPayment(OnPostExecute onPostExecute) {
        checkoutService.submitCart(getBearerToken(),
                getBasketETag(),
                getBasketID(),
                "",
                new WEDWCallBack<Object>(onPostExecute, context, true, true, false));
    }

    /**
     * Sends skuQuantityPair as the last pre-payment SyncCart left it; if that check failed, the
     * map is null.
     */
    public void stockDown(final OnPostExecute postExecute) {
        stylesService.stockDown(skuQuantityPair, new Callback<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Submit Stock down");

                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    postExecute.onPostExecute(newJson);
                } else {
                    postExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                postExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Sends the same skuQuantityPair map to the stock-up call. On failure the general loader is
     * not hidden.
     */
    public void stockUp(final OnPostExecute postExecute) {
        stylesService.stockUp(skuQuantityPair, new Callback<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Submit Stock up");

                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    postExecute.onPostExecute(newJson);
                } else {
                    postExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }

                postExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Copies skuQuantityPair into the given JSONObject and returns its text, for example
     * {"123":2}. A null map throws inside the loop, and the method prints the exception and
     * returns null.
     */
    private String getProductQuantityJsonString(JSONObject productQuantityArray) {

        try {
            for (Map.Entry<String, Integer> entry : skuQuantityPair.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                productQuantityArray.put(entry.getKey(), entry.getValue());
            }
            Log.d("stockSync", "DATA: " + productQuantityArray.toString());
            return productQuantityArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("stockSync", "DATA: NULL");
        return null;
    }

    /**
     * Asks dw-ext to recalculate the cart for the session cookie and the current basket ETag.
     * SyncCart reads productItems, ATS and quantity from this answer.
     */
    public void forcePriceRecalculation(OnPostExecute onPostExecute) {
        dwExtService.recalculateCart(getCookie(), getBasketETag(), new WEDWCallBack<Object>(onPostExecute, context, true, true, false));
    }

    /**
     * Fetches the basket directly, without creating one and without recalculating, so the
     * availability data and payment flags stay as they were.
     */
    public void SyncCartWOAutoLogin(OnPostExecute onPostExecute) {
        checkoutService.syncCart(getBearerToken(),
                getBasketETag(),
                getBasketID(),
                new WEDWCallBack(onPostExecute, context, true, true, false));
    }

    /**
     * Reads the customer's addresses through the edit adapter, using the session cookie and the
     * account ETag.
     */
    public void getAddresses(final OnPostExecute onPostExecute) {
        accountService.getAddresses(getCookie(), getAccountETAG(), new WEDWCallBack<Object>(onPostExecute, context, true, false, true));
    }

    /**
     * Looks up a sku for locale_id; getSkuwLang below does the same lookup with
     * raw_demandware_locale.
     */
    public void getSku(String sku, final OnPostExecute onPostExecute) {
        stylesService.getSKU(sku, locale_id, new Callback<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Get SKU");

                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Same handling as getSku, but passes the raw demandware locale to the service.
     */
    public void getSkuwLang(String sku, final OnPostExecute onPostExecute) {
        stylesService.getSKUwLang(sku, raw_demandware_locale, new Callback<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object shops, Response response) {
                Log.d("RETROFIT", "Get SKU");

                String newJson = null;
                if (response != null && response.getBody() != null) {
                    newJson = new String(((TypedByteArray) (response.getBody())).getBytes());
                    onPostExecute.onPostExecute(newJson);
                } else {
                    onPostExecute.onPostExecute(null);
                    hideLoading();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REQUEST_ERROR", error.getMessage());

                String newJson = null;
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    newJson = new String(((TypedByteArray)(error.getResponse().getBody())).getBytes());
                }
                onPostExecute.onPostExecute(newJson);
            }
        });
    }

    /**
     * Removes one basket item by its item id, using the bearer token, basket ETag and basket id.
     */
    public void delete_from_basket(Context context, String item_id, OnPostExecute onPostExecute) {
        checkoutService.deleteFromBasket(getBearerToken(), getBasketETag(), getBasketID(), item_id, new WEDWCallBack<Object>(onPostExecute, context, false, true, false));
    }

    /**
     * Sends orderNr and unplacedOrder 1 to the dw-ext cancel call, with the session cookie and the
     * basket ETag.
     */
    public void orderCancel(Context context, String item_id, OnPostExecute onPostExecute) {
        Map<String, Object> jsonStrings = new HashMap<>();
        jsonStrings.put("orderNr", item_id);
        jsonStrings.put("unplacedOrder", 1);
        dwExtService.cancelOrder(getCookie(), getBasketETag(), jsonStrings, new WEDWCallBack<Object>(onPostExecute, context, true, true, false));
    }

    /**
     * Adds couponToRemove to the basket's manual exclusion list and sends the result as the
     * c_omniCoupons value. That value is a JSON string, not a nested object.
     */
    public void deleteCouponFromBasket(Context context, String coupons_json, CouponModel couponToRemove, OnPostExecute onPostExecute) {
        Log.d("delete_coupon", "going for: " + syncCartLink);
        JSONObject jsonBody_remove_coupon = new JSONObject();
        try {
            // coupons_json holds escaped quotes and is unescaped before parsing. Its
            // manualExcludedCoupons array is then extended in place with the coupon's raw JSON.
            JSONArray excluded_coupons = getJSONOBJFromDoubleEncodedString(coupons_json).optJSONArray("manualExcludedCoupons");
            excluded_coupons.put(new JSONObject(couponToRemove.getRawJson()));
            jsonBody_remove_coupon.put("c_omniCoupons", new JSONObject().accumulate("manualExcludedCoupons", excluded_coupons).toString());
        } catch (JSONException e) {
            Log.d("jsonexception", e.getLocalizedMessage());
        }
        Log.d("delete_coupon", "BODY: " + jsonBody_remove_coupon.toString());
        // The body is round-tripped through gson into a map, so the service receives it in the
        // same form as the other basket calls.
        Map<String, Object> jsonStrings = gson.fromJson(jsonBody_remove_coupon.toString(),
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        checkoutService.deleteCouponsFromBasket(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(onPostExecute, context, false, true, false));
    }

    /**
     * Undoes one level of escaping: every backslash-quote pair becomes a plain quote, so {\"a\":1}
     * parses as {"a":1}. Other escapes are left alone.
     */
    private JSONObject getJSONOBJFromDoubleEncodedString(String coupons_json) throws JSONException {
        return new JSONObject(coupons_json.replace("\\\"", "\""));
    }

    /**
     * The reverse of getJSONOBJFromDoubleEncodedString: every quote in the JSON text gets a
     * backslash in front of it.
     */
    private String getDoubleEncodedStringFromJSONobj(JSONObject coupons_json) {
        return coupons_json.toString().replace("\"", "\\\"");
    }

    /**
     * Sets the quantity of an existing basket item, identified by item_id, for product_id.
     */
    public void edit_basket(Context context, String product_id, String item_id, int quantity, OnPostExecute onPostExecute) {
        Map<String, Object> jsonStrings = new HashMap<>();
        jsonStrings.put("product_id", product_id);
        jsonStrings.put("quantity", quantity);
        checkoutService.editBasket(getBearerToken(), getBasketETag(), getBasketID(), item_id, jsonStrings, new WEDWCallBack<Object>(onPostExecute, context, false, true, false));
    }

    /**
     * Updates profile fields through the edit adapter; null strings and a gender of 0 are left out
     * of the body. editato_baselink is built only for the log line. The request itself goes by
     * customer id, the client_id query, the cookie, the account ETag and the prefixed bearer
     * token.
     */
    public void editProfile(Context context, String customer_id, String email, String first_name, String last_name, String birthday, int c_gender, String title, String preferred_locale, OnPostExecute onPostExecute) {
        String editato_baselink = editProfileBaseLink + customer_id + "?" + clientLinkId;
        Log.d("edit_profile", "going for: " + editato_baselink);
        Map<String, Object> jsonStrings = new HashMap<>();
        if (email != null) {
            jsonStrings.put("email", email);
        }
        if (first_name != null) {
            jsonStrings.put("first_name", first_name);
        }
        if (last_name != null) {
            jsonStrings.put("last_name", last_name);
        }
        if (birthday != null) {
            jsonStrings.put("birthday", birthday);
        }
        // 0 is the marker for no gender, so a gender value of 0 can never be sent.
        if (c_gender != 0) {
            jsonStrings.put("gender", c_gender);
        }
        if (title != null) {
            jsonStrings.put("title", title);
        }
        if (preferred_locale != null) {
            jsonStrings.put("preferred_locale", preferred_locale);
        }


        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("client_id", ConnectionManager.CLIENT_BASE_ID);
        String authorization = getBearerTokenWithPrefix();
        accountService.editProfile(customer_id,
                urlParams,
                getCookie(),
                getAccountETAG(),
                authorization,
                jsonStrings,
                new WEDWCallBack<>(onPostExecute, context));
    }

    /**
     * Changes the password through dw-ext. All three values go in the body, and the session is
     * identified by the cookie and the account ETag.
     */
    public void changePassword(String new_password, String new_password_confirm, String old_password, final OnPostExecute onPostExecute) {
        Map<String, String> jsonStrings = new HashMap<>();
        jsonStrings.put("new_password", new_password);
        jsonStrings.put("new_password_confirm", new_password_confirm);
        jsonStrings.put("old_password", old_password);
        dwExtService.changePassword(getCookie(), getAccountETAG(), jsonStrings, new WEDWCallBack<>(onPostExecute, context, true, false, true));
    }

    /**
     * Sends the same body and call as edit_basket; the log line shows syncCartLink, not the
     * address actually used.
     */
    public void edit_basket_quantity(Context context, String product_id, String item_id, int quantity, OnPostExecute onPostExecute) {
        Log.d("edit_basket_quantity", "going for: " + syncCartLink);
        Map<String, Object> jsonStrings = new HashMap<>();
        jsonStrings.put("product_id", product_id);
        jsonStrings.put("quantity", quantity);
        checkoutService.editBasket(getBearerToken(), getBasketETag(), getBasketID(), item_id, jsonStrings, new WEDWCallBack<Object>(onPostExecute, context, false, true, false));
    }

    /**
     * Adds a coupon through the c_omniCoupons attribute, sent as the text
     * {"manualIncludedCoupons":[{"couponID":"<id>"}]}. putOpt drops a null couponId, which leaves
     * an empty object in the array.
     */
    public void addCoupon(Context context, String couponId, OnPostExecute onPostExecute) {
        Map<String, Object> jsonStrings = new HashMap<>();
        JSONObject jsonBody = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.putOpt("couponID", couponId);
            array.put(json);
            jsonBody.putOpt("manualIncludedCoupons", array);
        } catch (JSONException j) {
            j.printStackTrace();
            onPostExecute.onPostExecute(null);
        }
        jsonStrings.put("c_omniCoupons", jsonBody.toString());
        checkoutService.patchBasket(getBearerToken(), getBasketETag(), getBasketID(), jsonStrings, new WEDWCallBack<Object>(onPostExecute, context, false, true, false));

    }

    /**
     * Logs in again with the email and password stored in the app preferences, through post_login.
     * When either is missing it calls back with null and hides the general loader.
     */
    public void autoLogIn(Context context, final OnPostExecute onPostExecute) {
        Log.d("autologin", "autoLogIn called");
        Log.d("check_out", "----------autoLogIn Methods----------");
        SharedPreferences sp = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        String email = sp.getString("email", null);
        String password = sp.getString("password", null);
        if (email != null && password != null) {
            post_login(ConnectionManager.context, email, password, onPostExecute);
        } else {
            onPostExecute.onPostExecute(null);
            hideLoading();
        }
    }

    /**
     * Requests the shipping methods available for the current basket.
     */
    public void checkOut(Context context, OnPostExecute onPostExecute) {
        checkoutService.shippingMethods(getBearerToken(), getBasketETag(), getBasketID(), new WEDWCallBack<Object>(onPostExecute, context, true, true, false));
    }

    /**
     * Checks memory first, then the Set-Cookie entry in the cookieManager preferences, which is
     * cached back into MyActivity.Cookie. An empty value in memory counts as missing. Returns null
     * when nothing is stored.
     */
    public String getCookie() {
        if (MyActivity.Cookie != null && !MyActivity.Cookie.isEmpty()) {
            return MyActivity.Cookie;
        }
        SharedPreferences emak_WE_Preferences = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
        MyActivity.Cookie = emak_WE_Preferences.getString("Set-Cookie", null);
        return MyActivity.Cookie;
    }

    /**
     * Same memory-then-preferences lookup, for the account ETag that makeGetRequest stores.
     */
    public String getAccountETAG() {
        if (MyActivity.AccountETag != null && !MyActivity.AccountETag.isEmpty()) {
            return MyActivity.AccountETag;
        }
        SharedPreferences emak_WE_Preferences = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
        MyActivity.AccountETag = emak_WE_Preferences.getString("AccountETag", null);
        return MyActivity.AccountETag;
    }

    /**
     * Same lookup for the basket ETag that CreateBasket stores.
     */
    public String getBasketETag() {
        if (MyActivity.BasketETag != null && !MyActivity.BasketETag.isEmpty()) {
            return MyActivity.BasketETag;
        }
        SharedPreferences emak_WE_Preferences = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
        MyActivity.BasketETag = emak_WE_Preferences.getString("BasketETag", null);
        return MyActivity.BasketETag;
    }

    /**
     * There is no preference fallback here, unlike the cookie and ETag getters. When the id is
     * null, SyncCart creates a basket before syncing.
     */
    public String getBasketID() {
        return MyActivity.BasketID;
    }

    /**
     * Static, so static helpers such as register_login can use it. It reads memory first, then the
     * BearerToken preference.
     */
    public static String getBearerToken() {
        if (MyActivity.BearerToken != null && !MyActivity.BearerToken.isEmpty()) {
            return MyActivity.BearerToken;
        } else {
            SharedPreferences emak_WE_Preferences = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
            MyActivity.BearerToken = emak_WE_Preferences.getString("BearerToken", null);//retrieve bearer token
            return MyActivity.BearerToken;
        }
    }

    /**
     * Adds the Bearer prefix when the token lacks it: abc becomes Bearer abc, while Bearer abc is
     * returned as is. A null or empty token is returned unchanged. The test looks for Bearer
     * anywhere in the token.
     */
    public String getBearerTokenWithPrefix() {
        String token = getBearerToken();
        if (token != null && !token.isEmpty()) {
            if (!token.contains("Bearer")) {
                return "Bearer " + token;
            }
        }
        return token;
    }

    /**
     * A plain GET of versionNumberLink through makeGetRequest; storefront Basic credentials are
     * offered if the server answers with a challenge.
     */
    public void getVersionNumber(final Activity activity, final OnPostExecute onPostExecute) {
        makeGetRequest(activity, versionNumberLink, null, onPostExecute);
    }

    /**
     * A GET of settingsLink. It shares its name with the backend settings call above but is a
     * separate overload with its own endpoint.
     */
    public void getImages(final Activity activity, final OnPostExecute onPostExecute) {
        makeGetRequest(activity, settingsLink, null, onPostExecute);
    }

    /**
     * The token is appended as given to the link, which ends in token=.
     */
    public void validateFBCustomer(final Activity activity, String fbToken, final OnPostExecute onPostExecute) {
        makeGetRequest(activity, validateFBCustomerLink + fbToken, null, onPostExecute);
    }

    public void registerWithFB(final Activity activity, String fbToken, final OnPostExecute onPostExecute) {
        makeGetRequest(activity, registerWithFbLink + fbToken, null, onPostExecute);
    }

    /**
     * Builds the customer address from loginWithFbBaseUrl, the customer id and clientLinkId. The
     * given bearerToken is the value the authenticator sends after a challenge.
     */
    public void loginWithFbLink(final Activity activity, String customerId, String bearerToken, final OnPostExecute onPostExecute) {
        String autoLogInaddress = loginWithFbBaseUrl + customerId + "?" + clientLinkId;
        makeGetRequest(activity, autoLogInaddress, bearerToken, onPostExecute);
    }

    /**
     * Runs a GET on a fresh OkHttp client with a persistent cookie store. On any response it
     * stores the session cookies and the account ETag, then passes the body to onPostExecute on
     * the activity's UI thread. The status code is not checked, so error pages come back as
     * results; a network failure gives null.
     */
    public void makeGetRequest(final Activity activity, final String url, final String bearerToken, final OnPostExecute onPostExecute) {
        try {
            OkHttpClient client = new OkHttpClient();
            //Uses the bearer token when given, basic auth otherwise
            client.setAuthenticator(new Authenticator() {

                @Override
                public Request authenticate(Proxy proxy, com.squareup.okhttp.Response response) throws IOException {
                    // OkHttp calls authenticate after a 401 challenge. The retried request carries
                    // bearerToken as given, or storefront Basic credentials when no token was
                    // passed.
                    if (bearerToken != null) {
                        return response.request().newBuilder().header("Authorization", bearerToken).build();
                    }
                    String basicCredentials = Credentials.basic(username_, password_);
                    return response.request().newBuilder().header("Authorization", basicCredentials).build();
                }

                @Override
                public Request authenticateProxy(Proxy proxy, com.squareup.okhttp.Response response) throws IOException {
                    // Returning null declines proxy authentication, so a 407 answer is delivered
                    // as it is.
                    return null;
                }
            });


            // Cookies go into a PersistentCookieStore on the application context and are accepted
            // from any server. The session cookies are additionally picked out by hand below.
            client.setCookieHandler(new CookieManager(new PersistentCookieStore(
                    activity.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

            Request request = new Request.Builder()
                    .url(url)
                    .build();



            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request requestFailed, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute.onPostExecute(null);
                        }
                    });
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {

                    try {
                        SharedPreferences emak_WE_Preferences;
                        emak_WE_Preferences = ConnectionManager.context.getSharedPreferences(
                                "cookieManager", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = emak_WE_Preferences.edit();
                        String accountETag = "", cookie = "";
                        Headers headers = response.headers();
                        for (int i = 0; i < headers.size(); i++) {
                            String key = headers.name(i);
                            String value = headers.value(i);
                            // Only Set-Cookie headers that mention dwsecuretoken, dwsid or
                            // dwanonymous are kept, each cut at its first semicolon. For
                            // dwsid=abc; path=/ and dwanonymous_x=def; path=/ the stored cookie is
                            // dwsid=abc;dwanonymous_x=def;.
                            if (key.equalsIgnoreCase(
                                    "set-cookie") && (value.contains("dwsecuretoken") || value.contains("dwsid") || value.contains("dwanonymous"))) {
                                Log.d("COOKIE_SECURE", key);
                                String secureKeys = "";
                                if (!value.isEmpty()) {
                                    String[] spl = value.split(";");
                                    if (spl.length > 0) {
                                        secureKeys = spl[0];
                                        cookie += secureKeys + ";";
                                    }
                                }
                            }
                            // The last ETag header seen becomes the account ETag that
                            // getAccountETAG later returns to the profile, address and password
                            // calls.
                            if (key.equalsIgnoreCase("ETag")) {
                                accountETag = value;
                            }
                        }
                        // A response without such cookies keeps the previous cookie, both in
                        // memory and in preferences.
                        if (cookie.length() < 1) {
                            Log.d("WEDW_HEADER", "Secure token & sid returned empty!");
                        } else {
                            Log.d("COOKIE_SECRETVALUE", "cookie stored");
                            MyActivity.Cookie = cookie;
                            editor.putString("Set-Cookie", cookie);
                        }
                        if (!accountETag.isEmpty()) {
                            MyActivity.AccountETag = accountETag;
                            editor.putString("AccountETag", accountETag);
                        }
                        editor.commit();
                        // The body is read on OkHttp's background thread; only the callback is
                        // moved to the UI thread.
                        final String result = response.body().string().toString();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute.onPostExecute(result);
                            }
                        });



                    } catch (IOException e) {
                        // This path calls onPostExecute on the background thread, not on the UI
                        // thread.
                        e.printStackTrace();
                        onPostExecute.onPostExecute(null);
                    }

                }
            });


        } catch (Exception e) {
            // Setup errors are reported synchronously, on the caller's thread.
            e.printStackTrace();
            onPostExecute.onPostExecute(null);
        }
    }

    /**
     * Builds the session cookie from a JSON object of cookie names and values. Names containing
     * dwsecuretoken, dwsid or dwanonymous are kept as name=value, with the value cut at its first
     * semicolon. For {"dwsid":"abc; path=/","other":"x"} the cookie becomes dwsid=abc;.
     */
    public static void saveCookiesFromJson(JSONObject json) {
        try {
            SharedPreferences emak_WE_Preferences;
            emak_WE_Preferences = ConnectionManager.context.getSharedPreferences(
                    "cookieManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = emak_WE_Preferences.edit();
            String secureKeys = "";
            for (int i = 0; i < json.names().length(); i++) {
                String key = json.names().getString(i);
                String value = json.getString(key);
                if (key.contains("dwsecuretoken") || key.contains("dwsid") || key.contains("dwanonymous")) {
                    Log.d("COOKIE_SECURE", key);
                    if (!value.isEmpty()) {
                        String[] spl = value.split(";");
                        if (spl.length > 0) {
                            secureKeys += key + "=" + spl[0] + ";";
                        }
                    }
                }
            }
            // If no name matches, the stored cookie stays as it was; the editor is still
            // committed, with nothing changed.
            if (secureKeys.length() < 1) {
                Log.d("WEDW_HEADER", "Secure token & sid returned empty!");
            } else {
                //value contains all the required cookies
                Log.d("COOKIE_SECRETVALUE", "cookie stored");
                MyActivity.Cookie = "" + secureKeys;
                editor.putString("Set-Cookie", secureKeys);
            }

            editor.commit();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public static String removeAuthFromUrl(String url) {
        int domainStartIndex = url.indexOf("//");
        int userStartIndex = url.indexOf("@");
        String urlTemp = url;
        // True only when @ comes after //. With no @ at all, indexOf gives -1, the test fails and
        // the URL is returned unchanged.
        if (domainStartIndex < userStartIndex) {
            //there is authentication details in the domain
            domainStartIndex += 2;
            try {
                String protocol = url.substring(0, domainStartIndex);
                String urlPath = url.substring(userStartIndex + 1);
                urlTemp = protocol + urlPath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urlTemp;
    }
}
