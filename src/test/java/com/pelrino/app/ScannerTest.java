/*
 * Exercises the footer's scanner: a code fed to ScannerLiveView opens WeScannerProducViewer, whose
 * store list shows the scanned size's stock per store and online. The helpers sync on what the app
 * logs, not on timers: scan counts "updateStock" lines until both stock answers are in, and
 * assertRows polls the list's rows. The tests cover the distances from a placed device, an unknown
 * code, a size change, the online row for a logged-in user and for a guest, and a late stores
 * answer. The last test locks the server's data through reflection, which is why the server is
 * kept in a field.
 */
package com.pelrino.app;

import static com.pelrino.app.ShopRunner.clickRow;
import static com.pelrino.app.ShopRunner.rows;
import static com.pelrino.app.ShopRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Home.Home;
import com.pelrino.app.Models.CartItemModel;
import com.pelrino.app.WeScanner.WeScanner;
import com.pelrino.app.WeScanner.WeScannerProducViewer;
import com.pelrino.app.WeScanner.WeScannerStoreViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.branebex.labs.android.camview.ScannerLiveView;
import replacement.ReplacementServer;

/**
 * Scan a product with the footer's scanner (the camera is a stand-in that is fed codes).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /** The EAN on the label of the dark blue slim fit jeans in size S (sku 10000111). */
    private static final String JEANS_S = "8712341010113";

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // start() returns the running server, which the last test needs in order to reach its data
        // field.
        server = ShopRunner.start();
    }

    @Test
    public void aScannedEanOpensTheProductWithItsSizeOnlineStockAndTheNearestStores() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        // The km column is worked out from this last known fix; the size test places no device and
        // expects 0 km on every row.
        ShopRunner.placeDevice(shop, 51.9225, 4.4792); // Rotterdam
        ListView stores = scan(shop, openScanner(shop), JEANS_S);

        assertEquals("Slim fit jeans", text(shop, R.id.info_title));
        assertEquals("S", text(shop, R.id.size_choice));
        // The nearest store comes first, ONLINE second, then the other stores by rising distance.
        assertRows(stores, Arrays.asList(
                Arrays.asList("Rotterdam", "0 km verderop", "Lijnbaan 45 ", "3012 EL", "1 stuks over"),
                Arrays.asList("ONLINE", "Online", "6 stuks over"),
                Arrays.asList("Den Haag", "21 km verderop", "Spuistraat 30 ", "2511 BE", "0 stuks over"),
                Arrays.asList("Utrecht", "47 km verderop", "Godebaldkwartier 20 ", "3511 DX", "0 stuks over"),
                Arrays.asList("Amsterdam", "57 km verderop", "Kalverstraat 112 ", "1012 PK", "3 stuks over"),
                Arrays.asList("Eindhoven", "88 km verderop", "Demer 12 ", "5611 AS", "0 stuks over")));

        // Index 4 is the Amsterdam row, counting the ONLINE row at index 1; clickRow builds the
        // row if it isn't drawn.
        clickRow(stores, 4);
        ShopRunner.waitFor("store", () -> shop.getThisFrag() instanceof WeScannerStoreViewer);
        View card = shop.getThisFrag().getView();
        // The trailing space matches the address as the list rows show it.
        assertEquals("Kalverstraat 112 ", text(card, R.id.store_adress1));
        assertEquals("Amsterdam", text(card, R.id.store_adress2));
    }

    @Test
    public void anUnknownEanSaysSoAndTheScannerGoesOn() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ScannerLiveView camera = openScanner(shop);

        ShadowToast.reset();
        camera.feed("4000000000006");
        // The unknown code's answer is a toast, read only once it appears.
        ShopRunner.waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Geen producten gevonden. Vul minstens drie letters in.", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.getThisFrag() instanceof WeScanner);
        // The camera is still running after the miss, so the same view can scan the jeans next.
        assertTrue(camera.isStarted());

        scan(shop, camera, JEANS_S);
        assertEquals("Slim fit jeans", text(shop, R.id.info_title));
    }

    @Test
    public void anotherSizeShowsItsStockOnlineAndInTheStores() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ListView stores = scan(shop, openScanner(shop), JEANS_S);

        shop.findViewById(R.id.size_button).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.choose_size_container).getVisibility());
        // textView takes the first TextView in the picker that says "M".
        ShopRunner.textView(shop.findViewById(R.id.text_picker), "M").performClick();
        shop.findViewById(R.id.confirm_button_size).performClick();

        assertEquals("M", text(shop, R.id.size_choice));
        // Stock now follows size M; without a placed fix, every distance reads 0 km and the order
        // differs from the first test.
        assertRows(stores, Arrays.asList(
                Arrays.asList("Amsterdam", "0 km verderop", "Kalverstraat 112 ", "1012 PK", "2 stuks over"),
                Arrays.asList("ONLINE", "Online", "8 stuks over"),
                Arrays.asList("Rotterdam", "0 km verderop", "Lijnbaan 45 ", "3012 EL", "0 stuks over"),
                Arrays.asList("Den Haag", "0 km verderop", "Spuistraat 30 ", "2511 BE", "2 stuks over"),
                Arrays.asList("Eindhoven", "0 km verderop", "Demer 12 ", "5611 AS", "0 stuks over"),
                Arrays.asList("Utrecht", "0 km verderop", "Godebaldkwartier 20 ", "3511 DX", "4 stuks over")));
    }

    @Test
    public void theOnlineRowAddsTheScannedSizeToTheBag() {
        // logInSynced waits for the first bag sync, whose answers carry the cookie that the bag
        // call needs.
        MyActivity shop = ShopRunner.logInSynced("anna@pelrino.example", "Welkom123");
        ListView stores = scan(shop, openScanner(shop), JEANS_S);

        ShadowToast.reset();
        // Row 1 is the ONLINE row, which adds the scanned size to the bag.
        clickRow(stores, 1);
        ShopRunner.waitFor("added", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Toegevoegd aan je tas.", ShadowToast.getTextOfLatestToast());
        // The badge updates after the toast, once the bag has synced again.
        ShopRunner.waitFor("bag", () -> "1".equals(shop.cart_number.getText().toString()));
        List<String> skus = new ArrayList<String>();
        for (CartItemModel item : shop.cartModel.product_items) {
            skus.add(item.product_id);
        }
        // Only the scanned size S is in the bag, under its sku.
        assertEquals(Arrays.asList("10000111"), skus);
    }

    @Test
    public void aGuestTappingTheOnlineRowIsAskedToLogInFirst() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ListView stores = scan(shop, openScanner(shop), JEANS_S);

        clickRow(stores, 1);
        // For a guest the online row opens a dialog instead of adding anything.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Log eerst in.", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheProductBeforeItsStoresComeInGoesBackToTheScanner() throws Exception {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ScannerLiveView camera = openScanner(shop);
        camera.feed(JEANS_S);
        // The app's tasks run one at a time until the scanned product is found; from then on the
        // server holds the call for the product's stores until the user has gone back.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time so the loop stops right after the product lookup is logged; when
        // the looper is idle it sleeps, as answers come from network threads.
        while (ShadowLog.getLogsForTag("netlog").stream().noneMatch(log -> log.msg.startsWith("List of Styles") && log.msg.contains(JEANS_S))) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        // The server's private data object is reached by reflection so the block below can hold
        // its monitor.
        Field data = ReplacementServer.class.getDeclaredField("data");
        data.setAccessible(true);
        // The product screen opens and is left while the monitor is held.
        synchronized (data.get(server)) {
            ShopRunner.waitFor("product", () -> shop.getThisFrag() instanceof WeScannerProducViewer);
            Fragment product = shop.getThisFrag();
            shop.onBackPressed();
            // getHost turns null once the fragment has been removed from the activity.
            ShopRunner.waitFor("product closed", () -> product.getHost() == null);
        }

        // The stores answer is logged only after the product was closed; idle then runs whatever
        // it posted.
        ShopRunner.waitFor("stores answered", () -> !ShadowLog.getLogsForTag("weScanStores").isEmpty());
        ShopRunner.idle();
        // The late answer must not bring the product back: the scanner stays on screen.
        assertTrue(shop.getThisFrag() instanceof WeScanner);
    }

    // ---- helpers

    /** The fifth footer tab, the scanner, with its camera running. */
    private static ScannerLiveView openScanner(MyActivity shop) {
        // The shop opens with Home on a later pass, and the footer tab is tapped only once Home is
        // there.
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        shop.findViewById(R.id.rl5).performClick();
        ShopRunner.waitFor("scanner", () -> shop.getThisFrag() instanceof WeScanner);
        assertEquals("Scan", shop.actionbar_text.getText().toString());
        ScannerLiveView camera = (ScannerLiveView) shop.findViewById(R.id.scanner_view);
        assertTrue(camera.isStarted());
        return camera;
    }

    /**
     * Holds a code in front of the camera; returns the product's store list once its stock is in.
     * The screen asks the stock of the scanned size twice (once when the stores are in, once more
     * through the colour and size confirms it clicks) and logs each answer as it writes it onto
     * the rows: a size chosen before both are in would race them, and the last could overwrite it.
     */
    private static ListView scan(MyActivity shop, ScannerLiveView camera, String code) {
        // Earlier scans in the same test logged "updateStock" too, so only lines added after this
        // count are awaited.
        int answers = ShadowLog.getLogsForTag("updateStock").size();
        camera.feed(code);
        ShopRunner.waitFor("product", () -> shop.getThisFrag() instanceof WeScannerProducViewer);
        ListView stores = (ListView) shop.getThisFrag().getView().findViewById(R.id.store_list);
        // With 2 lines already logged, for example, this waits until there are 4, one for each
        // stock answer.
        ShopRunner.waitFor("stock", () -> stores.getAdapter() != null && ShadowLog.getLogsForTag("updateStock").size() >= answers + 2);
        return stores;
    }

    /** Waits for the rows the stock answers lead to; fails showing the rows drawn. */
    private static void assertRows(ListView list, List<List<String>> expected) {
        try {
            // waitFor fails after 20 seconds with only a timeout message; catching it and
            // comparing again shows the expected and the drawn rows.
            ShopRunner.waitFor("rows", () -> rows(list).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(list));
        }
    }
}
