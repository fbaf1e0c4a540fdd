/*
 * Tests the checkout's billing and shipping address screens end to end against a fresh local
 * server: a customer logs in, fills the bag and taps buy. The helpers chain the steps. checkOut
 * reaches the first address screen, chooseAddress and homeDelivery each advance one screen, and
 * submitAddressForm sends a form twice, first incomplete and then complete. Each helper waits
 * until the shown fragment changes and then idles the looper, so the returned fragment's views are
 * filled before any assertion. Results are checked both on screen and in the basket the server
 * holds. checkOut sets the shop field that every other helper reads, so it must run first.
 */
package com.pelrino.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.MyCart.CheckOutBillingAddressList;
import com.pelrino.app.MyCart.CheckOutConfirmDeliveryMethod;
import com.pelrino.app.MyCart.CheckOutNewBillingAdress;
import com.pelrino.app.MyCart.CheckOutNewShippingAdress;
import com.pelrino.app.MyCart.CheckOutShippingAdressList;
import com.pelrino.app.MyCart.CheckOutShippingMethodList;
import com.pelrino.app.MyCart.MyCart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The shipping and billing addresses of the checkout. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutAddressTest {

    /**
     * Set by checkOut; every later helper finds the current fragment through it.
     */
    private MyActivity shop;

    /** A fresh server for every test: they change Anna's addresses and bag. */
    @Before
    public void freshServer() throws Exception {
        // Every test starts from a reset server, because the tests add addresses and items that
        // would otherwise carry over.
        ShopRunner.startFresh();
    }

    @Test
    public void billingAddressIsChosenFromTheStoredOnesOfTheCountry() throws Exception {
        Fragment billing = checkOut("anna@pelrino.example", "Welkom123");
        assertTrue(billing instanceof CheckOutBillingAddressList);
        // Anna's address in Knokke is left out of the Dutch shop.
        assertEquals(List.of("Prinsengracht 263\n1016 GV Amsterdam", "Stationsplein 10\n3511 ED Utrecht"), addresses(billing));

        // Position 1 is the second row, the Utrecht address, which the server-side assertions
        // below expect.
        Fragment methods = chooseAddress(billing, 1);

        assertTrue(methods instanceof CheckOutShippingMethodList);
        // Reaching the shipping methods shows the billing address was accepted.
        assertTrue(ShopRunner.texts(methods.getView()).containsAll(List.of("Thuisbezorging", "Ophalen in de winkel")));
        JSONObject address = ShopRunner.serverBasket().getJSONObject("billing_address");
        assertEquals("Stationsplein", address.getString("address1"));
        assertEquals("Utrecht", address.getString("city"));
        assertEquals("Atelier Vries", address.getString("company_name"));
    }

    @Test
    public void newBillingAddressNeedsItsFieldsFilled() throws Exception {
        Fragment billing = checkOut("anna@pelrino.example", "Welkom123");
        // Opening the form from the list, instead of picking a stored row.
        billing.getView().findViewById(R.id.new_adress_but).performClick();
        Fragment form = showing(CheckOutNewBillingAdress.class);
        // The form starts with the customer's name.
        assertEquals("Anna", field(form, R.id.et_first_name).getText().toString());

        // submitAddressForm itself asserts that the incomplete first send is refused before it
        // sends the completed form.
        Fragment methods = submitAddressForm(form);

        assertTrue(methods instanceof CheckOutShippingMethodList);
        JSONObject address = ShopRunner.serverBasket().getJSONObject("billing_address");
        assertEquals("Damrak", address.getString("address1"));
        assertEquals("1012 LG", address.getString("postal_code"));
        // None of the filled fields is a country, yet the stored address carries NL.
        assertEquals("NL", address.getString("country_code"));
    }

    @Test
    public void withoutAnAddressInTheCountryTheFormOpensAtOnce() {
        // Bram lives in Belgium and shops in the Dutch shop.
        Fragment form = checkOut("bram@pelrino.example", "Welkom456");

        // With no stored address in the shop's country, checkOut lands directly on the new billing
        // form.
        assertTrue(form instanceof CheckOutNewBillingAdress);
        // Back from the form does not show the empty list again but returns to the cart.
        shop.onBackPressed();
        // Back is handled by the activity; the wait polls until the cart fragment is current
        // again.
        ShopRunner.waitFor("cart", () -> shop.getThisFrag() instanceof MyCart);
    }

    @Test
    public void continuingWithoutChoosingAnAddressIsRefused() {
        Fragment billing = checkOut("anna@pelrino.example", "Welkom123");
        // No row is selected yet, so continue is refused with a toast and the list stays current.
        billing.getView().findViewById(R.id.continue_but).performClick();
        assertEquals("Kies een adres.", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.getThisFrag() instanceof CheckOutBillingAddressList);

        // Choosing row 0 gets past billing; the same refusal is then checked on the shipping list.
        Fragment shipping = homeDelivery(chooseAddress(billing, 0));
        // Without the reset, the billing screen's toast would still be the latest and the next
        // assertion could pass without a new toast.
        ShadowToast.reset();
        shipping.getView().findViewById(R.id.continue_but).performClick();
        assertEquals("Kies een adres.", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.getThisFrag() instanceof CheckOutShippingAdressList);
    }

    @Test
    public void shippingAddressIsChosenFromTheStoredOnes() throws Exception {
        // Billing row 1 followed by home delivery leads to the shipping list, which offers the
        // same two addresses as billing.
        Fragment shipping = homeDelivery(chooseAddress(checkOut("anna@pelrino.example", "Welkom123"), 1));
        assertTrue(shipping instanceof CheckOutShippingAdressList);
        assertEquals(List.of("Prinsengracht 263\n1016 GV Amsterdam", "Stationsplein 10\n3511 ED Utrecht"), addresses(shipping));

        Fragment confirm = chooseAddress(shipping, 0);

        assertTrue(confirm instanceof CheckOutConfirmDeliveryMethod);
        // The chosen row is also kept on the activity, not only sent to the server.
        assertEquals("Prinsengracht", shop.selectedShippingAdressModel.address1);
        JSONObject address = shippingAddress();
        assertEquals("Prinsengracht", address.getString("address1"));
        assertEquals("Amsterdam", address.getString("city"));
    }

    @Test
    public void newShippingAddressNeedsItsRequiredFields() throws Exception {
        Fragment form = newShippingAddressForm();

        Fragment confirm = submitAddressForm(form);

        assertTrue(confirm instanceof CheckOutConfirmDeliveryMethod);
        JSONObject address = shippingAddress();
        assertEquals("Damrak", address.getString("address1"));
        assertEquals("Amsterdam", address.getString("city"));
        // fill never sets the first name, so this value comes from the form's prefilled customer
        // name.
        assertEquals("Anna", address.getString("first_name"));
    }

    @Test
    public void anAddressTheShopRefusesShowsItsMessage() throws Exception {
        Fragment form = newShippingAddressForm();
        // A city of a single space gets past the form's own empty-field check, unlike the empty
        // string in submitAddressForm, so the request reaches the server.
        fill(form, "Damrak", "1", "1012 LG", " ");

        // Reset so that the wait below ends on the answer to this tap and not on an earlier toast.
        ShadowToast.reset();
        form.getView().findViewById(R.id.continue_but).performClick();
        // The server answers asynchronously, so the wait polls until any toast appears.
        ShopRunner.waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The address needs city.", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.getThisFrag() instanceof CheckOutNewShippingAdress);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Logs in, puts the dress of the first home lane in the bag in its first size, S, and taps buy
     * in the cart; returns the screen that opens.
     */
    private Fragment checkOut(String email, String password) {
        // Logs in and waits for the bag to sync, then adds size S of the first home product and
        // taps buy in the cart.
        shop = ShopRunner.logInSynced(email, password);
        ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.addToBag(shop, "S");
        ShopRunner.openCart(shop).buy_but.performClick();
        // The form counts as soon as it shows, but the list counts only once its adapter is set,
        // because the stored addresses arrive after the fragment appears.
        ShopRunner.waitFor("address screen", () -> shop.getThisFrag() instanceof CheckOutNewBillingAdress
                || shop.getThisFrag() instanceof CheckOutBillingAddressList
                && ((ListView) shop.getThisFrag().getView().findViewById(R.id.cart_list)).getAdapter() != null);
        // Runs pending main-looper work so the returned fragment is fully drawn.
        ShopRunner.idle();
        return shop.getThisFrag();
    }

    /** Anna checks out to home delivery and opens the form for a new shipping address. */
    private Fragment newShippingAddressForm() {
        // Row 0 for billing and then home delivery reach the shipping list, whose new-address
        // button opens the form.
        Fragment shipping = homeDelivery(chooseAddress(checkOut("anna@pelrino.example", "Welkom123"), 0));
        shipping.getView().findViewById(R.id.new_adress_but).performClick();
        return showing(CheckOutNewShippingAdress.class);
    }

    /** On the delivery methods: home delivery; returns the address screen that opens. */
    private Fragment homeDelivery(Fragment methods) {
        // Row 0 of the delivery methods is home delivery, the first text the shipping-method list
        // shows.
        shadowOf((ListView) methods.getView().findViewById(R.id.cart_list)).performItemClick(0);
        return showing(CheckOutShippingAdressList.class);
    }

    /** Taps an address of a list and continues; returns the next screen. */
    private Fragment chooseAddress(Fragment list, int position) {
        // Selects the row and then taps continue; the wait compares identity with the old
        // fragment, so any screen replacing the list ends it.
        shadowOf((ListView) list.getView().findViewById(R.id.cart_list)).performItemClick(position);
        list.getView().findViewById(R.id.continue_but).performClick();
        ShopRunner.waitFor("next screen", () -> shop.getThisFrag() != list);
        ShopRunner.idle();
        return shop.getThisFrag();
    }

    /** The address lines of the rows of an address list. */
    private List<String> addresses(Fragment list) {
        ListView rows = list.getView().findViewById(R.id.cart_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build each row fresh, so every
            // row is read even if it is not laid out on screen.
            out.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.address)).getText().toString());
        }
        return out;
    }

    /**
     * Sends the form with one required field empty, which is refused, then with house number and
     * company left empty, which is accepted; returns the next screen.
     */
    private Fragment submitAddressForm(Fragment form) {
        // The empty city is the missing required field; house number and company stay empty in
        // both sends.
        fill(form, "Damrak", "", "1012 LG", "");
        form.getView().findViewById(R.id.continue_but).performClick();
        assertEquals("Vul alle velden in.", ShadowToast.getTextOfLatestToast());
        // Identity check: the refused form stays the current fragment.
        assertTrue(shop.getThisFrag() == form);

        field(form, R.id.et_city).setText("Amsterdam");
        form.getView().findViewById(R.id.continue_but).performClick();
        // Waits until any other fragment replaces the form.
        ShopRunner.waitFor("next screen", () -> shop.getThisFrag() != form);
        ShopRunner.idle();
        return shop.getThisFrag();
    }

    private static void fill(Fragment form, String street, String houseNumber, String zip, String city) {
        field(form, R.id.et_street_address).setText(street);
        field(form, R.id.et_house_number).setText(houseNumber);
        field(form, R.id.et_zip_code).setText(zip);
        field(form, R.id.et_city).setText(city);
    }

    private static TextView field(Fragment form, int id) {
        return form.getView().findViewById(id);
    }

    private Fragment showing(Class<? extends Fragment> screen) {
        // Waits by type rather than by identity, so the caller need not hold the previous screen.
        ShopRunner.waitFor(screen.getSimpleName(), () -> screen.isInstance(shop.getThisFrag()));
        ShopRunner.idle();
        return shop.getThisFrag();
    }

    private static JSONObject shippingAddress() throws Exception {
        // The shipping address sits on the basket's first shipment, while the billing address sits
        // on the basket itself.
        return ShopRunner.serverBasket().getJSONArray("shipments").getJSONObject(0).getJSONObject("shipping_address");
    }
}
