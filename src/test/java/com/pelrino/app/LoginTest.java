/*
 * Drives the login screens under Robolectric: the intro activity's skip and benefits dialog,
 * e-mail and password login as an activity and as a fragment inside the shop, the forgot-password
 * page, and Facebook login with a known token, a fresh token and an empty one. ShopRunner.start
 * runs before each test, and afterwards the Facebook access token is set back to AccessToken's
 * default constant, so a test that sets its own token does not leak it into the next. Results are
 * read from shared preferences through ShopRunner.prefs, from the latest Robolectric toast or
 * dialog, and from the activity that ShopRunner.next expects to be launched. The private helpers
 * at the end fill and submit the login form, open the benefits dialog, and search a view tree for
 * a view of a given class.
 */
package com.pelrino.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.pelrino.app.AccountLogin.AccountLogin;
import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.AccountLogin.Register;
import com.pelrino.app.AccountLoginFragment.FragmentLogin;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.WeChanels.WeChanelsWebView;
import com.pelrino.app.WeProducts.ProductViewPager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Intro, log in, forgot password and Facebook log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() throws Exception {
        ShopRunner.start();
    }

    @After
    public void resetFacebookStandIn() {
        // Runs after every test, including the Facebook ones that set a token of their own, so
        // each following test starts with the default token again.
        AccessToken.setStandInToken(AccessToken.STAND_IN_TOKEN);
    }

    // ---- Intro

    @Test
    public void skipStoresSkippedAndOpensTheShopAndASkippedUserGoesStraightOn() {
        // The intro reached through chooseChannel(0, 0) must show all three Dutch button labels
        // before anything is clicked.
        Intro intro = ShopRunner.chooseChannel(0, 0);
        assertTrue(ShopRunner.texts(intro).containsAll(Arrays.asList("Registreren", "Inloggen", "Overslaan")));

        intro.findViewById(R.id.skip).performClick();

        // Skipping finishes the intro and starts MyActivity, and it must also store the skipped
        // flag in preferences.
        assertTrue(intro.isFinishing());
        ShopRunner.next(intro, MyActivity.class);
        assertTrue(ShopRunner.prefs().getBoolean("skipped", false));
        // A second intro built from scratch finishes at once and goes to MyActivity again, which
        // shows the stored flag is read on start and not only acted on at the click.
        Intro again = Robolectric.buildActivity(Intro.class).setup().get();
        assertTrue(again.isFinishing());
        ShopRunner.next(again, MyActivity.class);
    }

    @Test
    public void benefitsDialogLeadsToLoginAndToRegister() {
        Intro intro = ShopRunner.chooseChannel(0, 0);

        Dialog benefits = openBenefits(intro);
        assertTrue(ShopRunner.texts(benefits.getWindow().getDecorView()).contains("Persoonlijke coupons"));
        benefits.findViewById(R.id.login_but).performClick();
        // The login button dismisses the dialog before AccountLogin is started.
        assertFalse(benefits.isShowing());
        ShopRunner.next(intro, AccountLogin.class);

        // A new dialog is opened for the register button because the first one was dismissed by
        // the login click.
        openBenefits(intro).findViewById(R.id.register_but).performClick();
        ShopRunner.next(intro, Register.class);
    }

    // ---- Log in with e-mail and password

    @Test
    public void loginStoresTheProfileAndOpensTheShopWithTheBasketSynced() {
        MyActivity shop = ShopRunner.logIn("anna@pelrino.example", "Welkom123");

        assertTrue(ShopRunner.prefs().getBoolean("logged_in", false));
        // Login must store the customer number and last name in preferences alongside the
        // logged_in flag.
        assertEquals("10000001", ShopRunner.prefs().getString("customer_no", null));
        assertEquals("de Vries", ShopRunner.prefs().getString("last_name", null));
        // The basket sync finishes after the shop opens, so the test polls until cartModel is set
        // instead of asserting straight away.
        ShopRunner.waitFor("basket synced", () -> shop.cartModel != null);
        // A logged-in user who starts the intro again is passed straight through, in the same way
        // as a user who skipped.
        Intro again = Robolectric.buildActivity(Intro.class).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        AccountLogin login = ShopRunner.openLogin(0, 0);

        // Only the last character of the password differs from the good one, yet it gets the same
        // Dutch refusal as the empty fields below.
        logIn(login, "anna@pelrino.example", "Welkom124");
        assertEquals("Ongeldig e-mailadres of wachtwoord.", ShadowToast.getTextOfLatestToast());

        logIn(login, "", "");
        assertEquals("Ongeldig e-mailadres of wachtwoord.", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt finishes the login screen or sets the logged_in flag.
        assertFalse(login.isFinishing());
        assertFalse(ShopRunner.prefs().getBoolean("logged_in", false));
    }

    @Test
    public void loginInsideTheShopShowsTheServerFaultThenReturnsToTheProductLoggedIn() {
        MyActivity shop = ShopRunner.openIntroInShop();
        shop.getThisFrag().getView().findViewById(R.id.login).performClick();
        ShopRunner.waitFor("login screen", () -> shop.getThisFrag() instanceof FragmentLogin);
        FragmentLogin login = (FragmentLogin) shop.getThisFrag();

        login.user.setText("anna@pelrino.example");
        login.password.setText("Welkom124");
        // The toast is cleared first so the wait below ends only on the toast this attempt raises.
        ShadowToast.reset();
        login.getView().findViewById(R.id.login_but).performClick();
        ShopRunner.waitFor("fault", () -> ShadowToast.getLatestToast() != null);
        // Inside the shop the refusal text is English, unlike the Dutch text that the AccountLogin
        // activity shows for the same password.
        assertEquals("Invalid e-mail address or password.", ShadowToast.getTextOfLatestToast());

        // The same fragment is reused for a second attempt; success sends the shop back to
        // ProductViewPager with a welcome toast.
        login.password.setText("Welkom123");
        login.getView().findViewById(R.id.login_but).performClick();
        ShopRunner.waitFor("product again", () -> shop.getThisFrag() instanceof ProductViewPager);
        assertEquals("Welkom Anna!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopRunner.prefs().getBoolean("logged_in", false));
        assertEquals("10000001", ShopRunner.prefs().getString("customer_no", null));
    }

    // ---- Forgot password

    @Test
    public void forgotPasswordShowsTheChannelsResetPage() throws Exception {
        AccountLogin login = ShopRunner.openLogin(0, 0);

        login.findViewById(R.id.forgot_pass).performClick();

        // The reset page opens in a dialog, so find walks the dialog's decor view to reach its
        // WebView, whose last loaded URL comes from the Robolectric shadow.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/Sites-WE-NL-Site/nl_NL/Account-PasswordResetDialog"));
        // The page at that URL, fetched through ShopRunner.get, must contain the reset heading, so
        // both the path and the content are checked.
        assertTrue(ShopRunner.get(url).contains("Reset your password"));
    }

    @Test
    public void forgotPasswordInsideTheShopShowsTheResetPage() throws Exception {
        MyActivity shop = ShopRunner.openIntroInShop();
        shop.getThisFrag().getView().findViewById(R.id.login).performClick();
        ShopRunner.waitFor("login screen", () -> shop.getThisFrag() instanceof FragmentLogin);

        shop.getThisFrag().getView().findViewById(R.id.forgot_pass).performClick();
        // Inside the shop the same page opens as a WeChanelsWebView fragment and not as a dialog.
        ShopRunner.waitFor("web page", () -> shop.getThisFrag() instanceof WeChanelsWebView);

        String url = shadowOf((WebView) shop.getThisFrag().getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("/Sites-WE-NL-Site/nl_NL/Account-PasswordResetDialog"));
        assertTrue(ShopRunner.get(url).contains("Reset your password"));
    }

    // ---- Log in with Facebook (stand-in SDK)

    @Test
    public void facebookLoginOfAKnownCustomerLogsIn() {
        // The token is set before the login screen opens so the Facebook click picks it up.
        AccessToken.setStandInToken("fb-token-anna");
        AccountLogin login = ShopRunner.openLogin(0, 0);

        login.findViewById(R.id.facebook_login_img).performClick();
        // Only once the login screen is finishing is the launched activity checked.
        ShopRunner.waitFor("shop", login::isFinishing);

        ShopRunner.next(login, MyActivity.class);
        assertEquals("Welkom Anna!", ShadowToast.getTextOfLatestToast());
        assertEquals("10000001", ShopRunner.prefs().getString("customer_no", null));
        assertTrue(ShopRunner.prefs().getBoolean("logged_in", false));
    }

    @Test
    public void facebookLoginOfANewUserRegistersOnceTheTermsAreAccepted() throws Exception {
        // A token built from System.nanoTime differs on each run, so it belongs to no existing
        // customer and the flow goes into registration.
        String token = "fb-token-" + System.nanoTime();
        AccessToken.setStandInToken(token);
        AccountLogin login = ShopRunner.openLogin(0, 0);

        login.findViewById(R.id.facebook_login_txt).performClick();
        // The check for rlRegister is needed because getLatestDialog could still return an earlier
        // dialog that lacks the terms layout.
        ShopRunner.waitFor("terms dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rlRegister) != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(ShopRunner.texts(terms.getWindow().getDecorView()).contains("Registreren met Facebook"));
        // Pressing register before the terms box is ticked leaves the dialog open; only after
        // checked_state_container is clicked does the second press go through.
        terms.findViewById(R.id.rlRegister).performClick();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.checked_state_container).performClick();
        terms.findViewById(R.id.rlRegister).performClick();
        ShopRunner.waitFor("shop", login::isFinishing);

        ShopRunner.next(login, MyActivity.class);
        assertEquals("Welkom Facebook!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopRunner.prefs().getBoolean("logged_in", false));
        // The default given to getString is the known customer's number, so this assertion also
        // fails when no customer number was stored at all.
        assertNotEquals("10000001", ShopRunner.prefs().getString("customer_no", "10000001"));
        // The link check for this token must report success, which ties the new customer to the
        // token used above.
        assertTrue(ShopRunner.get(ConnectionManager.validateFBCustomerLink + token).contains("\"success\":true"));
    }

    @Test
    public void facebookLoginWithoutATokenIsReported() {
        // With an empty token the click must raise the error toast and leave the login screen
        // open.
        AccessToken.setStandInToken("");
        AccountLogin login = ShopRunner.openLogin(0, 0);

        ShadowToast.reset();
        login.findViewById(R.id.facebook_login_img).performClick();
        ShopRunner.waitFor("toast", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Facebook token not available. Please, try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    // ---- helpers

    private static void logIn(AccountLogin login, String email, String password) {
        // Clears the latest toast so the wait at the end cannot be satisfied by an older one.
        ShadowToast.reset();
        login.user.setText(email);
        login.password.setText(password);
        login.findViewById(R.id.login_but).performClick();
        // Returns as soon as any toast appears; callers then read its text.
        ShopRunner.waitFor("answer", () -> ShadowToast.getLatestToast() != null);
    }

    private static Dialog openBenefits(Intro intro) {
        intro.findViewById(R.id.we_is_me_benefits_but).performClick();
        // Returns the latest dialog, taken to be the one the click has just opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that tests the view itself before its children, and children in index
     * order, so the first match in layout order wins; for example a decor view holding a
     * FrameLayout holding a WebView yields that WebView after two levels of recursion, and null
     * comes back when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
