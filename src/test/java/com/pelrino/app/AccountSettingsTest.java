/*
 * Robolectric tests of the help screen opened from the side menu, its web-page rows, the contact
 * screen's intents and the settings screen, each run against a fresh server. Each test logs the
 * test user in or opens the shop as a guest, moves through the screens with ShopRunner helpers,
 * and then checks the texts shown, the intents started, the app's preferences and what the backend
 * recorded. Steps that depend on a network answer wait on a condition through waitFor. The helpers
 * page and openSettings end on a known screen, so the next step in a test starts from there.
 */
package com.pelrino.app;

import static com.pelrino.app.AccountTest.ANNA;
import static com.pelrino.app.AccountTest.MENU_HELP;
import static com.pelrino.app.ShopRunner.fromMenu;
import static com.pelrino.app.ShopRunner.prefs;
import static com.pelrino.app.ShopRunner.screen;
import static com.pelrino.app.ShopRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelrino.app.AccountSettings.AccountSettings;
import com.pelrino.app.AccountSettings.ChannelSetting;
import com.pelrino.app.AccountSettings.WeContact;
import com.pelrino.app.AccountSettings.WeHelp;
import com.pelrino.app.Home.Home;
import com.pelrino.app.WeChanels.WeChanelsWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Settings, contact and help, reached from the side menu's help row. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Base URL of the fresh server. The page URLs expected in the help test and the newsletter
     * lookups in subscribed are built on it.
     */
    private String base;

    /** A fresh server: these tests change Anna's settings. */
    @Before
    public void freshServer() throws Exception {
        // Runs before every test, so each one starts from the server's initial data and its own
        // base URL.
        base = ShopRunner.startFresh().baseUrl();
    }

    @Test
    public void helpRowsOpenTermsPrivacyFaqContactAndSettings() {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        WeHelp help = fromMenu(shop, MENU_HELP, WeHelp.class);
        assertEquals("Help", shop.actionbar_text.getText().toString());
        // The six help rows in screen order. The last one is the log-out row, which the guest test
        // expects to be hidden.
        assertEquals(List.of("ALGEMENE VOORWAARDEN", "Privacybeleid", "Veelgestelde vragen", "Contact", "Instellingen", "Uitloggen"),
                ShopRunner.texts(help.getView()));

        // Each web row loads its page with lang=nl while the app is in Dutch, and shows its title
        // in upper case in the action bar.
        assertEquals(base + "/pages/terms?lang=nl", page(shop, help, R.id.general_terms_and_conditions_but, "ALGEMENE VOORWAARDEN"));
        assertEquals(base + "/pages/privacy?lang=nl", page(shop, help, R.id.privacy_policy_but, "PRIVACYBELEID"));
        assertEquals(base + "/pages/faq?lang=nl", page(shop, help, R.id.faq_but, "VEELGESTELDE VRAGEN"));

        // Contact opens its own screen. Back returns to help, and help's settings row then opens
        // the settings screen.
        help.getView().findViewById(R.id.contact_but).performClick();
        screen(shop, WeContact.class);
        assertEquals("CONTACT", shop.actionbar_text.getText().toString());
        shop.onBackPressed();
        screen(shop, WeHelp.class).getView().findViewById(R.id.settings_but).performClick();
        screen(shop, AccountSettings.class);
        assertEquals("Instellingen", shop.actionbar_text.getText().toString());
    }

    @Test
    public void guestHelpAndSettingsLeaveOutLogOutAndAccountRows() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        WeHelp help = fromMenu(shop, MENU_HELP, WeHelp.class);
        // A guest cannot log out: home_but, the help row that starts log-out in AccountTest, is
        // not shown.
        assertFalse(help.getView().findViewById(R.id.home_but).isShown());

        help.getView().findViewById(R.id.settings_but).performClick();
        View settings = screen(shop, AccountSettings.class).getView();
        // The settings rows fill from a network answer, so the texts are read only once
        // settingsChannelList has entries.
        ShopRunner.waitFor("settings", () -> !shop.settingsChannelList.isEmpty());
        // Without an account, only the shake switch with its ON/OFF pair, the country and the
        // language appear. The push, newsletter and log-out rows are left out.
        assertEquals(List.of("De shake", "ON", "OFF", "Land", "Nederland", "Taal", "Nederlands"), ShopRunner.texts(settings));
    }

    @Test
    public void contactOpensDialerMailAndMaps() {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        fromMenu(shop, MENU_HELP, WeHelp.class).getView().findViewById(R.id.contact_but).performClick();
        View contact = screen(shop, WeContact.class).getView();

        contact.findViewById(R.id.bel_value).performClick();
        // getNextStartedActivity hands back the started intents one by one, so each tap is checked
        // right after it.
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://31200000000", dial.getDataString());
        contact.findViewById(R.id.bel2_value).performClick();
        assertEquals("tel://31200001000", shadowOf(shop).getNextStartedActivity().getDataString());

        contact.findViewById(R.id.email_value).performClick();
        // E-mail goes through a chooser, and the SEND intent it wraps carries the address as the
        // first entry of EXTRA_EMAIL.
        Intent chooser = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("service@pelrino.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        contact.findViewById(R.id.address_value).performClick();
        Intent map = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address becomes a geo: query at 0,0 with spaces turned into plus signs, so a map app
        // searches for it by text.
        assertEquals("geo:0,0?q=Keizersgracht+100,+1015+AA+Amsterdam", map.getDataString());
    }

    @Test
    public void pushSwitchIsStoredOnTheServer() throws Exception {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        // The log is cleared first, so the update_settings entry awaited below can only come from
        // opening settings.
        ShadowLog.reset();
        View settings = openSettings(shop);
        // Loading sends the stored choice back once; its answer comes before the taps.
        ShopRunner.waitFor("stored choice sent", () -> !ShadowLog.getLogsForTag("update_settings").isEmpty());
        assertTrue(shop.accept_push);

        settings.findViewById(R.id.off1).performClick();
        // optBoolean's default is the opposite of the value waited for, so a missing field keeps
        // the wait going instead of passing.
        ShopRunner.waitFor("push off on server", () -> !ShopRunner.backend("Users/settings").optBoolean("accept_push", true));
        assertFalse(shop.accept_push);
        settings.findViewById(R.id.on1).performClick();
        ShopRunner.waitFor("push on on server", () -> ShopRunner.backend("Users/settings").optBoolean("accept_push", false));
    }

    @Test
    public void newsletterSwitchShowsTheSubscriptionAndSendsChangesToEloqua() throws Exception {
        MyActivity shop = ShopRunner.logIn(ANNA, "Welkom123");
        ShadowLog.reset();
        View settings = openSettings(shop);
        // Loading mirrors Anna's subscription onto the switch without sending it back, in the
        // callback that logs the second Eloqua answer.
        ShopRunner.waitFor("subscription shown", () -> ShadowLog.getLogsForTag("eloqua").size() >= 4);
        // This reads the server record, not the switch: the test user starts out subscribed.
        assertTrue(subscribed(ANNA));

        // off3 and on3 are the newsletter switch. Each tap must reach the subscription record that
        // subscribed reads back.
        settings.findViewById(R.id.off3).performClick();
        ShopRunner.waitFor("unsubscribed", () -> !subscribed(ANNA));
        settings.findViewById(R.id.on3).performClick();
        ShopRunner.waitFor("subscribed", () -> subscribed(ANNA));
    }

    @Test
    public void countryAndLanguageChangeReloadsTranslationsServerSettingsAndLanes() throws Exception {
        MyActivity shop = ShopRunner.logInSynced(ANNA, "Welkom123");
        // A bag item is added first, so the end of the test can see the bag move to the other
        // country's shop.
        ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.addToBag(shop, "M");
        shop.onBackPressed();
        // The re-login after the change uses the password changed before it.
        AccountTest.changePassword(AccountTest.openEditProfile(shop), "Welkom123", "Nieuw1234", "Nieuw1234");
        // Two backs leave edit profile and the profile, so the menu's help row can be reached.
        shop.onBackPressed();
        shop.onBackPressed();
        View settings = openSettings(shop);
        ShopRunner.waitFor("settings", () -> !shop.settingsChannelList.isEmpty());

        settings.findViewById(R.id.country_but).performClick();
        // choose returns the rows the list showed before it tapped row 1, the second country.
        assertEquals(List.of("NEDERLAND", "BELGIË"), choose(shop, 1));
        View country = screen(shop, AccountSettings.class).getView();
        // The country's first language is shown until another is chosen.
        ShopRunner.waitFor("country chosen", () -> text(country, R.id.country_value).equals("België"));
        assertEquals("Nederlands", text(country, R.id.language_value));
        country.findViewById(R.id.language_but).performClick();
        // Row 1 of the new country's languages is English.
        assertEquals(List.of("NEDERLANDS", "ENGLISH"), choose(shop, 1));

        View shown = screen(shop, AccountSettings.class).getView();
        ShopRunner.waitFor("English labels", () -> text(shown, R.id.push_notification_text).equals("Push notifications"));
        ShopRunner.waitFor("country shown", () -> text(shown, R.id.country_value).equals("België"));
        // The choice is stored locally under locale_id, the key the translation download reads,
        // and is sent to the server as default_locale together with the new default_channel.
        assertEquals("4", prefs().getString("locale_id", null));
        ShopRunner.waitFor("server settings", () -> "4".equals(ShopRunner.backend("Users/settings").optString("default_locale"))
                && "2".equals(ShopRunner.backend("Users/settings").optString("default_channel")));
        // The re-login after the change leaves logged_in set.
        assertTrue(prefs().getBoolean("logged_in", false));

        // Back on home, the lanes come in the new language.
        shop.onBackPressed();
        shop.onBackPressed();
        Home home = screen(shop, Home.class);
        // The lane titles change only after the lanes reload, so the English title is waited for.
        ShopRunner.waitFor("English lanes", () -> ShopRunner.texts(home.getView()).contains("SUMMER DRESSES"));

        // The bag now comes from the Belgian shop, at its price.
        assertEquals("WE-BE", prefs().getString("demandware_id", null));
        // The item added at the start is priced by that shop, so the bag subtotal becomes 44.95.
        ShopRunner.waitFor("Belgian bag", () -> shop.cartModel != null && Double.valueOf(44.95).equals(shop.cartModel.product_sub_total));
        assertTrue(ShopRunner.texts(ShopRunner.openCart(shop).getView()).contains("44.95"));
    }

    // ------------------------------------------------------------------ helpers

    private static View openSettings(MyActivity shop) {
        // Goes through the menu's help row each time, so it works from any screen that shows the
        // menu.
        fromMenu(shop, MENU_HELP, WeHelp.class).getView().findViewById(R.id.settings_but).performClick();
        return screen(shop, AccountSettings.class).getView();
    }

    /** Taps a row of the country or language list; returns the rows the list showed. */
    private static List<String> choose(MyActivity shop, int row) {
        // The country and language lists share the ChannelSetting screen and its cat_list.
        ListView list = (ListView) screen(shop, ChannelSetting.class).getView().findViewById(R.id.cat_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are read through the adapter's getView, so every row counts, whether or not it
            // is on screen.
            rows.addAll(ShopRunner.texts(list.getAdapter().getView(i, null, list)));
        }
        // The click passes row as both position and id, with a freshly built view for that row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return rows;
    }

    /** Taps a help row that opens a web page; checks the title and returns the loaded URL. */
    private static String page(MyActivity shop, WeHelp help, int row, String title) {
        help.getView().findViewById(row).performClick();
        WeChanelsWebView page = screen(shop, WeChanelsWebView.class);
        assertEquals(title, shop.actionbar_text.getText().toString());
        // The URL comes from the WebView's shadow: it is the last URL the view was asked to load.
        String url = shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        shop.onBackPressed();
        // Waiting for help again leaves the next row tap on a live help view.
        screen(shop, WeHelp.class);
        return url;
    }

    /** Eloqua's newsletter subscription of the e-mail address. */
    private boolean subscribed(String email) {
        try {
            // The search text email='…' is URL-encoded to serve as the query value.
            String search = URLEncoder.encode("email='" + email + "'", "UTF-8");
            // The first contact that matches the address supplies the id, which is used to reach
            // its subscription groups.
            String id = new JSONObject(ShopRunner.get(base + "/eloqua/API/REST/1.0/data/contacts?search=" + search))
                    .getJSONArray("elements").getJSONObject(0).getString("id");
            // The answer is isSubscribed of the first subscription group.
            return new JSONObject(ShopRunner.get(base + "/eloqua/API/REST/1.0/data/contact/" + id + "/email/groups/subscription"))
                    .getJSONArray("elements").getJSONObject(0).getBoolean("isSubscribed");
        } catch (Exception e) {
            // Any failed lookup, such as no matching contact, fails the test instead of reading as
            // unsubscribed.
            throw new AssertionError(e);
        }
    }
}
