package com.pelrino.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.pelrino.app.AccountLogin.AccountLogin;
import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.AccountLoginFragment.FragmentIntro;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Home.Home;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.WeProducts.Category;
import com.pelrino.app.WeProducts.CategoryViewPager;
import com.pelrino.app.WeProducts.ProductViewPager;
import com.pelrino.app.utils.ChangeWeServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/**
 * Test support: one replacement server per JVM, the app's server setting pointed at it, and a
 * wait that runs the main looper while the app's requests come back.
 */
public final class ShopRunner {

    private static ReplacementServer server;
    /** Whether the running server was handed in by a test, which may have changed its data. */
    private static boolean handedIn;

    /**
     * Starts the given server in place of the running one and points the app at it; with none,
     * keeps the plain server running, or starts a new one when the running one was handed in (its
     * test may have changed its data). Clears the app's static session state (MyActivity's
     * session fields, the loading dialog) as a new app process has it, after letting in an
     * earlier test's late answers.
     */
    public static ReplacementServer start(ReplacementServer replacement) throws Exception {
        if (server != null) {
            letInLateAnswers();
        }
        if (server == null || (replacement == null ? handedIn : replacement != server)) {
            if (server != null) {
                server.stop();
            }
            server = (replacement == null ? new ReplacementServer() : replacement).start();
        }
        handedIn = replacement != null;
        pointAppAtServer();
        MyActivity.BearerToken = null;
        MyActivity.BasketID = null;
        MyActivity.BasketETag = null;
        MyActivity.Cookie = null;
        MyActivity.AccountETag = null;
        ConnectionManager.hideLoading();
        return server;
    }

    public static ReplacementServer start() throws Exception {
        return start(null);
    }

    /** A new server from the seed, for a test that changes the server's data; the next start() replaces it. */
    public static ReplacementServer startFresh() throws Exception {
        return start(new ReplacementServer());
    }

