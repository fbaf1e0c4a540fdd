package com.pelrino.app.Home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.HomeAdapter;
import com.pelrino.app.Adapters.LookAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.DownloaderCallback;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.AllLookBookModel;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.HomeModel;
import com.pelrino.app.Models.HomeModelList;
import com.pelrino.app.Models.LookBookModel;
import com.pelrino.app.Models.LookModel;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeProducts.CategoryLists;
import com.pelrino.app.WeProducts.CategoryViewPager;
import com.pelrino.app.WeProducts.ProductViewPager;
import com.pelrino.app.utils.NotificationUtils;
import com.pelrino.app.utils.SetFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's start screen. The lanes of the Inspired endpoint are shown one after another in a
 * single list: a product opens the product pager, a category opens its list or its products, a
 * lookbook shows its looks, a video is shown in the web view on home. The "styleNumber" argument
 * opens that product of MyActivity.detailStyleModelList, and "categoryId" opens that category's
 * products; each argument is used once.
 */
public class Home extends Fragment {

    /**
     * Lane names asked for, in the order their items are listed. Within a lane the items follow
     * their position.
     */
    public static final String[] LANES = {"top", "middle", "bottom"};

    private static final String KEY_LANES = "Home:Lanes";
    private static final String KEY_URL = "Home:Url";

    private MyActivity activ;
    private ListView home_list;
    private View look_container;
    private TextView look_title;
    private ListView look_list;
    private View web_container;
    private WebView home_web_view;

    /**
     * Items of all lanes. It outlives the view, so coming back to home does not download them
     * again; null means they must be downloaded.
     */
    private HomeModelList lanes;

