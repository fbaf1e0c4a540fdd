package com.pelrino.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelrino.app.AccountSettings.WeHelp;
import com.pelrino.app.Adapters.SlidingMenuAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.DownloaderCallback;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Footer.FooterWrapper;
import com.pelrino.app.Home.Home;
import com.pelrino.app.Models.CartItemModel;
import com.pelrino.app.Models.CartModel;
import com.pelrino.app.Models.CheckOutModel;
import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.Models.DemandwareAdressModel;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.FilterModel;
import com.pelrino.app.Models.GoogleAnalyticsProductModel;
import com.pelrino.app.Models.InboxItemModel;
import com.pelrino.app.Models.MenuModel;
import com.pelrino.app.Models.OrderReceipt.Document;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.SettingsModel;
import com.pelrino.app.Models.ShippingAddressModel;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.Search.Search;
import com.pelrino.app.StoreLocator.StoreLocator;
import com.pelrino.app.WeAccount.AccountView;
import com.pelrino.app.WeAccount.Orders;
import com.pelrino.app.WeAccount.WeInboxList;
import com.pelrino.app.WeChanels.WeChanels;
import com.pelrino.app.WeProducts.Category;
import com.pelrino.app.WeProducts.CategoryLists;
import com.pelrino.app.WeProducts.CategoryViewPager;
import com.pelrino.app.WeProducts.ProductViewPager;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's single activity. It owns the action bar views, the fragment container, the five-tab
 * footer and the side menu, and it keeps the state the hosted fragments share: the product lists
 * and paging, the cart, the checkout choices and the account data. Fragments read and write these
 * fields directly, so they are public and start with usable values.
 */
public class MyActivity extends AppCompatActivity {

    /**
     * Back-stack name of the transaction that opened a footer screen. Popping it, inclusive, closes
     * the footer screen and everything opened from it.
     */
    private static final String FOOTER_SCREENS = "footer_screens";

    // ------------------------ Session state shared with ConnectionManager and the interceptor ---
    // Read and written from network threads as well, hence volatile.

    public static volatile String BearerToken;
    public static volatile String BasketETag;
    /**
     * Only kept in memory: SyncCart creates a basket while it is null.
     */
    public static volatile String BasketID;
    public static volatile String Cookie;
    public static volatile String AccountETag;
    /**
     * Set by the price recalculation of SyncCart(..., true) when an item can no longer be bought.
     */
    public static volatile boolean notAllowedToEnterAdyen = false;
    /**
     * Set by every cart resync: true while any cart item is not available in the asked quantity.
     */
    public static volatile boolean notAllowedToBuy = false;
    public static volatile Location lastKnownLocation;

    // ------------------------ Action bar views, bound in onCreate -------------------------------

    public RelativeLayout actionBar;
    public TextView actionbar_text;
    public ImageView logo;
    public ImageView selector;
    public ImageView shopping_bag;
    public TextView cart_number;
    public LinearLayout love_container;
    public LinearLayout search_container;
    public ImageView search;
    public ImageView down_selecotr;
    /**
     * Hidden control whose click closes the current footer or account screen. Those screens route
     * their own header button to it.
     */
    public ImageView actionbar_close;
    public LinearLayout delete_container;

    // ------------------------ Navigation flags ----------------------------------------------------

    /**
     * True while a top-level screen is resumed; the screens set and clear it themselves.
     */
    public boolean top_frag = false;
    /**
     * True while a coupon detail is resumed.
     */
    public boolean backCouponIssue = false;
    /**
     * Suppresses exactly one cart sync in MyCart.
     */
    public boolean dontDoAll = false;
    public boolean executed = false;
    /**
     * One-shot flag: the country changed and the settings screen must react once.
     */
    public boolean panic_country_changed = false;
    /**
     * Push is accepted until the user turns it off in the settings.
     */
    public boolean accept_push = true;

    // ------------------------ Product and category browsing --------------------------------------

