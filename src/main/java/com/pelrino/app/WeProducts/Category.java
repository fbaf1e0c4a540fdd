/*
 * A fragment that shows the styles held in the activity's shared list in a ListView, grouped into
 * rows of four, and loads more pages from the server as the user scrolls. Scrolling past three
 * quarters of the rows, or holding fewer than four styles, calls customScrollBehaviour. That
 * method asks ConnectionManager for the next category page or the next search page, depending on
 * activ.isSearch. Each response is parsed into DetailStyleModel objects, filtered, and appended to
 * activ.detailStyleModelList. generateData then regroups that list, and the adapter is updated or
 * rebuilt. The isLoading flag blocks new scroll-triggered requests and is cleared when a response
 * is handled or the adapter is refreshed.
 */
package com.pelrino.app.WeProducts;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelrino.app.Adapters.CategoryAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represent category
 * 
 */
public class Category extends Fragment {

	private View thisView;
	private Boolean scrolling = false;
	private MyActivity activ;
	private CategoryAdapter adapter;
	private int adapterSize = -999;
	private boolean isLoading = false;

	/**
	 * Rows of up to four styles, rebuilt from scratch by every generateData call.
	 */
	List<List<DetailStyleModel>> finalList;
	private String id_for_cat;

	public ListView lv;

	/**
	 * Styles kept from the latest response; it stays null until the first response, so
	 * clearConnectionManagerAddedList does nothing before then.
	 */
	private List<DetailStyleModel> connManagerAddedList; // styles

	int lastKnownPosition = 0;
	private boolean mesage_shown;

	/**
	 * Search page counter; it only changes in the search path, and while it is 1 generateData
	 * prefetches images.
	 */
	int page_index = 1;

