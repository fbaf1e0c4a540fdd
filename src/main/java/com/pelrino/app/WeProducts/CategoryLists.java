/*
 * Lists the subcategories of a style category and lets the user drill into them. onCreateView
 * shows the loading indicator, takes the category ids from the arguments (or from the top-level
 * category at the stored index), downloads their subcategories and fills the list with the active
 * ones that have styles. Tapping an entry that has subcategories opens another CategoryLists for
 * that id, passing on the same index and title. Tapping a leaf downloads its first page of styles
 * into the activity's shared detailStyleModelList, then its subcategories into subCategoryList,
 * and only then replaces the screen with a CategoryViewPager. The nested callbacks share the
 * loading counter and the tapped-category field, while onResume and onPause swap the action bar
 * between the title text and the logo with its selector.
 */
package com.pelrino.app.WeProducts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.CategoryListsAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.DownloaderCallback;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryLists extends Fragment {
    /**
     * Index into ConnectionManager's top-level style category list, read from the
     * "index_of_array_list" argument and handed unchanged to every child list, so each level keeps
     * pointing at the same top-level category.
     */
    public int parent_category;
    /**
     * Set only when no "olderIDs" argument is given; it is the id of the top-level category at
     * parent_category.
     */
    public int idOfCurrentStyleCategory;
    MyActivity activ;
    /**
     * Id text sent to loadStyleCategories: the top-level category id, or the "olderIDs" argument.
     * It is overwritten with the tapped category's id just before a child list is opened.
     */
    public String ids; // the needed ids
    /**
     * Active categories with at least one style, built by the download callback; the adapter and
     * the click handler both read it through returnFilteredList.
     */
    public List<StyleCategory> styleCategoriesList;
    public ListView lv;
    /**
     * Stays null unless a "title" argument was given; it is forwarded to child lists so deeper
     * levels keep the same action bar text.
     */
    private String title;
    /**
     * Assigned only in the branch without "olderIDs", so nested lists leave it null.
     */
    public StyleCategory currentStyleCategory;

    /**
     * Set to 2 when a leaf category is tapped and brought back to 0 after both loads finish, or
     * when the style download fails, so the loading indicator stays up until then.
     */
    private int loadingCount;

    /**
     * Hides the indicator only when no load is pending. After a leaf tap sets the count to 2, a
     * call made after one decrement leaves the indicator up; it hides only once both have been
     * removed.
     */
    public void checkFinishLoading(){
        if (loadingCount == 0 ){

            ConnectionManager.hideLoading();
        }
    }

    /**
     * Drops all pending load counts on the UI thread and hides the loading indicator.
     */
    private void releaseLoading() {
        // The reset and the check are posted to the UI thread, where the success path also changes
        // loadingCount, so both paths touch the counter from the same thread.
        activ.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingCount = 0;
                checkFinishLoading();
            }
        });
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.categ_list, container, false);
        final MyActivity myActivity;
        myActivity = (MyActivity) getActivity();
        activ = myActivity;
        // Shown before any download starts; only a non-null reply to the category download below
        // hides it again.
        ConnectionManager.showLoading(activ,false);
        //noinspection ConstantConditions
        final Bundle arguments = getArguments();
        // Bundle.getInt yields 0 when the key is missing, which selects the first top-level
        // category.
        parent_category = arguments.getInt("index_of_array_list");

        // Without a title the top-level category's name is shown upper-cased; a
        // NullPointerException from that lookup is only printed and the action bar keeps its
        // previous text.
        if (arguments.getString("title")==null) {
            try {
                myActivity.actionbar_text.setText(ConnectionManager.getInstance(activ).getStyleCategory().get(parent_category).name.toUpperCase());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }else{
            // With a title it is both shown upper-cased and kept in the field, so a tapped branch
            // can pass it on.
            myActivity.actionbar_text.setText(arguments.getString("title").toUpperCase());
            title = arguments.getString("title");
        }


        /** without older ids the top level category is used, otherwise the ids passed in are loaded again */
        if(arguments.getString("olderIDs")==null){
            currentStyleCategory = ConnectionManager.getInstance(activ).getStyleCategory().get(parent_category);
            idOfCurrentStyleCategory = currentStyleCategory.id;
            // Turned into text because loadStyleCategories takes the id list as a string.
            ids = idOfCurrentStyleCategory+"";
        }else{
            ids = arguments.getString("olderIDs");
        }


        lv = (ListView) view.findViewById(R.id.cat_list);
        // A new empty list on each view creation, so a recreated view does not add entries to the
        // old ones.
        styleCategoriesList = new ArrayList<StyleCategory>();

        // The reply is parsed in the callback, and the adapter and click handling are set up on
        // the UI thread afterwards.
        ConnectionManager.getInstance(activ).loadStyleCategories(ids,new DownloaderCallback() {
            @Override
            public void onLoaded(JSONObject jsonResponse) throws JSONException {
                // On a null response the list stays empty and the loading indicator shown above
                // is not hidden here. A reply without a "categories" array shows an empty list.
                if(jsonResponse !=null ) {
                    Log.d("dev:", "result of methodloadStyleCategories is: " + jsonResponse);
                    JSONArray categories = jsonResponse.optJSONArray("categories");
                    if (categories == null) {
                        categories = new JSONArray();
                    }

                    for(int index=0;index<categories.length();index++){
                        JSONObject currentCategoryJson = categories.optJSONObject(index);
                        StyleCategory currentStyleCategory = new StyleCategory(currentCategoryJson);
                        // Only active categories with number_styles above 0 are kept. For example,
                        // an entry with active true and number_styles 0 is dropped, so
                        // returnFilteredList later returns this list in the same order and adapter
                        // positions match its indexes.
                        if(currentStyleCategory.active && currentStyleCategory.number_styles>0)
                            styleCategoriesList.add(currentStyleCategory);
                    }

                    activ.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The indicator shown in onCreateView is hidden before the list is
                            // filled.
                            ConnectionManager.hideLoading();

                            CategoryListsAdapter adapter = new CategoryListsAdapter(lv,activ,activ, returnFilteredList(styleCategoriesList));
                            lv.setAdapter(adapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The tapped position is looked up in a freshly filtered list,
                                    // which has the same order as the adapter's list. The result
                                    // goes into the field cat, so the download callbacks started
                                    // below read whatever category was tapped last.
                                    cat = returnFilteredList(styleCategoriesList).get(position);
                                    // Filters are stored for both leaves and branches, before the
                                    // branch is chosen.
                                    activ.selectedCategoryFilters = cat.filters;
                                    // number_subcategories 0 marks a leaf, whose styles are loaded
                                    // and shown in a pager; any other value opens another list
                                    // level.
                                    if(cat.number_subcategories==0) {
                                        ConnectionManager.showLoading(activ,false);
                                        // Starts a new empty style list and stores the first-page
                                        // request (page "1", category id and name, language) on
                                        // the activity; the download below fills that list.
                                        activ.detailStyleModelList = new ArrayList<DetailStyleModel>();
                                        activ.isSearch = false;
                                        activ.param_page_for_loadDetailStyles = "1";
                                        activ.param_id_for_loadDetailStyles = cat.id;
                                        activ.param_name_for_loadDetailStyles = cat.name;
                                        activ.param_lang_for_loadDetailStyles = ConnectionManager.locale_id;
                                        activ.normal_category_views = true;

                                        // One count per download: the styles page started here and
                                        // the subcategory list started after it. The innermost UI
                                        // runnable removes both.
                                        loadingCount = 2;

                                        ConnectionManager.getInstance(activ).loadDetailStyles("1", cat.id + "", ConnectionManager.locale_id,null, new OnPostExecute() {
                                            @Override
                                            public void onPostExecute(String result) {
                                                Log.d("categories_download:", "id is:" + cat.id);
                                                Log.d("categories_download:", "result of methodloadStyleCategories is: " + result);
                                                try {
                                                    // A malformed result makes JSONObject throw, and so
                                                    // does a null one; either case reaches a catch
                                                    // below, and no pager opens.
                                                    JSONObject json = new JSONObject(result);
                                                    // Paging data for the category; optInt leaves each
                                                    // value at 0 when its key is absent.
                                                    activ.current_category_page = json.optInt("page");
                                                    activ.category_page_count = json.optInt("page_count");
                                                    activ.category_item_count = json.optInt("number_assignments");
                                                    JSONArray jsonArray = json.optJSONArray("styles");
                                                    if(jsonArray!=null){
                                                        // i walks every style in the reply, while index
                                                        // counts only the kept ones. Because the list was
                                                        // started empty at the tap, index points at the
                                                        // style just added.
                                                        for (int i = 0,index =0; i < jsonArray.length(); i++) {
                                                            final DetailStyleModel currentDetailStyleObj = new DetailStyleModel(jsonArray.optJSONObject(i));
                                                                // Counts in-stock SKUs over all options of the
                                                                // style, and any nonzero stock counts. For example,
                                                                // options whose SKUs have stock 0 and 3, plus one
                                                                // with stock 0, give a count of 1, so the style is
                                                                // kept.
                                                                int contor_SKU_instoc=0;
                                                                for(DetailStyleOptions options : currentDetailStyleObj.options){
                                                                    for(DetailStyleSkus sku : options.skusList) {
                                                                        if(sku.stock!=0)
                                                                            contor_SKU_instoc++;
                                                                    }
                                                                }
                                                                // only styles with at least one SKU in stock are listed
                                                                if(contor_SKU_instoc!=0) {
                                                                    activ.detailStyleModelList.add(currentDetailStyleObj);
                                                                    // Sorts the kept style's images in place by
                                                                    // sort_order, lowest first.
                                                                    Collections.sort(activ.detailStyleModelList.get(index).images,new ImageComparator());
                                                                    index ++;
                                                                }

                                                        }
                                                    }

                                                    Log.d("slicing","size before slicing: "+activ.detailStyleModelList.size());

                                                    // The list is replaced by what
                                                    // convertToListWithSlicing returns for this category
                                                    // id; the logs on either side record the size before
                                                    // and after.
                                                    activ.detailStyleModelList = DetailStyleModel.convertToListWithSlicing(activ.detailStyleModelList,cat.id);

                                                    Log.d("slicing","size after slicing: "+activ.detailStyleModelList.size());

                                                    // Continues on the UI thread, where subCategoryList
                                                    // is reset and the second download is started.
                                                    activ.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Reset before the second download so the pager sees
                                                            // only this leaf's subcategories.
                                                            activ.subCategoryList = new ArrayList<StyleCategory>();
                                                            ConnectionManager.getInstance(activ).loadStyleCategories(cat.id+"", new DownloaderCallback() {
                                                                @Override
                                                                public void onLoaded(JSONObject jsonResponse) throws JSONException {
                                                                    Log.d("dev:","result of methodloadStyleCategories is: " + jsonResponse);
                                                                    // A null reply, or one without "categories", leaves
                                                                    // subCategoryList empty, and the pager still opens.
                                                                    JSONArray subCategories = jsonResponse != null ? jsonResponse.optJSONArray("categories") : null;
                                                                    for(int index=0;subCategories!=null && index<subCategories.length();index++){
                                                                        JSONObject currentSubCategory = subCategories.optJSONObject(index);
                                                                        StyleCategory currentStyleCategory = new StyleCategory(currentSubCategory);
                                                                        // Same filter as the main list: active and with at
                                                                        // least one style.
                                                                        if(currentStyleCategory.active && currentStyleCategory.number_styles>0)
                                                                            activ.subCategoryList.add(currentStyleCategory);
                                                                    }
                                                                    activ.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Runs only after both downloads have returned, so
                                                                            // the pager finds the style list and the subcategory
                                                                            // list already filled.
                                                                            CategoryViewPager cvp = new CategoryViewPager();
                                                                            activ.initialCallCat = cat; // populate initial call category
                                                                            Bundle b = new Bundle();
                                                                            // Name and id go in as strings, and the whole
                                                                            // category as a Serializable object.
                                                                            b.putString("title_for_category_pager", ""+cat.name);
                                                                            b.putString("id_for_category_pager", ""+cat.id);
                                                                            b.putSerializable("cat_object",cat);
                                                                            cvp.setArguments(b);
                                                                            activ.replaceFragment(cvp);
                                                                            // Each entry is an index into one product's options,
                                                                            // which ProductView reads by product position.
                                                                            // Resetting them means every product position starts
                                                                            // at its first option.
                                                                            activ.curent_product_selected_color.clear();
                                                                            for (int n = 0; n < 500; n++) {  // reset the selected colour for up to 500 products
                                                                                activ.curent_product_selected_color.add(0);
                                                                            }
                                                                            // Both counts drop here on success. If an exception
                                                                            // is caught below, the count is reset to 0 there
                                                                            // and the loading indicator is hidden.
                                                                            loadingCount--;
                                                                            loadingCount--;
                                                                            // With loadingCount back at 0, this hides the
                                                                            // indicator shown at the tap.
                                                                            checkFinishLoading();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                            );
                                                        }
                                                    });

                                                } catch (JSONException e) {
                                                    // Parse or runtime errors are logged, the loading
                                                    // indicator is hidden, and no pager is opened.
                                                    e.printStackTrace();
                                                    releaseLoading();
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    releaseLoading();
                                                }
                                            }
                                        });
                                    }else{
                                        // The tapped id goes in "olderIDs", so the child skips the
                                        // top-level lookup and never changes top_frag in onPause
                                        // or onResume.
                                        CategoryLists clFragment = new CategoryLists();
                                        Bundle b = new Bundle();
                                        // This fragment's own ids is overwritten as well, although
                                        // its list has already been loaded.
                                        ids = cat.id+"";
                                        b.putString("olderIDs", ids);
                                        // Passing the same index lets a child without a title
                                        // still show the top-level category's name.
                                        b.putInt("index_of_array_list",parent_category);
                                        if (title!=null)
                                            b.putString("title", title);
                                        clFragment.setArguments(b);
                                        myActivity.replaceFragment(clFragment);

                                    }

                                }
                            });
                        }
                    });
                }

            }


        });
        return view;
    }

    /**
     * Returns a new list in the same order holding only the categories whose number_styles is not
     * 0, and leaves the input untouched. For example, counts 3, 0 and 5 give the first and third
     * entries.
     */
    public List<StyleCategory> returnFilteredList(List<StyleCategory> original){
        List<StyleCategory> newArray = new ArrayList<StyleCategory>();
        for (StyleCategory s : original){
            if (!(s.number_styles==0))
                newArray.add(s);
        }
        return newArray;
    }

    @Override
    public void onPause() {
        super.onPause();
        MyActivity myActivity;
        myActivity = activ;
        // Uses the activity stored in onCreateView, and undoes what onResume set: logo and
        // selector are shown, and the title text is hidden.
        myActivity.logo.setVisibility(View.VISIBLE);
        myActivity.selector.setVisibility(View.VISIBLE);
        myActivity.actionbar_text.setVisibility(View.GONE);
        // Only the top-level list (the one without "olderIDs") changes top_frag; nested lists
        // never touch it.
        if(getArguments().getString("olderIDs") == null)
            myActivity.top_frag=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyActivity myActivity;
        myActivity = activ;
        // Every list level reports the same screen name.
        myActivity.sendGoogleAnalyticsScreenView("List Categories Screen");
        myActivity.logo.setVisibility(View.GONE);
        myActivity.selector.setVisibility(View.GONE);
        myActivity.actionbar_text.setVisibility(View.VISIBLE);
        myActivity.actionBar.setVisibility(View.VISIBLE);
        // The flag is set only for the top-level list, matching onPause.
        if(getArguments().getString("olderIDs") == null)
            myActivity.top_frag=true;

    }

    /**
     * Comparator so images are sorted by their sort order
     */
    private class ImageComparator implements Comparator<DetailStyleImages>{


        /**
         * Orders images by ascending sort_order. Equal values compare as 0, and because
         * Collections.sort is stable they keep their download order.
         */
        @Override
        public int compare(DetailStyleImages lhs, DetailStyleImages rhs) {
            if(lhs.sort_order <rhs.sort_order)  return -1;
            if(lhs.sort_order >rhs.sort_order)  return 1;
            return 0;
        }
    }



    /**
     * The tapped category, shared by the click handler and the download callbacks it starts; those
     * callbacks read it when they run, not when the tap happened.
     */
    private StyleCategory cat;

}
