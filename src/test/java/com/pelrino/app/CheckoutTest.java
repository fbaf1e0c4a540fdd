/*
 * Runs the checkout from a filled bag to a placed order under Robolectric, against a local server
 * that a fresh start resets before each test. toDeliveryMethods does the shared opening steps.
 * Then deliverHome, pickUpInStore or chooseMethod choose the delivery, and confirmOrder opens the
 * payment page. pay acts as the browser: it posts the page's fields itself and hands the redirect
 * to the WebView client. Tests that need an accepted payment restart on PayingServer, and the rest
 * keep the plain server. Outcomes are checked on screen, in toasts, in the server's basket and in
 * the hits kept by the application's ecommerce tracker.
 */
package com.pelrino.app;

import static com.pelrino.app.ShopRunner.screen;
import static com.pelrino.app.ShopRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Home.Home;
import com.pelrino.app.MyCart.CheckOutBillingAddressList;
import com.pelrino.app.MyCart.CheckOutConfirmDeliveryMethod;
import com.pelrino.app.MyCart.CheckOutShippingAdressList;
import com.pelrino.app.MyCart.CheckOutShippingMethodList;
import com.pelrino.app.MyCart.KialaView;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.MyCart.PaymentConfirmation;
import com.pelrino.app.MyCart.WeWebView;
import com.pelrino.app.StoreLocator.StoreLocator;
import com.pelrino.app.WeAccount.Orders;
import com.pelrino.app.WeProducts.ProductViewPager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Shipping method, delivery confirmation and payment: from a filled bag to the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** A payment page that authorises every payment; the plain server refuses them. */
    private static class PayingServer extends ReplacementServer {
        @Override
        protected boolean paid(String merchantReference) {
            return true;
        }
    }

    /**
     * Reassigned by tests that restart on PayingServer, so baseUrl and stock calls go to the
     * server in use.
     */
    private ReplacementServer server;
    private MyActivity shop;

    @Before
    public void freshServer() throws Exception {
        // Each test starts from the seed: an empty bag and the seed's stock.
        server = ShopRunner.startFresh();
    }

    @Test
    public void deliveryMethodsComeFromTheServerAndStorePickUpSetsTheStore() {
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        CheckOutShippingMethodList methods = toDeliveryMethods();
        String shown = String.join("|", ShopRunner.texts(methods.getView()));
        // The texts are joined with bars so that one prefix check covers both order and content;
        // the price is split over separate currency, whole and cents views.
        assertTrue(shown, shown.startsWith("Thuisbezorging|Binnen 1-2 werkdagen bezorgd op je adres.|€ |4|95|Ophalen in de winkel|"));
        // The pick-up-point option offered to the account in the next test is absent for this one.
        assertFalse(shown, shown.contains("Kiala"));

        chooseMethod(1);
        StoreLocator stores = screen(shop, StoreLocator.class);
        // The store list loads after the locator shows, so row 0 is read only once the adapter has
        // rows.
        ShopRunner.waitFor("stores", () -> stores.list_locator.getAdapter() != null && stores.list_locator.getAdapter().getCount() > 0);
        View row = stores.list_locator.getChildAt(0);
        // The two address lines are read before the click so they can be compared with the
        // confirmation screen.
        String store = ((TextView) row.findViewById(R.id.store_adress1)).getText() + "\n" + ((TextView) row.findViewById(R.id.store_adress2)).getText();
        shadowOf(stores.list_locator).performItemClick(0);

        CheckOutConfirmDeliveryMethod confirm = screen(shop, CheckOutConfirmDeliveryMethod.class);
        assertEquals("Ophalen in de winkel", text(confirm, R.id.title));
        // Store pick-up costs nothing; the price is split over two views and joined with a dot
        // here.
        assertEquals("0.00", text(confirm, R.id.left_price_black_text) + "." + text(confirm, R.id.right_price_black_text));
        assertEquals(store, text(confirm, R.id.address));
    }

    @Test
    public void kialaPointChosenOnTheLocatorPageIsTheDeliveryAddress() throws IOException {
        // This logIn overload takes two extra indexes, and with them the locator URL below carries
        // a different site and country from the other tests.
        shop = ShopRunner.logIn(1, 1, "bram@pelrino.example", "Welkom456");
        toDeliveryMethods();
        chooseMethod(2);
        KialaView kiala = screen(shop, KialaView.class);
        WebView page = kiala.getView().findViewById(R.id.web_view);
        String locator = shadowOf(page).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/dw/on/demandware.store/Sites-WE-BE-Site/en_BE/Kiala-Locator?dspid=WEBE&country=BE", locator);

        // A point the shop's Kiala account does not have is refused by the server.
        String unknown = locator.replace("Kiala-Locator?dspid=WEBE&country=BE", "Kiala-Result?locationCode=BE0000X&street=Nowhere&city=Gent&countrycode=BE");
        // Calling the WebView client's hook directly is how a navigation reaches the app in this
        // test; the app sends the point's code on, and the server refuses an unknown one with a
        // toast.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, unknown);
        ShopRunner.waitFor("refusal", () -> "There is no Kiala pick-up point 'BE0000X'.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof KialaView);

        // The page lists the points as links; following the first one is choosing it.
        String html = ShopRunner.get(locator);
        // The regex keeps the href of the first anchor in the page; the entity is then unescaped
        // so that the URL has real ampersands.
        String point = html.replaceAll("(?s).*?<a href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        assertTrue(point, point.contains("/Kiala-Result?locationCode=BE2000A&"));
        // A true result means the app took over this navigation instead of letting the page load
        // it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, point));

        CheckOutConfirmDeliveryMethod confirm = screen(shop, CheckOutConfirmDeliveryMethod.class);
        assertEquals("Kiala pick-up point", text(confirm, R.id.title));
        assertEquals("Dagbladhandel De Meir", text(confirm, R.id.name));
        // Spaces before each line break are stripped, so only the address lines themselves are
        // compared.
        assertEquals("Meir 48\n2000 Antwerpen", text(confirm, R.id.address).replaceAll(" +\n", "\n"));
    }

    @Test
    public void confirmationSummarisesHomeDelivery() {
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        toDeliveryMethods();
        CheckOutConfirmDeliveryMethod confirm = deliverHome();
        // The action bar title changes with the confirmation screen.
        assertEquals("BEVESTIG JE BESTELLING", shop.actionbar_text.getText().toString());
        assertEquals("Thuisbezorging", text(confirm, R.id.title));
        assertEquals("Binnen 1-2 werkdagen bezorgd op je adres.", text(confirm, R.id.sub_title));
        assertEquals("4.95", text(confirm, R.id.left_price_black_text) + "." + text(confirm, R.id.right_price_black_text));
        assertEquals("Anna de Vries", text(confirm, R.id.name));
        assertTrue(text(confirm, R.id.address), text(confirm, R.id.address).startsWith("Prinsengracht 263"));
    }

    @Test
    public void refusedPaymentReturnsToTheCartWithTheMessage() throws IOException {
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        toDeliveryMethods();
        deliverHome();
        WeWebView payment = confirmOrder();
        // The payment screen's arguments carry the request fields, including a non-empty
        // signature, that pay posts.
        assertTrue(payment.getArguments().getString("merchantSig").length() > 0);

        String result = pay(payment);
        // A payment request whose merchantSig does not match is answered ERROR, not REFUSED.
        assertTrue(result, result.contains("authResult=REFUSED&merchantReference=" + shop.order_no));
        // The refused redirect returns the app to the cart and shows the result code as the toast.
        MyCart cart = screen(shop, MyCart.class);
        assertEquals("REFUSED", ShadowToast.getTextOfLatestToast());
        // The server gave the bag back, so the cart shows the item again.
        ShopRunner.waitFor("cart items", () -> cart.cart_list.getAdapter() != null && cart.cart_list.getAdapter().getCount() == 1);
        // The badge count follows the bag the server returned.
        assertEquals("1", shop.cart_number.getText().toString());
    }

    @Test
    public void authorisedPaymentShowsTheOrderAndReportsIt() throws Exception {
        // Restarting on PayingServer replaces the server started in @Before, so this payment is
        // authorised.
        server = ShopRunner.start(new PayingServer());
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        toDeliveryMethods();
        pickUpInStore();
        pay(confirmOrder());

        PaymentConfirmation done = screen(shop, PaymentConfirmation.class);
        String orderNo = shop.order_no;
        assertEquals("Je bestelnummer #" + orderNo, text(done, R.id.sub_title));
        assertEquals("Bedankt voor je bestelling!", shop.actionbar_text.getText().toString());
        List<Map<String, String>> hits = ((WeAplication) RuntimeEnvironment.getApplication())
                .getTracker(WeAplication.TrackerName.ECOMMERCE_TRACKER).getSentHits();
        // The newest hit is the purchase, and its transaction id is the order number kept on the
        // activity.
        assertEquals("purchase", hits.get(hits.size() - 1).get("&pa"));
        assertEquals(orderNo, hits.get(hits.size() - 1).get("&ti"));
        assertEquals(shop.cartModel.product_items.get(0).product_id, hits.get(hits.size() - 1).get("&pr1id"));

        done.getView().findViewById(R.id.home_but).performClick();
        screen(shop, Home.class);
        // An empty badge shows the bag is empty after the paid order.
        assertEquals("", shop.cart_number.getText().toString());
        // The order history now holds the paid order.
        shop.findViewById(R.id.rl4).performClick();
        // The side-menu row opens the order history.
        Orders orders = screen(shop, Orders.class);
        ShopRunner.waitFor("order rows", () -> ((ViewGroup) orders.getView().findViewById(R.id.order_list)).getChildCount() > 0);
        assertTrue(ShopRunner.texts(orders.getView()).contains("PAID"));
    }

    @Test
    public void paidOrderShowsItsTotalsAndSendsThemToAnalytics() throws Exception {
        server = ShopRunner.start(new PayingServer());
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        toDeliveryMethods();
        deliverHome();
        WeWebView payment = confirmOrder();
        // The amount is in cents: 39.95 for the dress plus 4.95 for delivery gives 44.90, sent as
        // 4490.
        assertEquals("4490", payment.getArguments().getString("paymentAmount"));
        pay(payment);

        PaymentConfirmation done = screen(shop, PaymentConfirmation.class);
        // The dress costs 39.95; home delivery costs 4.95 below 50 euro.
        assertEquals("39.95", text(done, R.id.left_price_black_text));
        assertEquals("4.95", text(done, R.id.left_price_black_text3));
        assertEquals("0.00", text(done, R.id.left_price_black_text33));
        // The total is 39.95 + 4.95 + 0.00 = 44.90.
        assertEquals("44.90", text(done, R.id.left_price_black_text2));
        assertEquals("Thuisbezorging", text(done, R.id.subtotal3));
        Map<String, String> hit = ((WeAplication) RuntimeEnvironment.getApplication())
                .getTracker(WeAplication.TrackerName.ECOMMERCE_TRACKER).getSentHits().get(0);
        assertEquals("39.95", hit.get("&tr"));
        assertEquals("4.95", hit.get("&ts"));
        assertEquals("7.79", hit.get("&tt"));
    }

    @Test
    public void unavailableItemStopsBeforePayment() throws IOException {
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        toDeliveryMethods();
        deliverHome();
        // Meanwhile another shopper takes the last pieces.
        assertNotNull(ShopRunner.post(server.baseUrl() + "/we/Styles/stock_down", "{\"" + shop.cartModel.product_items.get(0).product_id + "\": 100}", null));

        // Continue on the confirmation screen; the server's availability check sends the app back
        // to the cart.
        current().getView().findViewById(R.id.continue_but).performClick();
        MyCart cart = screen(shop, MyCart.class);
        assertEquals("Sommige artikelen in je tas zijn niet meer beschikbaar.", ShadowToast.getTextOfLatestToast());
        // No order number is set, since no order was created.
        assertNull(shop.order_no);
        // The loader shown on the tap is gone once the cart is back.
        ShopRunner.waitFor("cart drawn", () -> cart.adapter != null);
        // Every dialog shown so far is checked, so a progress dialog left open would fail the
        // test.
        assertTrue("a loader still covers the cart", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void anItemBaggedAfterLeavingThePaymentPageUnpaidIsAdded() throws Exception {
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        toDeliveryMethods();
        deliverHome();
        // The returned payment screen is not used; the order now exists but stays unpaid.
        confirmOrder();
        // The user leaves the payment page through the menu's blog row (home) without paying: the
        // order took the bag, so the next item goes into a new one.
        ShopRunner.openSideMenuRow(shop, 3);
        ProductViewPager product = ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.openSizes(product);
        // Size M this time, a different size from the S in the earlier bag.
        ShopRunner.textView(product.view.findViewById(R.id.test_size), "M").performClick();
        // Reset so that the wait ends on the answer to this tap.
        ShadowToast.reset();
        product.view.findViewById(R.id.confirm_button_size).performClick();
        ShopRunner.waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Toegevoegd aan je tas.", ShadowToast.getTextOfLatestToast());
        // The new basket holds only this item and not the one the unpaid order took.
        assertEquals(1, ShopRunner.serverBasket().getJSONArray("product_items").length());
    }

    // ---- driving the app

    /** Adds the first home lane's dress in its first size, S, to the bag, then checks out up to the delivery methods. */
    private CheckOutShippingMethodList toDeliveryMethods() {
        // Waits for the synced bag, so the badge check below counts from it.
        ShopRunner.waitFor("bag synced", () -> shop.cartModel != null);
        ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.addToBag(shop, "S");
        // One item in the badge shows the bag started empty, as the fresh server gives it.
        assertEquals("1", shop.cart_number.getText().toString());
        ShopRunner.openCart(shop).buy_but.performClick();
        CheckOutBillingAddressList billing = screen(shop, CheckOutBillingAddressList.class);
        ListView addresses = billing.getView().findViewById(R.id.cart_list);
        ShopRunner.waitFor("addresses", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
        // Row 0 is the first stored billing address.
        shadowOf(addresses).performItemClick(0);
        billing.getView().findViewById(R.id.continue_but).performClick();
        CheckOutShippingMethodList methods = screen(shop, CheckOutShippingMethodList.class);
        // Waits until method rows are laid out, so the texts read and clicks made afterwards find
        // them.
        ShopRunner.waitFor("methods", () -> ((ListView) methods.getView().findViewById(R.id.cart_list)).getChildCount() > 0);
        return methods;
    }

    private void chooseMethod(int position) {
        // Positions follow the list the server sends: 0 is home delivery, 1 is store pick-up, and
        // 2 is the pick-up-point page where it is offered.
        shadowOf((ListView) current().getView().findViewById(R.id.cart_list)).performItemClick(position);
    }

    private CheckOutConfirmDeliveryMethod deliverHome() {
        chooseMethod(0);
        CheckOutShippingAdressList addresses = screen(shop, CheckOutShippingAdressList.class);
        // The first stored shipping address.
        shadowOf((ListView) addresses.getView().findViewById(R.id.cart_list)).performItemClick(0);
        addresses.getView().findViewById(R.id.continue_but).performClick();
        return screen(shop, CheckOutConfirmDeliveryMethod.class);
    }

    private CheckOutConfirmDeliveryMethod pickUpInStore() {
        chooseMethod(1);
        StoreLocator stores = screen(shop, StoreLocator.class);
        ShopRunner.waitFor("stores", () -> stores.list_locator.getAdapter() != null && stores.list_locator.getAdapter().getCount() > 0);
        shadowOf(stores.list_locator).performItemClick(0);
        return screen(shop, CheckOutConfirmDeliveryMethod.class);
    }

    private WeWebView confirmOrder() {
        // Continue on the confirmation screen creates the order and opens the payment page.
        current().getView().findViewById(R.id.continue_but).performClick();
        return screen(shop, WeWebView.class);
    }

    /**
     * Posts the payment request to the payment page as the WebView does, and hands the page's
     * redirect to the WebView's client; returns that redirect.
     */
    private String pay(WeWebView payment) throws IOException {
        Bundle fields = payment.getArguments();
        StringBuilder form = new StringBuilder();
        for (String key : fields.keySet()) {
            // Fields are joined as key=value with & between them, each value URL-encoded as UTF-8;
            // the first field gets no separator because the builder is still empty.
            form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(fields.getString(key), "UTF-8"));
        }
        // Posts to the payment link constant from ConnectionManager.
        HttpURLConnection page = (HttpURLConnection) new URL(ConnectionManager.ADYEN_SERVER_LINK).openConnection();
        // Redirects are not followed, so the redirect status and its Location header can be read
        // here.
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = page.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HTTP 302 is the page's redirect, whose Location carries the payment result.
        assertEquals(302, page.getResponseCode());
        String result = page.getHeaderField("Location");
        // The redirect goes to the app's WebView client, which must claim it, as it would when the
        // browser followed it.
        assertTrue(shadowOf(payment.web_view).getWebViewClient().shouldOverrideUrlLoading(payment.web_view, result));
        return result;
    }

    private Fragment current() {
        // The fragment the activity reports as current.
        return shop.getThisFrag();
    }
}
