/*
 * Drives the registration form against the server that ShopRunner starts before each test, both as
 * the standalone Register activity and as FragmentRegister inside the shop. Each test fills the
 * form with fill, which also picks a birthday through the date dialog, then taps the register
 * button and reads the outcome from the latest toast and the app's preferences. tapRegister reads
 * the form's own checks at once, while answerToRegister runs the looper until the server's refusal
 * comes back as a toast. uniqueEmail gives every registration a fresh address, because start()
 * keeps the running server and its accounts from test to test.
 */
package com.pelrino.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.AccountLogin.Register;
import com.pelrino.app.AccountLoginFragment.FragmentRegister;
import com.pelrino.app.WeProducts.ProductViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register on the Register screen and inside the shop (FragmentRegister). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void startServer() throws Exception {
        // start() points the app at the server and clears MyActivity's session fields, so each
        // test begins logged out; it has to run before any activity is built.
        ShopRunner.start();
    }

    @Test
    public void registeringCreatesTheCustomerWhoIsThenLoggedIn() {
        Register register = openRegister();
        String email = uniqueEmail();
        // A first name with an accented letter is a valid name.
        fill(register.getWindow().getDecorView(), "Zoë", "Jansen", email, "Geheim12");
        // With this option chosen, the stored gender is expected to be "2" further down.
        register.findViewById(R.id.mrs).performClick();
        // This tap accepts the terms; without it the form stops at the terms check, as the second
        // test shows.
        register.findViewById(R.id.checked_state_container2).performClick();

        register.findViewById(R.id.login_but).performClick();
        // Register finishes only once the server has accepted the account, so this wait covers the
        // network round trip.
        ShopRunner.waitFor("shop", register::isFinishing);

        // next fails unless Register started MyActivity, and builds that activity so its welcome
        // toast can be read.
        ShopRunner.next(register, MyActivity.class);
        assertEquals("Welkom Zoë!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopRunner.prefs().getBoolean("logged_in", false));
        assertEquals(email, ShopRunner.prefs().getString("email", null));
        // fill sets month index 2 in the picker, which is zero-based, so the stored date reads 03.
        assertEquals("1991-03-07", ShopRunner.prefs().getString("birthday", null));
        assertEquals("2", ShopRunner.prefs().getString("gender", null));
        // The server assigns the customer number, so the test only checks that one was stored.
        assertNotEquals("", ShopRunner.prefs().getString("customer_no", ""));
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        Register register = openRegister();
        View form = register.getWindow().getDecorView();

        // With every field empty, the completeness check is the first to fire, before any request
        // is made.
        assertEquals("Vul alle velden in.", tapRegister(register));

        fill(form, "Cees!", "Jansen", uniqueEmail(), "Geheim12");
        // The "!" fails the local first-name check, which runs before the password check.
        assertEquals("Vul een geldige voornaam in.", tapRegister(register));

        fill(form, "Cees", "Jansen", uniqueEmail(), "Geheim1");
        // A password of 7 characters is refused; the 8-character "Geheim12" passes the next step.
        assertEquals("Minimaal 8 tekens.", tapRegister(register));

        fill(form, "Cees", "Jansen", uniqueEmail(), "Geheim12");
        assertEquals("Accepteer de algemene voorwaarden.", tapRegister(register));
        // Each refusal leaves the screen open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void theServersRefusalsAreShown() {
        Register register = openRegister();
        View form = register.getWindow().getDecorView();
        // Accepting the terms up front lets every case below pass the local checks and reach the
        // server.
        register.findViewById(R.id.checked_state_container2).performClick();

        // This address has no @, yet only the server's answer, awaited by answerToRegister,
        // refuses it.
        fill(form, "Cees", "Jansen", "cees.pelrino.example", "Geheim12");
        assertEquals("Dit e-mailadres is niet geldig.", answerToRegister(register));

        // This address belongs to the account that ScannerTest logs in with, so the server already
        // knows it.
        fill(form, "Cees", "Jansen", "anna@pelrino.example", "Geheim12");
        assertEquals("Er bestaat al een account met dit e-mailadres.", answerToRegister(register));

        // A digit in the name gets past the local check but is refused by the server with its own
        // message.
        fill(form, "Cees2", "Jansen", uniqueEmail(), "Geheim12");
        assertEquals("Controleer je voornaam.", answerToRegister(register));
        assertFalse(register.isFinishing());
        assertFalse(ShopRunner.prefs().getBoolean("logged_in", false));
    }

    /**
     * The shop opens FragmentIntro for a guest who loves a product; registering from there ends
     * back on the product.
     */
    @Test
    public void registeringInsideTheShopReturnsToTheProductLoggedIn() {
        MyActivity shop = ShopRunner.openIntroInShop();
        shop.getThisFrag().getView().findViewById(R.id.register_button).performClick();
        // The switch to the register fragment happens on a later looper pass, so it is awaited.
        ShopRunner.waitFor("register screen", () -> shop.getThisFrag() instanceof FragmentRegister);
        View form = shop.getThisFrag().getView();
        String email = uniqueEmail();
        // fill only searches under the root it is given, so the fragment's view works as well as
        // the activity's window.
        fill(form, "Daan", "Bakker", email, "Geheim12");
        form.findViewById(R.id.checked_state_container2).performClick();

        form.findViewById(R.id.login_but).performClick();
        ShopRunner.waitFor("product again", () -> shop.getThisFrag() instanceof ProductViewPager);

        assertEquals("Welkom Daan!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopRunner.prefs().getBoolean("logged_in", false));
        assertEquals(email, ShopRunner.prefs().getString("email", null));
    }

    // ---- helpers

    private static String uniqueEmail() {
        // nanoTime makes each address differ from every earlier one in this JVM, even across tests
        // that share the server.
        return "cees." + System.nanoTime() + "@pelrino.example";
    }

    private static Register openRegister() {
        Intro intro = ShopRunner.chooseChannel(0, 0);
        intro.findViewById(R.id.register_button).performClick();
        // next fails unless Intro started Register.
        return ShopRunner.next(intro, Register.class);
    }

    /** Types the fields and picks 7 March 1991 in the birthday picker. */
    private static void fill(View form, String first, String last, String email, String password) {
        ((TextView) form.findViewById(R.id.first_name)).setText(first);
        ((TextView) form.findViewById(R.id.last_name)).setText(last);
        ((TextView) form.findViewById(R.id.user)).setText(email);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.datepicker_button).performClick();
        // idle lets the picker dialog open, so that getLatestDialog returns it.
        ShopRunner.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 2 is March, so the app stores 1991-03-07.
        picker.updateDate(1991, 2, 7);
        // The positive button hands the date to the form; the idle after it runs the resulting
        // callbacks.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopRunner.idle();
    }

    private static String tapRegister(Register register) {
        // Resetting first means a null result shows that this tap raised no toast, instead of
        // returning an older one.
        ShadowToast.reset();
        register.findViewById(R.id.login_but).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String answerToRegister(Register register) {
        ShadowToast.reset();
        register.findViewById(R.id.login_but).performClick();
        // The server's answer arrives on a later pass of the looper, so this waits for a toast
        // instead of reading it at once.
        ShopRunner.waitFor("answer", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
