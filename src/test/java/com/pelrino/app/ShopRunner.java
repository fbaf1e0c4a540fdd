package com.pelrino.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelrino.app.AccountLogin.AccountLogin;
import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.utils.ChangeWeServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/**
 * Test support: one replacement server per JVM, the app's server setting pointed at it, and a
 * wait that runs the main looper while the app's requests come back.
 */
public final class ShopRunner {

    private static ReplacementServer server;

    /** Starts the given server (or the plain one) and points the app at it. */
    public static ReplacementServer start(ReplacementServer replacement) throws Exception {
        if (server == null || (replacement != null && replacement != server)) {
            if (server != null) {
                server.stop();
            }
            server = (replacement == null ? new ReplacementServer() : replacement).start();
        }
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).edit()
                .putString("server_host", server.baseUrl()).commit();
        ChangeWeServer.initServerForConnectionManager(app);
        return server;
    }

    public static ReplacementServer start() throws Exception {
        return start(null);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity the given one started last; fails when it started another. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Chooses a country and a language on the launcher screen, as a user does; returns Intro. */
    public static Intro chooseChannel(int country, int language) {
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        waitFor("channels", () -> channels.settingsChannelList != null);
        channels.findViewById(R.id.country_but).performClick();
        waitFor("country picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(countries).clickOnItem(country);
        channels.findViewById(R.id.language_but).performClick();
        waitFor("language picker", () -> ShadowDialog.getLatestDialog() != countries);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(language);
        channels.findViewById(R.id.login_but).performClick();
        waitFor("intro", channels::isFinishing);
        return next(channels, Intro.class);
    }

    /** Chooses the first channel and skips the login: the shop as a guest sees it. */
    public static MyActivity openShopAsGuest() {
        Intro intro = chooseChannel(0, 0);
        intro.findViewById(R.id.skip).performClick();
        return next(intro, MyActivity.class);
    }

    /** Chooses the first channel and logs in on the login screen; returns the shop. */
    public static MyActivity logIn(String email, String password) {
        Intro intro = chooseChannel(0, 0);
        intro.findViewById(R.id.login).performClick();
        AccountLogin login = next(intro, AccountLogin.class);
        ((TextView) login.findViewById(R.id.user)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_but).performClick();
        waitFor("login", login::isFinishing);
        return next(login, MyActivity.class);
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private ShopRunner() {
    }
}
