/*
 * Runs as a JUnit test only so that Robolectric can host the activity; nothing is asserted and
 * every result goes to standard output. Before reading, each step waits through ShopRunner.waitFor
 * for the channels or the dialog, which arrive asynchronously. The language picker is opened after
 * the first country is chosen, so it lists that country's languages.
 */
package com.pelrino.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the replacement server, launches the launcher activity,
 * prints what its screen shows and the countries and languages it offers, and writes a picture of
 * the screen to target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Replacement server: " + ShopRunner.start().baseUrl());
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        // Blocks until settingsChannelList is set, before the screen is printed.
        ShopRunner.waitFor("channels", () -> activity.settingsChannelList != null);
        System.out.println("Screen: " + ShopRunner.texts(activity));
        View screen = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap the size of the decor view; GraphicsMode NATIVE
        // makes this drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws FileNotFoundException. PNG is lossless, so the quality
        // of 100 has no effect.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());

        activity.findViewById(R.id.country_but).performClick();
        ShopRunner.waitFor("picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Countries: " + items(countries.getListView().getAdapter()));
        shadowOf(countries).clickOnItem(0);
        activity.findViewById(R.id.language_but).performClick();
        // Both pickers are AlertDialogs, so the wait compares identity against the country dialog
        // to see the new one appear.
        ShopRunner.waitFor("language picker", () -> ShadowDialog.getLatestDialog() != countries);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Languages of the first country: " + items(languages.getListView().getAdapter()));
        languages.dismiss();
        System.out.println("Screen after choosing: " + ShopRunner.texts(activity));

    }

    /**
     * Joins the items' toString values with ", " between them; an empty adapter gives an empty
     * string.
     */
    private static String items(ListAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
        }
        return out.toString();
    }
}