    public List<DetailStyleModel> detailStyleModelList = new ArrayList<DetailStyleModel>();
    /**
     * Selected colour per product position. The pager uses set, so it starts with one entry per
     * possible position.
     */
    public List<Integer> curent_product_selected_color = new ArrayList<Integer>(Collections.nCopies(1000, 0));
    public boolean isSearch = false;
    /**
     * False only for the wishlist grid.
     */
    public boolean normal_category_views = true;
    public String searchWords = "";
    /**
     * Next page to load; an empty value disables loading.
     */
    public String param_page_for_loadDetailStyles = "1";
    public int param_id_for_loadDetailStyles = 0;
    public String param_name_for_loadDetailStyles = "";
    public String param_lang_for_loadDetailStyles = "1";
    public int current_category_page = 0;
    public int category_page_count = 0;
    public int category_item_count = 0;
    /**
     * Filters of the tapped category; null until a category is opened from a list.
     */
    public FilterModel selectedCategoryFilters;
    /**
     * The filter the user applied; null while none is applied.
     */
    public FilterModel modifiedCategoryFilter;
    public ArrayList<StyleCategory> subCategoryList = new ArrayList<StyleCategory>();
    public StyleCategory initialCallCat;
    public Category categoryClassReference;
    /**
     * The product pager on screen; keep_track_of_position draws its image dots.
     */
    public ProductViewPager product_view_pager;
    public ViewPager.OnPageChangeListener listener;
    public int curentIndex = 0;
    /**
     * A page selection that the next ProductView replays once.
     */
    public boolean execute = false;
    public boolean on_page_selected_called = false;
    public int curent_image_to_focus_index = 0;
    public int curent_selected_category_index = 0;

    // ------------------------ Cart and checkout --------------------------------------------------

    /**
     * The basket of the last successful resync; null until the first one has finished.
     */
    public CartModel cartModel;
    /**
     * One style per cart item, in the order of cartModel.product_items. Null until the first
     * resync, and only ever set together with cartModel.
     */
    public List<DetailStyleModel> cartStyleList;
    public int selected_cart_index = 0;
    public CartItemModel selected_cart_cim;
    public DetailStyleModel selected_cart_dsm;
    public DetailStyleOptions selected_cart_dso;
    public DetailStyleSkus selected_cart_dsk;
    public List<CouponModel> couponModelList = new ArrayList<CouponModel>();
    public List<CheckOutModel> selected_cart_check_out_model_list = new ArrayList<CheckOutModel>();
    public List<DemandwareAdressModel> selected_cart_adresses_model_list = new ArrayList<DemandwareAdressModel>();
    public CheckOutModel selectedCheckOutModel;
    public ShippingAddressModel selectedShippingAdressModel;
    public String delivery_method = "";
    /**
     * Order number from submitPayment; null until an order is submitted, which
     * PaymentConfirmation reports as a missing number.
     */
    public String order_no;

    // ------------------------ Account and settings -----------------------------------------------

    public List<SettingsChannelModel> settingsChannelList = new ArrayList<SettingsChannelModel>();
    public SettingsModel settings;
    public String selectedCountry = "";
    /**
     * The receipts shown by Orders.
     */
    public ArrayList<Document> receiptOrders = new ArrayList<Document>();
    /**
     * The inbox messages, downloaded when the activity starts.
     */
    public List<InboxItemModel> inboxItemList = new ArrayList<InboxItemModel>();

    // ------------------------ Private views and state --------------------------------------------

