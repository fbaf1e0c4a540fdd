/*
 * Robolectric tests drive the shop screen by screen: home lanes, the side menu, category lists,
 * the four-tile product grid with paging and colour, size and price filters, the product pager,
 * loved items and search. Each test reaches a screen through guestShop and the open helpers, then
 * reads state back from views: grid tiles through their debug labels, product pages through their
 * image file names, and list rows through ShopRunner.texts. Loading is asynchronous, so assertions
 * follow a wait on shop.getThisFrag() or on view contents, and idle() runs pending work after
 * taps. Helpers that read list children call populateItems first so that the rows exist.
 */
package com.pelrino.app;

import static com.pelrino.app.ShopRunner.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Home.Home;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.Search.Search;
import com.pelrino.app.StoreLocator.StoreLocator;
import com.pelrino.app.WeChanels.WeChanels;
import com.pelrino.app.WeProducts.CategoryLists;
import com.pelrino.app.WeProducts.CategoryViewPager;
import com.pelrino.app.WeProducts.OneImageFragment;
import com.pelrino.app.WeProducts.ProductView;
import com.pelrino.app.WeProducts.ProductViewPager;
import com.pelrino.app.utils.Pickers.ColorPicker;
import com.pelrino.app.utils.Pickers.TextPicker;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Home lanes, side menu, category lists and the product grid (paging, filters),
 * loved items and search, in the first channel (Dutch). The women's "Basics" list holds
 * eleven tops, one more than a page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Styles of the first Basics page, in grid order: ten of the eleven tops. The eleventh,
     * 100021, appears only once page 2 is loaded, and the paging tests build their expected lists
     * from this one.
     */
    private static final List<Integer> BASICS_PAGE_1 =
            Arrays.asList(100011, 100012, 100013, 100014, 100015, 100016, 100017, 100018, 100019, 100020);

    /** Each test is a fresh start of the app. */
    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each test reaches home from a newly started app and not from
        // the screen the last test left.
        ShopRunner.start();
    }

    // ------------------------------------------------------------------ home

    @Test
    public void homeListsTheLanesAndATapOpensTheProductOrTheCategory() {
        MyActivity shop = guestShop();
        // homeLanes waits for home and its lane adapter and lays out the rows, so texts and
        // performItemClick see all ten lanes.
        ListView lanes = homeLanes(shop);
        assertEquals(Arrays.asList("ZOMERJURKEN", "LICHT EN KLEURRIJK", "JEANSWEEK", "AL ONZE JEANS", "STIJLBLOG",
                "VIJF MANIEREN OM WIT TE DRAGEN", "ZOMERCAMPAGNE", "BEKIJK DE FILM", "LOOKBOOK", "STEDENTRIP"),
                ShopRunner.texts(lanes));

        // Lane 0 opens a single product; its images and prices belong to style 100002.
        shadowOf(lanes).performItemClick(0);
        ProductViewPager product = shownProduct(shop);
        assertEquals(Arrays.asList("style-100002-20-1.png", "style-100002-20-2.png"), shownImages(product));
        // Each price is split into currency sign, euros and cents, so two prices give six texts:
        // 49.95 followed by 39.95.
        assertEquals(Arrays.asList("€ ", "49", "95", "€ ", "39", "95"), ShopRunner.texts(product.price_container));

        shop.onBackPressed();
        // Lane 1 opens a category, not a product: the grid titled JEANS with a single style.
        shadowOf(homeLanes(shop)).performItemClick(1);
        shownGrid(shop);
        assertEquals("JEANS", shop.actionbar_text.getText().toString());
        assertEquals(Collections.singletonList(100001), tiles(shop));
    }

    @Test
    public void lookbookListsItsLooksAndVideoPlaysOnHome() {
        MyActivity shop = guestShop();
        // Row 4, LOOKBOOK, shows the look container with the lane's title and a list of two looks.
        shadowOf(homeLanes(shop)).performItemClick(4);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.look_container).getVisibility());
        assertEquals("LOOKBOOK", ((TextView) shop.findViewById(R.id.look_title)).getText().toString());
        ListView looks = (ListView) shop.findViewById(R.id.look_list);
        assertEquals(2, looks.getAdapter().getCount());

        // The first look opens a product pager; pagerStyles steps through its pages and reads each
        // style from the first image name, giving 100001 and 100003.
        shadowOf(looks).performItemClick(0);
        ProductViewPager look = shownProduct(shop);
        assertEquals(Arrays.asList(100001, 100003), pagerStyles(shop, look));

        shop.onBackPressed();
        // Row 3 plays the campaign film in home's web view. Only the end of the URL is checked, so
        // the server's base address does not matter.
        shadowOf(homeLanes(shop)).performItemClick(3);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.web_container).getVisibility());
        String video = shadowOf((android.webkit.WebView) shop.findViewById(R.id.home_web_view)).getLastLoadedUrl();
        assertTrue(video, video.endsWith("/media/summer-campaign"));
    }

    // ------------------------------------------------------------------ side menu

    @Test
    public void sideMenuListsTheShopsAndOpensTheirScreens() {
        MyActivity shop = guestShop();
        // The menu button shows the side menu; populateItems lays out its rows so that their texts
        // can be read.
        shop.findViewById(R.id.menu_sm).performClick();
        ListView menu = (ListView) shop.findViewById(R.id.side_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(menu).populateItems();
        // The shop rows come first; the account rows below them belong to the account jobs.
        assertEquals(Arrays.asList("Dames", "Heren", "Kids", "Blog", "WE kanalen", "Winkelzoeker"),
                ShopRunner.texts(menu).subList(0, 6));

        // Row 1 opens the men's category list. Its texts come in pairs of style count and then
        // name, so Broeken and Truien hold one style each.
        CategoryLists men = openFromSideMenu(shop, 1);
        assertEquals("HEREN", shop.actionbar_text.getText().toString());
        assertEquals(Arrays.asList("1", "Broeken", "1", "Truien"), ShopRunner.texts(men.lv));

        // Rows 4 and 5 open the channels screen and the store locator, and the menu is hidden
        // again once a row has been chosen.
        ShopRunner.openSideMenuRow(shop, 4);
        assertTrue(shop.getThisFrag() instanceof WeChanels);
        ShopRunner.openSideMenuRow(shop, 5);
        assertTrue(shop.getThisFrag() instanceof StoreLocator);
        assertEquals(View.GONE, menu.getVisibility());
    }

    // ------------------------------------------------------------------ categories and grid

    @Test
    public void categoryListLeadsToTheGridOfFourAndATileOpensTheProduct() {
        MyActivity shop = guestShop();
        // In the women's list the number before each name is its style count; Basics shows 11,
        // which matches the eleven tops.
        CategoryLists women = openFromSideMenu(shop, 0);
        assertEquals("DAMES", shop.actionbar_text.getText().toString());
        assertEquals(Arrays.asList("1", "Jeans", "1", "Tops", "1", "Jurken", "11", "Basics"), ShopRunner.texts(women.lv));

        // Row 3 is Basics. The grid adapter counts rows of four tiles, so the ten tiles of page 1
        // make 3 rows (4, 4 and 2).
        shadowOf(women.lv).performItemClick(3);
        shownGrid(shop);
        assertEquals("BASICS", shop.actionbar_text.getText().toString());
        assertEquals(3, grid(shop).getAdapter().getCount());
        assertEquals(BASICS_PAGE_1, tiles(shop));

        // The second tile of row 1 is slot 4 + 1 = 5 of BASICS_PAGE_1, which is 100016; its
        // product page shows one image and a single price of 19.95.
        gridRow(shop, 1).findViewById(R.id.image2).performClick();
        ProductViewPager product = shownProduct(shop);
        assertEquals(Collections.singletonList("style-100016-85-1.png"), shownImages(product));
        assertEquals(Arrays.asList("€ ", "19", "95"), ShopRunner.texts(product.price_container));
    }

    @Test
    public void titleDropdownSwitchesToASiblingCategory() {
        MyActivity shop = guestShop();
        // Jeans is row 0. On a category grid the title bar shows the down arrow, and tapping the
        // title opens the list of sibling categories.
        CategoryViewPager jeans = openWomen(shop, 0);
        assertEquals(View.VISIBLE, shop.down_selecotr.getVisibility());
        shop.actionbar_text.performClick();
        ListView siblings = (ListView) jeans.getView().findViewById(R.id.expandable_list);
        assertEquals(View.VISIBLE, siblings.getVisibility());
        // titles reads laid-out children only, so the rows are populated first.
        shadowOf(siblings).populateItems();
        assertEquals(Arrays.asList("Jeans", "Tops", "Jurken", "Basics"), titles(siblings));

        // Choosing Jurken replaces the grid with another CategoryViewPager. The wait compares
        // against the jeans fragment because an instanceof check alone would already pass on the
        // old grid.
        shadowOf(siblings).performItemClick(2);
        ShopRunner.waitFor("dresses", () -> shop.getThisFrag() != jeans && shop.getThisFrag() instanceof CategoryViewPager);
        shownGrid(shop);
        assertEquals("JURKEN", shop.actionbar_text.getText().toString());
        assertEquals(Collections.singletonList(100002), tiles(shop));
    }

    @Test
    public void scrollingTheGridToItsEndLoadsTheNextPageThenSaysThatIsAll() {
        MyActivity shop = guestShop();
        openWomen(shop, 3);
        // The toast shadow is cleared so that only toasts raised by the scrolls are seen.
        ShadowToast.reset();
        // Reaching the last row brings in page 2, which adds 100021 as the eleventh tile; eleven
        // tiles still fit in 3 rows (4, 4 and 3).
        scrollToEnd(shop);
        ShopRunner.waitFor("page 2", () -> tiles(shop).size() == 11);
        List<Integer> all = new ArrayList<>(BASICS_PAGE_1);
        all.add(100021);
        assertEquals(all, tiles(shop));
        assertEquals(3, grid(shop).getAdapter().getCount());

        // A second scroll finds no further page: the grid keeps its eleven tiles and a toast says
        // that is all.
        scrollToEnd(shop);
        ShopRunner.waitFor("end toast", () -> "Alle producten".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, tiles(shop).size());
    }

    @Test
    public void swipingTheProductPagerToTheLastProductLoadsTheNextPage() {
        MyActivity shop = guestShop();
        openWomen(shop, 3);
        // The first tile of row 2 is slot 8, which is 100019. The pager opens holding the ten
        // products of page 1.
        gridRow(shop, 2).findViewById(R.id.image1).performClick();
        ProductViewPager pager = shownProduct(shop);
        assertEquals(10, pager.pager.getAdapter().getCount());

        // Moving to the last of the ten pages loads page 2 into the pager, so its count grows to
        // 11, and page 10 then shows 100021.
        pager.pager.setCurrentItem(9);
        ShopRunner.waitFor("page 2 in the pager", () -> pager.pager.getAdapter().getCount() == 11);
        pager.pager.setCurrentItem(10);
        idle();
        assertEquals(Collections.singletonList("style-100021-90-1.png"), shownImages(pager));

        // Back from the bag, the pager still shows the last product, among all eleven.
        shop.shopping_bag.performClick();
        // The bag opens the cart screen. Going back must restore the pager on the same page and
        // with all eleven products, and the 29.95 price of the last product shows this.
        ShopRunner.screen(shop, MyCart.class);
        shop.onBackPressed();
        shownProduct(shop);
        assertEquals(Arrays.asList("€ ", "29", "95"), ShopRunner.texts(pager.price_container));
        assertEquals(11, pager.pager.getAdapter().getCount());
    }

    @Test
    public void colourFilterKeepsTheStylesInTheChosenColours() {
        MyActivity shop = guestShop();
        CategoryViewPager basics = openWomen(shop, 3);
        // matrix1 is the drag handle of the filter buttons. Tapping it shows the buttons, and
        // matrix3 then opens the colour picker.
        View handle = basics.getView().findViewById(R.id.matrix1);
        assertEquals(View.VISIBLE, handle.getVisibility());

        ShopRunner.tap(handle);
        basics.getView().findViewById(R.id.matrix3).performClick();
        assertEquals(View.VISIBLE, basics.getView().findViewById(R.id.choose_color_container).getVisibility());
        ColorPicker colours = (ColorPicker) basics.getView().findViewById(R.id.color_picker);
        // The picker offers eleven colours. circle finds a circle by its colour string, and two
        // colours are chosen before confirming.
        assertEquals(11, colours.myColorList.size());
        circle(colours, "#00838f").performClick();
        circle(colours, "#c62828").performClick();
        basics.getView().findViewById(R.id.confirm_button).performClick();

        // Only styles in either of the two colours remain, 100013 and 100019, and the picker panel
        // is hidden again.
        ShopRunner.waitFor("filtered grid", () -> tiles(shop).equals(Arrays.asList(100013, 100019)));
        assertEquals(View.INVISIBLE, basics.getView().findViewById(R.id.choose_color_container).getVisibility());
    }

    @Test
    public void sizeFilterKeepsTheStylesWithThatSizeInStock() {
        MyActivity shop = guestShop();
        CategoryViewPager basics = openWomen(shop, 3);
        // With the same handle, matrix2 opens the size picker, which lists only S and M.
        ShopRunner.tap(basics.getView().findViewById(R.id.matrix1));
        basics.getView().findViewById(R.id.matrix2).performClick();
        TextPicker sizes = (TextPicker) basics.getView().findViewById(R.id.text_picker);
        assertEquals(Arrays.asList("S", "M"), ShopRunner.texts(sizes));
        ShopRunner.textView(sizes, "M").performClick();
        basics.getView().findViewById(R.id.confirm_button_size).performClick();

        // Every third top has no M left.
        ShopRunner.waitFor("filtered grid", () -> tiles(shop).equals(Arrays.asList(100012, 100013, 100015, 100016, 100018, 100019, 100021)));
    }

    @Test
    public void priceSliderFilterKeepsTheStylesFromTheChosenPrice() {
        MyActivity shop = guestShop();
        // pricePanel opens the price filter. Texts 2 to 7 of the panel are the low and high
        // bounds, 9.00 and 30.00, each as sign, euros and cents.
        View panel = pricePanel(openWomen(shop, 3));
        assertEquals(Arrays.asList("€ ", "9", "00", "€ ", "30", "00"), ShopRunner.texts(panel).subList(2, 8));

        // The left thumb dragged to the middle of the 288 px slider: about 19.50 of 9..30.
        DoubleSlider slider = (DoubleSlider) panel.findViewById(R.id.m_double_slider);
        // Child 1 of the slider is the left thumb. The events go to the thumb itself, starting at
        // x = 1 inside it and moving to x = 160.
        View left = slider.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 0, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 0, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 0, 0));
        // The low bound now reads 19.50. After confirming, the filter keeps the styles from that
        // price, 100017 to 100021.
        assertEquals(Arrays.asList("€ ", "19", "50"), ShopRunner.texts(panel).subList(2, 5));
        panel.findViewById(R.id.confirm_button_price).performClick();

        ShopRunner.waitFor("filtered grid", () -> tiles(shop).equals(Arrays.asList(100017, 100018, 100019, 100020, 100021)));
        // The filter stores the low price as "20" while the label shows 19.50.
        assertEquals("20", shop.modifiedCategoryFilter.low_price);
    }

    @Test
    public void priceSliderFilterKeepsTheStylesUpToTheChosenPrice() {
        MyActivity shop = guestShop();
        View panel = pricePanel(openWomen(shop, 3));

        // The right thumb, at the slider's end, dragged on the slider to its middle: 19.50 of 9..30.
        DoubleSlider slider = (DoubleSlider) panel.findViewById(R.id.m_double_slider);
        // Child 2 is the right thumb. Here the events go to the slider at the thumb's centre, so
        // the slider has to pick the thumb from the touch point.
        View right = slider.getChildAt(2);
        float y = right.getY() + right.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right.getX() + right.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, y, 0));
        // The high bound, texts 5 to 7, reads 19.50. The grid keeps 100011 to 100016, and the
        // filter stores "20" as the high price.
        assertEquals(Arrays.asList("€ ", "19", "50"), ShopRunner.texts(panel).subList(5, 8));
        panel.findViewById(R.id.confirm_button_price).performClick();

        ShopRunner.waitFor("filtered grid", () -> tiles(shop).equals(Arrays.asList(100011, 100012, 100013, 100014, 100015, 100016)));
        assertEquals("20", shop.modifiedCategoryFilter.high_price);
    }

    // ------------------------------------------------------------------ loved items

    @Test
    public void lovedItemsAreListedFromTheCartAndALongTapRemovesOne() {
        // Loved items belong to an account, so a synced login is used in place of guestShop.
        MyActivity shop = ShopRunner.logInSynced("anna@pelrino.example", "Welkom123");
        List<Integer> before = openLovedItems(shop);
        assertEquals("FAVORIETEN", shop.actionbar_text.getText().toString());
        assertTrue(before.toString(), before.contains(100002));

        // The grid holds four tiles a row, so slot / 4 gives the row and slot % 4 picks the tile;
        // slot 5 would be row 1, image2.
        int slot = before.indexOf(100002);
        View tile = gridRow(shop, slot / 4).findViewById(new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4}[slot % 4]);
        // A long tap asks for confirmation in a dialog. Its positive button removes the item, and
        // a toast confirms the removal.
        tile.performLongClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Verwijderen?", ((TextView) dialog.findViewById(R.id.text_to_ask)).getText().toString());
        dialog.findViewById(R.id.positive_but).performClick();
        ShopRunner.waitFor("removed", () -> tiles(shop).size() == before.size() - 1);
        assertEquals("Item deleted!", ShadowToast.getTextOfLatestToast());

        // The server forgot it too: the list opened again lacks it.
        shop.onBackPressed();
        idle();
        assertTrue(!openLovedItems(shop).contains(100002));
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchOfThreeOrMoreLettersListsTheResults() {
        MyActivity shop = guestShop();
        // Before any search, the screen lists the three top-level shops and the search bar is
        // shown.
        Search search = openSearch(shop);
        assertEquals(Arrays.asList("Dames", "Heren", "Kids"), ShopRunner.texts(search.getView()));
        assertEquals(View.VISIBLE, shop.search_container.getVisibility());

        // A search of four letters lands on the grid with the one matching dress.
        searchFor(shop, search, "jurk");
        shownGrid(shop);
        assertEquals(Collections.singletonList(100002), tiles(shop));

        // On the results the bar's own search takes over.
        ((EditText) shop.findViewById(R.id.search_et)).setText("slim jeans");
        shop.search.performClick();
        // The lv check guards the wait while the grid is rebuilt for the new results.
        ShopRunner.waitFor("new results", () -> shop.categoryClassReference.lv != null && tiles(shop).equals(Collections.singletonList(100001)));

        // A search that finds nothing leaves the results on screen as they were.
        ShadowToast.reset();
        ((EditText) shop.findViewById(R.id.search_et)).setText("xyzzy");
        shop.search.performClick();
        ShopRunner.waitFor("no result", () -> ShadowToast.getTextOfLatestToast() != null);
        // The model list keeps the one earlier result, so the grid still shows 100001.
        assertEquals(1, shop.detailStyleModelList.size());
        assertEquals(Collections.singletonList(100001), tiles(shop));
    }

    @Test
    public void shortSearchIsRefusedAndNoResultIsSaid() {
        MyActivity shop = guestShop();
        Search search = openSearch(shop);
        ShadowToast.reset();
        // Two letters are refused at once with a toast and the search screen stays, so no wait is
        // needed.
        searchFor(shop, search, "je");
        assertEquals("Geen producten gevonden. Vul minstens drie letters in.", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.getThisFrag() == search);

        // Five letters with no match do not leave the screen either. The answer comes later, as a
        // text on the search screen carrying the same message.
        searchFor(shop, search, "xyzzy");
        TextView noResult = (TextView) search.getView().findViewById(R.id.no_result_text);
        ShopRunner.waitFor("no result", () -> noResult.getVisibility() == View.VISIBLE);
        assertEquals("Geen producten gevonden. Vul minstens drie letters in.", noResult.getText().toString());
        assertTrue(shop.getThisFrag() == search);

        // The bar's search refuses short words the same way.
        searchFor(shop, search, "basic");
        shownGrid(shop);
        ShadowToast.reset();
        ((EditText) shop.findViewById(R.id.search_et)).setText("ba");
        // The bar's refusal is checked right after the click, with no wait, just as on the search
        // screen.
        shop.search.performClick();
        assertEquals("Geen producten gevonden. Vul minstens drie letters in.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchResultsPageOnWithoutRepeats() {
        MyActivity shop = guestShop();
        // The first page of basic results has ten tiles, and scrolling to the end adds exactly
        // 100020 and 100021.
        searchFor(shop, openSearch(shop), "basic");
        shownGrid(shop);
        List<Integer> first = tiles(shop);
        assertEquals(10, first.size());
        scrollToEnd(shop);
        ShopRunner.waitFor("page 2", () -> tiles(shop).size() > 10);
        idle();
        List<Integer> all = new ArrayList<>(first);
        all.addAll(Arrays.asList(100020, 100021));
        // Comparing whole lists fails on any style that page 2 repeats from page 1.
        assertEquals(all, tiles(shop));
    }

    // ------------------------------------------------------------------ helpers

    /** The shop as a guest sees it, once home and the top-level categories are loaded. */
    private static MyActivity guestShop() {
        MyActivity shop = ShopRunner.openShopAsGuest();
        // The second wait also needs the style categories to be held by ConnectionManager, so that
        // the category screens opened next have them.
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        ShopRunner.waitFor("categories", () -> ConnectionManager.getInstance(shop).getStyleCategory() != null);
        return shop;
    }

    private static ListView homeLanes(MyActivity shop) {
        ShopRunner.waitFor("home", () -> shop.getThisFrag() instanceof Home);
        ListView lanes = (ListView) shop.findViewById(R.id.home_list);
        // Waiting for the adapter before populateItems makes sure row views exist for texts and
        // performItemClick.
        ShopRunner.waitFor("lanes", () -> lanes.getAdapter() != null);
        shadowOf(lanes).populateItems();
        return lanes;
    }

    private static CategoryLists openFromSideMenu(MyActivity shop, int row) {
        ShopRunner.openSideMenuRow(shop, row);
        // Waits for both the list screen and its adapter, then lays out the rows.
        ShopRunner.waitFor("category list", () -> shop.getThisFrag() instanceof CategoryLists
                && ((CategoryLists) shop.getThisFrag()).lv.getAdapter() != null);
        CategoryLists lists = (CategoryLists) shop.getThisFrag();
        shadowOf(lists.lv).populateItems();
        return lists;
    }

    /** Opens a row of the women's list (0 jeans, 1 tops, 2 dresses, 3 basics). */
    private static CategoryViewPager openWomen(MyActivity shop, int row) {
        shadowOf(openFromSideMenu(shop, 0).lv).performItemClick(row);
        return shownGrid(shop);
    }

    /** Opens the grid's price filter through the drag button; returns its panel. */
    private static View pricePanel(CategoryViewPager grid) {
        // The tap shows the filter buttons and matrix5 opens the price panel; idle lets the panel
        // lay out before it is read.
        ShopRunner.tap(grid.getView().findViewById(R.id.matrix1));
        grid.getView().findViewById(R.id.matrix5).performClick();
        idle();
        return grid.getView().findViewById(R.id.choose_price_container);
    }

    private static CategoryViewPager shownGrid(MyActivity shop) {
        // The grid counts as shown only when the activity's categoryClassReference has a view and
        // is resumed, because grid() reads its lv.
        ShopRunner.waitFor("product grid", () -> shop.getThisFrag() instanceof CategoryViewPager
                && shop.categoryClassReference != null && shop.categoryClassReference.getView() != null
                && shop.categoryClassReference.isResumed());
        idle();
        return (CategoryViewPager) shop.getThisFrag();
    }

    private static ListView grid(MyActivity shop) {
        return shop.categoryClassReference.lv;
    }

    private static View gridRow(MyActivity shop, int row) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // below the visible area can be read too.
        return grid(shop).getAdapter().getView(row, null, grid(shop));
    }

    /**
     * The style on each tile of the grid, row by row. The grid writes it into each tile's label
     * as "styleNumber: N sku: ..."; empty tiles of the last row say otherwise.
     */
    private static List<Integer> tiles(MyActivity shop) {
        List<Integer> styles = new ArrayList<>();
        // Each row holds up to four tiles. A label such as "styleNumber: 100016 sku: ..." split on
        // spaces gives "100016", and labels of empty tiles are skipped.
        for (int r = 0; r < grid(shop).getAdapter().getCount(); r++) {
            View row = gridRow(shop, r);
            for (int id : new int[]{R.id.debug1, R.id.debug2, R.id.debug3, R.id.debug4}) {
                String label = ((TextView) row.findViewById(id)).getText().toString();
                if (label.startsWith("styleNumber: ")) {
                    styles.add(Integer.parseInt(label.split(" ")[1]));
                }
            }
        }
        return styles;
    }

    /** Scrolls the grid to its last row, as a user's fling does. */
    private static void scrollToEnd(MyActivity shop) {
        ListView grid = grid(shop);
        // Selecting the last row and laying out the list brings the list to its end; idle then
        // runs the work this starts, such as the next-page load the tests wait for.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        shadowOf(grid).populateItems();
        idle();
    }

    private static ProductViewPager shownProduct(MyActivity shop) {
        // idle after the wait lets the pager lay out its pages before they are read.
        ShopRunner.waitFor("product", () -> shop.getThisFrag() instanceof ProductViewPager);
        idle();
        return (ProductViewPager) shop.getThisFrag();
    }

    /** The image files on the product page shown, in page order. */
    static List<String> shownImages(ProductViewPager pager) {
        // Only the current page's image fragments are read, and each URL is cut to the file name
        // after its last slash.
        ProductView page = pager.frag_list.get(pager.pager.getCurrentItem());
        List<String> files = new ArrayList<>();
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            String url = ((OneImageFragment) f).mContent;
            files.add(url.substring(url.lastIndexOf('/') + 1));
        }
        // Sorting by name puts "-1" before "-2", so the order does not depend on the fragment
        // manager.
        Collections.sort(files);
        return files;
    }

    /** The style of each product page, as its first image names it. */
    private static List<Integer> pagerStyles(MyActivity shop, ProductViewPager pager) {
        List<Integer> styles = new ArrayList<>();
        for (int i = 0; i < pager.pager.getAdapter().getCount(); i++) {
            // Each page is made current and idle is run so that its image fragments exist;
            // "style-100002-20-1.png" split on dashes gives 100002.
            pager.pager.setCurrentItem(i);
            idle();
            styles.add(Integer.parseInt(shownImages(pager).get(0).split("-")[1]));
        }
        return styles;
    }

    static View circle(ColorPicker picker, String colour) {
        // The picker is rows of ColorCircle views. The first circle whose colour string equals the
        // one asked for is returned, and if none matches the test fails with the colour named.
        for (int r = 0; r < picker.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) picker.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (colour.equals(((com.pelrino.app.utils.Pickers.ColorCircle) row.getChildAt(i)).getCircleColor())) {
                    return row.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no colour " + colour);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads only laid-out children, so the list must be populated first.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
        }
        return titles;
    }

    private static Search openSearch(MyActivity shop) {
        // selector opens the search screen. The wait also needs the screen resumed so that its
        // view can be used.
        shop.selector.performClick();
        ShopRunner.waitFor("search", () -> shop.getThisFrag() instanceof Search && shop.getThisFrag().isResumed());
        return (Search) shop.getThisFrag();
    }

    private static void searchFor(MyActivity shop, Search search, String words) {
        ((EditText) shop.findViewById(R.id.search_et)).setText(words);
        search.getView().findViewById(R.id.search).performClick();
        idle();
    }

    /** Opens the cart, then the heart beside it; returns the styles listed. */
    private static List<Integer> openLovedItems(MyActivity shop) {
        ShopRunner.openLovedItems(shop);
        return tiles(shop);
    }
}