    /**
     * The page shown in the web view on home, or null while the lanes are shown.
     */
    private String web_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            lanes = (HomeModelList) savedInstanceState.getSerializable(KEY_LANES);
            web_url = savedInstanceState.getString(KEY_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        activ = (MyActivity) getActivity();

        home_list = (ListView) view.findViewById(R.id.home_list);
        look_container = view.findViewById(R.id.look_container);
        look_title = (TextView) view.findViewById(R.id.look_title);
        look_list = (ListView) view.findViewById(R.id.look_list);
        web_container = view.findViewById(R.id.web_container);
        home_web_view = (WebView) view.findViewById(R.id.home_web_view);
        SetFont.setFontFrankGothicDemi(activ, look_title);

        view.findViewById(R.id.look_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                look_container.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.web_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web_url = null;
                web_container.setVisibility(View.GONE);
            }
        });

        home_web_view.getSettings().setJavaScriptEnabled(true);
        home_web_view.getSettings().setDomStorageEnabled(true);
        home_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Links followed inside the page stay in this web view.
        home_web_view.setWebViewClient(new WebViewClient());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (web_url != null) {
            showUrl();
        }

        // An argument that opens another screen leaves the lanes for when the user comes back.
        if (openFromArguments()) {
            return;
        }

        if (lanes == null) {
            downloadLanes();
        } else {
            showLanes();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lanes != null) {
            outState.putSerializable(KEY_LANES, lanes);
        }
        outState.putString(KEY_URL, web_url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (home_web_view != null) {
            home_web_view.onResume();
        }
        // Home shows the shop's own bar: logo, selector and the bag.
        activ.actionBar.setVisibility(View.VISIBLE);
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.shopping_bag.setVisibility(View.VISIBLE);
        activ.cart_number.setVisibility(View.VISIBLE);
        activ.love_container.setVisibility(View.GONE);
        activ.overlayTrickActionBar(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (home_web_view != null) {
            home_web_view.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (home_web_view != null) {
            home_web_view.stopLoading();
            home_web_view.destroy();
            home_web_view = null;
        }
        super.onDestroyView();
    }

    /**
     * Downloads the lanes again and redraws them, e.g. after the channel or language changed.
     * Without a view the lanes are only dropped, and they are downloaded when home is shown.
     */
    public void regetLanes() {
        lanes = null;
        if (getView() != null) {
            downloadLanes();
        }
    }

    /**
     * Shows url in the web view on home. Called before the view exists, the page is loaded when
     * it is created.
     */
    public void openUrl(String url) {
        web_url = url;
        if (home_web_view != null) {
            showUrl();
        }
    }

    private void showUrl() {
        web_container.setVisibility(View.VISIBLE);
        home_web_view.loadUrl(web_url);
    }

    /**
     * Handles "styleNumber" and "categoryId" once: they are removed from the arguments, so a home
     * recreated from the back stack shows its lanes. Returns true when another screen is opened.
     */
    private boolean openFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        String styleNumber = args.getString("styleNumber");
        String categoryId = args.getString("categoryId");
        args.remove("styleNumber");
        args.remove("categoryId");

        if (styleNumber != null) {
            // NotificationUtils has made the product the only entry of the activity's list.
            openProductPager(activ.detailStyleModelList.get(0));
            return true;
        }
        if (categoryId != null) {
            // Only the id is known. The name comes from the paging state NotificationUtils set.
            StyleCategory cat = new StyleCategory(new JSONObject());
            cat.id = Integer.parseInt(categoryId);
            cat.name = activ.param_name_for_loadDetailStyles;
            openCategoryProducts(cat);
            return true;
        }
        return false;
    }

    private void downloadLanes() {
        ConnectionManager.showLoading(activ, false);
        loadLane(0, new ArrayList<HomeModel>());
    }

    /**
     * Requests the lanes one after another, so their items keep the order of LANES. A lane that
     * fails adds nothing.
     */
    private void loadLane(final int index, final List<HomeModel> items) {
        if (index == LANES.length) {
            lanes = new HomeModelList();
            lanes.savedField = items;
            showLanes();
            ConnectionManager.hideLoading();
            // The member-card loader, when the activity showed it, waits for home.
            ConnectionManager.updateProgress();
            ConnectionManager.hideHomeLoading();
            return;
        }
        // getLane's parameter names are swapped: the first value is sent as "lane" and the second
        // as "locale_id".
        ConnectionManager.getInstance(activ).getLane(LANES[index], ConnectionManager.locale_id, new OnPostExecute() {
            @Override
            public void onPostExecute(final String result) {
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("home_lanes", "lane " + LANES[index] + ": " + result);
                        items.addAll(parseLane(result));
                        loadLane(index + 1, items);
                    }
                });
            }
        });
    }

    /**
     * A lane is an object holding its home entries under "items". Entries without a title or
     * subtitle are left out, because HomeAdapter needs both.
     */
    private List<HomeModel> parseLane(String result) {
        List<HomeModel> laneItems = new ArrayList<HomeModel>();
        if (result == null) {
            return laneItems;
        }
        try {
            JSONArray array = new JSONObject(result).optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    HomeModel hm = new HomeModel(array.optJSONObject(i));
                    if (hm.title != null && hm.subtitle != null) {
                        laneItems.add(hm);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(laneItems, new Comparator<HomeModel>() {
            @Override
            public int compare(HomeModel lhs, HomeModel rhs) {
                if (lhs.position < rhs.position) return -1;
                if (lhs.position > rhs.position) return 1;
                return 0;
            }
        });
        return laneItems;
    }

    private void showLanes() {
        final List<HomeModel> items = lanes.savedField;
        home_list.setAdapter(new HomeAdapter(activ, items));
        home_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position));
            }
        });
    }

    private void openItem(HomeModel hm) {
        if ("product".equals(hm.type) && hm.product != null) {
            activ.detailStyleModelList = new ArrayList<DetailStyleModel>();
            activ.detailStyleModelList.add(hm.product);
            openProductPager(hm.product);
        } else if ("category".equals(hm.type) && hm.category != null) {
            openCategory(hm.category);
        } else if ("lookbook".equals(hm.type) && hm.allLookBookModel != null) {
            showLookbook(hm);
        } else if ("video".equals(hm.type) && hm.video != null && !hm.video.equals("")) {
            openUrl(hm.video);
        } else if ("blog".equals(hm.type)) {
            NotificationUtils.openBlogDetails(activ, "" + hm.id);
        }
    }

    /**
     * Opens the product pager on dsm, which must be in MyActivity.detailStyleModelList, as the
     * category grid does.
     */
    private void openProductPager(DetailStyleModel dsm) {
        resetSelectedColors();
        // These products belong to no category, so the pager must not page on into the category
        // or search browsed before: its request for a next page finds no category.
        activ.isSearch = false;
        activ.param_id_for_loadDetailStyles = -1;
        ProductViewPager productsFragment = new ProductViewPager();
        Bundle bundle = new Bundle();
        bundle.putString("styleNumber", "" + dsm.styleNumber);
        bundle.putSerializable("detailStyleObject", dsm);
        bundle.putInt("curent_selected_color", dsm.defaultOptionNumber);
        productsFragment.setArguments(bundle);
        activ.replaceFragment(productsFragment);
    }

    /**
     * The product pager sets one colour per product with set(), so the list needs an entry for
     * every product, as CategoryLists prepares it.
     */
    private void resetSelectedColors() {
        activ.curent_product_selected_color.clear();
        for (int n = 0; n < 500; n++) {
            activ.curent_product_selected_color.add(0);
        }
    }

    /**
     * As in CategoryLists: a category with subcategories opens their list, a leaf opens its
     * products.
     */
    private void openCategory(StyleCategory cat) {
        activ.selectedCategoryFilters = cat.filters;
        if (cat.number_subcategories == 0) {
            openCategoryProducts(cat);
        } else {
            CategoryLists clFragment = new CategoryLists();
            Bundle b = new Bundle();
            b.putString("olderIDs", cat.id + "");
            b.putInt("index_of_array_list", 0);
            b.putString("title", "" + cat.name);
            clFragment.setArguments(b);
            activ.replaceFragment(clFragment);
        }
    }

    /**
     * The same steps as a leaf tap in CategoryLists: page 1 of the styles with stock, sliced for
     * the category, then its subcategories, then CategoryViewPager.
     */
    private void openCategoryProducts(final StyleCategory cat) {
        ConnectionManager.showLoading(activ, false);
        activ.detailStyleModelList = new ArrayList<DetailStyleModel>();
        activ.isSearch = false;
        activ.param_page_for_loadDetailStyles = "1";
        activ.param_id_for_loadDetailStyles = cat.id;
        activ.param_name_for_loadDetailStyles = cat.name;
        activ.param_lang_for_loadDetailStyles = ConnectionManager.locale_id;
        activ.normal_category_views = true;

        ConnectionManager.getInstance(activ).loadDetailStyles("1", cat.id + "", ConnectionManager.locale_id, null, new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {
                Log.d("categories_download:", "id is:" + cat.id);
                try {
                    JSONObject json = new JSONObject(result);
                    activ.current_category_page = json.optInt("page");
                    activ.category_page_count = json.optInt("page_count");
                    activ.category_item_count = json.optInt("number_assignments");
                    List<DetailStyleModel> styles = new ArrayList<DetailStyleModel>();
                    JSONArray jsonArray = json.optJSONArray("styles");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The constructor has already sorted the images by sort_order.
                            DetailStyleModel dsm = new DetailStyleModel(jsonArray.optJSONObject(i));
                            if (hasStock(dsm)) {
                                styles.add(dsm);
                            }
                        }
                    }
                    // An empty list throws here, and no pager is opened.
                    activ.detailStyleModelList = DetailStyleModel.convertToListWithSlicing(styles, cat.id);
                } catch (Exception e) {
                    e.printStackTrace();
                    ConnectionManager.hideLoading();
                    return;
                }
                loadSubCategoriesAndOpen(cat);
            }
        });
    }

    private boolean hasStock(DetailStyleModel dsm) {
        for (DetailStyleOptions options : dsm.options) {
            for (DetailStyleSkus sku : options.skusList) {
                if (sku.stock != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadSubCategoriesAndOpen(final StyleCategory cat) {
        activ.subCategoryList = new ArrayList<StyleCategory>();
        ConnectionManager.getInstance(activ).loadStyleCategories(cat.id + "", new DownloaderCallback() {
            @Override
            public void onLoaded(JSONObject jsonResponse) throws JSONException {
                JSONArray subCategories = jsonResponse == null ? null : jsonResponse.optJSONArray("categories");
                if (subCategories != null) {
                    for (int i = 0; i < subCategories.length(); i++) {
                        StyleCategory sub = new StyleCategory(subCategories.optJSONObject(i));
                        if (sub.active != null && sub.active && sub.number_styles > 0) {
                            activ.subCategoryList.add(sub);
                        }
                    }
                }
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CategoryViewPager cvp = new CategoryViewPager();
                        activ.initialCallCat = cat;
                        Bundle b = new Bundle();
                        b.putString("title_for_category_pager", "" + cat.name);
                        b.putString("id_for_category_pager", "" + cat.id);
                        b.putSerializable("cat_object", cat);
                        cvp.setArguments(b);
                        activ.replaceFragment(cvp);
                        resetSelectedColors();
                        ConnectionManager.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Lists the looks of a lookbook over the lanes. Each look image is as wide as the screen and
     * keeps the height-to-width ratio of the lane entry.
     */
    private void showLookbook(HomeModel hm) {
        final AllLookBookModel book = hm.allLookBookModel;
        int width = activ.getResources().getDisplayMetrics().widthPixels;
        int height = width;
        if (hm.width > 0 && hm.height > 0) {
            height = width * hm.height / hm.width;
        }
        look_title.setText(("" + book.title).toUpperCase());
        look_list.setAdapter(new LookAdapter(activ, book.looks, height));
        look_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LookBookModel look = book.looks.get(position);
                if (look.lookModelList != null && look.lookModelList.size() > 0) {
                    ConnectionManager.showLoading(activ, false);
                    loadLookProducts(look.lookModelList, 0, new ArrayList<DetailStyleModel>());
                }
            }
        });
        look_container.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the look's items by sku one after another, then opens the product pager over all
     * of them. Items that fail to load are skipped.
     */
    private void loadLookProducts(final List<LookModel> items, final int index, final List<DetailStyleModel> products) {
        if (index == items.size()) {
            ConnectionManager.hideLoading();
            if (products.size() > 0) {
                activ.detailStyleModelList = products;
                openProductPager(products.get(0));
            }
            return;
        }
        ConnectionManager.getInstance(activ).getSku(items.get(index).sku, new OnPostExecute() {
            @Override
            public void onPostExecute(final String result) {
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optJSONObject("error") == null) {
                                products.add(new DetailStyleModel(json));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadLookProducts(items, index + 1, products);
                    }
                });
            }
        });
    }
}