	/**
	 * These track the last onScroll values; only currentVisibleItemCount is read, by
	 * isScrollCompleted.
	 */
	private int currentFirstVisibleItem;
	private int currentVisibleItemCount;
	private int currentScrollState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.category, container, false);
        Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments the category id stays null and is passed that way to every
			// CategoryAdapter built here.
			id_for_cat = bundle.getString("id_for_category_pager");
		} else {
			id_for_cat = null;
		}
		activ = (MyActivity) getActivity();
		// Publishes this fragment to the activity so the activity can call into it.
		activ.categoryClassReference = this;

		return thisView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		set_adapter_and_scroll_mode(view, 0);
	}

	private void set_adapter_and_scroll_mode(View view, int scrolling) {

		lv = (ListView) view.findViewById(R.id.category_list);
		// The adapter outlives the view, so a recreated view reattaches the existing adapter with
		// its current rows instead of building new ones.
		if (adapter == null) {
			Log.d("adapter_cat_bug", "adapter is null");
			adapter = new CategoryAdapter(lv, activ, activ, generateData(), id_for_cat);
		} else {
			Log.d("adapter_cat_bug", "adapter is not null");
		}
		lv.setAdapter(adapter);
		mesage_shown = false;
		boolean firstPageRequested = false;
		
		/*
		 * With only a few styles the list cannot be scrolled far enough to
		 * trigger loading, so the next page is requested right away.
		 */
		if (
				(activ.detailStyleModelList.size() == 0) | 
				(activ.detailStyleModelList.size() == 1) | 
				(activ.detailStyleModelList.size() == 2) | 
				(activ.detailStyleModelList.size() == 3)
		) {
			customScrollBehaviour();
			firstPageRequested = true;
		}
		
		lv.setSmoothScrollbarEnabled(true);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView ls, int fv, int vi, int ti) {
				currentFirstVisibleItem = fv;
				currentVisibleItemCount = vi;
				// ti counts list rows, so with 20 rows and fv 12 plus vi 3, 15 >= 15 starts a
				// load; isLoading keeps later scroll events from sending duplicate requests.
				if (!isLoading && fv + vi >= ti * 0.75) {
					isLoading = true; // Send loading command next time user
										// scrolls down
					Log.d("catalog_debug", "List reached new loading point, loading next items has just started");
					isScrollCompleted();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				currentScrollState = scrollState;
			}
		});

		// Item clicks are not handled here.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int pos, final long id) {
			}
		});
	
		// Calling generateData here also rebuilds finalList as a side effect.
		if (generateData().size() == 0 && !firstPageRequested) {
			// Initial Loading if other conditions are not fulfilling
			customScrollBehaviour();
		}
	}

	private void isScrollCompleted() {
		// Nothing visible yet, as before the first layout, means no request is sent, and isLoading
		// stays set.
		if (currentVisibleItemCount > 0) {
			customScrollBehaviour();
		}
	}
	public void clearConnectionManagerAddedList(){
		if(connManagerAddedList==null)
			return;
		Log.d("category_search_bug", "connManagerAddedList cleared()");
		// The activity's style list is not emptied here; only the adapter rows and finalList are.
		connManagerAddedList=new ArrayList<DetailStyleModel>();
		adapter._itemsArrayList.clear();
		finalList.clear();
		adapter.notifyDataSetChanged();
		adapter.clear();
		// After this reset, the next call parses "1" and requests page 2.
		activ.param_page_for_loadDetailStyles="1";
		page_index=1;
	}
	private void customScrollBehaviour() {
		Log.d("ScrolledToBottom", "Last event called");

		final String s_current_page = activ.param_page_for_loadDetailStyles;
		int current_page_int = 0;
		try {
			// A value that does not parse leaves 0, so page 1 is requested.
			current_page_int = Integer.parseInt(s_current_page);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		current_page_int += 1;
		final int final_current_page_int = current_page_int;

		// An empty page string skips the whole request block below, so nothing loads.
		if (s_current_page.equals("")) {
			current_page_int = -1;// this is for disable calling after by filter
		}

		if (!s_current_page.equals("")) {
			// For example, a stored "3" requests page 4 only when category_page_count is at least
			// 4; otherwise the all-products toast is shown.
			if (final_current_page_int <= activ.category_page_count) {
				if (mesage_shown) {
					mesage_shown = false;
				}

				Log.d("ScrolledToBottom", "calling page: " + activ.param_page_for_loadDetailStyles);

				// The first visible row and its top offset are saved so refreshAdapter can restore
				// the scroll position after rebuilding the adapter.
				lastIndex = lv.getFirstVisiblePosition();
				/** Get the vertical offset relative position of the ListView */
				View v = lv.getChildAt(0);
				 lastTop = (v == null) ? 0 : v.getTop()-lv.getPaddingTop();

				if (!activ.isSearch) {
					ConnectionManager.getInstance(activ).loadDetailStyles(final_current_page_int + "", activ.param_id_for_loadDetailStyles + "", ConnectionManager.locale_id,
							activ.modifiedCategoryFilter, new OnPostExecute() {

								@Override
								public void onPostExecute(String result) {

									System.gc();
									// The page string advances only when a response arrives, so a
									// request that never answers leaves the page to be retried.
									activ.param_page_for_loadDetailStyles = final_current_page_int + "";

									Log.d("ScrolledToBottom", "getting this response: " + result);

									Log.d("categories_download:", "id is:" + activ.param_id_for_loadDetailStyles);
									Log.d("categories_download:", "result of methodloadStyleCategories is: " + result);

									// Creating new instance for whole list
									// with styles loaded during current api
									// call
									connManagerAddedList = new ArrayList<DetailStyleModel>();

									DetailStyleModel tmpModel;

									try {
										JSONObject obj = new JSONObject(result);

										JSONArray arr = obj.optJSONArray("styles");
										if (arr != null) {
											int sortIndex = 0;
											for(int i = 0; i < arr.length(); i++ ){
												boolean isColorPreselected=false;
												JSONObject tmpJsonObj = arr.optJSONObject(i);
												tmpModel = new DetailStyleModel(tmpJsonObj);
												Log.d("catalog_debug", "PREFETCH INDEX : "+Integer.toString(i));
												prefetchImages(tmpModel);
												
												/*
												 * Add only models which have an option in stock
												 * in one of the colors selected in the filter.
												 */
												try{
													// If the filter or its color list is missing, the
													// exception lands in the catch below, and the model
													// is added without filtering or image sorting.
													for (String selectedColors : activ.modifiedCategoryFilter.color_options) { 
														for (DetailStyleOptions options : tmpModel.options) {
															// Color codes are compared without case, so a filter
															// value of "#FFFFFF" matches an option of "#ffffff".
															if(options.colour_code.toUpperCase().equals(selectedColors.toUpperCase())) {
																if(options.colour_code.toUpperCase().equals("#ffffff".toUpperCase())){
																	Log.d("white_color_breakpoint", options.colour_code);;
																} 
																int total_stock=0;
																for (DetailStyleSkus sku : options.skusList) {
																	total_stock+=sku.stock;
																	
																}
																// A model counts only if the matching color has
																// positive total stock over its SKUs; allready_added
																// marks it once even when several selected colors
																// match.
																if(total_stock>0&&!tmpModel.allready_added){
																	tmpModel.allready_added=true;
																	isColorPreselected=true;
																}
																
															}
														}
													}

													// When a filter is present but no color matches with
													// stock, the model is dropped from this page.
													if (isColorPreselected) {
														// Added to the activity's list once, with the
														// rest of the page below.
														connManagerAddedList.add(tmpModel);
														Collections.sort(tmpModel.images, new ImageComparator());
														sortIndex++;
													}
												
												
												} catch (Exception e) {
													/**
													 * There is no filter by color so just add model to the list
													 */
													connManagerAddedList.add(tmpModel);
												}

											}

											Log.d("slicing", "size before slicing: " + activ.detailStyleModelList.size());
											// The sliced list replaces this page's styles before
											// they are appended to the shared list.
											connManagerAddedList = DetailStyleModel.convertToListWithSlicing(connManagerAddedList, activ.param_id_for_loadDetailStyles);
											activ.detailStyleModelList.addAll(connManagerAddedList);
											Log.d("slicing", "size after slicing: " + activ.detailStyleModelList.size());

											/*
											 * With only a few styles the list cannot be scrolled far enough to
											 * trigger loading, so the next page is requested right away.
											 */
											if (
													(activ.detailStyleModelList.size() == 0) | 
													(activ.detailStyleModelList.size() == 1) | 
													(activ.detailStyleModelList.size() == 2) | 
													(activ.detailStyleModelList.size() == 3)
											) {
											    	// This asks for the following page at once, and each
											    	// response checks again, so loading repeats until
											    	// four styles exist or the page limit is reached.
											    	customScrollBehaviour();
											}
										}

										// Here the rows are swapped into the existing adapter; the
										// search path rebuilds the adapter instead.
										updateAdapter();
									} catch (Exception e) {
										e.printStackTrace();
										isLoading = false;
									}
								}
							});

				}else{
					// page_index advances before the request and is rolled back in the catch below
					// if the response cannot be handled.
					page_index+=1;
					ConnectionManager.getInstance(activ).searchStyles(	activ.searchWords, ConnectionManager.locale_id, page_index + "", new OnPostExecute() {

										@Override
										public void onPostExecute(String result) {

											System.gc();
											activ.param_page_for_loadDetailStyles = page_index + "";

											Log.d("ScrolledToBottom", "getting this response: " + result);

											Log.d("categories_download:", "id is:" + activ.param_id_for_loadDetailStyles);
											Log.d("categories_download:", "result of methodloadStyleCategories is: " + result);

											// Creating new instance for whole list
											// with styles loaded during current api
											// call
											connManagerAddedList = new ArrayList<DetailStyleModel>();

											DetailStyleModel tmpModel;

											try {
												JSONObject obj = new JSONObject(result);

												JSONArray arr = obj.optJSONArray("styles");
												if (arr != null) {
													int sortIndex = 0;
													for(int i = 0; i < arr.length(); i++ ){
														JSONObject tmpJsonObj = arr.optJSONObject(i);
														tmpModel = new DetailStyleModel(tmpJsonObj);

														// Search results without a default image are skipped
														// entirely.
														if(tmpModel.defaultImage!=null){
															// Added to the activity's list once, with
															// the rest of the page below.
															connManagerAddedList.add(tmpModel);

															Collections.sort(tmpModel.images, new ImageComparator());
															sortIndex++;

															prefetchImages(tmpModel);
														}

													}

													Log.d("slicing", "size before slicing: " + activ.detailStyleModelList.size());

													activ.detailStyleModelList.addAll(connManagerAddedList);

													Log.d("slicing", "size after slicing: " + activ.detailStyleModelList.size());

													/*
													 * With only a few styles the list cannot be scrolled far enough to
													 * trigger loading, so the next page is requested right away.
													 */
													if (
															(activ.detailStyleModelList.size() == 0) | 
															(activ.detailStyleModelList.size() == 1) | 
															(activ.detailStyleModelList.size() == 2) | 
															(activ.detailStyleModelList.size() == 3)
													) {
													    	customScrollBehaviour();
													}
												}
											
											refreshAdapter();	
											} catch (Exception e) {
												e.printStackTrace();
												// Undoing the increment makes the next scroll
												// request the same search page again.
												page_index -= 1;
												activ.param_page_for_loadDetailStyles = page_index + "";
												isLoading = false;
											}
									
										}
									});
				}

			} else {

				Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_all_products"), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	private void updateAdapter(){
		Log.d("catalog_debug", "Updating adapter");
		// This relies on adapter already existing, which onViewCreated ensures.
		adapter._itemsArrayList=generateData();
		adapter.notifyDataSetChanged();
		isLoading = false;
	}
	// Refresh adapter
	private void refreshAdapter() {
		adapter = new CategoryAdapter(lv, activ, activ, generateData(), id_for_cat);
		lv.setAdapter(adapter);
		if (goToPosition) {
			lv.setSelectionFromTop(lastIndex, lastTop);
		} else {
			goToPosition = true;
		}
		isLoading = false;
	}

	int preLast;

	Boolean goToPosition = false;
	private int lastIndex, lastTop;

	/**
	 * Method which forms data which will be fetched directly to the listView in
	 * Category fragment, grouped in rows of four styles
	 */
	private List<List<DetailStyleModel>> generateData() {
		// For example, 10 styles give rows of 4, 4 and 2; counter 3 marks the fourth style, which
		// closes a row.
		finalList = new ArrayList<List<DetailStyleModel>>();
		List<DetailStyleModel> count = activ.detailStyleModelList;

        List<DetailStyleModel> current = new ArrayList<DetailStyleModel>();
		
        int counter = 0;
        int countMain = 1;
   
		for (DetailStyleModel x : count) {
			if (counter == 0) {
				current = new ArrayList<DetailStyleModel>();
			}
			current.add(x);
			if (counter == 3) {
				counter = 0;
				finalList.add(current);
			} else {
				counter++;
			}
			// Outside search paging page_index stays 1, so styles from the fifth on get their
			// images prefetched each time the rows are rebuilt.
			if (page_index == 1 && countMain >= 5) {
				prefetchImages(x);
			}
		
		countMain++;
		}

		// Add the last, incomplete row
		if (counter != 0) {
			finalList.add(current);
		}
		return finalList;
	}
	/**
	 * This method purpose is to prefetch style "card" images at the
	 * page loading time.
	 * @param x Style model with data to fetch
	 */
	private void prefetchImages(DetailStyleModel x){
		if(x.defaultImage!=null){
		if(x.defaultImage.image!=null)
			{
						
				Log.d("catalog_debug", "PreLoading image : "+x.defaultImage.image);
				ImageLoader.getInstance().loadImage(x.defaultImage.image, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						Log.d("catalog_debug", "Image loaded successfully : "+imageUri);
					}
					@Override
					public void onLoadingStarted(String x, View p2) {
						super.onLoadingStarted(x, p2);
						Log.d("catalog_debug", "Prefetch of image is started : "+x);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						Log.d("catalog_debug", "Prefetch of image is cancelled : "+imageUri);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						Log.d("catalog_debug", "Failed to prefetch of image : "+imageUri);
					}
				});
				
			
		}
	}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the user returns to the fragment, the adapter is rebuilt from the shared list,
		// which also clears isLoading.
		if (adapter != null) {
			Log.d("new_we_bug", "notifyDataSetChanged()");
			refreshAdapter();
		}
	}
	
	/**
	 * Comparator implementation for Style images which orders them by
	 * ascending sort_order
	 */
	private class ImageComparator implements Comparator<DetailStyleImages> {
		/**
		 * Ties return 0; Collections.sort is stable, so images with equal sort_order keep the
		 * order they arrived in.
		 */
		public int compare(DetailStyleImages one, DetailStyleImages another) {
			if (one.sort_order < another.sort_order)
				return -1;
			if (one.sort_order > another.sort_order)
				return 1;
			return 0;
		}
	}
}
