/*
 * Checks the order history: rows built from receipt lines, the same rows after the activity is
 * recreated, the detail screen with store, price, barcode and cancel button, cancelling an open
 * order while a delivered one is refused, the empty case for a customer without orders, and the
 * date comparator on its own. A fresh server start before each test means a cancellation in one
 * test cannot change the statuses another test expects. The shop activity lives in a field that
 * the openOrders and awaitOrders helpers read, so each test must assign it before calling them and
 * assign it again after a recreate.
 */
package com.pelrino.app;

import static com.pelrino.app.ShopRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.MultiFormatReader;
import com.pelrino.app.Models.OrderReceipt.Document;
import com.pelrino.app.WeAccount.OrderDetails;
import com.pelrino.app.WeAccount.Orders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The order history from the receipts gateway, an order's details and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Assigned by each test before the helpers run; replaced after recreate because the earlier
     * instance is destroyed.
     */
    private MyActivity shop;

    @Before
    public void freshServer() throws Exception {
        // The seed's orders, none cancelled yet.
        ShopRunner.startFresh();
    }

    @Test
    public void ordersListTheReceiptLinesAndAStoreOrderShowsItsTicketBarcode() throws Exception {
        // A controller, not just the activity, is kept so the test can call recreate on it later.
        ActivityController<MyActivity> app = ShopRunner.loggedInController(0, 0, "anna@pelrino.example", "Welkom123");
        shop = app.get();
        RecyclerView lines = openOrders();
        // One row per line, newest order first: A3000789 (app), S2000456 (store), W1000123 (web, two lines).
        assertEquals(4, lines.getAdapter().getItemCount());
        // Each row's texts are name, size, status and the price split into currency sign, whole
        // euros and cents, so 39.95 appears as "€ ", "39", "95".
        assertEquals(List.of("Zomerjurk met bloemenprint", "M", "SHIPPED", "€ ", "39", "95"), ShopRunner.texts(lines.getChildAt(0)));
        assertEquals(List.of("Regular fit chino", "L", "DELIVERED", "€ ", "49", "95"), ShopRunner.texts(lines.getChildAt(1)));

        // The device turns: the history is built again with the same rows.
        app.recreate();
        shop = app.get();
        // Only awaitOrders is called here, with no tab click, because the recreated activity is
        // expected to come back on the Orders screen by itself.
        lines = awaitOrders();
        assertEquals(4, lines.getAdapter().getItemCount());
        assertEquals(List.of("Regular fit chino", "L", "DELIVERED", "€ ", "49", "95"), ShopRunner.texts(lines.getChildAt(1)));

        // Row 1 is the store order, whose details carry a store name and no cancel option.
        lines.getChildAt(1).performClick();
        OrderDetails details = ShopRunner.screen(shop, OrderDetails.class);
        assertEquals("Bestelnummer S2000456", text(details, R.id.order_detail_txt_order_no));
        assertEquals("WE Amsterdam Kalverstraat", text(details, R.id.order_detail_txt_store_name));
        // This view holds only the whole-euro part of the price.
        assertEquals("49", text(details, R.id.left_price_black_text2));
        // The cancel button is GONE for the store order, not merely disabled.
        assertEquals(View.GONE, details.getView().findViewById(R.id.order_cancel_but).getVisibility());
        // The barcode shown is the order's ticket id.
        assertEquals("20004560000002", ShopRunner.decode(details.getView().findViewById(R.id.order_barcode), new MultiFormatReader()));
    }

    @Test
    public void anOpenOrderIsCancelledAndADeliveredOneIsNot() {
        shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");
        // Row 0 is the app order, the one whose status still allows cancelling.
        openOrders().getChildAt(0).performClick();
        OrderDetails open = ShopRunner.screen(shop, OrderDetails.class);
        assertEquals("Bestelnummer A3000789", text(open, R.id.order_detail_txt_order_no));
        open.getView().findViewById(R.id.order_cancel_but).performClick();
        // The list is reloaded with the order's new status.
        RecyclerView lines = awaitOrders();
        // Row 0 still holds the same order after the reload but now reads CANCELLED.
        assertEquals("CANCELLED", ((TextView) lines.getChildAt(0).findViewById(R.id.order_detail_txt_status)).getText().toString());

        // Row 3 is the second line of the web order and is not laid out at first, so the list is
        // scrolled and the test waits for its view holder before clicking its item view.
        lines.scrollToPosition(3);
        ShopRunner.waitFor("last row", () -> lines.findViewHolderForAdapterPosition(3) != null);
        lines.findViewHolderForAdapterPosition(3).itemView.performClick();
        OrderDetails delivered = ShopRunner.screen(shop, OrderDetails.class);
        assertEquals("Bestelnummer W1000123", text(delivered, R.id.order_detail_txt_order_no));
        ShadowToast.reset();
        delivered.getView().findViewById(R.id.order_cancel_but).performClick();
        ShopRunner.waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal toast names both the order and its DELIVERED status.
        assertEquals("Order 'W1000123' (DELIVERED) cannot be cancelled.", ShadowToast.getTextOfLatestToast());
        // After the refusal the details screen stays the current fragment.
        assertSame(delivered, shop.getThisFrag());
    }

    @Test
    public void aCustomerWithoutOrdersIsToldSo() {
        // This second seeded customer has no orders.
        shop = ShopRunner.logIn("bram@pelrino.example", "Welkom456");
        shop.findViewById(R.id.rl4).performClick();
        ShopRunner.waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Geen bestellingen gevonden.", ShadowToast.getTextOfLatestToast());
        // With no orders the footer tab shows the toast and does not switch to the Orders screen.
        assertFalse(shop.getThisFrag() instanceof Orders);
    }

    @Test
    public void ordersOfOneDaySortByTheHourAndOneWithoutADateComesLast() {
        List<Document> documents = new ArrayList<>();
        // Input order is morning, no date, noon; sorted order must be noon, morning, then the null
        // date last.
        for (String date : Arrays.asList("2024-02-10T09:15:00", null, "2024-02-10T12:30:00")) {
            Document document = new Document();
            document.setOrderDateTime(date);
            documents.add(document);
        }
        // CustomComparator is an inner class, so an Orders instance is created only to construct
        // it.
        Collections.sort(documents, new Orders().new CustomComparator());
        List<String> dates = new ArrayList<>();
        for (Document document : documents) {
            dates.add(document.getOrderDateTime());
        }
        assertEquals(Arrays.asList("2024-02-10T12:30:00", "2024-02-10T09:15:00", null), dates);
    }

    /** Opens the order history with the footer tab; returns its list once rows are shown. */
    private RecyclerView openOrders() {
        // The shop has loaded once its bag is synced; that sync also gives the session the
        // order calls run in.
        ShopRunner.waitFor("bag", () -> shop.cartModel != null);
        // The rl4 footer tab opens the order history.
        shop.findViewById(R.id.rl4).performClick();
        return awaitOrders();
    }

    /**
     * Shared by openOrders and by the tests that come back to the list after a recreate or a
     * cancel.
     */
    private RecyclerView awaitOrders() {
        Orders orders = ShopRunner.screen(shop, Orders.class);
        RecyclerView lines = orders.getView().findViewById(R.id.order_list);
        // Waits for at least one laid-out row, not for every adapter item, so rows further down
        // may still be off screen.
        ShopRunner.waitFor("order rows", () -> lines.getChildCount() > 0);
        return lines;
    }
}
