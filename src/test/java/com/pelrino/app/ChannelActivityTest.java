/*
 * Drives the launcher screen under Robolectric against a local server that ShopRunner starts. Each
 * test builds the activity, waits for the channel list to load, and then taps the country,
 * language and login buttons. The first test picks the second row in both pickers. It then checks
 * what is stored in the private preferences and which activity starts next. The second test checks
 * the toasts shown when steps are skipped.
 */
package com.pelrino.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelrino.app.AccountLogin.Intro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choose country and language on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    private ChannelActivity activity;

    @Before
    public void startChannelScreen() throws Exception {
        ShopRunner.start();
        activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        // The channel list is filled asynchronously, so without this wait the pickers could open
        // empty.
        ShopRunner.waitFor("channels", () -> activity.settingsChannelList != null);
    }

    private AlertDialog pick(int viewId) {
        activity.findViewById(viewId).performClick();
        // The click only schedules the dialog, so waiting until the latest dialog is an
        // AlertDialog keeps this from returning an older dialog or null.
        ShopRunner.waitFor("picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void choosingCountryAndLanguageStoresTheChannelAndOpensIntro() {
        AlertDialog countries = pick(R.id.country_but);
        // The country picker shows one row per loaded channel.
        assertEquals(activity.settingsChannelList.size(), countries.getListView().getAdapter().getCount());
        shadowOf(countries).clickOnItem(1);
        // The COUNTRY placeholder is replaced once the pick is applied, and only then does the
        // language button open its picker.
        ShopRunner.waitFor("country chosen", () -> !"COUNTRY".equals(text(R.id.country_value)));
        AlertDialog languages = pick(R.id.language_but);
        shadowOf(languages).clickOnItem(1);
        String language = text(R.id.language_value);

        activity.findViewById(R.id.login_but).performClick();
        ShopRunner.waitFor("intro", () -> activity.isFinishing());

        SharedPreferences prefs = activity.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        // Index 1 is the row clicked in the country picker; the id is joined with an empty string
        // because the preference holds it as text.
        assertEquals(activity.settingsChannelList.get(1).demandware_id + "", prefs.getString("demandware_id", null));
        assertEquals(language, prefs.getString("selected_language", "").toUpperCase());
        // The stored base URL points at the loopback server that ShopRunner.start runs.
        assertTrue(prefs.getString("demandware_base_url", "").startsWith("http://127.0.0.1"));
        assertEquals(Intro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageBeforeCountryAndEmptyChoiceAreRefused() {
        activity.findViewById(R.id.language_but).performClick();
        assertEquals("Choose a country first!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.login_but).performClick();
        assertEquals("Select both country and language fields", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
