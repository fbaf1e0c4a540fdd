package com.pelrino.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelrino.app.utils.ChangeWeServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