    private View fragment_container;
    private EditText search_et;
    private ListView side_menu;
    private SlidingMenuAdapter side_menu_adapter;
    private FooterWrapper footerWrapper;
    /**
     * Category id of each side menu row, as SlidingMenuAdapter matches them for the row colour.
     */
    private final List<String> side_menu_ids = new ArrayList<String>();
    /**
     * True from selectFooterItem until that footer screen is closed again.
     */
    private boolean footerScreenShown = false;
    /**
     * The home attached last; regetLanes reaches it while another screen covers it.
     */
    private Home lastHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity);

        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        actionbar_text = (TextView) actionBar.findViewById(R.id.actionbar_text);
        logo = (ImageView) actionBar.findViewById(R.id.logo);
        selector = (ImageView) actionBar.findViewById(R.id.selector);
        shopping_bag = (ImageView) actionBar.findViewById(R.id.shopping_bag);
        cart_number = (TextView) actionBar.findViewById(R.id.cart_number);
        love_container = (LinearLayout) actionBar.findViewById(R.id.love_container);
        search_container = (LinearLayout) actionBar.findViewById(R.id.search_container);
        search = (ImageView) actionBar.findViewById(R.id.search);
        down_selecotr = (ImageView) actionBar.findViewById(R.id.down_selecotr);
        actionbar_close = (ImageView) actionBar.findViewById(R.id.actionbar_close);
        delete_container = (LinearLayout) actionBar.findViewById(R.id.delete_container);
        search_et = (EditText) actionBar.findViewById(R.id.search_et);
        ImageView menu_sm = (ImageView) actionBar.findViewById(R.id.menu_sm);
        fragment_container = findViewById(R.id.fragment_container);
        side_menu = (ListView) findViewById(R.id.side_menu);

        // Sets the static context and the server URLs before anything talks to the server.
        ConnectionManager.getInstance(this);
        // Labels are looked up from the first fragment on, so the stored translations come first.
        TranslationHelper.getTranslations(this);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        search_et.setHint(TranslationHelper.getTranslationValueForLabel(this, "label_search"));

        shopping_bag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new MyCart());
            }
        });

        // The arrow beside the logo opens the shop chooser: women, men, kids and the search field.
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new Search());
            }
        });

        // The heart shown beside the bag opens the loved items.
        love_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLovedItems();
            }
        });

        // Closes the open footer screen, and whatever was opened from it, and returns to the shop.
        // Any other screen that routes its header button here is closed like a back step.
        actionbar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (footerScreenShown) {
                    getSupportFragmentManager().popBackStack(FOOTER_SCREENS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        menu_sm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                side_menu.setVisibility(side_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Leaving the footer screens with back, or by any pop, gives the shop its bar back and
        // leaves no tab lit.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (footerScreenShown && !isFooterScreenOnBackStack()) {
                    footerScreenShown = false;
                    actionBar.setVisibility(View.VISIBLE);
                    footerWrapper.grayOutAllIcons();
                }
            }
        });

        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
                if (fragment instanceof Home) {
                    lastHome = (Home) fragment;
                }
            }
        });

        footerWrapper = new FooterWrapper(this, (LinearLayout) findViewById(R.id.main_footer));

        setUpSideMenu();
        loadTopCategories();
        loadInboxItems(null);
        resyncCart(null, false);

        // A footer screen restored on the back stack keeps the shop's bar hidden.
        footerScreenShown = isFooterScreenOnBackStack();
        if (footerScreenShown) {
            actionBar.setVisibility(View.GONE);
        }

        // After a recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new Home())
                    .commit();
        }
    }

    /**
     * Back first closes an open side menu; otherwise it pops one screen, or leaves the activity
     * from the first one.
     */
    @Override
    public void onBackPressed() {
        if (side_menu.getVisibility() == View.VISIBLE) {
            side_menu.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Rows: women, men, kids (the first three top-level categories), blog, WE channels, the
     * store locator, then the account (member card), inbox and help screens. The chosen row stays
     * highlighted.
     */
    private void setUpSideMenu() {
        List<MenuModel> rows = new ArrayList<MenuModel>();
        rows.add(new MenuModel(0, TranslationHelper.getTranslationValueForLabel(this, "label_shop_women")));
        side_menu_ids.add("12");
        rows.add(new MenuModel(1, TranslationHelper.getTranslationValueForLabel(this, "label_shop_men")));
        side_menu_ids.add("11");
        rows.add(new MenuModel(2, TranslationHelper.getTranslationValueForLabel(this, "label_shop_kids")));
        side_menu_ids.add("00");
        rows.add(new MenuModel(3, TranslationHelper.getTranslationValueForLabel(this, "menu_blog")));
        side_menu_ids.add("blog");
        rows.add(new MenuModel(4, TranslationHelper.getTranslationValueForLabel(this, "menu_we_channels")));
        side_menu_ids.add("channels");
        rows.add(new MenuModel(5, TranslationHelper.getTranslationValueForLabel(this, "menu_store_locator")));
        side_menu_ids.add("storelocator");
        // The account screens nothing else opens: the member card, the inbox and help.
        rows.add(new MenuModel(6, TranslationHelper.getTranslationValueForLabel(this, "menu_account")));
        side_menu_ids.add("account");
        rows.add(new MenuModel(7, TranslationHelper.getTranslationValueForLabel(this, "label_account_inbox")));
        side_menu_ids.add("inbox");
        rows.add(new MenuModel(8, TranslationHelper.getTranslationValueForLabel(this, "label_help_menu")));
        side_menu_ids.add("help");

        side_menu_adapter = new SlidingMenuAdapter(this, rows);
        side_menu.setAdapter(side_menu_adapter);
        side_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String menuId = side_menu_ids.get(position);
                side_menu_adapter._is_selected = position;
                side_menu_adapter.hardcoded_category_ids = menuId;
                side_menu_adapter.notifyDataSetChanged();
                side_menu.setVisibility(View.GONE);

                // A shop screen chosen from the menu closes an open footer screen first.
                if (footerScreenShown) {
                    getSupportFragmentManager().popBackStackImmediate(FOOTER_SCREENS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                if (menuId.equals("blog")) {
                    // The blog posts are lanes of home.
                    forceReplaceHome(new Home());
                } else if (menuId.equals("channels")) {
                    replaceFragment(new WeChanels());
                } else if (menuId.equals("storelocator")) {
                    replaceFragment(new StoreLocator());
                } else if (menuId.equals("account")) {
                    replaceFragment(new AccountView());
                } else if (menuId.equals("inbox")) {
                    // Downloaded again, so messages deleted since are gone from the list.
                    loadInboxItems(new Runnable() {
                        @Override
                        public void run() {
                            replaceFragment(new WeInboxList());
                        }
                    });
                } else if (menuId.equals("help")) {
                    replaceFragment(new WeHelp());
                } else {
                    openTopCategory(position);
                }
            }
        });
    }

    /**
     * Opens the category list of the top-level category at index, as Search does. Nothing happens
     * while the top-level categories are not loaded.
     */
    private void openTopCategory(int index) {
        List<StyleCategory> categories = ConnectionManager.getInstance(this).getStyleCategory();
        if (categories == null || categories.size() <= index) {
            return;
        }
        CategoryLists categoryLists = new CategoryLists();
        Bundle bundle = new Bundle();
        bundle.putInt("index_of_array_list", index);
        categoryLists.setArguments(bundle);
        replaceFragment(categoryLists);
    }

    /**
     * Downloads the top-level categories into ConnectionManager, in the server's order. The side
     * menu and Search open them by position.
     */
    private void loadTopCategories() {
        ConnectionManager.getInstance(this).loadStyleCategories("", new DownloaderCallback() {
            @Override
            public void onLoaded(JSONObject json) throws JSONException {
                if (json == null) {
                    return;
                }
                JSONArray categories = json.optJSONArray("categories");
                if (categories == null) {
                    return;
                }
                ArrayList<StyleCategory> list = new ArrayList<StyleCategory>();
                for (int i = 0; i < categories.length(); i++) {
                    list.add(new StyleCategory(categories.optJSONObject(i)));
                }
                ConnectionManager.getInstance(MyActivity.this).setStyleCategory(list);
            }
        });
    }

    /**
     * Downloads the inbox messages of the stored customer into inboxItemList, then runs onDone,
     * when given, on the UI thread. The response holds them in a "notifications" array; any other
     * answer leaves the list as it is.
     */
    private void loadInboxItems(final Runnable onDone) {
        SharedPreferences prefs = getSharedPreferences("com.pelsavia.WE", MODE_PRIVATE);
        ConnectionManager.getInstance(this).getInboxItems(this, prefs.getString("customer_no", ""), prefs.getString("login_token", ""), new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {
                if (result != null) {
                    try {
                        JSONArray items = new JSONObject(result).optJSONArray("notifications");
                        if (items != null) {
                            List<InboxItemModel> list = new ArrayList<InboxItemModel>();
                            for (int i = 0; i < items.length(); i++) {
                                list.add(new InboxItemModel(items.optJSONObject(i)));
                            }
                            inboxItemList = list;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (onDone != null) {
                    runOnUiThread(onDone);
                }
            }
        });
    }

    private boolean isFooterScreenOnBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (FOOTER_SCREENS.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------ Replace a fragment in the main view with animation -------------------------

    /**
     * Replaces the current screen and adds the step to the back stack. It may be called from any
     * thread: the transaction is run on the UI thread. Orders, the screen of the fourth footer tab,
     * is opened as a footer screen.
     */
    public void replaceFragment(final Fragment newFragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newFragment instanceof Orders) {
                    selectFooterItem(newFragment);
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.fragment_container, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * Adds the fragment on top of the current screen, which stays underneath; back removes it
     * again.
     */
    public void addFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.add(R.id.fragment_container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * replaceFragment without the slide animations.
     */
    public void replaceWithNoAnimationFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the given home even when a home is already on screen. The back stack is cleared, so
     * this home becomes the first screen again. It may be called from any thread, and tolerates
     * being called after the state was saved.
     */
    public void forceReplaceHome(final Home home) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                side_menu.setVisibility(View.GONE);
                FragmentManager fm = getSupportFragmentManager();
                if (!fm.isStateSaved()) {
                    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                fm.beginTransaction()
                        .replace(R.id.fragment_container, home)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Opens the screen of a footer tab over the shop. The shop's bar is hidden, since these
     * screens bring their own header. A footer screen that is already open, with whatever was
     * opened from it, makes way for the new one.
     */
    public void selectFooterItem(Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        side_menu.setVisibility(View.GONE);
        hideKeyboard();
        if (footerScreenShown) {
            // Cleared first, so the back stack listener does not treat this pop as leaving.
            footerScreenShown = false;
            fm.popBackStackImmediate(FOOTER_SCREENS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        footerScreenShown = true;
        actionBar.setVisibility(View.GONE);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.addToBackStack(FOOTER_SCREENS);
        transaction.commit();
    }

    /**
     * The screen shown in the fragment container; an added fragment counts over the one below it.
     */
    public Fragment getThisFrag() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * True unless a footer screen is open.
     */
    public boolean isShopVisible() {
        return !footerScreenShown;
    }

    /**
     * true lets the content start at the top of the screen under a see-through bar; false puts
     * the content below the bar. The bar's visibility is left alone.
     */
    public void overlayTrickActionBar(boolean overlay) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment_container.getLayoutParams();
        if (overlay) {
            params.removeRule(RelativeLayout.BELOW);
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.action_bar);
            actionBar.setBackgroundColor(Color.WHITE);
        }
        fragment_container.setLayoutParams(params);
    }

    /**
     * Resyncs the basket; see resyncCart2.
     */
    public void resyncCart(Runnable onDone, boolean isBeforeAdyen) {
        resyncCart2(onDone, isBeforeAdyen);
    }

    /**
     * Syncs the basket with the server (creating one when there is none yet), then fetches the
     * style of every item. cartModel, cartStyleList, notAllowedToBuy and the cart badge are then
     * set together on the UI thread, and onDone, when given, runs there afterwards. A failed sync
     * keeps the previous cart and still runs onDone. isBeforeAdyen is passed to SyncCart: the
     * recalculation before payment also sets notAllowedToEnterAdyen.
     */
    public void resyncCart2(final Runnable onDone, boolean isBeforeAdyen) {
        ConnectionManager.getInstance(this).SyncCart(new OnPostExecute() {
            @Override
            public void onPostExecute(String json) {
                CartModel cart = null;
                if (json != null) {
                    try {
                        JSONObject basket = new JSONObject(json);
                        if (basket.optJSONObject("fault") == null) {
                            cart = new CartModel(basket);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (cart == null) {
                    Log.d("cart_sync", "Basket sync failed: " + json);
                    if (onDone != null) {
                        runOnUiThread(onDone);
                    }
                    return;
                }
                loadCartStyles(cart, onDone);
            }
        }, isBeforeAdyen);
    }

    /**
     * Fetches the style of each cart item by its sku. The styles keep the items' order; an item
     * whose style cannot be read gets an empty style, so the positions still match. The options
     * without stock are kept, so an item that sold out still finds its sku.
     */
    private void loadCartStyles(final CartModel cart, final Runnable onDone) {
        final List<CartItemModel> items = cart.product_items != null ? cart.product_items : new ArrayList<CartItemModel>();
        final DetailStyleModel[] styles = new DetailStyleModel[items.size()];
        if (items.isEmpty()) {
            applyCart(cart, styles, onDone);
            return;
        }
        final AtomicInteger pending = new AtomicInteger(items.size());
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final CartItemModel item = items.get(i);
            ConnectionManager.getInstance(this).getSku(item.product_id, new OnPostExecute() {
                @Override
                public void onPostExecute(String result) {
                    DetailStyleModel style;
                    try {
                        style = new DetailStyleModel(new JSONObject(result), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        style = new DetailStyleModel(new JSONObject(), false);
                    }
                    style.coupon = item.coupon;
                    styles[position] = style;
                    if (pending.decrementAndGet() == 0) {
                        applyCart(cart, styles, onDone);
                    }
                }
            });
        }
    }

    /**
     * The badge shows the number of pieces in the basket, and nothing for an empty one.
     */
    private void applyCart(final CartModel cart, final DetailStyleModel[] styles, final Runnable onDone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int pieces = 0;
                boolean unavailable = false;
                if (cart.product_items != null) {
                    for (CartItemModel item : cart.product_items) {
                        pieces += item.quantity;
                        if (!ConnectionManager.isProductAvailable(item.product_id)) {
                            unavailable = true;
                        }
                    }
                }
                cartModel = cart;
                cartStyleList = new ArrayList<DetailStyleModel>(Arrays.asList(styles));
                notAllowedToBuy = unavailable;
                cart_number.setText(pieces > 0 ? "" + pieces : "");
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    /**
     * The action bar's search, as in the Search screen: a query of at least three characters
     * lists the matching styles in a new CategoryViewPager; a shorter query, or no result, shows
     * the no-results message.
     */
    public void search() {
        final String searchText = search_et.getText().toString();
        if (searchText.length() < 3) {
            Toast.makeText(this, TranslationHelper.getTranslationValueForLabel(this, "label_no_product_search_result"), Toast.LENGTH_LONG).show();
            return;
        }
        hideKeyboard();
        ConnectionManager.showLoading(this, false);
        ConnectionManager.getInstance(this).searchStyles(searchText, ConnectionManager.locale_id, "1", new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {
                if (result != null) {
                    try {
                        final JSONObject jsonObj = new JSONObject(result);
                        final List<DetailStyleModel> found = new ArrayList<DetailStyleModel>();
                        JSONArray prod_arr = jsonObj.optJSONArray("styles");
                        if (prod_arr != null) {
                            for (int i = 0; i < prod_arr.length(); i++) {
                                // The constructor has already sorted the images by sort_order.
                                DetailStyleModel detailStyleModel = new DetailStyleModel(prod_arr.optJSONObject(i), true, true);
                                // styles without a default image are skipped
                                if (detailStyleModel.defaultImage != null) {
                                    found.add(detailStyleModel);
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the list and state on screen stay until a search finds something
                                if (found.size() == 0) {
                                    Toast.makeText(MyActivity.this, TranslationHelper.getTranslationValueForLabel(MyActivity.this, "label_no_product_search_result"), Toast.LENGTH_LONG).show();
                                } else {
                                    detailStyleModelList = found;
                                    param_page_for_loadDetailStyles = "1";
                                    param_name_for_loadDetailStyles = "";
                                    param_lang_for_loadDetailStyles = "1";
                                    isSearch = true;
                                    normal_category_views = true;
                                    searchWords = searchText;
                                    current_category_page = jsonObj.optInt("page");
                                    category_page_count = jsonObj.optInt("page_count");
                                    category_item_count = jsonObj.optInt("number_assignments");
                                    CategoryViewPager category_view_pager = new CategoryViewPager();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title_for_category_pager", "");
                                    bundle.putString("id_for_category_pager", "");
                                    category_view_pager.setArguments(bundle);
                                    replaceFragment(category_view_pager);
                                    curent_product_selected_color.clear();
                                    for (int i = 0; i < 1000; i++) {
                                        curent_product_selected_color.add(0);
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyActivity.this, TranslationHelper.getTranslationValueForLabel(MyActivity.this, "label_no_product_search_result"), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                ConnectionManager.hideLoading();
            }
        });
    }

    /**
     * The loved items (getWishList) in the product grid, in wishlist mode: normal_category_views
     * false lets a long tap delete an item, and the empty page value stops paging. Each item's
     * style keeps its productID and colorID for the delete call.
     */
    public void openLovedItems() {
        ConnectionManager.showLoading(this, false);
        ConnectionManager.getInstance(this).getWishList(new OnPostExecute() {
            @Override
            public void onPostExecute(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionManager.hideLoading();
                        List<DetailStyleModel> loved = new ArrayList<DetailStyleModel>();
                        try {
                            JSONArray items = new JSONObject(result).optJSONArray("items");
                            for (int i = 0; items != null && i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                DetailStyleModel dsm = new DetailStyleModel(item.optJSONObject("style"), true, true);
                                dsm.productID = item.optString("productID");
                                dsm.colorID = item.optString("colorID");
                                if (dsm.defaultImage != null) {
                                    loved.add(dsm);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        detailStyleModelList = loved;
                        subCategoryList = new ArrayList<StyleCategory>();
                        // No category: the product pager's request for a next page finds none.
                        param_id_for_loadDetailStyles = -1;
                        param_page_for_loadDetailStyles = "";
                        isSearch = false;
                        normal_category_views = false;
                        CategoryViewPager category_view_pager = new CategoryViewPager();
                        Bundle bundle = new Bundle();
                        bundle.putString("title_for_category_pager", TranslationHelper.getTranslationValueForLabel(MyActivity.this, "label_account_saved_items_wishlist"));
                        category_view_pager.setArguments(bundle);
                        replaceFragment(category_view_pager);
                    }
                });
            }
        });
    }

    /**
     * Shows url on home: in the home on screen, or else in a new home that replaces everything.
     */
    public void openUrlOnHome(String url) {
        Fragment current = getThisFrag();
        if (current instanceof Home) {
            ((Home) current).openUrl(url);
        } else {
            Home home = new Home();
            forceReplaceHome(home);
            home.openUrl(url);
        }
    }

    /**
     * Downloads the home lanes again, e.g. after a language change: at once when home is on
     * screen, and when it is shown again while it waits on the back stack.
     */
    public void regetLanes() {
        Fragment current = getThisFrag();
        if (current instanceof Home) {
            ((Home) current).regetLanes();
        } else if (lastHome != null) {
            lastHome.regetLanes();
        }
    }

    /**
     * True when the device has a connected network.
     */
    public boolean networkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * The product's image pager moved to position of imageCount images: the product pager redraws
     * its image dots.
     */
    public void keep_track_of_position(int position, int imageCount) {
        if (product_view_pager != null) {
            product_view_pager.set_up_frag_selector(position, imageCount);
        }
    }

    /**
     * Image options with placeholderResId shown while loading, for an empty URL and on failure,
     * cached in memory and on disk. flag is false at every call and changes nothing.
     */
    public DisplayImageOptions getOptions(boolean flag, int placeholderResId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void sendGoogleAnalyticsScreenView(String screenName) {
        Tracker tracker = ((WeAplication) getApplication()).getTracker(WeAplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends the purchase of products as one e-commerce hit on the e-commerce tracker.
     */
    public void sendGoogleAnalyticsEComerceReport(List<GoogleAnalyticsProductModel> products, String transactionId,
                                                  Double revenue, Double tax, Double shipping) {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        for (GoogleAnalyticsProductModel product : products) {
            builder.addProduct(product.googleAnalyticsProduct);
        }
        builder.setProductAction(new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId)
                .setTransactionRevenue(revenue)
                .setTransactionTax(tax)
                .setTransactionShipping(shipping));
        Tracker tracker = ((WeAplication) getApplication()).getTracker(WeAplication.TrackerName.ECOMMERCE_TRACKER);
        tracker.send(builder.build());
    }
}
