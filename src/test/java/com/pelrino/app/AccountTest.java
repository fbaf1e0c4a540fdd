/*
 * Robolectric tests of the account screens: the profile tab and member card, profile and password
 * editing, the language picker in edit profile, the inbox, and logging out, each against a fresh
 * server. Tests reach screens through the side-menu positions below or through the profile tab,
 * then check the texts shown, toasts, dialogs, the app's preferences and the server's records.
 * Some tests drive the activity lifecycle through an ActivityController to turn the device or to
 * leave and return. One test switches the network through the ConnectivityManager shadow and a
 * connectivity broadcast. openProfile, openEditProfile and changePassword are package-visible, and
 * AccountSettingsTest reuses them.
 */
package com.pelrino.app;

import static com.pelrino.app.ShopRunner.fromMenu;
import static com.pelrino.app.ShopRunner.prefs;
import static com.pelrino.app.ShopRunner.screen;
import static com.pelrino.app.ShopRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.qrcode.QRCodeReader;
import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.AccountSettings.AccountSettings;
import com.pelrino.app.AccountSettings.WeHelp;
import com.pelrino.app.WeAccount.AccountView;
import com.pelrino.app.WeAccount.EditProfileView;
import com.pelrino.app.WeAccount.ProfileView;
import com.pelrino.app.WeAccount.WeInboxList;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Account overview and profile, edit profile, inbox and log out, run
 * from the launcher on the replacement server. Settings, contact and help are in
 * AccountSettingsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The test user's e-mail, shared with AccountSettingsTest. Welkom123 is the password this user
     * logs in with on a fresh server.
     */
    static final String ANNA = "anna@pelrino.example";
    /**
     * Side-menu row positions passed to fromMenu. AccountSettingsTest reuses MENU_HELP.
     */
    static final int MENU_ACCOUNT = 6, MENU_INBOX = 7, MENU_HELP = 8;

    /**
     * Base URL of the fresh server, used by canLogIn to reach the shop's auth endpoint.
     */
    private String base;

    /** A fresh server: these tests change Anna's data. */
    @Before
    public void freshServer() throws Exception {
        // Runs before every test, because tests change the user's name, password, settings and
        // inbox.
        base = ShopRunner.startFresh().baseUrl();
    }

    @Test
    public void profileTabShowsNameEmailBirthdayAndMemberCard() throws Exception {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        ProfileView profile = openProfile(shop);

        List<String> texts = ShopRunner.texts(profile.getView());
        // The whole text list is the failure message, so a miss shows everything that was found.
        assertTrue(texts.toString(), texts.containsAll(List.of("Anna de Vries", ANNA, "12-04-1990")));
        // The QR code is decoded from the rendered view, so the encoded member number is checked,
        // not just that an image is present.
        assertEquals("267010000001D", qrText(profile.getView()));
    }

    @Test
    public void theProfileTabStaysOneScreenWithoutTheShopBarWhenTheDeviceTurns() {
        // The controller, not just the activity, is needed to recreate it later.
        ActivityController<MyActivity> shop = ShopRunner.loggedInController(0, 0, ANNA, "Welkom123");
        openProfile(shop.get());
        // Back-stack depth with the profile open, to compare against after the turn.
        int steps = shop.get().getSupportFragmentManager().getBackStackEntryCount();

        // The device turns: the shop is built again, with the profile restored on top.
        shop.recreate();
        MyActivity turned = shop.get();
        screen(turned, ProfileView.class);
        // The restored profile keeps the shop's action bar hidden.
        assertEquals(View.GONE, turned.actionBar.getVisibility());
        // Tapping the profile tab again leaves the one profile.
        turned.findViewById(R.id.rl1).performClick();
        ShopRunner.idle();
        // The depth is unchanged, so the second tap did not push another profile.
        assertEquals(steps, turned.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void accountViewShowsMemberCardAndItsOfflineState() throws Exception {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        View card = fromMenu(shop, MENU_ACCOUNT, AccountView.class).getView();
        assertTrue(ShopRunner.texts(card).containsAll(List.of("Anna de Vries", ANNA)));
        assertEquals("267010000001D", qrText(card));
        assertEquals(View.GONE, card.findViewById(R.id.membercard_offline).getVisibility());

        // The connection drops while the card is shown: the notice replaces the shop's bar, until
        // the connection is back.
        network(false);
        // The notice appears while the card stays open.
        assertEquals(View.VISIBLE, card.findViewById(R.id.membercard_offline).getVisibility());
        assertEquals("Je ledenpas werkt ook offline.", text(card, R.id.membercard_offline));
        assertEquals(View.GONE, shop.actionBar.getVisibility());
        network(true);
        assertEquals(View.GONE, card.findViewById(R.id.membercard_offline).getVisibility());
        // With the connection back, the notice hides and the shop's bar returns.
        assertEquals(View.VISIBLE, shop.actionBar.getVisibility());
        // A drop and return while the card is already open does not restart the app.
        assertFalse(shop.isFinishing());

        // A card opened offline still shows the code; the connection coming back restarts the app.
        shop.onBackPressed();
        network(false);
        View offline = fromMenu(shop, MENU_ACCOUNT, AccountView.class).getView();
        // Opened while offline, the card shows the notice from the start and still renders the QR
        // code.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.membercard_offline).getVisibility());
        assertEquals("267010000001D", qrText(offline));
        network(true);
        // Here the connection's return finishes the activity, unlike the case above where the card
        // was opened online.
        assertTrue(shop.isFinishing());
    }

    @Test
    public void editedNameIsSavedOnServerAndShownOnProfile() throws Exception {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        EditProfileView edit = openEditProfile(shop);
        ((TextView) edit.getView().findViewById(R.id.first_name)).setText("Annie");
        // Only the first name changes. Saving returns to the profile, which must show the name
        // joined with the surname.
        edit.getView().findViewById(R.id.save_changes_button).performClick();

        ProfileView profile = screen(shop, ProfileView.class);
        assertTrue(ShopRunner.texts(profile.getView()).contains("Annie de Vries"));
        // The change must also reach the server's user settings.
        assertEquals("Annie", ShopRunner.backend("Users/settings").getString("first_name"));
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndMatchingNewOnes() throws Exception {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        EditProfileView edit = openEditProfile(shop);

        // A wrong current password is refused with its own toast.
        changePassword(edit, "Wrong9999", "Nieuw1234", "Nieuw1234");
        assertEquals("Het huidige wachtwoord is niet juist.", toast());
        // A new password that does not match its repeat is refused with another toast.
        changePassword(edit, "Welkom123", "Nieuw1234", "Nieuw5678");
        assertEquals("De nieuwe wachtwoorden komen niet overeen.", toast());
        // After both refusals, the old password still logs in.
        assertTrue(canLogIn(ANNA, "Welkom123"));

        // Only the fully valid change goes through: the new password works and the old one no
        // longer does.
        changePassword(edit, "Welkom123", "Nieuw1234", "Nieuw1234");
        assertEquals("Je wachtwoord is gewijzigd.", toast());
        assertTrue(canLogIn(ANNA, "Nieuw1234"));
        assertFalse(canLogIn(ANNA, "Welkom123"));
    }

    @Test
    public void languageChosenInEditProfileIsStoredAndAsksForRestart() throws Exception {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        EditProfileView edit = openEditProfile(shop);
        // pick taps the row and then item 1 of the dialog it opens, which is the second entry in
        // each list.
        pick(edit, R.id.country_but, 1);
        assertEquals("BELGIË", text(edit.getView(), R.id.country_value));
        pick(edit, R.id.language_but, 1);
        assertEquals("ENGLISH", text(edit.getView(), R.id.language_value));
        // Saving a new language shows a restart alert that is already in the new language.
        edit.getView().findViewById(R.id.save_changes_button).performClick();

        ShopRunner.waitFor("restart dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The language has changed. The app will restart.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        SharedPreferences prefs = prefs();
        // These values are stored before the restart, and they are the same ones the settings
        // screen stores for Belgium with English.
        assertEquals("4", prefs.getString("locale_id", null));
        assertEquals("WE-BE", prefs.getString("demandware_id", null));
    }

    @Test
    public void inboxListsNotificationsNewestFirstAndDeleteAllEmptiesIt() throws Exception {
        // A controller is needed here, to pause, stop and resume the activity.
        ActivityController<MyActivity> app = ShopRunner.loggedInController(0, 0, ANNA, "Welkom123");
        MyActivity shop = app.get();
        WeInboxList inbox = fromMenu(shop, MENU_INBOX, WeInboxList.class);
        ListView list = (ListView) inbox.getView().findViewById(R.id.inbox_list);
        // There are three notifications, and row 0, the newest, shows its date and text.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(List.of("01-06-2024", "New: the floral summer dress is in store."),
                ShopRunner.texts(list.getAdapter().getView(0, null, list)));
        assertEquals("Inbox", shop.actionbar_text.getText().toString());

        // The user goes to the home screen and back: the delete control still works.
        app.pause().stop();
        app.restart().resume();
        // delete_container belongs to the activity and is tapped after the resume, to check that
        // it still acts on the inbox.
        shop.delete_container.performClick();
        ShopRunner.waitFor("inbox cleared", () -> "Inbox cleared!".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the inbox also closes the inbox screen.
        ShopRunner.waitFor("inbox closed", () -> !(shop.getThisFrag() instanceof WeInboxList));
        assertEquals(0, ShopRunner.backend("PushNotification/show_notifications").getInt("count"));
        inbox = fromMenu(shop, MENU_INBOX, WeInboxList.class);
        // When reopened empty, the list has no adapter at all rather than an empty one.
        assertEquals(null, ((ListView) inbox.getView().findViewById(R.id.inbox_list)).getAdapter());
    }

    @Test
    public void logOutFromHelpSettingsAndEditProfileShowsIntroForGood() throws Exception {
        // Three log-out routes, each from a fresh login: help's home_but row, the settings log-out
        // button and edit profile's logout button.
        logOutVia(shop -> fromMenu(shop, MENU_HELP, WeHelp.class).getView().findViewById(R.id.home_but));
        logOutVia(shop -> {
            fromMenu(shop, MENU_HELP, WeHelp.class).getView().findViewById(R.id.settings_but).performClick();
            return screen(shop, AccountSettings.class).getView().findViewById(R.id.logout_but);
        });
        logOutVia(shop -> openEditProfile(shop).getView().findViewById(R.id.btnLogout));
    }

    @Test
    public void cancelledLogOutKeepsTheUserLoggedIn() {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        fromMenu(shop, MENU_HELP, WeHelp.class).getView().findViewById(R.id.home_but).performClick();
        // The cancel button of the log-out confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shop.isFinishing());
        // logged_in stays true, so nothing was cleared.
        assertTrue(prefs().getBoolean("logged_in", false));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, confirms the log-out offered by control, and checks Intro is all that is left. */
    private void logOutVia(Function<MyActivity, View> control) {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        control.apply(shop).performClick();
        // The confirmation dialog's OK button carries out the log-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();

        assertTrue(shop.isFinishing());
        // With a default of true, a missing logged_in key also fails, so the key must be stored as
        // false.
        assertFalse(prefs().getBoolean("logged_in", true));
        // Takes the activity the shop started, which must be Intro.
        Intro intro = ShopRunner.next(shop, Intro.class);
        assertFalse("Intro must not forward to the shop", intro.isFinishing());
        // The images came with the first Intro; this one finds them current and its loader goes away.
        ShopRunner.waitFor("loader hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The login button is shown, so Intro stays on the login choice.
        assertTrue(intro.findViewById(R.id.login).isShown());
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        // Back closes Intro without starting anything, so no account screen is left to return to.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    static ProfileView openProfile(MyActivity shop) {
        // rl1 is the profile tab on the activity, so this works from any screen that shows it.
        shop.findViewById(R.id.rl1).performClick();
        return screen(shop, ProfileView.class);
    }

    /** Profile tab, then its edit button; waits until the channel list has made the pickers live. */
    static EditProfileView openEditProfile(MyActivity shop) {
        openProfile(shop).getView().findViewById(R.id.edit_profile_button).performClick();
        EditProfileView edit = screen(shop, EditProfileView.class);
        // The pickers only work once settingsChannelList has arrived from the server.
        ShopRunner.waitFor("channels", () -> edit.settingsChannelList != null);
        return edit;
    }

    private static void pick(EditProfileView edit, int row, int item) {
        // The dialog shown before the tap, so the wait ends only when a new picker opens.
        Dialog before = ShadowDialog.getLatestDialog();
        edit.getView().findViewById(row).performClick();
        ShopRunner.waitFor("picker", () -> ShadowDialog.getLatestDialog() != before);
        // Clicking the item selects it in the AlertDialog's list, as a user's tap would.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    static void changePassword(EditProfileView edit, String current, String fresh, String repeat) {
        // Toasts are reset, so the wait below ends on this attempt's answer and not on an older
        // toast.
        ShadowToast.reset();
        edit.getView().findViewById(R.id.change_password_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.password_field_3)).setText(current);
        ((TextView) dialog.findViewById(R.id.password_field_1)).setText(fresh);
        ((TextView) dialog.findViewById(R.id.password_field_2)).setText(repeat);
        // Field 3 holds the current password and fields 1 and 2 hold the new one and its repeat.
        // OK sends them.
        dialog.findViewById(R.id.ok).performClick();
        // Every outcome, refused or accepted, ends in a toast, so waiting for any toast is enough.
        ShopRunner.waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static String toast() {
        // Latest toast text after a reset. It is null if none has been shown since.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Switches the device's network and tells the registered receivers, as Android does. */
    private static void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching on sets a connected Wi-Fi network, and switching off leaves no active network
        // at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast is what the app's receivers react to; changing the shadow alone notifies
        // nobody.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receivers before the caller checks the screen.
        ShopRunner.idle();
    }

    /** Reads the member card's QR code back. */
    private static String qrText(View root) throws Exception {
        // Decodes the QR code drawn in membercard_QRCode with the ZXing QR reader.
        return ShopRunner.decode(root.findViewById(R.id.membercard_QRCode), new QRCodeReader());
    }

    /** Whether the shop accepts the e-mail and password. */
    private boolean canLogIn(String email, String password) throws Exception {
        // Basic credentials are email:password in UTF-8, Base64-encoded.
        String basic = "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8));
        // A non-null answer from post counts as accepted, and null counts as refused.
        return ShopRunner.post(base + "/dw/s/WE-NL/dw/shop/v21_3/customers/auth?client_id=app", "{\"type\":\"credentials\"}", basic) != null;
    }
}
