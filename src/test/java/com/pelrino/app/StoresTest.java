/*
 * Robolectric tests that drive MyActivity with taps against a ReplacementServer, then read the
 * resulting screens. For Twitter posts and favourite stores they also read the server's own state
 * over HTTP. ShopRunner.start() supplies the server before each test, and the two Twitter tests
 * swap in ShopRunner.startFresh(). Screens and lists fill asynchronously, so each step after a tap
 * waits through ShopRunner.waitFor on a visible condition before asserting. Store distances are
 * measured from wherever ShopRunner.placeDevice puts the device.
 */
package com.pelrino.app;

import static com.pelrino.app.ShopRunner.clickRow;
import static com.pelrino.app.ShopRunner.rows;
import static com.pelrino.app.ShopRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Marker;
import com.pelrino.app.Home.Home;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.StoreLocator.StoreLocator;
import com.pelrino.app.StoreLocator.WebStoreLocator;
import com.pelrino.app.WeChanels.WeChanels;
import com.pelrino.app.WeChanels.WeChanelsWebView;
import com.pelrino.app.WeProducts.CategoryViewPager;
import com.pelrino.app.WeProducts.LocateIt;
import com.pelrino.app.WeProducts.ProductViewPager;
import com.pelrino.app.WeProducts.Share;
import com.pelrino.app.WeScanner.WeScannerStoreViewer;
import com.pelrino.app.utils.NotificationUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import replacement.ReplacementServer;

