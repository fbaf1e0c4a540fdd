/*
 * Exercises the product detail fragment and its info page: prices, images, the colour and size
 * pickers, adding to the bag and the love action. Each test opens a product from the first home
 * lane or from a row of the women's category list, then reads results from views, from the latest
 * toast or dialog, or from the bag model on MyActivity. Tests that change the bag or the loved
 * items log in as the second seeded customer, and asynchronous steps are awaited with
 * ShopRunner.waitFor or settled with idle. The private helpers open a women's product by list row,
 * open the size picker and list its sizes, and collect the SKU ids in the shop's bag.
 */
package com.pelrino.app;

import static com.pelrino.app.ShopRunner.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Models.CartItemModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.WeProducts.Category;
import com.pelrino.app.WeProducts.CategoryLists;
import com.pelrino.app.WeProducts.CategoryViewPager;
import com.pelrino.app.WeProducts.Info;
import com.pelrino.app.WeProducts.ProductViewPager;
import com.pelrino.app.utils.Pickers.ColorPicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Product detail (colours, images, sizes, add to bag, love) and product info, on the
 * dress of the first home lane and the jeans of the women's list, in Dutch. Bram fills his own
 * bag and loved items, so Anna's seed data stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** Each test is a fresh start of the app. */
    @Before
    public void startServer() throws Exception {
        ShopRunner.start();
    }

    @Test
    public void productShowsItsPricesAndImagesAndChangesColour() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ProductViewPager dress = ShopRunner.openFirstHomeProduct(shop);
        // Two prices, each split into currency sign, whole euros and cents: 49.95 first, then
        // 39.95.
        assertEquals(Arrays.asList("€ ", "49", "95", "€ ", "39", "95"), ShopRunner.texts(dress.price_container));
        assertEquals(Arrays.asList("style-100002-20-1.png", "style-100002-20-2.png"), BrowseTest.shownImages(dress));

        // Opening the colour menu makes the chooser container visible and fills the picker.
        dress.view.findViewById(R.id.open_colors).performClick();
        assertEquals(View.VISIBLE, dress.choose_color_container.getVisibility());
        ColorPicker colours = (ColorPicker) dress.view.findViewById(R.id.color_picker);
        assertEquals(Arrays.asList("#c0392b", "#ffffff"), colours.myColorList);
        // Only the first colour is selected when the picker opens.
        assertEquals(Arrays.asList("#c0392b"), colours.getSelection());
        BrowseTest.circle(colours, "#ffffff").performClick();
        dress.confirm_button.performClick();
        // idle lets the posted work run so the images are reloaded before they are read.
        idle();

        // After confirming, the container is INVISIBLE, not GONE, and the image names change from
        // the -20- set to the -21- set.
        assertEquals(View.INVISIBLE, dress.choose_color_container.getVisibility());
        assertEquals(Arrays.asList("style-100002-21-1.png", "style-100002-21-2.png"), BrowseTest.shownImages(dress));
    }

    @Test
    public void onlyColoursAndSizesInStockAreOffered() {
        MyActivity shop = ShopRunner.logInSynced("bram@pelrino.example", "Welkom456");
        // The T-shirt's grey is sold out: with one colour left there is nothing to choose.
        ProductViewPager shirt = openWomenProduct(shop, 1);
        // With a single colour left the colour button is GONE.
        assertEquals(View.GONE, shirt.view.findViewById(R.id.open_colors).getVisibility());

        // Two back presses step out of the product before the jeans are opened through the helper
        // again.
        shop.onBackPressed();
        shop.onBackPressed();
        idle();
        ProductViewPager jeans = openWomenProduct(shop, 0);
        assertEquals(Arrays.asList("S", "M", "L"), sizesOffered(jeans));
        // Confirming the size picker with nothing chosen closes it, as chosenSizeGoesIntoTheBag
        // shows, which leaves the colour menu free to open.
        jeans.view.findViewById(R.id.confirm_button_size).performClick();
        // Black has no M left.
        jeans.view.findViewById(R.id.open_colors).performClick();
        BrowseTest.circle((ColorPicker) jeans.view.findViewById(R.id.color_picker), "#000000").performClick();
        jeans.confirm_button.performClick();
        idle();
        // After switching to black the size list drops M and keeps S and L.
        assertEquals(Arrays.asList("S", "L"), sizesOffered(jeans));
    }

    @Test
    public void aSkuWithoutPricesIsLeftOutAndAColourThatDoesNotReadCanStillBeChosen() throws Exception {
        // The second SKU has no prices array and is left out, so only skunumber 1 ends up in
        // skusList.
        DetailStyleOptions option = new DetailStyleOptions(new JSONObject("{\"colour_code\": \"#000000\", \"domains\": [], \"skus\": ["
                + "{\"skunumber\": 1, \"prices\": [{\"latestsellingprice\": 39.95}]}, {\"skunumber\": 2}]}"), null);
        assertEquals(1, option.skusList.size());
        assertEquals(1, option.skusList.get(0).skunumber);

        ColorPicker colours = new ColorPicker(RuntimeEnvironment.getApplication());
        colours.setPickerDimensions(7, 10, 2);
        // "multi" is not a hex code, yet the picker still accepts it as an entry.
        colours.setPickerColors(Arrays.asList("multi", "#000000"));
        colours.initialisePicker();
        colours.setSelection(Arrays.asList("#000000"));
        assertEquals(Arrays.asList("#000000"), colours.getSelection());
        // Clicking "multi" adds it to the existing selection, so the result holds both entries in
        // list order.
        BrowseTest.circle(colours, "multi").performClick();
        assertEquals(Arrays.asList("multi", "#000000"), colours.getSelection());
    }

    @Test
    public void chosenSizeGoesIntoTheBag() {
        MyActivity shop = ShopRunner.logInSynced("bram@pelrino.example", "Welkom456");
        ProductViewPager dress = ShopRunner.openFirstHomeProduct(shop);
        // The first opening of the size picker is left without a choice on purpose.
        sizesOffered(dress);
        ShadowToast.reset();
        dress.view.findViewById(R.id.confirm_button_size).performClick();
        // Confirming with no size picked gives the Dutch reminder toast and closes the picker.
        assertEquals("Kies eerst een maat.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dress.choose_size_container.getVisibility());

        sizesOffered(dress);
        // ShopRunner.textView finds the child of test_size whose text is "M".
        ShopRunner.textView(dress.view.findViewById(R.id.test_size), "M").performClick();
        dress.view.findViewById(R.id.confirm_button_size).performClick();
        // The wait matches the exact added text because the reminder toast from above is still the
        // latest toast, so a plain non-null check would end at once.
        ShopRunner.waitFor("added", () -> "Toegevoegd aan je tas.".equals(ShadowToast.getTextOfLatestToast()));
        // The bag is polled through bagSkus until the expected SKU shows up, since the add is
        // synced asynchronously.
        ShopRunner.waitFor("bag synced", () -> bagSkus(shop).contains("10000212"));
        // A non-empty cart badge shows the shop counted the new item.
        assertTrue(shop.cart_number.getText().length() > 0);
    }

    @Test
    public void loveAsksAGuestToLogInFirst() {
        MyActivity guest = ShopRunner.openShopAsGuest();
        ProductViewPager dress = ShopRunner.openFirstHomeProduct(guest);
        // matrix1 is tapped before matrix2, the love entry, is clicked.
        ShopRunner.tap(dress.view.findViewById(R.id.matrix1));
        dress.matrix2.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A guest gets a dialog asking to log in first instead of the item being loved.
        assertEquals("Log eerst in.", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(!dialog.isShowing());
        // Cancelling leaves the same dress fragment on screen, compared by identity.
        assertTrue(guest.getThisFrag() == dress);
    }

    @Test
    public void loveAddsTheShownColourToTheLovedItems() {
        MyActivity shop = ShopRunner.logInSynced("bram@pelrino.example", "Welkom456");
        ProductViewPager member = ShopRunner.openFirstHomeProduct(shop);
        // The second colour is chosen first so the loved item carries the SKU of the colour shown.
        member.view.findViewById(R.id.open_colors).performClick();
        BrowseTest.circle((ColorPicker) member.view.findViewById(R.id.color_picker), "#ffffff").performClick();
        member.confirm_button.performClick();
        idle();
        ShopRunner.tap(member.view.findViewById(R.id.matrix1));
        member.matrix2.performClick();
        // Waits for the exact loved text rather than any toast.
        ShopRunner.waitFor("loved", () -> "Toegevoegd aan je favorieten.".equals(ShadowToast.getTextOfLatestToast()));

        ShopRunner.openLovedItems(shop);
        assertEquals(1, shop.categoryClassReference.lv.getAdapter().getCount());
        // The row is built straight from the adapter with a null convertView, so it does not
        // depend on the list having laid out its rows.
        View row = shop.categoryClassReference.lv.getAdapter().getView(0, null, shop.categoryClassReference.lv);
        // The debug text shows the style number and the SKU of the colour that was shown when the
        // item was loved.
        assertEquals("styleNumber: 100002 sku: 10000221", ((TextView) row.findViewById(R.id.debug1)).getText().toString());
    }

    @Test
    public void infoShowsTheTextsAndWashingInstructions() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        ProductViewPager dress = ShopRunner.openFirstHomeProduct(shop);
        ShopRunner.tap(dress.view.findViewById(R.id.matrix1));
        // matrix5 in the same menu opens the info page.
        dress.matrix5.performClick();
        // The wait also requires isResumed so the info views are filled before they are read.
        ShopRunner.waitFor("info", () -> shop.getThisFrag() instanceof Info && shop.getThisFrag().isResumed());

        View info = shop.getThisFrag().getView();
        assertEquals("INFO", shop.actionbar_text.getText().toString());
        // The texts come in order: name, description, the washing heading and the instructions as
        // one multi-line string.
        assertEquals(Arrays.asList("Zomerjurk met bloemenprint", "Lichte jurk van viscose met bloemenprint en korte mouwen.",
                "Wasvoorschrift", "Chemisch reinigen: Nee\nStrijken: Ja\nDrogen in de droger: Nee"), ShopRunner.texts(info));

        // Back from info returns to the product fragment.
        shop.onBackPressed();
        idle();
        assertTrue(shop.getThisFrag() instanceof ProductViewPager);
    }

    // ------------------------------------------------------------------ helpers

    /** The single product of a row of the women's list (0 jeans, 1 tops). */
    private static ProductViewPager openWomenProduct(MyActivity shop, int row) {
        // The categories must be loaded before the side menu row is opened, or the women's list
        // would have nothing to show.
        ShopRunner.waitFor("categories", () -> ConnectionManager.getInstance(shop).getStyleCategory() != null);
        ShopRunner.openSideMenuRow(shop, 0);
        ShopRunner.waitFor("women", () -> shop.getThisFrag() instanceof CategoryLists
                && ((CategoryLists) shop.getThisFrag()).lv.getAdapter() != null);
        // The current category fragment is kept so the wait below can tell the new grid apart from
        // one that is already attached.
        Category before = shop.categoryClassReference;
        // The row click goes through the ListView's Robolectric shadow, which calls its item click
        // listener.
        shadowOf(((CategoryLists) shop.getThisFrag()).lv).performItemClick(row);
        ShopRunner.waitFor("grid", () -> shop.getThisFrag() instanceof CategoryViewPager
                && shop.categoryClassReference != before && shop.categoryClassReference.isResumed());
        ListView grid = shop.categoryClassReference.lv;
        // The first grid cell is built from the adapter and its image1 is clicked to open the
        // product.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image1).performClick();
        ProductViewPager product = ShopRunner.screen(shop, ProductViewPager.class);
        // idle lets the product finish loading before it is returned.
        idle();
        return product;
    }

    /** Opens the size picker through the product menu; returns the sizes it offers. */
    private static List<String> sizesOffered(ProductViewPager product) {
        ShopRunner.openSizes(product);
        assertEquals(View.VISIBLE, product.choose_size_container.getVisibility());
        // Returns the texts of the test_size children in the order they are shown.
        return ShopRunner.texts(product.view.findViewById(R.id.test_size));
    }

    private static List<String> bagSkus(MyActivity shop) {
        List<String> skus = new ArrayList<>();
        // Returns an empty list while the bag model or its items are still null, so a polling
        // caller simply keeps waiting.
        if (shop.cartModel != null && shop.cartModel.product_items != null) {
            for (CartItemModel item : shop.cartModel.product_items) {
                skus.add(item.product_id);
            }
        }
        return skus;
    }
}