    /**
     * Lets in the answers still on their way to an earlier test's screens: no process ends between
     * tests. The app points at the running server meanwhile, so that the calls those answers make
     * reach it (each test's new app points at its default host) and end as they would have in
     * their own test.
     */
    private static void letInLateAnswers() throws Exception {
        pointAppAtServer();
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Points the app's server setting at the running server. */
    private static void pointAppAtServer() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).edit()
                .putString("server_host", server.baseUrl()).commit();
        ChangeWeServer.initServerForConnectionManager(app);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity the given one started last, with its controller; fails when it started another. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Builds the activity the given one started last; fails when it started another. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return started(from, expected).get();
    }

    /** Chooses a country and a language on the launcher screen, as a user does; returns Intro. */
    public static Intro chooseChannel(int country, int language) {
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        waitFor("channels", () -> channels.settingsChannelList != null);
        channels.findViewById(R.id.country_but).performClick();
        waitFor("country picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(countries).clickOnItem(country);
        channels.findViewById(R.id.language_but).performClick();
        waitFor("language picker", () -> ShadowDialog.getLatestDialog() != countries);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(language);
        channels.findViewById(R.id.login_but).performClick();
        waitFor("intro", channels::isFinishing);
        return next(channels, Intro.class);
    }

    /** Chooses the first channel and skips the login; the shop with its controller, to pause it. */
    public static ActivityController<MyActivity> guestController() {
        Intro intro = chooseChannel(0, 0);
        intro.findViewById(R.id.skip).performClick();
        return started(intro, MyActivity.class);
    }

    /** Chooses the first channel and skips the login: the shop as a guest sees it. */
    public static MyActivity openShopAsGuest() {
        return guestController().get();
    }

    /** Chooses a channel and taps log in on Intro; returns the login screen. */
    public static AccountLogin openLogin(int country, int language) {
        Intro intro = chooseChannel(country, language);
        intro.findViewById(R.id.login).performClick();
        return next(intro, AccountLogin.class);
    }

    /** Chooses a channel and logs in on the login screen; the shop with its controller, to pause or turn it. */
    public static ActivityController<MyActivity> loggedInController(int country, int language, String email, String password) {
        AccountLogin login = openLogin(country, language);
        ((TextView) login.findViewById(R.id.user)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_but).performClick();
        waitFor("login", login::isFinishing);
        return started(login, MyActivity.class);
    }

    /** Chooses a channel and logs in on the login screen; returns the shop. */
    public static MyActivity logIn(int country, int language, String email, String password) {
        return loggedInController(country, language, email, password).get();
    }

    /** Chooses the first channel and logs in on the login screen; returns the shop. */
    public static MyActivity logIn(String email, String password) {
        return logIn(0, 0, email, password);
    }

    /**
     * Logs in and waits for the shop's first bag sync: its answers carry the session cookie that
     * the bag and loved items calls send.
     */
    public static MyActivity logInSynced(String email, String password) {
        MyActivity shop = logIn(email, password);
        waitFor("bag synced", () -> shop.cartModel != null);
        return shop;
    }

    /** Waits until the shop shows a resumed screen of the type; returns it. */
    public static <T extends Fragment> T screen(MyActivity shop, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shop.getThisFrag()) && shop.getThisFrag().isResumed());
        return type.cast(shop.getThisFrag());
    }

    /** Taps the action bar's menu button (it shows and hides the side menu), then a row of the menu. */
    public static void openSideMenuRow(MyActivity shop, int row) {
        shop.findViewById(R.id.menu_sm).performClick();
        clickRow((ListView) shop.findViewById(R.id.side_menu), row);
        idle();
    }

    /** Opens the side menu with the action bar's menu button and taps a row; returns the screen it opens. */
    public static <T extends Fragment> T fromMenu(MyActivity shop, int row, Class<T> type) {
        shop.findViewById(R.id.menu_sm).performClick();
        ListView menu = (ListView) shop.findViewById(R.id.side_menu);
        assertTrue(menu.isShown());
        clickRow(menu, row);
        return screen(shop, type);
    }

    /** Taps the first home lane, the summer dress; returns its product screen. */
    public static ProductViewPager openFirstHomeProduct(MyActivity shop) {
        screen(shop, Home.class);
        ListView lanes = (ListView) shop.findViewById(R.id.home_list);
        waitFor("lanes", () -> lanes.getAdapter() != null && lanes.getAdapter().getCount() > 0);
        clickRow(lanes, 0);
        ProductViewPager product = screen(shop, ProductViewPager.class);
        idle();
        return product;
    }

    /** A quick tap on a menu handle: released before the items fan out, so they stay open. */
    public static void tap(View handle) {
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** On the product screen: a quick tap on the menu button, then "buy it" opens the size picker. */
    public static void openSizes(ProductViewPager product) {
        tap(product.matrix1);
        product.matrix3.performClick();
    }

    /** On the product screen: the size picker, the size, confirm; waits for the bag's badge to change. */
    public static void addToBag(MyActivity shop, String size) {
        ProductViewPager product = screen(shop, ProductViewPager.class);
        openSizes(product);
        String badge = shop.cart_number.getText().toString();
        textView(product.view.findViewById(R.id.test_size), size).performClick();
        product.view.findViewById(R.id.confirm_button_size).performClick();
        waitFor("bag synced", () -> !badge.equals(shop.cart_number.getText().toString()));
    }

    /** Taps the bag; returns the cart once it has drawn its items. */
    public static MyCart openCart(MyActivity shop) {
        shop.shopping_bag.performClick();
        MyCart cart = screen(shop, MyCart.class);
        waitFor("cart drawn", () -> cart.adapter != null);
        idle();
        return cart;
    }

    /** Opens the cart, then the heart beside it: the loved items' grid. */
    public static void openLovedItems(MyActivity shop) {
        shop.shopping_bag.performClick();
        waitFor("heart", () -> shop.love_container.getVisibility() == View.VISIBLE);
        Category before = shop.categoryClassReference;
        shop.love_container.performClick();
        waitFor("loved items", () -> shop.getThisFrag() instanceof CategoryViewPager
                && shop.categoryClassReference != before && shop.categoryClassReference != null
                && shop.categoryClassReference.isResumed());
        idle();
    }

    /** A guest opens the first product of the home lanes, taps love and accepts to log in: FragmentIntro. */
    public static MyActivity openIntroInShop() {
        MyActivity shop = openShopAsGuest();
        ProductViewPager product = openFirstHomeProduct(shop);
        tap(product.matrix1);
        product.matrix2.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        screen(shop, FragmentIntro.class);
        return shop;
    }

    /** Taps a row of a list as a user does, whether or not the row is drawn. */
    public static void clickRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Each row's texts as the list's adapter draws it now. */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The device's last fix, as the GPS provider would report it. */
    public static void placeDevice(Activity activity, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first TextView under a view that says the text, or null. */
    public static TextView textView(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the TextView with the id under a view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Fragment screen, int id) {
        return text(screen.getView(), id);
    }

    /** Reads back the code an ImageView shows, with the given zxing reader. */
    public static String decode(View image, Reader reader) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return reader.decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The app's preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
    }

    /** The basket as the shop API gives it to the app. */
    public static JSONObject serverBasket() throws Exception {
        retrofit.client.Response res = ConnectionManager.checkoutService.syncCart(MyActivity.BearerToken, null, MyActivity.BasketID);
        return new JSONObject(new String(((retrofit.mime.TypedByteArray) res.getBody()).getBytes(), StandardCharsets.UTF_8));
    }

    /** The WE backend's answer to a call (path after /we/) for the logged-in user. */
    public static JSONObject backend(String path) {
        try {
            String user = new JSONObject().put("customer_no", prefs().getString("customer_no", ""))
                    .put("login_token", prefs().getString("login_token", "")).toString();
            return new JSONObject(post(server.baseUrl() + "/we/" + path, user, null));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The body of the answer to a GET. */
    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** POSTs JSON (with the Authorization header when given); the body of a 2xx answer, or null. */
    public static String post(String url, String body, String authorization) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        if (authorization != null) {
            http.setRequestProperty("Authorization", authorization);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() / 100 != 2) {
            return null;
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private ShopRunner() {
    }
}