/**
 * Share, find in store, store locator, WE channels and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Title of the first product on the home screen; the share and find-in-store screens both show
     * it.
     */
    private static final String DRESS = "Zomerjurk met bloemenprint";

    /**
     * Read by tweets(); the Twitter tests reassign it so that the timeline is read from the server
     * they started.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopRunner.start();
    }

    // ---- share

    @Test
    public void shareSignsInToTwitterAndPostsTheShownProduct() throws Exception {
        server = ShopRunner.startFresh();
        // A controller rather than just the activity, so the test can stop and restart the shop
        // around the Twitter sign-in.
        ActivityController<MyActivity> shop = ShopRunner.guestController();
        ProductViewPager pager = ShopRunner.openFirstHomeProduct(shop.get());
        ShopRunner.tap(pager.matrix1);
        pager.matrix4.performClick();
        ShopRunner.waitFor("share", () -> shop.get().getThisFrag() instanceof Share);
        String message = text(shop.get(), R.id.share_message);
        assertEquals(DRESS, text(shop.get(), R.id.share_title));
        // The message is the title, a space and an image link on server.baseUrl(), so the shared
        // link follows whichever server is running.
        assertTrue(message.startsWith(DRESS + " " + server.baseUrl() + "/img/"));

        shop.get().findViewById(R.id.share_twitter).performClick();
        // While the sign-in activity runs, the shop is paused and stopped, then restarted and
        // resumed, the lifecycle order of another activity covering it and going away. The post is
        // checked only after the shop resumes.
        shop.pause().stop();
        ShopRunner.next(shop.get(), BaseTwitterActivity.class);
        shop.restart().resume();

        ShopRunner.waitFor("post", () -> text(shop.get(), R.id.share_result).length() > 0);
        assertEquals("Posted on Twitter.", text(shop.get(), R.id.share_result));
        // Exactly one tweet, with the same text as the share message, reaches the server's
        // timeline.
        assertEquals(Arrays.asList(message), tweets());
    }

    @Test
    public void twitterRefusingTheSamePostTwiceIsReported() throws Exception {
        server = ShopRunner.startFresh();
        // Signed in to Twitter before, in an earlier visit.
        Robolectric.buildActivity(BaseTwitterActivity.class).setup();
        MyActivity shop = ShopRunner.openShopAsGuest();
        ProductViewPager pager = ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.tap(pager.matrix1);
        pager.matrix4.performClick();
        ShopRunner.waitFor("share", () -> shop.getThisFrag() instanceof Share);

        shop.findViewById(R.id.share_twitter).performClick();
        // Waits for the exact success text, so the second tap below is not made before the first
        // post has finished.
        ShopRunner.waitFor("post", () -> "Posted on Twitter.".equals(text(shop, R.id.share_result)));
        // Because of the earlier sign-in, the first post starts no sign-in activity.
        assertEquals(null, shadowOf(shop).getNextStartedActivity());
        shop.findViewById(R.id.share_twitter).performClick();
        ShopRunner.waitFor("second post", () -> text(shop, R.id.share_result).length() > 0);

        // Posting the identical text again is refused and reported, and the timeline still holds a
        // single tweet.
        assertEquals("Could not post on Twitter.", text(shop, R.id.share_result));
        assertEquals(1, tweets().size());
    }

    // ---- find in store

    @Test
    public void findInStoreListsTheStoresWithTheShownSizeNearestFirst() throws Exception {
        MyActivity shop = ShopRunner.openShopAsGuest();
        // The "km verderop" distances in the rows are counted from these coordinates.
        ShopRunner.placeDevice(shop, 51.9225, 4.4792); // Rotterdam
        ListView stores = openLocateIt(shop);

        // Size S starts selected and lists only two stores, nearest first: Utrecht at 47 km before
        // Amsterdam at 57 km. Each row holds city, distance, street with a trailing space,
        // postcode and stock left.
        assertEquals("S", selectedSize(shop));
        assertEquals(Arrays.asList(
                Arrays.asList("Utrecht", "47 km verderop", "Godebaldkwartier 20 ", "3511 DX", "3 stuks over"),
                Arrays.asList("Amsterdam", "57 km verderop", "Kalverstraat 112 ", "1012 PK", "2 stuks over")), rows(stores));
    }

    @Test
    public void anotherSizeListsOnlyTheStoresWithItsStockAndAStoreOpensItsCard() throws Exception {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ShopRunner.placeDevice(shop, 51.9225, 4.4792); // Rotterdam
        ListView stores = openLocateIt(shop);

        sizeView(shop, "M").performClick();
        // The list reloads after the size click, so the wait needs a non-empty list headed by
        // Rotterdam. Size M lists Rotterdam with 1 left and Amsterdam with 4.
        ShopRunner.waitFor("stock of M", () -> rows(stores).size() > 0 && rows(stores).get(0).get(0).equals("Rotterdam"));
        assertEquals("M", selectedSize(shop));
        assertEquals(Arrays.asList("Rotterdam", "Amsterdam"), column(rows(stores), 0));
        assertEquals(Arrays.asList("1 stuks over", "4 stuks over"), column(rows(stores), 4));

        // Clicking a store row opens its card, WeScannerStoreViewer, whose two address lines are
        // read from the card's own view.
        clickRow(stores, 0);
        ShopRunner.waitFor("store card", () -> shop.getThisFrag() instanceof WeScannerStoreViewer);
        View card = shop.getThisFrag().getView();
        assertEquals("Lijnbaan 45 ", text(card, R.id.store_adress1));
        assertEquals("Rotterdam", text(card, R.id.store_adress2));
    }

    // ---- store locator

    @Test
    public void storeLocatorListsTheStoresNearestFirstWithFavouritesAndMapAndOpensAStoreCard() {
        // Logged in, so that this customer's favourite stores load after the store list.
        MyActivity shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        ShopRunner.placeDevice(shop, 51.9225, 4.4792); // Rotterdam
        StoreLocator locator = openStoreLocator(shop);
        ListView favourites = awaitFavourites(shop);

        // All five stores, sorted by distance from Rotterdam; rows here have four columns, with
        // postcode and city joined in the last.
        assertEquals(Arrays.asList("Rotterdam", "Den Haag", "Utrecht", "Amsterdam", "Eindhoven"), column(rows(locator.list_locator), 0));
        assertEquals(Arrays.asList("Rotterdam", "0 km verderop", "Lijnbaan 45 ", "3012 EL Rotterdam"), rows(locator.list_locator).get(0));
        // The favourites tab lists only Amsterdam, the one store already a favourite of this
        // customer.
        locator.getView().findViewById(R.id.fav_list).performClick();
        assertEquals(Arrays.asList(Arrays.asList("Amsterdam", "57 km verderop", "Kalverstraat 112 ", "1012 PK Amsterdam")),
                rows(favourites));
        locator.map.performClick();
        assertEquals(View.VISIBLE, locator.show_if_map.getVisibility());
        // Marker titles are store ids and their order differs from the list's; markerTitles drops
        // the untitled device marker.
        assertEquals(Arrays.asList("101", "102", "104", "105", "103"), markerTitles(locator));

        locator.list.performClick();
        // The row is found by its title rather than a fixed index, so the click does not depend on
        // the sort order.
        clickRow(locator.list_locator, position(locator.list_locator, "Utrecht"));
        assertEquals(View.VISIBLE, locator.one_store.getVisibility());
        assertEquals("Godebaldkwartier 20 ", text(locator.one_store, R.id.store_adress1));
        assertEquals("Utrecht", text(locator.one_store, R.id.store_adress2));
        // The card's week table gives Utrecht an opening of 11.00 in the day7 column and a closing
        // of 19.00 in day1.
        assertEquals("11.00", text(locator.one_store, R.id.column_week_day7_open));
        assertEquals("19.00", text(locator.one_store, R.id.column_week_day1_close));
    }

    @Test
    public void theHeartAddsAndRemovesTheFavouriteStoreOnTheServer() throws Exception {
        MyActivity shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        StoreLocator locator = openStoreLocator(shop);
        ListView favourites = awaitFavourites(shop);
        clickRow(locator.list_locator, position(locator.list_locator, "Utrecht"));

        // The heart toggles. The first tap adds Utrecht, id 103, next to favourite 101 on the
        // backend and in the list. The second tap removes it again, and each step is confirmed by
        // its own toast.
        shop.findViewById(R.id.love_one_store_button).performClick();
        ShopRunner.waitFor("added", () -> "Added to favourites!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(101, 103), favouriteStores());
        assertEquals(Arrays.asList("Amsterdam", "Utrecht"), column(rows(favourites), 0));

        shop.findViewById(R.id.love_one_store_button).performClick();
        ShopRunner.waitFor("removed", () -> "Removed from favourites!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(101), favouriteStores());
        assertEquals(Arrays.asList("Amsterdam"), column(rows(favourites), 0));
    }

    @Test
    @Config(shadows = StoresTest.CityGeocoder.class)
    public void citySearchPutsTheStoresNearestTheCityFirst() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        StoreLocator locator = openStoreLocator(shop);

        ((EditText) shop.findViewById(R.id.etSearch)).setText("Eindhoven");
        // CityGeocoder, installed by the Config above, answers this name with Eindhoven's
        // coordinates. The list therefore re-sorts around Eindhoven, and the last camera move
        // targets latitude 51.4416 at zoom 14.
        shop.findViewById(R.id.searchZ).performClick();
        ShopRunner.waitFor("sorted", () -> column(rows(locator.list_locator), 0).get(0).equals("Eindhoven"));
        assertEquals(Arrays.asList("Eindhoven", "Utrecht", "Rotterdam", "Den Haag", "Amsterdam"), column(rows(locator.list_locator), 0));
        CameraUpdate camera = last(locator.gMap.getCameraUpdates());
        assertEquals(51.4416, camera.getTarget().latitude, 0.0001);
        assertEquals(14f, camera.getZoom(), 0f);

        ShadowToast.reset();
        ((EditText) shop.findViewById(R.id.etSearch)).setText("Atlantis");
        // The reset above cleared earlier toasts, so the wait below can only be met by the toast
        // for this unknown city, for which the geocoder returns an empty list.
        shop.findViewById(R.id.searchZ).performClick();
        ShopRunner.waitFor("no city", () -> "Geen winkels gevonden.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theStoreCardCallsTheStoreAndRoutesFromTheDevice() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        StoreLocator locator = openStoreLocator(shop);
        clickRow(locator.list_locator, position(locator.list_locator, "Rotterdam"));

        // The call button starts ACTION_DIAL with the store's number as URL-encoded tel: data.
        shop.findViewById(R.id.contact).performClick();
        Intent call = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:%2B31%2010%20000%200102", call.getDataString());

        // Without a device location, the route button only shows a toast and starts nothing.
        shop.findViewById(R.id.guide).performClick();
        assertEquals("Geen winkels gevonden.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(shop).getNextStartedActivity());

        // Once the device is placed, the route is a Google Maps URL from the device's coordinates
        // (saddr) to the store's 51.9205,4.476 (daddr), addressed to the Maps app's package.
        ShopRunner.placeDevice(shop, 52.0894, 5.11);
        shop.findViewById(R.id.guide).performClick();
        Intent route = shadowOf(shop).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=52.0894,5.11&daddr=51.9205,4.476", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
    }

    @Test
    public void aMapMarkerOpensItsStoreAndSeeOnMapCentresIt() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        StoreLocator locator = openStoreLocator(shop);
        locator.map.performClick();

        // Finds the marker titled 102, the store whose card shows Lijnbaan 45.
        Marker rotterdam = null;
        for (Marker marker : locator.gMap.getMarkers()) {
            if ("102".equals(marker.getTitle())) {
                rotterdam = marker;
            }
        }
        assertTrue(locator.gMap.clickMarker(rotterdam));
        assertEquals(View.VISIBLE, locator.one_store.getVisibility());
        assertEquals("Lijnbaan 45 ", text(locator.one_store, R.id.store_adress1));

        // See on map closes the card and shows the map again. The centring on the store at zoom 16
        // is the second-to-last camera update, so one more update follows it.
        locator.see_on_map.performClick();
        assertEquals(View.GONE, locator.one_store.getVisibility());
        assertEquals(View.VISIBLE, locator.show_if_map.getVisibility());
        List<CameraUpdate> camera = locator.gMap.getCameraUpdates();
        CameraUpdate centre = camera.get(camera.size() - 2);
        assertEquals(51.9205, centre.getTarget().latitude, 0);
        assertEquals(4.476, centre.getTarget().longitude, 0);
        assertEquals(16f, centre.getZoom(), 0f);
    }

    @Test
    public void theMapStillShowsTheStorePinsAfterTheAppComesBack() {
        ActivityController<MyActivity> shop = ShopRunner.guestController();
        StoreLocator locator = openStoreLocator(shop.get());
        locator.map.performClick();
        assertEquals(Arrays.asList("101", "102", "104", "105", "103"), markerTitles(locator));

        // Home, then back to the app: the locator is back on its list tab.
        shop.pause().stop();
        shop.restart().resume();
        locator.map.performClick();
        assertEquals(View.VISIBLE, locator.show_if_map.getVisibility());
        // The stores were sorted meanwhile: the pins come back in another order.
        List<String> pins = markerTitles(locator);
        // Sorted into natural order before the comparison, since only the set of pins is checked.
        pins.sort(null);
        assertEquals(Arrays.asList("101", "102", "103", "104", "105"), pins);
    }

    @Test
    public void theFooterStoreTabShowsTheWebLocatorWhosePhoneLinksDial() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        // rl3 is the footer's store tab; it opens the web store locator page rather than
        // StoreLocator.
        shop.findViewById(R.id.rl3).performClick();
        ShopRunner.waitFor("web locator", () -> shop.getThisFrag() instanceof WebStoreLocator);

        View page = shop.getThisFrag().getView();
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("Winkelzoeker", text(page, R.id.actionbar_text));
        assertEquals("https://www.shop.example/s/WE-NL/nl_NL/stores", shadowOf(web).getLastLoadedUrl());

        // The page's client claims tel: links by returning true and starts a dial intent that
        // carries the link unchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+31200000101"));
        Intent call = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+31200000101", call.getDataString());
    }

    // ---- WE channels

    @Test
    public void eachChannelRowOpensItsPage() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        // Row 4 of the side menu opens the channel list; openStoreLocator uses row 5.
        ShopRunner.openSideMenuRow(shop, 4);
        ShopRunner.waitFor("channels", () -> shop.getThisFrag() instanceof WeChanels);
        ListView channels = (ListView) shop.findViewById(R.id.we_list);
        assertEquals("WE KANALEN", shop.actionbar_text.getText().toString());

        List<String> titles = column(rows(channels), 0);
        List<String> pages = new ArrayList<String>();
        for (int i = 0; i < titles.size(); i++) {
            final int row = i;
            // The list is looked up again on each pass instead of reusing channels, so the click
            // goes to the list shown after returning with back.
            clickRow((ListView) shop.findViewById(R.id.we_list), row);
            ShopRunner.waitFor("channel page", () -> shop.getThisFrag() instanceof WeChanelsWebView);
            // Each channel page carries its row's title in the action bar; its loaded URL is
            // recorded, then back returns to the list.
            assertEquals(titles.get(row), shop.actionbar_text.getText().toString());
            pages.add(shadowOf((WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());
            shop.onBackPressed();
            ShopRunner.waitFor("channels again", () -> shop.getThisFrag() instanceof WeChanels);
        }
        assertEquals(Arrays.asList("FACEBOOK", "TWITTER", "YOUTUBE", "INSTAGRAM", "PINTEREST", "GOOGLE+"), titles);
        assertEquals(Arrays.asList("https://www.facebook.com/exampleshop", "https://twitter.com/ExampleShop",
                "http://www.youtube.com/user/ExampleShopTV", "http://instagram.com/exampleshopstories",
                "http://www.pinterest.com/exampleshop/", "https://plus.google.com/000000000000000000000/posts"), pages);
    }

    // ---- notifications (no caller in the app: called as the push handler would)

    @Test
    public void aProductNotificationOpensHomeOnThatProduct() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);

        // This id opens the product pager on style 100002, whose shown texts include 49, 39 and
        // 95.
        NotificationUtils.openProductDetails(shop, "10000211");
        ShopRunner.waitFor("product", () -> shop.getThisFrag() instanceof ProductViewPager);
        ProductViewPager pager = (ProductViewPager) shop.getThisFrag();
        assertEquals(100002, pager.listDetailStyleModel.get(pager.curentIndex).styleNumber);
        assertTrue(ShopRunner.texts(shop).containsAll(Arrays.asList("49", "39", "95")));

        // Back from the product page returns to Home with an empty back stack.
        shop.onBackPressed();
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        assertEquals(0, shop.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aNotificationOfAnUnknownProductOpensPlainHome() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        // Kept so that the Home opened by the notification can be told apart from the one already
        // showing.
        Home before = (Home) shop.getThisFrag();

        NotificationUtils.openProductDetails(shop, "99999999");
        // An unknown id yields a new Home instance, checked by identity, and its lane list still
        // loads.
        ShopRunner.waitFor("new home", () -> shop.getThisFrag() instanceof Home && shop.getThisFrag() != before);
        ListView lanes = (ListView) shop.findViewById(R.id.home_list);
        ShopRunner.waitFor("lanes", () -> lanes.getAdapter() != null && lanes.getAdapter().getCount() > 0);
    }

    @Test
    public void aCategoryNotificationOpensHomeOnThatCategory() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);

        NotificationUtils.openCategoryDetails(shop, "1201");
        ShopRunner.waitFor("category", () -> shop.getThisFrag() instanceof CategoryViewPager);
        CategoryViewPager category = (CategoryViewPager) shop.getThisFrag();
        // The category id reaches the pager as the id_for_category_pager argument, and the
        // activity's detailStyleModelList then holds style 100001.
        assertEquals("1201", category.getArguments().getString("id_for_category_pager"));
        List<Integer> styles = new ArrayList<Integer>();
        for (DetailStyleModel dsm : shop.detailStyleModelList) {
            styles.add(dsm.styleNumber);
        }
        assertTrue(styles.contains(100001));
    }

    // ---- helpers

    private static ListView openLocateIt(MyActivity shop) {
        // Opens the first home product, taps matrix1 and clicks matrix6 to reach LocateIt. It
        // waits only until the store list has an adapter, which may still hold no rows.
        ProductViewPager pager = ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.tap(pager.matrix1);
        pager.matrix6.performClick();
        ShopRunner.waitFor("find in store", () -> shop.getThisFrag() instanceof LocateIt);
        ListView stores = (ListView) shop.findViewById(R.id.store_list);
        ShopRunner.waitFor("stores", () -> stores.getAdapter() != null);
        assertEquals(DRESS, text(shop, R.id.locate_title));
        return stores;
    }

    /**
     * Returns the label whose text equals the size exactly. Every child of locate_sizes is cast to
     * TextView, and when nothing matches an AssertionError is thrown.
     */
    private static TextView sizeView(MyActivity shop, String size) {
        LinearLayout sizes = (LinearLayout) shop.findViewById(R.id.locate_sizes);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if (((TextView) sizes.getChildAt(i)).getText().toString().equals(size)) {
                return (TextView) sizes.getChildAt(i);
            }
        }
        throw new AssertionError("no size " + size);
    }

    /** The size label drawn as selected (white on the dark background). */
    private static String selectedSize(MyActivity shop) {
        // The first label whose current text colour is exactly Color.WHITE, or null when no label
        // is white.
        LinearLayout sizes = (LinearLayout) shop.findViewById(R.id.locate_sizes);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            TextView size = (TextView) sizes.getChildAt(i);
            if (size.getCurrentTextColor() == Color.WHITE) {
                return size.getText().toString();
            }
        }
        return null;
    }

    /**
     * Waits for Home before using the side menu, then for a non-empty store list, so callers can
     * read rows at once.
     */
    private static StoreLocator openStoreLocator(MyActivity shop) {
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        ShopRunner.openSideMenuRow(shop, 5);
        ShopRunner.waitFor("store locator", () -> shop.getThisFrag() instanceof StoreLocator);
        StoreLocator locator = (StoreLocator) shop.getThisFrag();
        ShopRunner.waitFor("stores", () -> locator.list_locator.getAdapter() != null && locator.list_locator.getAdapter().getCount() > 0);
        return locator;
    }

    /** The favourites tab's list, once the customer's favourites have come in after the stores. */
    private static ListView awaitFavourites(MyActivity shop) {
        ListView favourites = (ListView) shop.findViewById(R.id.favourite_locator);
        ShopRunner.waitFor("favourites", () -> favourites.getAdapter() != null && favourites.getAdapter().getCount() > 0);
        return favourites;
    }

    /**
     * Picks the value at index from every row; a row with index or fewer entries throws.
     */
    private static List<String> column(List<List<String>> rows, int index) {
        List<String> column = new ArrayList<String>();
        for (List<String> row : rows) {
            column.add(row.get(index));
        }
        return column;
    }

    /**
     * Index of the first row whose first column equals the title, or -1 when no row does.
     */
    private static int position(ListView list, String title) {
        return column(rows(list), 0).indexOf(title);
    }

    /** The titles of the store markers; the device's marker has none. */
    private static List<String> markerTitles(StoreLocator locator) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : locator.gMap.getMarkers()) {
            if (marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    /**
     * Throws on an empty list.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The texts the replacement Twitter holds for the stand-in sign-in's token, newest first. */
    private List<String> tweets() throws Exception {
        // Requests the server's timeline endpoint with the fixed OAuth token in the Authorization
        // header, and reads the text field of each JSON entry.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/twitter/1.1/statuses/user_timeline.json").openConnection();
        c.setRequestProperty("Authorization", "OAuth oauth_token=\"stand-in-access-token\"");
        JSONArray timeline = new JSONArray(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < timeline.length(); i++) {
            texts.add(timeline.getJSONObject(i).getString("text"));
        }
        return texts;
    }

    /** The customer's favourite store ids as the backend keeps them. */
    private static List<Integer> favouriteStores() throws Exception {
        // backend returns a JSON object whose stores array holds objects with an integer id.
        JSONArray stores = ShopRunner.backend("Users/show_favourites").getJSONArray("stores");
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < stores.length(); i++) {
            ids.add(stores.getJSONObject(i).getInt("id"));
        }
        return ids;
    }

    /**
     * Android's geocoder asks Google's service, which is not here: this stand-in knows the one
     * city the search test looks for and nothing else.
     */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Replaces Geocoder.getFromLocationName. After trimming, any casing of Eindhoven gives one
         * Address at 51.4416, 5.4697, and every other name gives an empty list; maxResults is
         * ignored.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if (name.trim().equalsIgnoreCase("Eindhoven")) {
                Address eindhoven = new Address(Locale.getDefault());
                eindhoven.setLatitude(51.4416);
                eindhoven.setLongitude(5.4697);
                found.add(eindhoven);
            }
            return found;
        }
    }
}
