/*
 * Provides product search from the text field in the host activity's action bar, plus three
 * buttons that open a category list by position. A search needs at least three characters. It
 * resets the search state kept on MyActivity, calls ConnectionManager.searchStyles, and parses the
 * JSON reply into DetailStyleModel objects, keeping only styles that have a default image. On the
 * UI thread it then shows either the no-results text or a CategoryViewPager. onResume points the
 * shared action-bar search controls at this fragment, and onPause hands them back to
 * MyActivity.search and restores the normal action bar.
 */
package com.pelrino.app.Search;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeProducts.CategoryLists;
import com.pelrino.app.WeProducts.CategoryViewPager;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Fragment {


    /**
     * Host activity, cast in onCreateView and used by every later method; the cast fails if the
     * fragment is hosted by any other activity type.
     */
    MyActivity activ;

    private EditText search_et;
    private ImageView search;
    private TextView no_result_text;
    private TextView women_store;
    private TextView men_store;
    private TextView kid_store;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.search, null, false);
        activ = (MyActivity) getActivity();
        return convertView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        set_up_view(view);

        // The search field belongs to the activity's action bar, not this layout, so the listener
        // set below is replaced again in onPause and onResume.
        search_et = (EditText) activ.actionBar.findViewById(R.id.search_et);

        SetFont.setFontGothamBook(activ, search_et);
        search_et.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_search"));

        search = (ImageView) view.findViewById(R.id.search);

        no_result_text = (TextView) view.findViewById(R.id.no_result_text);
        no_result_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_no_product_search_result"));
        SetFont.setFontGothamBold(activ, no_result_text);

        women_store = (TextView) view.findViewById(R.id.women_store);
        women_store.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_shop_women"));
        SetFont.setFontGothamMedium(activ, women_store);

        men_store = (TextView) view.findViewById(R.id.men_store);
        men_store.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_shop_men"));
        SetFont.setFontGothamMedium(activ, men_store);
        kid_store = (TextView) view.findViewById(R.id.kid_store);
        kid_store.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_shop_kids"));
        SetFont.setFontGothamMedium(activ, kid_store);

        // Each store button passes a position in ConnectionManager's style category list, and
        // changeStores opens the category at that position.
        women_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStores(0);
            }
        });
        men_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStores(1);
            }
        });
        kid_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStores(2);
            }
        });

        // The keyboard's search action and the search icon both run the same search(); true is
        // returned only for the search action, so other editor actions keep their default
        // handling.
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

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    /**
     * Builds a CategoryLists fragment with its list position for every category but replaces the
     * screen only for the one matching indexArrayList; for index 1 the second pass matches. If the
     * list has fewer entries than index + 1, nothing is opened.
     */
    private void changeStores(int indexArrayList) {
        java.util.List<StyleCategory> cat = ConnectionManager.getInstance(getActivity()).getStyleCategory();
        int count = 0;
        for (StyleCategory c : cat) {

            int id = c.id;
            Bundle bundle = new Bundle();
            CategoryLists category_lists = new CategoryLists();

            bundle.putInt("index_of_array_list", count++);
            category_lists.setArguments(bundle);

            // count was already incremented when stored, so count-1 is the position just put in
            // the bundle.
            if(indexArrayList == count-1) {
                activ.replaceWithNoAnimationFragment(category_lists);
            }
        }
    }

    private void search() {
        String searchText = search_et.getText().toString();
        // Empty text and text shorter than three characters both show the no-results toast and
        // send no request: "ab" stops here, "abc" goes on.
        if (searchText.equals("")) {
            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_product_search_result"), Toast.LENGTH_LONG).show();
            return;
        }

        if(searchText.length()<3) {
            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_product_search_result"), Toast.LENGTH_LONG).show();
            return;
        }
        // The activity's search state is reset before the request: a fresh empty result list, page
        // "1", search flags set, and the typed words stored alongside.
        ConnectionManager.showLoading(activ, false);
        activ.detailStyleModelList = new ArrayList<DetailStyleModel>();
        activ.param_page_for_loadDetailStyles = "1";
        activ.param_name_for_loadDetailStyles = "";
        activ.param_lang_for_loadDetailStyles = "1";
        activ.isSearch = true;
        activ.normal_category_views = true;
        activ.searchWords = searchText;
        ConnectionManager.getInstance(activ).searchStyles(searchText, ConnectionManager.locale_id, "1", new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {
                // A null result skips parsing, so only the hideLoading call below runs and the
                // screen stays as it was.
                if (result != null) {

                    Log.d("search_styles", "response from server is: " + result);

                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // optInt yields 0 for a missing key, so absent paging fields become 0
                        // instead of throwing.
                        activ.current_category_page = jsonObj.optInt("page");
                        activ.category_page_count = jsonObj.optInt("page_count");
                        activ.category_item_count = jsonObj.optInt("number_assignments");
                        // optJSONArray gives null when "styles" is missing or not an array; the
                        // list then stays empty and the no-results text is shown.
                        JSONArray prod_arr = jsonObj.optJSONArray("styles");

                        if (prod_arr != null) {
                            int index=0;
                            for (int i = 0; i < prod_arr.length(); i++) {
                                DetailStyleModel detailStyleModel = new DetailStyleModel(prod_arr.optJSONObject(i), true, true);

                                for(DetailStyleOptions option:detailStyleModel.options) {
                                    for(DetailStyleSkus sku : option.skusList) {
                                        if(sku.skunumber == 77143655) {
                                            Log.d("search_bug", "sku is present");
                                        }
                                    }
                                }
                                // styles without a default image are skipped
                                if (detailStyleModel.defaultImage == null) {

                                } else {
                                    // index counts only kept styles, so get(index) is the model
                                    // just added: with three styles where the second has no image,
                                    // the kept ones sit at 0 and 1.
                                    activ.detailStyleModelList.add(detailStyleModel);

                                    // Images are ordered by ascending sort_order using
                                    // ImageComparator.
                                    Collections.sort(activ.detailStyleModelList.get(index).images, new ImageComparator());


                                    if(detailStyleModel.defaultImage == null) {
                                        Log.d("search_bug", "WTF");
                                    }
                                    index++;
                                }
                            }
                        }

                        // Views are changed only through runOnUiThread, which runs the block at
                        // once on the UI thread and posts it otherwise.
                        activ.runOnUiThread(new Runnable() {
                            public void run() {
                                if (activ.detailStyleModelList.size()==0){
                                    no_result_text.setVisibility(View.VISIBLE);
                                }else {
                                    no_result_text.setVisibility(View.GONE);
                                    CategoryViewPager category_view_pager = new CategoryViewPager();

                                    Bundle bundle = new Bundle();


                                    // The pager gets empty title and id strings.
                                    bundle.putString("title_for_category_pager", "");
                                    bundle.putString("id_for_category_pager", "");
                                    category_view_pager.setArguments(bundle);
                                    ConnectionManager.hideLoading();
                                    activ.replaceFragment(category_view_pager);

                                    // After the pager is shown, the activity's selected-colour
                                    // list is cleared and refilled with 1000 zero entries.
                                    activ.curent_product_selected_color.clear();
                                    for (int i = 0; i < 1000; i++) {
                                        activ.curent_product_selected_color.add(0);
                                    }


                                }

                            }
                        });
                    } catch (final JSONException e) {
                        // A parse failure is logged and the no-results text is shown.
                        e.printStackTrace();
                        showNoResults();
                    } catch (Exception e){
                        e.printStackTrace();
                        showNoResults();
                    }
                }
                // Runs for null and non-null results alike, including after an exception, so the
                // loading overlay is always closed; on success the runnable also calls it.
                ConnectionManager.hideLoading();
            }
        });


    }

    private void showNoResults() {
        activ.runOnUiThread(new Runnable() {
            public void run() {
                no_result_text.setVisibility(View.VISIBLE);
            }
        });
    }

    private void set_up_view(View view) {
        ImageView menu_sm = (ImageView) view.findViewById(R.id.menu_sm);
        menu_sm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });


    }

    /**
     * Restores the action bar for other screens: logo, selector, cart count, shopping bag and
     * action bar visible, search container and icon hidden, top_frag false.
     */
    @Override
    public void onPause() {
        super.onPause();

        activ.overlayTrickActionBar(false);
        // The listeners below call the activity's own search through ma, so after pausing they no
        // longer reach this fragment's search().
        final MyActivity ma = activ;
        activ.selector.setVisibility(View.GONE);
        activ.logo.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.cart_number.setVisibility(View.VISIBLE);
        activ.actionBar.setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();

        activ.shopping_bag.setVisibility(View.VISIBLE);
        activ.search_container.setVisibility(View.GONE);
        activ.search.setVisibility(View.GONE);



        activ.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ma.search();
            }
        });

        EditText search_et = (EditText) activ.actionBar.findViewById(R.id.search_et);
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ma.search();
                    return true;
                }
                return false;
            }
        });
        activ.top_frag=false;
    }

    /**
     * Mirror of onPause: hides logo, cart and bag, shows the search container and icon, marks
     * top_frag, and binds both search triggers back to this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();


        activ.overlayTrickActionBar(true);

        activ.selector.setVisibility(View.GONE);
        activ.logo.setVisibility(View.GONE);

        activ.cart_number.setVisibility(View.GONE);
        activ.shopping_bag.setVisibility((View.GONE));
        activ.actionbar_text.setVisibility(View.GONE);
        activ.actionBar.findViewById(R.id.actionbar_text).setVisibility(View.GONE);
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        activ.search_container.setVisibility(View.VISIBLE);
        activ.search.setVisibility(View.VISIBLE);
        activ.top_frag=true;
        activ.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        EditText search_et = (EditText) activ.actionBar.findViewById(R.id.search_et);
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
    }


    /**
     * Orders images by ascending sort_order, returning 0 on ties, so Collections.sort keeps tied
     * images in their original order; orders 3, 1, 2 become 1, 2, 3.
     */
    private class ImageComparator implements Comparator<DetailStyleImages> {
        @Override
        public int compare(DetailStyleImages group1, DetailStyleImages group2)
        {
            if (group1.sort_order < group2.sort_order)
                return -1;
            if (group1.sort_order > group2.sort_order)
                return 1;
            return 0;
        }
    }
}
