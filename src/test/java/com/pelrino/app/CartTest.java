/*
 * Robolectric tests cover putting products in the bag and the cart and coupon screens, checking
 * each result both on screen and in the basket the server holds. Each test starts from a fresh
 * server, logs in or opens as a guest, and bags the first home product through bagDress. It then
 * opens the cart and taps rows, pickers and dialogs. Taps that make the cart sync are wrapped in
 * redraw, which waits for a new adapter, before totals are read. The server basket is read through
 * ShopRunner.serverBasket and changed directly by posting stock cuts, so stock can run out while
 * the app is open.
 */
package com.pelrino.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrino.app.AccountLoginFragment.FragmentIntro;
import com.pelrino.app.Home.Home;
import com.pelrino.app.MyCart.CartDetail;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.WeAccount.CouponDetailView;
import com.pelrino.app.WeAccount.CouponView;
import com.pelrino.app.WeAccount.WebCouponView;
import com.pelrino.app.WeProducts.ProductViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import replacement.ReplacementServer;

/**
 * Add to bag, the cart (items, totals, editing, removing, unavailable items) and
 * coupons (in the cart, my coupons, the web coupons page).
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * The fresh server of each test, used for its base URL when posting stock cuts.
     */
    private ReplacementServer server;
    /**
     * Set by logIn or by opening the shop as a guest; the helpers and waits read it.
     */
    private MyActivity shop;

    /** A fresh server for every test: they change the bag, the stock and the coupons. */
    @Before
    public void freshServer() throws Exception {
        server = ShopRunner.startFresh();
    }

    @Test
    public void addingASizeToTheBagCountsItOnTheBadge() throws Exception {
        // bagDress logs in and adds size M of the first home product.
        bagDress("M");

        assertEquals("Toegevoegd aan je tas.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", shop.cart_number.getText().toString());
        // The server basket holds one item with the M product id and quantity 1.
        JSONObject item = ShopRunner.serverBasket().getJSONArray("product_items").getJSONObject(0);
        assertEquals("10000212", item.getString("product_id"));
        assertEquals(1, item.getInt("quantity"));

        // A second add of the same size raises the badge to 2.
        ShopRunner.addToBag(shop, "M");
        assertEquals("2", shop.cart_number.getText().toString());
    }

    @Test
    public void theSizeIsNeededAndTheStockIsTheLimit() throws Exception {
        logIn();
        ProductViewPager product = ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.openSizes(product);
        // Confirming before a size is picked is refused with a toast.
        shop.findViewById(R.id.confirm_button_size).performClick();
        assertEquals("Kies eerst een maat.", ShadowToast.getTextOfLatestToast());

        // Only one dress in M is left.
        assertNotNull(ShopRunner.post(server.baseUrl() + "/we/styles/stock_down", "{\"10000212\": 6}", null));
        // This add takes the last M. The next add asks for a second one and is refused, so the
        // badge and the server quantity stay at 1.
        ShopRunner.addToBag(shop, "M");
        ShopRunner.openSizes(product);
        ShopRunner.textView(shop.findViewById(R.id.test_size), "M").performClick();
        // Cleared so that the wait sees the answer to this confirm and not the toast of the add
        // before it.
        ShadowToast.reset();
        shop.findViewById(R.id.confirm_button_size).performClick();
        ShopRunner.waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Dit product is niet op voorraad.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", shop.cart_number.getText().toString());
        assertEquals(1, ShopRunner.serverBasket().getJSONArray("product_items").getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeAddingToTheBag() {
        shop = ShopRunner.openShopAsGuest();
        // As a guest, opening the sizes shows a dialog asking to log in, and its OK button leads
        // to the intro screen.
        ShopRunner.openSizes(ShopRunner.openFirstHomeProduct(shop));

        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Log eerst in.", ((TextView) ask.findViewById(R.id.tv)).getText().toString());
        ask.findViewById(R.id.ok_button).performClick();
        ShopRunner.idle();
        assertTrue(shop.getThisFrag() instanceof FragmentIntro);
    }

    @Test
    public void cartShowsTheItemsAndTheTotals() {
        bagDress("M");
        MyCart cart = ShopRunner.openCart(shop);

        List<String> texts = ShopRunner.texts(cart.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Zomerjurk met bloemenprint", "M", "Aantal: 1")));
        // 39.95 plus 4.95 home delivery gives 44.90, with no discount.
        assertEquals("Subtotaal € 39.95 Thuisbezorging € 4.95 Korting € 0.00 Totaal € 44.90", totals(cart));
    }

    @Test
    public void editingAnItemSavesItsNewSizeAndQuantity() throws Exception {
        bagDress("M");
        MyCart cart = ShopRunner.openCart(shop);
        // openItem taps the first row and returns the item screen's view.
        View detail = openItem(cart);

        // Plus raises the quantity to 2 and size L is picked. Save is tapped inside redraw, so the
        // checks after it see the cart once it has synced.
        detail.findViewById(R.id.plus_but).performClick();
        detail.findViewById(R.id.size_button).performClick();
        ShopRunner.textView(detail.findViewById(R.id.text_picker), "L").performClick();
        detail.findViewById(R.id.confirm_button_size).performClick();
        assertEquals("L", ((TextView) detail.findViewById(R.id.size_choice)).getText().toString());
        redraw(cart, () -> detail.findViewById(R.id.save_changes_button).performClick());

        assertTrue(shop.getThisFrag() instanceof MyCart);
        assertTrue(ShopRunner.texts(cart.getView()).containsAll(List.of("L", "Aantal: 2")));
        // Two dresses come to 79.90, and home delivery is free from 50 euro.
        assertEquals("Subtotaal € 79.90 Thuisbezorging € 0.00 Korting € 0.00 Totaal € 79.90", totals(cart));
        JSONObject item = ShopRunner.serverBasket().getJSONArray("product_items").getJSONObject(0);
        // The server item now carries the L product id and quantity 2.
        assertEquals("10000213", item.getString("product_id"));
        assertEquals(2, item.getInt("quantity"));
    }

    @Test
    public void changingTheColourKeepsTheSizeInTheNewColour() throws Exception {
        bagDress("M");
        MyCart cart = ShopRunner.openCart(shop);
        View detail = openItem(cart);

        detail.findViewById(R.id.color_button).performClick();
        // The first row of the colour picker holds the circles, and child 1 is a second colour.
        ViewGroup colours = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.color_picker)).getChildAt(0);
        colours.getChildAt(1).performClick();
        detail.findViewById(R.id.confirm_button).performClick();
        // After the colour change the chosen size is still M, and the saved item gets a new
        // product id and colour id 21.
        assertEquals("M", ((TextView) detail.findViewById(R.id.size_choice)).getText().toString());
        redraw(cart, () -> detail.findViewById(R.id.save_changes_button).performClick());

        JSONObject item = ShopRunner.serverBasket().getJSONArray("product_items").getJSONObject(0);
        assertEquals("10000222", item.getString("product_id"));
        assertEquals(21, item.getInt("c_colorId"));
        assertTrue(ShopRunner.texts(cart.getView()).containsAll(List.of("M", "Aantal: 1")));
    }

    @Test
    public void quantityStaysBetweenOneAndTheStock() {
        bagDress("L");
        View detail = openItem(ShopRunner.openCart(shop));
        TextView quantity = detail.findViewById(R.id.quantity_indicator);

        // Minus at 1 leaves the quantity at 1.
        detail.findViewById(R.id.minus_but).performClick();
        assertEquals("1", quantity.getText().toString());
        // Size L of the dress has 3 in stock.
        detail.findViewById(R.id.plus_but).performClick();
        detail.findViewById(R.id.plus_but).performClick();
        // From 1, two taps reach 3. The third tap is refused with a toast, and the count stays at
        // 3.
        detail.findViewById(R.id.plus_but).performClick();
        assertEquals("3", quantity.getText().toString());
        assertEquals("Niet genoeg artikelen op voorraad.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingTheItemEmptiesTheBag() throws Exception {
        bagDress("M");
        MyCart cart = ShopRunner.openCart(shop);

        // A long tap on a row asks before removing. The negative button closes the dialog, and the
        // server still holds the item.
        cart.cart_list.getChildAt(0).findViewById(R.id.row_click_zone).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Verwijderen?", ((TextView) ask.findViewById(R.id.text_to_ask)).getText().toString());
        ask.findViewById(R.id.negative_but).performClick();
        assertFalse(ask.isShowing());
        assertEquals(1, ShopRunner.serverBasket().getJSONArray("product_items").length());

        cart.cart_list.getChildAt(0).findViewById(R.id.row_click_zone).performLongClick();
        // Confirming removes the item, and the list is left with footer rows only.
        redraw(cart, () -> ShadowDialog.getLatestDialog().findViewById(R.id.positive_but).performClick());

        assertEquals(0, cart.cart_list.getAdapter().getCount() - cart.cart_list.getFooterViewsCount());
        // With no items the total reads 0.00, and the badge text is empty rather than 0.
        assertEquals("0.00", cart.left_price_black_text2.getText().toString());
        assertEquals("", shop.cart_number.getText().toString());
        assertEquals(0, ShopRunner.serverBasket().getJSONArray("product_items").length());
    }

    @Test
    public void anItemNoLongerInStockBlocksCheckout() throws Exception {
        bagDress("M");
        // Someone else buys the last seven dresses in M.
        assertNotNull(ShopRunner.post(server.baseUrl() + "/we/styles/stock_down", "{\"10000212\": 7}", null));
        // Opened after the stock cut, the cart marks the item as not available. Checkout is then
        // refused with a toast and the cart stays on screen.
        MyCart cart = ShopRunner.openCart(shop);

        assertTrue(ShopRunner.texts(cart.getView()).contains("Niet beschikbaar"));
        cart.buy_but.performClick();
        ShopRunner.idle();
        assertEquals("Sommige artikelen in je tas zijn niet meer beschikbaar.", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.getThisFrag() instanceof MyCart);
    }

    @Test
    public void aCouponAddedInTheCartShowsOnTheItemAndCanBeRemoved() throws Exception {
        bagDress("M");
        MyCart cart = ShopRunner.openCart(shop);

        // couponDialog opens the add-coupon dialog and types the code.
        Dialog dialog = couponDialog(cart, "welcome10"); // typed in lower case
        redraw(cart, () -> dialog.findViewById(R.id.coupon_add_but).performClick());
        assertEquals("De coupon is toegevoegd.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        View row = cart.cart_list.getChildAt(0);
        // The row shows the discounted price, with euros 35 beside the old 39, and the coupon
        // name; 35.95 plus 4.95 delivery gives 40.90.
        assertTrue(ShopRunner.texts(row).containsAll(List.of("35", "39", "Welkomstkorting 10%")));
        assertEquals("40.90", cart.left_price_black_text2.getText().toString());

        // Tapping the coupon on the row opens its detail with a valid-until date, and close
        // returns to the cart.
        row.findViewById(R.id.coupon_layout).performClick();
        ShopRunner.idle();
        assertTrue(shop.getThisFrag() instanceof CouponDetailView);
        List<String> detail = ShopRunner.texts(shop.getThisFrag().getView());
        assertTrue(detail.toString(), detail.contains("WELKOMSTKORTING 10%") && hasValidUntil(detail));
        shop.getThisFrag().getView().findViewById(R.id.close).performClick();
        ShopRunner.idle();
        assertTrue(shop.getThisFrag() instanceof MyCart);

        // A long tap on the coupon asks before removing it. Afterwards the total is back to 44.90
        // and the server lists no used coupons.
        row.findViewById(R.id.coupon_layout).performLongClick();
        redraw(cart, () -> ShadowDialog.getLatestDialog().findViewById(R.id.positive_but).performClick());
        assertFalse(ShopRunner.texts(cart.cart_list).contains("Welkomstkorting 10%"));
        assertEquals("44.90", cart.left_price_black_text2.getText().toString());
        assertEquals(0, couponsOf(ShopRunner.serverBasket()).getJSONArray("couponUsed_CalculationResult").length());
    }

    @Test
    public void unknownAndExpiredCouponsAreRefused() throws Exception {
        bagDress("M");
        MyCart cart = ShopRunner.openCart(shop);

        // Unknown and expired codes get the same refusal and the dialog stays open. The toast is
        // reset each round so that the wait sees only this code's answer.
        for (String code : new String[] {"NOSUCHCODE", "SUMMER15"}) {
            ShadowToast.reset();
            Dialog dialog = couponDialog(cart, code);
            dialog.findViewById(R.id.coupon_add_but).performClick();
            ShopRunner.waitFor("answer to " + code, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Deze coupon kon niet worden toegevoegd.", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertEquals("44.90", cart.left_price_black_text2.getText().toString());
        // The refused codes never reach the basket's list of manually added coupons.
        assertEquals(0, couponsOf(ShopRunner.serverBasket()).getJSONArray("manualIncludedCoupons").length());
    }

    @Test
    public void anOrderCouponShowsAsDiscountInTheTotals() throws Exception {
        // Two dresses make 79.90 with free delivery, and the five euro order coupon brings the
        // total to 74.90.
        bagDress("M", "M");
        MyCart cart = ShopRunner.openCart(shop);

        Dialog dialog = couponDialog(cart, "FIVEOFF");
        redraw(cart, () -> dialog.findViewById(R.id.coupon_add_but).performClick());

        assertEquals("Subtotaal € 79.90 Thuisbezorging € 0.00 Korting € -5.00 Totaal € 74.90", totals(cart));
        // The order coupon is listed under the items, at the end of the list.
        ListView list = cart.cart_list;
        // The last adapter position is the footer that carries the order coupon.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(List.of("5 euro korting"), ShopRunner.texts(footer));
    }

    @Test
    public void myCouponsComeFromThePriceEngine() {
        logIn();
        MyCart cart = ShopRunner.openCart(shop);
        // The coupon button opens the account's coupon list. The first coupon then opens its
        // detail with the description, and close returns to the list.
        cart.coupon_but.performClick();
        ShopRunner.waitFor("my coupons", () -> shop.getThisFrag() instanceof CouponView);
        ShopRunner.idle();
        View list = shop.getThisFrag().getView();
        List<String> coupons = ShopRunner.texts(list);
        assertTrue(coupons.toString(), coupons.containsAll(List.of("WELKOMSTKORTING 10%", "5 EURO KORTING")) && hasValidUntil(coupons));

        shadowOf((ListView) list.findViewById(R.id.cupon_list)).performItemClick(0);
        ShopRunner.idle();
        assertTrue(shop.getThisFrag() instanceof CouponDetailView);
        List<String> detail = ShopRunner.texts(shop.getThisFrag().getView());
        assertTrue(detail.toString(), detail.containsAll(List.of("WELKOMSTKORTING 10%",
                "10% korting op elk artikel in je tas, online en in de app.")));
        shop.getThisFrag().getView().findViewById(R.id.close).performClick();
        ShopRunner.idle();
        assertTrue(shop.getThisFrag() instanceof CouponView);
    }

    @Test
    public void theCouponsTabOpensTheStorefrontCouponsPage() throws Exception {
        logIn();
        // rl2 is the coupons tab. Its web view first loads the storefront login page, sending the
        // coupons page to go to in a redirecturl header.
        shop.findViewById(R.id.rl2).performClick();
        ShopRunner.idle();
        assertTrue(shop.getThisFrag() instanceof WebCouponView);
        WebView web = shop.getThisFrag().getView().findViewById(R.id.webView);
        String login = shadowOf(web).getLastLoadedUrl();
        assertTrue(login, login.endsWith("/Sites-WE-NL-Site/nl_NL/Login-NativeApp"));
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();

        // The storefront logs in and sends the page to the coupons page named in the header; the
        // web view stays on that page.
        HttpURLConnection page = (HttpURLConnection) new URL(login).openConnection();
        // Redirects are not followed, so the Location header of the login answer can be read;
        // reading the header sends the request.
        page.setInstanceFollowRedirects(false);
        page.setRequestProperty("redirecturl", headers.get("redirecturl"));
        String coupons = page.getHeaderField("Location");
        assertTrue(coupons, coupons.endsWith("/Account-ShowCoupons"));
        // False means the web view loads the coupons page itself, and the coupon screen stays.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, coupons));
        assertTrue(shop.getThisFrag() instanceof WebCouponView);

        // Any other link of the page is shown on home.
        String other = server.baseUrl() + "/pages/terms";
        // For any other link the client returns true, and home's web view loads the link in its
        // place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        ShopRunner.idle();
        assertTrue(shop.getThisFrag() instanceof Home);
        assertEquals(other, shadowOf((WebView) shop.findViewById(R.id.home_web_view)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------------------------------

    private void logIn() {
        shop = ShopRunner.logInSynced("anna@pelrino.example", "Welkom123");
    }

    /** Logs Anna in and puts the dress of the first home lane in the bag, once for each size given. */
    private void bagDress(String... sizes) {
        logIn();
        ShopRunner.openFirstHomeProduct(shop);
        for (String size : sizes) {
            ShopRunner.addToBag(shop, size);
        }
    }

    /** Taps the first cart row; returns the view of the item screen. */
    private View openItem(MyCart cart) {
        // The row's click zone opens the item screen for that row.
        cart.cart_list.getChildAt(0).findViewById(R.id.row_click_zone).performClick();
        ShopRunner.waitFor("item", () -> shop.getThisFrag() instanceof CartDetail);
        return shop.getThisFrag().getView();
    }

    /** Runs the action and waits until the cart has synced and drawn itself again. */
    private void redraw(MyCart cart, Runnable action) {
        // The adapter reference is kept. The cart counts as redrawn only when this cart is on
        // screen with a different adapter object.
        Object before = cart.adapter;
        action.run();
        ShopRunner.waitFor("cart redrawn", () -> shop.getThisFrag() == cart && cart.adapter != before);
        ShopRunner.idle();
    }

    /** The end date is shown in the device's time zone, so only its form is checked. */
    private static boolean hasValidUntil(List<String> texts) {
        // Matches a two-digit day and month and a four-digit year starting with 20, separated by
        // dots.
        return texts.stream().anyMatch(t -> t.matches("Geldig tot \\d\\d\\.\\d\\d\\.20\\d\\d"));
    }

    private Dialog couponDialog(MyCart cart, String code) {
        // Opens the dialog from the cart and fills in the code without confirming, so the caller
        // decides how to wait for the answer.
        cart.getView().findViewById(R.id.add_button_to_cart_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.coupon_code)).setText(code);
        return dialog;
    }

    /** The totals under the items as a person reads them. */
    private static String totals(MyCart cart) {
        List<String> texts = ShopRunner.texts(cart.getView());
        StringBuilder out = new StringBuilder();
        // Takes the texts from "Subtotaal" up to two texts after "Totaal", the end index being
        // exclusive. It trims each one and joins them with single spaces, giving for example
        // "Subtotaal € 39.95 … Totaal € 44.90".
        for (String t : texts.subList(texts.indexOf("Subtotaal"), texts.indexOf("Totaal") + 3)) {
            out.append(out.length() == 0 ? "" : " ").append(t.trim());
        }
        return out.toString();
    }

    private static JSONObject couponsOf(JSONObject basket) throws Exception {
        // c_omniCoupons holds JSON inside a string, so it is parsed a second time.
        return new JSONObject(basket.getString("c_omniCoupons"));
    }

}
