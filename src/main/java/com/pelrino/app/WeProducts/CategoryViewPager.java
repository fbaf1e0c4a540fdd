package com.pelrino.app.WeProducts;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrino.app.Adapters.CategorySubListsAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.DownloaderCallback;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.DoubleSlider;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.FilterModel;
import com.pelrino.app.Models.SizeModel;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.Pickers.ColorPicker;
import com.pelrino.app.utils.Pickers.TextPicker;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryViewPager extends Fragment {
	
	public View all_general_view;
	public static boolean visitedProductView=false;
	private TextPicker tp;
	
	private TextView euro_black,euro_gray;
	
	private TextView left_price_gray_text;
	
	private TextView right_price_gray_text;
	
	private TextView left_price_black_text;
	
	private TextView right_price_black_text;
	
	/**
	 * Full slider range, captured from the first set_up_price call of this fragment instance; the
	 * price panel's clear button resets the slider and the price labels to these bounds.
	 */
	public Double initialminPriceSet,initialmaxPriceSet;
	
	/**
	 * Price bounds currently chosen on the slider; null, as after the clear button, makes
	 * redownload_cat fall back to the activity's selectedCategoryFilters low_price and high_price.
	 */
	public Double minPriceSet,maxPriceSet;
	
	private TextView clear_filters;
	
	/**
	 * Colours confirmed in the colour panel; null or empty means redownload_cat filters by every
	 * colour in selectedCategoryFilters.color_options instead.
	 */
	public List<String> selected_colors_from_picker;
	
	/**
	 * Sizes confirmed in the size panel, rebuilt from the picker's selected names; null or empty
	 * means redownload_cat uses all of selectedCategoryFilters.size_options.
	 */
	List<SizeModel> m_selected_sizes_from_pickers;
	
	private TextView clear_price_filters;
	
	private RelativeLayout confirm_button,confirm_button_size,confirm_button_price;
	
	private ColorPicker cp;
	
	public RelativeLayout choose_color_container;
	
	public RelativeLayout choose_size_container;
	
	public RelativeLayout choose_price_container;
	
	public ViewPager pager;
	
	public ImageView drop_shadow;
	
	public int width_of_screen;
	
	public int height_of_screen;
	
	private ImageView matrix1;
	
	private ImageView matrix2;
	
	private ImageView matrix3;
	
	private ImageView matrix5;
	
	private TextView matrix2_text;
	
	private TextView matrix3_text;
	
	private TextView matrix5_text;
	
	public ImageView shadow2;
	
	/**
	 * Page index applied by set_view_pager; MyPagerAdapter reports a single page, so 0 is the only
	 * index that names a real page.
	 */
	public int curentIndex=0;
	
	public Boolean color_changer_opened=false;
	
	public Boolean changed_view=false;
	
	public Boolean initialPriceSet=false;
	
	private ImageView close;
	
	public RelativeLayout dots;
	
	/**
	 * Direction the matrix1 drag ended in, read by finish_animation: -1 none, 1 right (colour), 3
	 * up (price), 5 left (size). It is reset to -1 on every DOWN and MOVE event, so only the last
	 * MOVE counts.
	 */
	public int switcher=-1;
	
	/**
	 * Number of fan-out animations still running: ACTION_DOWN adds one per option before starting
	 * it and each onAnimationEnd subtracts one, so 0 means the options have reached their places.
	 */
	public int initial_animation_finished=0;
	
	/**
	 * True when the last MOVE took matrix1 at least the critical distance from its start;
	 * finish_animation opens a picker only when this is true.
	 */
	public Boolean critical_dist_flag=false;
	
	private ImageView dots1,dots4;
	
	private ImageView shadow;
	
	public ViewPager.OnPageChangeListener listener;

	/**
	 * False until the price panel has been opened once; while false, selectionListenerForMatrix
	 * seeds prices from selectedCategoryFilters and set_up_price sets the slider range. onPause
	 * clears it again.
	 */
	public Boolean not_first_time=false;

	private StyleCategory cat;

	private String id_for_cat;
	
	private MyActivity activ;
	
	private String DEBUG_TAG="andu:";

	private ListView expandable_list;

	private ArrayList<StyleCategory> mSubCategoryList;

	/**
	 * Latch so mSubCategoryList is copied from the activity only once per fragment instance;
	 * recallThisView later replaces activ.subCategoryList, and a recreated view of this instance
	 * must keep its own list.
	 */
	private boolean subCategoryListInited;

	/**
	 * True while the sub-category list is hidden, meaning the next title tap slides it open; false
	 * while it is shown.
	 */
	private boolean expand;
	
	
	
  @Override
  public View onCreateView(
		  LayoutInflater inflater,
		  ViewGroup container,
		  Bundle savedInstanceState
  ) {
	  // The inflated root is also kept in all_general_view because set_up_price, set_up_size,
	  // redownload_cat and revert_view_to_position_animated look views up in it later.
	  View all_general_view = inflater.inflate(R.layout.category_view_pager, container, false);

	  Log.d("back_cat_bug", "onCreateView called");
	  this.all_general_view=all_general_view;
	  activ = (MyActivity) getActivity();
	  
	  euro_black = (TextView) all_general_view.findViewById(R.id.euro_black);
	  euro_gray = (TextView) all_general_view.findViewById(R.id.euro_gray);
	  SetFont.setFontGothamBook(activ, euro_black);
	  SetFont.setFontGothamBook(activ, euro_gray);
	  left_price_gray_text = (TextView) all_general_view.findViewById(R.id.left_price_gray_text);
	  right_price_gray_text = (TextView) all_general_view.findViewById(R.id.right_price_gray_text);
	  left_price_black_text = (TextView) all_general_view.findViewById(R.id.left_price_black_text);
	  right_price_black_text = (TextView) all_general_view.findViewById(R.id.right_price_black_text);
	  
		TextView euro_black=(TextView) all_general_view.findViewById(R.id.euro_black);
		TextView euro_gray=(TextView) all_general_view.findViewById(R.id.euro_gray);
	  SetFont.setFontGothamBook(activ, right_price_gray_text);
	  SetFont.setFontGothamBook(activ, left_price_gray_text);
	  SetFont.setFontGothamBook(activ, right_price_black_text);
	  SetFont.setFontGothamBook(activ, left_price_black_text);
	  SetFont.setFontGothamBook(activ, euro_black);
	  SetFont.setFontGothamBook(activ, euro_gray);
	  
	  final TextView list=(TextView) all_general_view.findViewById(R.id.list);
	  final TextView map2=(TextView) all_general_view.findViewById(R.id.map2);
	  SetFont.setFontGothamBook(getActivity(), map2);
	  SetFont.setFontGothamMedium(getActivity(), list);
	  map2.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_ascending"));
	  list.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_descending"));
		
		// Dropdown to view all sub categories
	  expandable_list = (ListView) all_general_view.findViewById(R.id.expandable_list);
		// Only the first onCreateView of this instance takes the activity's list; later calls
		// reuse the stored copy.
		if (!subCategoryListInited) {
			mSubCategoryList = activ.subCategoryList;
			subCategoryListInited = true;
		}
		// The selector arrow sits at 90 degrees while the list is closed and at -90 while it is
		// open; the animation listeners below keep to that pairing.
		activ.down_selecotr.setRotation(90);
		// In search mode no sub-category drop-down is offered, and an empty or missing list leaves
		// the title without a drop-down.
		if (!activ.isSearch) {
			if (mSubCategoryList != null && mSubCategoryList.size() > 0) {
				Log.d("subCategoryList",
						"mSubCategoryList: "
								+ mSubCategoryList.toString());
				activ.actionbar_text.setVisibility(View.VISIBLE);
				activ.down_selecotr.setVisibility(View.VISIBLE);
				
				// The adapter receives only sub-categories with at least one style, as
				// returnFilteredList drops those whose number_styles is 0.
				CategorySubListsAdapter adapter = new CategorySubListsAdapter(
						expandable_list, activ, activ,
						returnFilteredList(mSubCategoryList)
				);
				expandable_list.setAdapter(adapter);
				expandable_list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
							// The tapped position goes to recallThisView, which indexes
							// mSubCategoryList with it and starts loading that sub-category while
							// the list slides away.
							recallThisView(position);
							activ.down_selecotr.setRotation(-90);
							drop_shadow.setVisibility(View.GONE);
							
							// Slides the list up by its own height over 500 ms and hides it when
							// the slide ends; expand becomes true so the next title tap opens it
							// again.
							Animation enter = new TranslateAnimation(0, 0, 0,
									-expandable_list.getHeight());
							enter.setDuration(500);
							expandable_list.clearAnimation();
							enter.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									expandable_list.setVisibility(View.GONE);
									activ.down_selecotr.setRotation(90);

								}
							});
							expandable_list.startAnimation(enter);
							expand = true;
					}
				});

				// The list starts hidden, so the first title tap expands it.
				expand = true;
				activ.down_selecotr.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The arrow has no behaviour of its own; it forwards to the title's click
						// listener so both toggle the same list.
						activ.actionbar_text.performClick();

					}
				});
				activ.actionbar_text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clicks on the title are disabled for the length of the slide and enabled
						// again in either branch's onAnimationEnd, so taps during the 350 ms
						// animation cannot start a second, overlapping slide.
						activ.actionbar_text.setFocusable(false);
						activ.actionbar_text.setClickable(false);
						if (expand) {
							drop_shadow.setVisibility(View.VISIBLE);
							Animation rotation = new RotateAnimation(90, -90);
							activ.down_selecotr.setRotation(90);
							rotation.setDuration(350);

							// The list was GONE, so its height is 0 until the next layout pass;
							// the slide-in is therefore started from a global layout listener,
							// once the real height is known.
							expandable_list.setVisibility(View.VISIBLE);
							ViewTreeObserver vto = expandable_list
									.getViewTreeObserver();
							vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Starts the list one full height above its place and slides
									// it down to 0; for a list 600 px tall it moves from -600 to 0
									// in 350 ms.
									Animation enter = new TranslateAnimation(
											0,
											0,
											-expandable_list
													.getHeight(), 0);
									enter.setDuration(350);
									expandable_list.clearAnimation();
					
									enter.setAnimationListener(new AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {


											activ.down_selecotr
													.setRotation(-90);
											activ.actionbar_text
													.setFocusable(true);
											activ.actionbar_text
													.setClickable(true);

										}
									});

									expandable_list.startAnimation(enter);
									// Removed after the first call, because the layout listener
									// would otherwise fire on every later layout and restart the
									// slide each time.
									expandable_list
											.getViewTreeObserver()
											.removeOnGlobalLayoutListener(
													this);
									

								}

							});
							expand = false;
						} else {
							// Collapse branch: hides the shadow at once, slides the list up by its
							// height, then sets it GONE and re-enables the title when the slide
							// ends.
							activ.down_selecotr.setRotation(-90);
							drop_shadow.setVisibility(View.GONE);
							Animation enter = new TranslateAnimation(0, 0, 0,
									-expandable_list.getHeight());
							enter.setDuration(350);
							expandable_list.clearAnimation();
							enter.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(
										Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(
										Animation animation) {
									expandable_list.setVisibility(View.GONE);
									activ.down_selecotr.setRotation(90);
									activ.actionbar_text.setFocusable(true);
									activ.actionbar_text.setClickable(true);

								}
							});
							expandable_list.startAnimation(enter);
							expand = true;
						}

					
					
					}

				});
			}
		}
	  
	  // The descending label (list) starts as the selected one; the two click listeners below only
	  // swap backgrounds and fonts between list and map2.
	  map2.setBackground(getResources().getDrawable(R.drawable.unselected_locator));
	  list.setBackground(getResources().getDrawable(R.drawable.selected_locator));
	  
	  SetFont.setFontGothamMedium(getActivity(), list);
	  SetFont.setFontGothamBook(getActivity(), map2);
		  
		  
	  list.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				map2.setBackground(getResources().getDrawable(R.drawable.unselected_locator));
				list.setBackground(getResources().getDrawable(R.drawable.selected_locator));
				SetFont.setFontGothamMedium(getActivity(), list);
				SetFont.setFontGothamBook(getActivity(), map2);

				
			}
		  
	  });
	  
	  map2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				list.setBackground(getResources().getDrawable(R.drawable.unselected_locator));
				map2.setBackground(getResources().getDrawable(R.drawable.selected_locator));
				SetFont.setFontGothamMedium(getActivity(), map2);
				SetFont.setFontGothamBook(getActivity(), list);

				
			}
		  
	  });


		choose_color_container=(RelativeLayout) all_general_view.findViewById(R.id.choose_color_container);
		choose_price_container=(RelativeLayout) all_general_view.findViewById(R.id.choose_price_container);
		TextView choose_color_text_text=(TextView) all_general_view.findViewById(R.id.choose_color_text);
		TextView choose_size_text_text=(TextView) all_general_view.findViewById(R.id.choose_size_text);
		TextView sort_price_text=(TextView) all_general_view.findViewById(R.id.sort_price_text);
		choose_color_text_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_by_color"));
		choose_size_text_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_by_size"));
		SetFont.setFontGothamBook(activ, choose_color_text_text);
		SetFont.setFontGothamBook(activ, sort_price_text);
		sort_price_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_sort_by_price"));
		SetFont.setFontGothamBook(activ, choose_size_text_text);
		TextView choose_price_text=(TextView) all_general_view.findViewById(R.id.choose_price_text);
		choose_price_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_by_price"));
		SetFont.setFontGothamBook(activ, choose_price_text);
		
		clear_filters=(TextView) all_general_view.findViewById(R.id.clear_filters);
		clear_filters.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_clear_filter")); 
		 SetFont.setFontGothamBook(activ, clear_filters);
		
		clear_price_filters=(TextView) all_general_view.findViewById(R.id.clear_price_filters);
		clear_price_filters.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_clear_filter"));
		SetFont.setFontGothamBook(activ, clear_price_filters);
		
		confirm_button=(RelativeLayout) all_general_view.findViewById(R.id.confirm_button);
		confirm_button_size=(RelativeLayout) all_general_view.findViewById(R.id.confirm_button_size);
		confirm_button_price=(RelativeLayout) all_general_view.findViewById(R.id.confirm_button_price);
		
		Animations.setPressedColorFeedback(confirm_button, 0x00ffffff ,  0xffdddddd);
		Animations.setPressedColorFeedback(confirm_button_price, 0x00ffffff ,  0xffdddddd);
		
		choose_size_container=(RelativeLayout) all_general_view.findViewById(R.id.choose_size_container);
		
		
		
		// Actionbar.
		MyActivity activ = (MyActivity) getActivity();
		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.actionbar_text.setVisibility(View.VISIBLE);
		// Arguments must be set and hold title_for_category_pager, since toUpperCase on a missing
		// title throws a NullPointerException.
		Bundle activ_bundle=getArguments();   				    
		activ.actionbar_text.setText(activ_bundle.getString("title_for_category_pager").toUpperCase());
		// The category id is stored only when present; MyPagerAdapter passes it on to the page
		// fragment only in that case.
		if(activ_bundle.getString("id_for_category_pager")!=null){
			id_for_cat=activ_bundle.getString("id_for_category_pager");		
		}
		
		return all_general_view;
			
	  
    }
  
/**
 * Loads a category and then replaces this fragment with a fresh CategoryViewPager for it. It
 * fetches page one of the category's styles without a filter, then its sub-categories, each
 * callback posting back to the UI thread before touching views. On failure to parse the style
 * response the loading indicator is hidden and this fragment stays.
 */
public void recallThisView(final int i) {
	 
	  Log.d("back_cat_bug", "recallThisView called");
	  
	  final Boolean goBack;
	  // The value -999 selects the category held in this fragment's own arguments and ends with a
	  // back navigation; any other value is an index into mSubCategoryList and ends with a
	  // fragment replacement.
	  if (i == -999) {
		  cat = (StyleCategory) getArguments().getSerializable("cat_object");
		  goBack = true;
		  
	  } else {
		  cat = mSubCategoryList.get(i);
		  goBack = false;
		  
	  }
	  
		ConnectionManager.showLoading(activ, false);
				// The result list is emptied and the request parameters are written to the
				// activity before the request, so code reading them sees the new category even
				// while loading runs.
				activ.detailStyleModelList=new ArrayList<DetailStyleModel>();
				activ.isSearch=false;
				activ.param_page_for_loadDetailStyles="1";
				activ.param_id_for_loadDetailStyles=cat.id;
				activ.param_name_for_loadDetailStyles=cat.name;
				activ.param_lang_for_loadDetailStyles=ConnectionManager.locale_id;
				activ.normal_category_views=true;
				ConnectionManager.getInstance(activ).loadDetailStyles("1", cat.id+"", ConnectionManager.locale_id, null, new OnPostExecute() {
					
					@Override
					public void onPostExecute(String result) {
						
						Log.d("categories_download:", "id is:"+cat.id);
						Log.d("categories_download:", "result of methodloadStyleCategories is: " + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							changed_view = true;
							activ.current_category_page = jsonObject.optInt("page");
							activ.category_page_count = jsonObject.optInt("page_count");
							activ.category_item_count  = jsonObject.optInt("number_assignments");
							JSONArray jsonArray_styles = jsonObject.optJSONArray("styles");
							if (jsonArray_styles != null){
								// A style is kept only when at least one of its SKUs across all
								// options has stock other than 0; for options whose SKUs hold
								// stocks {0,0} and {3}, the count is 1 and the style is added.
								for (int i = 0;i<jsonArray_styles.length();i++){
									JSONObject styleJson = jsonArray_styles.optJSONObject(i);
									DetailStyleModel detailStyleModel = new DetailStyleModel(styleJson);
							
									List<DetailStyleOptions> detailStyleOptionList = detailStyleModel.options;
									int number_of_products_with_stock = 0;
									for(DetailStyleOptions option:detailStyleOptionList){
										List<DetailStyleSkus> skus=option.skusList;
										for(DetailStyleSkus s:skus){
											if(s.stock!=0){
												number_of_products_with_stock++;
											}
										}
									}
									if(number_of_products_with_stock!=0){
										
										activ.detailStyleModelList.add(detailStyleModel);
										// The images of the model just appended are put in
										// ascending sort_order using ImageComparator.
										Collections.sort(activ.detailStyleModelList.get(activ.detailStyleModelList.size() - 1).images, new ImageComparator());
									}
								}
							}
							
							Log.d("slicing","size before slicing: "+activ.detailStyleModelList.size());
							activ.detailStyleModelList = DetailStyleModel.convertToListWithSlicing(activ.detailStyleModelList, cat.id);
							Log.d("slicing","size after slicing: "+activ.detailStyleModelList.size());
							
							activ.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The activity's sub-category list is replaced before loading,
									// so the new fragment created below copies these children into
									// its mSubCategoryList in its onCreateView.
									activ.subCategoryList = new ArrayList<StyleCategory>();
									ConnectionManager.getInstance(activ).loadStyleCategories(cat.id + "",
											new DownloaderCallback() {

										@Override
										public void onLoaded(JSONObject result)
												throws JSONException {
											Log.d("andu:", "result of methodloadStyleCategories is: " + result);

											JSONArray arr = result
													.optJSONArray("categories");

											// A response without a categories array leaves the
											// sub-category list empty, which hides the drop-down
											// in the new fragment.
											for (int i = 0; arr != null && i < arr.length(); i++) {

												// Get object of the
												// category
												JSONObject obj = arr
														.optJSONObject(i);

												StyleCategory en = new StyleCategory(
														obj);

												// Keep only active
												// categories that
												// have products
												if (en.active
														&& en.number_styles > 0) {

													activ.subCategoryList
															.add(en);
												}
												
												Log.d("andu:", en.name);
											}

											activ.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													// The new fragment receives the title, the id and
													// the category object; the object is what a later
													// recallThisView(-999) on that fragment reads back.
													CategoryViewPager frager = new  CategoryViewPager();
													Bundle bundler=new Bundle();
													bundler.putString("title_for_category_pager", ""+cat.name);
													bundler.putString("id_for_category_pager", ""+cat.id);
													bundler.putSerializable("cat_object", cat);
													frager.setArguments(bundler);  
													MyActivity  activ = CategoryViewPager.this.activ;

													if (!goBack) {
														
														activ.replaceFragment(frager);
														
													} else {
														// changed_view is cleared before going back, while
														// the forward path leaves it true as set when the
														// styles arrived.
														changed_view = false;
														activ.onBackPressed();
														
													}
													activ.curent_product_selected_color.clear();

													// The list ends with exactly 500 zero entries,
													// whatever it held before.
													for(int i=0;i<500;i++){
													activ.curent_product_selected_color.add(0);
													}
													
													ConnectionManager.hideLoading();
												}
											});
											
										}
									});
								}
							});
							
							
						} catch (JSONException e) {
							// A malformed style response stops the whole chain, so the
							// sub-categories are not loaded and no fragment is swapped; only the
							// loading indicator is hidden.
							e.printStackTrace();
							activ.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ConnectionManager.hideLoading();
								}
							});
						} catch (Exception e) {
							// Any other exception is only printed.
							e.printStackTrace();
						}
						
					}
				});
		
 
 }


  /**
   * Returns a new list with every entry whose number_styles is 0 removed, in the original order;
   * the input is not changed and an empty input gives an empty list.
   */
  public List<StyleCategory> returnFilteredList(List<StyleCategory> list) {
	  
	  List<StyleCategory> required = new ArrayList<StyleCategory>();
	  for (StyleCategory en : list) {
		  Boolean a = en.number_styles == 0;
		  if (!a) {
			  required.add(en);
		  }
	  }
	  
	  return required;
  }


@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    Log.d("back_cat_bug", "onViewCreated called");
    
  	onViewCreated_recall(view);
		        
    }

  
/**
 * Binds the filter views, builds a new pager adapter, measures the screen and wires the touch
 * handling. redownload_cat calls it again after a refetch so a new page fragment shows the new
 * detailStyleModelList. set_view_bounds must run first because set_up_animations and the dots
 * layout use the views it finds, and the screen width must be known before the margins and
 * animations use it.
 */
public void onViewCreated_recall(View view){
	  set_view_bounds(view);
	  set_view_pager(view);
	  drop_shadow=(ImageView) view.findViewById(R.id.drop_shadow);
	
	    // Get the size of the screen.
	    Display display = getActivity().getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    width_of_screen = size.x;
	    height_of_screen = size.y;
		
		// Center the dots with equal side margins.
		RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);			
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Each side margin is width/2 - width/3; on a 1080 px screen that is 540 - 360 = 180
			// px, so the dots span the middle 720 px.
			rp.setMargins((width_of_screen/2-width_of_screen/3), 0, width_of_screen/2-width_of_screen/3, 0);
			dots1.setLayoutParams(rp);
			dots4.setLayoutParams(rp);
	
	set_up_animations();
	
}


/**
 * Refetches page one of the current category with the filter picked in the panels. Colours and
 * sizes fall back to every option of selectedCategoryFilters when nothing is selected, and prices
 * fall back to its low_price and high_price when not set. Results are kept only if some option
 * matches a filter colour with total stock above 0, then the pager is rebuilt on the UI thread.
 */
private void redownload_cat(){
	
	Log.d("color_picker_category_bug","redownload_cat() called");

	// An empty selection is turned into null so the fallback below applies, which means a
	// confirmed empty selection filters by every option.
	if(selected_colors_from_picker!=null){
		if(selected_colors_from_picker.size()==0){
			selected_colors_from_picker=null;
		}
	}
	
	if(m_selected_sizes_from_pickers!=null){
		if(m_selected_sizes_from_pickers.size()==0){
			m_selected_sizes_from_pickers=null;
		}
	}
	
	List<String> lista_culori=selected_colors_from_picker;
	List<SizeModel> listta_masuri=m_selected_sizes_from_pickers;
	String smin_price="";
	String smax_price="";
	if(lista_culori==null){
		lista_culori=activ.selectedCategoryFilters.color_options;
	}
	if(listta_masuri==null){
		listta_masuri=activ.selectedCategoryFilters.size_options;
	}
	if(minPriceSet!=null){
		smin_price=minPriceSet+"";
	}else{
		smin_price=activ.selectedCategoryFilters.low_price;
	}
	if(maxPriceSet!=null){
		smax_price=maxPriceSet+"";
	}else{
		smax_price=activ.selectedCategoryFilters.high_price;
	}
	// Both bounds are rounded to whole numbers before they reach the FilterModel; minPriceSet 19.6
	// becomes "20".
	smin_price=eliminateDecimals(smin_price);
	smax_price=eliminateDecimals(smax_price);
	final FilterModel m_product_filter = new FilterModel(smin_price, smax_price, lista_culori, listta_masuri);
			ConnectionManager.showLoading(activ, false);
			activ.detailStyleModelList=new ArrayList<DetailStyleModel>();
			// The filter is stored on the activity before the request; the callback loop reads its
			// colours, and selectionListenerForMatrix reads its prices when the price panel is
			// opened again.
			activ.modifiedCategoryFilter=m_product_filter;
			
			// Page one of the category whose id was last written to param_id_for_loadDetailStyles,
			// with the filter attached.
			ConnectionManager.getInstance(activ).loadDetailStyles("1",activ.param_id_for_loadDetailStyles+"", ConnectionManager.locale_id, m_product_filter, new OnPostExecute() {
		
				@Override
				public void onPostExecute(String result) {
					Log.d("categories_download:", "id is:"+activ.param_id_for_loadDetailStyles);
					Log.d("categories_download:", "result of methodloadStyleCategories is: " + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						activ.current_category_page = jsonObject.optInt("page");
						activ.category_page_count = jsonObject.optInt("page_count");
						activ.category_item_count  = jsonObject.optInt("number_assignments");
						JSONArray jsonArray_styles = jsonObject.optJSONArray("styles");
						if (jsonArray_styles != null){
							for (int i = 0;i<jsonArray_styles.length();i++){
								Boolean flaga=false;
								JSONObject styleJson = jsonArray_styles.optJSONObject(i);
								DetailStyleModel detailStyleModel = new DetailStyleModel(styleJson);
								// A style is checked against every filter colour and every option;
								// colour codes are compared case-insensitively, so "#FFFFFF"
								// matches "#ffffff".
								for(String s:activ.modifiedCategoryFilter.color_options){
									for(DetailStyleOptions dso:detailStyleModel.options){
										if(dso.colour_code.toUpperCase().equals(s.toUpperCase())){
											if(dso.colour_code.toUpperCase().equals("#ffffff".toUpperCase())){
												Log.d("white_color_breakpoint",dso.colour_code);
											}
										List<DetailStyleSkus> skusLists=dso.skusList;
										// Stock is summed over all SKUs of the matching option;
										// SKU stocks 0, 2 and 1 give 3, which is above 0, so the
										// style qualifies.
										int stocuri_totale=0;
										for(DetailStyleSkus dssL:skusLists){
										stocuri_totale+=dssL.stock;
										}
										if(stocuri_totale>0){
											// flaga is set only by a match that finds
											// allready_added false, and that match sets
											// allready_added, so later matches of the same model
											// leave flaga unchanged.
											if(detailStyleModel.allready_added==false){
											detailStyleModel.allready_added=true;
											flaga=true;
											}
										}
										}
									}
								}
								
								
								if(flaga==true){
									
									activ.detailStyleModelList.add(detailStyleModel);
									Collections.sort(activ.detailStyleModelList.get(activ.detailStyleModelList.size() - 1).images, new ImageComparator());
								}
							}
						}
						
						Log.d("slicing","size before slicing: "+activ.detailStyleModelList.size());
						activ.detailStyleModelList = DetailStyleModel.convertToListWithSlicing(activ.detailStyleModelList,activ.param_id_for_loadDetailStyles);
						Log.d("slicing","size after slicing: "+activ.detailStyleModelList.size());

						
						activ.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Rebuilding the pager gives the page a new fragment, which is how
								// the filtered list becomes visible.
								onViewCreated_recall(all_general_view);  
								ConnectionManager.hideLoading();
								MyActivity  activ = CategoryViewPager.this.activ;

								// Paging is reset to page one and the per-product colour list to
								// 500 zeros for the new result set.
								activ.param_page_for_loadDetailStyles="1";
								activ.curent_product_selected_color.clear();

								for(int i=0;i<500;i++){
								activ.curent_product_selected_color.add(0);
								}
					   	    	
							}
						});
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						activ.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Nothing of the filtered result is loaded, so the rebuilt grid
								// asks for its first page.
								activ.param_page_for_loadDetailStyles="0";
								onViewCreated_recall(all_general_view);
								ConnectionManager.hideLoading();
							}
						});
					} catch (Exception e) {
						// Any other exception is only printed; the loading indicator and the view
						// are left as they were.
						e.printStackTrace();
					}
					
				}
			});

}

/**
 * Rounds a price string to the nearest whole number and returns it as text: "19.4" gives "19" and
 * "19.5" gives "20". A null string throws a NullPointerException and a non-numeric one a
 * NumberFormatException.
 */
private String eliminateDecimals(String smin_price) {

	Float f=Float.valueOf(Float.parseFloat(smin_price));
	Integer i=Math.round(f);
	
	Log.d("price_decimal_bug",""+i);
	return ""+i;
}




/**
 * Orders images by ascending sort_order; equal values compare as 0, and since Collections.sort is
 * stable, tied images keep their response order.
 */
private class ImageComparator implements Comparator<DetailStyleImages>{

	@Override
	public int compare(DetailStyleImages obj1, DetailStyleImages obj2) {
		if(obj1.sort_order<obj2.sort_order){
			return -1;
		}else if(obj1.sort_order>obj2.sort_order){
			return 1;
		}else{
			return 0;
		}
	}

}
	/**
	 * Opens the price panel with the slider at minPrice and maxPrice and wires its buttons. The
	 * first call of a fragment instance records these values as the full range; the range and
	 * backgrounds are applied only while not_first_time is false. Slider changes update the gray
	 * (minimum) and black (maximum) labels and minPriceSet and maxPriceSet, and the confirm button
	 * closes the panel and calls redownload_cat.
	 */
	private void set_up_price(double minPrice,double maxPrice){
		pager.setFocusable(false);
		color_changer_opened=true;
		drop_shadow.setVisibility(View.VISIBLE);
		shadow2.setVisibility(View.VISIBLE);
			
		choose_price_container.setVisibility(View.VISIBLE);
		// Later calls keep the range of the first call, so the clear button always returns to the
		// category's original bounds, not to a narrowed filter.
		if(initialPriceSet==false){
			Log.d("price_set","executed");
			initialminPriceSet=minPrice;
			initialmaxPriceSet=maxPrice;
			initialPriceSet=true;

		}
		
		final DoubleSlider slider=(DoubleSlider) all_general_view.findViewById(R.id.m_double_slider);
		
		if(not_first_time==false){
		slider.applyBackGrounds(getResources().getDrawable(R.drawable.left_price), getResources().getDrawable(R.drawable.right_price));
		
		// Option to define range values.
		slider.setRange(initialminPriceSet,initialmaxPriceSet);
		}
		
		// Places both thumbs at the requested prices inside the range set above.
		slider.initMinMax(minPrice, maxPrice);
		
		Log.d("price_set","range: ("+initialminPriceSet+","+initialmaxPriceSet+")");
		Log.d("price_set","minmax: ("+minPrice+","+maxPrice+")");
		
		confirm_button_price.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				choose_price_container.setVisibility(View.INVISIBLE);
				color_changer_opened=true;
				drop_shadow.setVisibility(View.INVISIBLE);
				shadow2.setVisibility(View.INVISIBLE);
				pager.setFocusable(true);
				
				redownload_cat();

			}
			
		});
		
		// When the left price has been changed.
		slider.executeRunnableWhenMinPriceChanged(new Runnable(){
			@Override
			public void run() {
				
				activ.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						PriceHelper.setPrice(left_price_gray_text, right_price_gray_text, euro_gray, ConnectionManager.curency_label,slider.getMinValue());
						minPriceSet=slider.getMinValue();
						
					}
				});
				
			}
		});
		
		slider.executeRunnableWhenMaxPriceChanged(new Runnable(){
			@Override
			public void run() {
				
				activ.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label,slider.getMaxValue());
						maxPriceSet=slider.getMaxValue();

					}
				});
				
			}
		});
		
		// Clearing rebuilds the slider at the full range and sets both bounds to null, so a
		// following confirm filters with the category's own low and high prices.
		clear_price_filters.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				PriceHelper.setPrice(left_price_gray_text, right_price_gray_text, euro_gray, ConnectionManager.curency_label,initialminPriceSet);
				PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, initialmaxPriceSet);
				slider.removeAllViews();
				slider.applyBackGrounds(getResources().getDrawable(R.drawable.left_price), getResources().getDrawable(R.drawable.right_price));
				slider.initMinMax(initialminPriceSet, initialmaxPriceSet);
				minPriceSet=null;
				maxPriceSet=null;
			
			}
			
		});
		
		
		// Show the current max and min prices.
		PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, maxPrice);
		maxPriceSet=maxPrice;
		PriceHelper.setPrice(left_price_gray_text, right_price_gray_text, euro_gray, ConnectionManager.curency_label, minPrice);
		minPriceSet=minPrice;

	}

	/**
	 * Opens the size panel, filling the text picker from the names in list once per resume cycle
	 * (sizeSet), then restores any earlier selection. Confirming maps the picked names back to
	 * SizeModel entries of list and calls redownload_cat; the clear text only resets the picker.
	 */
	private void set_up_size(List<SizeModel> list,List<SizeModel> m_selections){
		pager.setFocusable(false);
		color_changer_opened=true;
		drop_shadow.setVisibility(View.VISIBLE);	
		shadow2.setVisibility(View.VISIBLE);

		choose_size_container.setVisibility(View.VISIBLE);
		Resources rs = getResources();
		
		float rowPadding2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, rs.getDisplayMetrics());
		
		float rowPadding3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                6, rs.getDisplayMetrics());
		if(sizeSet==false){
			tp = (TextPicker) activ.findViewById(R.id.text_picker);
			tp.setPickerDimensions(5, 6);
			tp.setPickerMode(ColorPicker.MULTI_CHOICE_MODE);
			
			List<String> sizes=new ArrayList<String>();
			for(SizeModel sm:list){
				sizes.add(sm.name);
			}
			
			tp.setPickerTexts(sizes);
			tp.initialisePicker();
			sizeSet=true;

		}
		
		List<String> recently_selected=new ArrayList<String>();
		
		// A non-null earlier selection is pushed into the picker, and the stored selection is then
		// nulled; it is rebuilt from the picker when confirm is tapped.
		if(m_selections!=null){
			if(m_selections.size()>0){
				for(SizeModel sm:m_selections){
					recently_selected.add(sm.name);
				}
			}
		
			tp.setSelection(recently_selected);
			m_selected_sizes_from_pickers=null;
		}
		
		confirm_button_size.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				pager.setFocusable(true);
				drop_shadow.setVisibility(View.INVISIBLE);
				color_changer_opened=true;
				drop_shadow.setVisibility(View.INVISIBLE);
				shadow2.setVisibility(View.INVISIBLE);

				choose_size_container.setVisibility(View.GONE);
				
				// Every SizeModel in list whose name equals a picked name is added, so two entries
				// sharing a name are both added; picked names not found in list are dropped.
				m_selected_sizes_from_pickers=new ArrayList<SizeModel>();
				
				List<String> recently_selected_sizes=tp.getSelection();
				for(String s:recently_selected_sizes){
					for(SizeModel sm:list){
						if(sm.name.equals(s)){
							m_selected_sizes_from_pickers.add(sm);
						}
					}
				}
				
				redownload_cat();
				
			}
			
		});
		
		
		
			TextView clear_size_filters=(TextView) all_general_view.findViewById(R.id.clear_size_filters);
			clear_size_filters.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_clear_filter"));
			clear_size_filters.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					tp.resetSelection();
				
				}
				
			});
					
	}

	/**
	 * Looks up the filter menu views in view and sets their translated, bold labels. matrix1 is
	 * hidden when the activity is not in normal category mode or is in search, which leaves no way
	 * to open the filter menu there.
	 */
	private void set_view_bounds(View view) {
		

		 // Get all the views used in the animation.
		 matrix1=(ImageView) view.findViewById(R.id.matrix1);
		 
		 if(activ.normal_category_views==false){
			 matrix1.setVisibility(View.GONE);
		 }
		 
		 if(activ.isSearch==true){
			 matrix1.setVisibility(View.GONE);
		 }
		 
		 matrix2=(ImageView) view.findViewById(R.id.matrix2);
		 matrix3=(ImageView) view.findViewById(R.id.matrix3);
		 matrix5=(ImageView) view.findViewById(R.id.matrix5);
		 
		 matrix2_text=(TextView) view.findViewById(R.id.matrix2_text);
		 matrix3_text=(TextView) view.findViewById(R.id.matrix3_text);
		 matrix5_text=(TextView) view.findViewById(R.id.matrix5_text);
		 matrix5_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_price"));
		 
		 matrix2_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_size"));
		 matrix3_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_filter_color"));
		 SetFont.setFontGothamBold(getActivity(), matrix2_text);
		 
		 SetFont.setFontGothamBold(getActivity(), matrix3_text);
		 SetFont.setFontGothamBold(getActivity(), matrix5_text);
				 
		 dots1=(ImageView) view.findViewById(R.id.dots1);
		 dots4=(ImageView) view.findViewById(R.id.dots4);
		 // shadow is looked up with the same id as drop_shadow, so both fields refer to one view.
		 shadow=(ImageView) view.findViewById(R.id.drop_shadow);
		 shadow2=(ImageView) view.findViewById(R.id.drop_shadow2);

		 
		 dots=(RelativeLayout) view.findViewById(R.id.draw_lines);
		 close=(ImageView) view.findViewById(R.id.close);
		

	}

	/**
	 * Set once the size or colour picker has been filled; onResumeFunctionToBeCalled clears both
	 * so the pickers are filled again after a resume.
	 */
	Boolean sizeSet=false;
	Boolean colorSet=false;
	
	/**
	 * Installs the gesture handler on matrix1. DOWN fans the three options out, MOVE drags matrix1
	 * along one axis and notes whether the critical distance was passed and in which direction,
	 * and UP either resolves the drag through finish_animation or, when the fan-out is still
	 * running, leaves the options open for tapping.
	 */
	private void set_up_animations(){

		 matrix1.setOnTouchListener(new OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				// On every touch event, the click listeners that an earlier quick tap left on
				// matrix5 and close are replaced with empty ones.
				matrix5.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						
					}
					
				});
				
				close.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						
					}
					
				});
				
				 
				      int action = MotionEventCompat.getActionMasked(event);

				      switch(action) {
				          case (MotionEvent.ACTION_DOWN) :
				              Log.d(DEBUG_TAG,"Action was DOWN");
				              // Per-gesture state is reset so a new drag measures from its own
				              // first MOVE and an old direction cannot leak into it.
				              origin_of_system_set=false;
				              critical_dist_flag=false;
				              switcher=-1;
				              
				          	  // matrix1's resting position is captured on the first DOWN only;
				          	  // matrix1 has moved from it during later drags, and finish_animation
				          	  // snaps it back there.
				          	  if(initial_middle_set==false){
					      			initial_middleX=matrix1.getX();
					      			initial_middleY=matrix1.getY();
					      			initial_middle_set=true;
					      		}
				          	  
				              // Position the labels of the filter buttons.
				              RelativeLayout.LayoutParams px_matrix1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);			
								px_matrix1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								px_matrix1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								
								RelativeLayout.LayoutParams px_matrix3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);			
								px_matrix3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								px_matrix3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								
								RelativeLayout.LayoutParams px_matrix5=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);			
								px_matrix5.addRule(RelativeLayout.CENTER_HORIZONTAL);
								px_matrix5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								
									float rowPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							                28, getResources().getDisplayMetrics());
								// Labels sit under the side options: on a 1080 px screen with
								// matrix1 150 px wide, the left margin is 540 - 360 - 75 = 105 px;
								// the top label is lifted by width/3 plus 28 dp.
								int left_margin=width_of_screen/2-(width_of_screen/3)-(matrix1.getWidth()/2);
								
								px_matrix1.setMargins(left_margin, 0, 0, (int) rowPadding);
								px_matrix3.setMargins( 0, 0, width_of_screen/2-(width_of_screen/3)-(matrix1.getWidth()/2),(int) rowPadding);
								px_matrix5.setMargins(0, 0, 0, width_of_screen/3+(int)rowPadding);
											
								matrix2_text.setLayoutParams(px_matrix1);
								matrix3_text.setLayoutParams(px_matrix3);
								matrix5_text.setLayoutParams(px_matrix5);
								
								// The counter is raised before each animation starts, so once UP
								// arrives it is 0 only if all three have already ended.
								initial_animation_finished=0;
								
								
								// matrix3 - 0.
								initial_animation_finished++;
								// Each option travels width/3 from the centre: right for matrix3,
								// up for matrix5, left for matrix2.
								move_view_to_position_animated(matrix3, 0, width_of_screen/3f, width_of_screen);
								
								// matrix5 - 90.
								initial_animation_finished++;
								move_view_to_position_animated(matrix5, 90, width_of_screen/3f, width_of_screen);
								
								// matrix2 - 180.
								initial_animation_finished++;
								move_view_to_position_animated(matrix2, 180, width_of_screen/3f, width_of_screen);
								
				              
				              // Returning true keeps the MOVE and UP events of this gesture coming
				              // to this listener.
				              return true;
				          case (MotionEvent.ACTION_MOVE) :
				              
				              // We only want to update the position of the view, referential this time will be for system, not screen.
				              float absoluteX = event.getRawX();
				              float absoluteY= event.getRawY();
				              
				              switcher=-1;
				              
				              // The drag origin is the raw position of the first MOVE, not of
				              // DOWN, and offsets below are measured from it.
				              if(origin_of_system_set==false){
				            	  origin_of_systemX=absoluteX;
				            	  origin_of_systemY=absoluteY;
				            	  origin_of_system_set=true;
				              }
				              
				              Log.d("andu:move","coordonate(x,y)= "+"("+absoluteX+","+absoluteY+")");
				              
				              // Offset from the touch origin.
				              float curentX=absoluteX-origin_of_systemX;
				              float curentY=absoluteY-origin_of_systemY;
				              
				              
				              
				              // Distance of the finger from the drag origin; for offsets 300 and
				              // -400 it is 500.
				              float curent_dist=(float) Math.sqrt(Math.pow(curentX, 2)+Math.pow(curentY, 2));
				              critical_dist_flag=false;
				              
				              // The threshold is width/3 - w + w/2 in integer maths; with a 1080
				              // px screen and a 150 px matrix1 it is 360 - 150 + 75 = 285 px.
				              if(curent_dist>=(width_of_screen/3)-(matrix1.getWidth())+(matrix1.getWidth()/2)){
				            	  Log.d("andu:angle","Critical Distance reached");
				            	  critical_dist_flag=true;
				              }
				              
				              
				              
				              // Screen y grows downwards, so curentY <= 0 means the finger is
				              // level with or above the origin; only then can the drag go upwards.
				              if(curentY<=0){
				            	  // Negating atan(y/x) gives 0 to 90 for drags up-right and -90 to
				            	  // 0 for drags up-left: x=100, y=-50 gives 26.6 (right), x=20,
				            	  // y=-100 gives 78.7 (up), x=-100, y=-50 gives -26.6 (left). With
				            	  // x=0 and y<0 the ratio is infinite and the angle is 90; with
				            	  // both 0 it is NaN and no branch moves matrix1.
				            	  float angle=(float) Math.toDegrees(Math.atan(curentY/curentX));
				            	  Log.d("andu:angle","angle(x,y)= "+ angle);
				            	  angle=-angle;
				            	  // Pick the direction from the angle.
				            	  if(angle>=0 && angle<45 && curentX>=0){
				            		  Log.d("andu:angle", "cadranul1");
				            		  
				            		  if(critical_dist_flag==false){
				            		  matrix1.setX(initial_middleX+curentX);
				            		  matrix1.setY(initial_middleY);
				            		  }else{
				            			  matrix1.setX(initial_middleX+(width_of_screen/3));
					            		  matrix1.setY(initial_middleY);
					            		  switcher=1;
				            		  }
				            	  }else if((angle>=45&&angle<=90)|(angle>=-90&&angle<-45)){
				            		  if(critical_dist_flag==false){
				            		  Log.d("andu:angle", "cadranu13");
				            		  matrix1.setX(initial_middleX);
				            		  matrix1.setY(initial_middleY+curentY);
				            		  }else{
				            			  matrix1.setX(initial_middleX);
					            		  matrix1.setY(initial_middleY-(width_of_screen/3));
					            		  switcher=3;
				            		  }
				            	  }else if(angle>=-45&&angle<=0){
				            		  if(critical_dist_flag==false){
				            		  Log.d("andu:angle", "cadranul5");
				            		  matrix1.setX(initial_middleX+curentX);
				            		  matrix1.setY(initial_middleY);
				            		  }else{
				            			  matrix1.setX(initial_middleX-(width_of_screen/3));
					            		  matrix1.setY(initial_middleY);
					            		  switcher=5;
				            		  }
				            	  }
				              
				              }else{
				            	  if(curentX>=0){
					            	  if(critical_dist_flag==false){
				            		  matrix1.setX(initial_middleX+curentX);
				            		  matrix1.setY(initial_middleY);
					            	  }else{
					            		  matrix1.setX(initial_middleX+(width_of_screen/3));
					            		  matrix1.setY(initial_middleY);
					            		  switcher=1;
					            	  }
				            	  }else if(curentX<=0){
				            		  if(critical_dist_flag==false){
					            	  matrix1.setX(initial_middleX+curentX);
				            		  matrix1.setY(initial_middleY);
				            		  }else{
				            			  matrix1.setX(initial_middleX-(width_of_screen/3));
					            		  matrix1.setY(initial_middleY);
					            		  switcher=5;
					            	  }
				            	  }
				              }
				              
				              return true;
				          case (MotionEvent.ACTION_UP) :
				              // A 0 counter means the fan-out completed during the drag, so the
				              // gesture is resolved at once by the direction, if any, that the
				              // drag reached.
				              if(initial_animation_finished==0){
				            	  Log.d(DEBUG_TAG,"Action was UP and all animations finished");
				            	  finish_animation(width_of_screen);
				              }else{
				            	  // Some animations remained unfinished.
				            	  matrix1.setVisibility(View.INVISIBLE);
				            	  Log.d(DEBUG_TAG,"Action was UP and some animations didint finish");
				            	  close.setVisibility(View.VISIBLE);
				            	  matrix3.setOnClickListener(new OnClickListener(){
				            		  
				      				@Override
				      				public void onClick(View v) {
				      					finish_animation(width_of_screen);
				      					selectionListenerForMatrix(3);
				      					setDrawableFromTheSelectedPosition();

				      				}
				      				
				      			        });
				            	  
				            	  matrix2.setOnClickListener(new OnClickListener(){
					            		  
					      				@Override
					      				public void onClick(View v) {
					      					finish_animation(width_of_screen);
					      					selectionListenerForMatrix(2);
					      					setDrawableFromTheSelectedPosition();

					      				}
					      				
					      			        });
				            	  
				            	  matrix5.setOnClickListener(new OnClickListener(){
					            		  
					      				@Override
					      				public void onClick(View v) {
					      					finish_animation(width_of_screen);
					      					selectionListenerForMatrix(5);
					      					setDrawableFromTheSelectedPosition();

					      				}
					      				
					      			        });
				            	  
				            	  close.setOnClickListener(new OnClickListener(){
				      				@Override
				      				public void onClick(View v) {
				      					finish_animation(width_of_screen);
				      				}
				      				
				      			        });
				          }

				              // UP is consumed in both branches.
				              return true;
				          case (MotionEvent.ACTION_CANCEL) :
				              Log.d(DEBUG_TAG,"Action was CANCEL");
				              return true;
				          case (MotionEvent.ACTION_OUTSIDE) :
				              Log.d(DEBUG_TAG,"Movement occurred outside bounds of current screen element");
				              return true;
				          case (MotionEvent.ACTION_HOVER_ENTER) :
				              Log.d(DEBUG_TAG, "entered a new view");
				              return true;
				          case (MotionEvent.ACTION_HOVER_EXIT) :
				              Log.d(DEBUG_TAG, "exited that view");
				              return true;
				      }      
				      return false;
				   
			}
			
			});
			
	}

	
	/**
	 * Opens the panel for an option: 2 size, 3 colour, 5 price; other numbers do nothing. Size and
	 * colour pass the category's full options together with the current selection so the panel can
	 * restore it.
	 */
	private void selectionListenerForMatrix(int matrixNumber) {

	if(matrixNumber==2){
	set_up_size(activ.selectedCategoryFilters.size_options,m_selected_sizes_from_pickers);
	}
	if(matrixNumber==3){
		choose_color_container.setVisibility(View.VISIBLE);
		color_changer_opened=false;
		shadow2.setVisibility(View.VISIBLE);
	set_up_colors(activ.selectedCategoryFilters.color_options, all_general_view,selected_colors_from_picker);
	
	
	}
	if(matrixNumber==5){
		choose_price_container.setVisibility(View.VISIBLE);
		color_changer_opened=false;
		shadow2.setVisibility(View.VISIBLE);
		// The first price opening seeds the slider from the category's own price bounds and marks
		// not_first_time.
		if(not_first_time==false){
		set_up_price(Double.parseDouble(activ.selectedCategoryFilters.low_price), Double.parseDouble(activ.selectedCategoryFilters.high_price));
		minPriceSet= Double.parseDouble(activ.selectedCategoryFilters.low_price);
		maxPriceSet=Double.parseDouble(activ.selectedCategoryFilters.high_price);
		not_first_time=true;
		}else{
			// Later openings use the prices of the last refetch filter; if modifiedCategoryFilter
			// is still null or holds a non-numeric price, the exception is swallowed and nothing
			// more is set up.
			try{
			set_up_price(Double.parseDouble(activ.modifiedCategoryFilter.low_price), Double.parseDouble(activ.modifiedCategoryFilter.high_price));
			minPriceSet= Double.parseDouble(activ.modifiedCategoryFilter.low_price);
			maxPriceSet=Double.parseDouble(activ.modifiedCategoryFilter.high_price);
			}catch(Exception e){
				
			}
		}
	}
	
		
	}



	/**
	 * Opens the colour panel, filling the colour picker with colors once per resume cycle
	 * (colorSet) and restoring selection only when it is non-empty. Confirm stores the picker's
	 * selection and calls redownload_cat; the clear text only resets the picker.
	 */
	private void set_up_colors(List<String> colors,View general_view,List<String> selection) {
		
		pager.setFocusable(false);
		color_changer_opened=true;
		drop_shadow.setVisibility(View.VISIBLE);
		shadow2.setVisibility(View.VISIBLE);

		choose_color_container.setVisibility(View.VISIBLE);
		
		Resources r = getResources();
		float rowPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                22, r.getDisplayMetrics());
		
		float columnAdding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, r.getDisplayMetrics()); 
		
		
		if(colorSet==false){
			cp = (ColorPicker) activ.findViewById(R.id.color_picker);
			cp.setPickerDimensions(7, (int)rowPadding, (int)columnAdding);
			cp.setPickerMode(ColorPicker.MULTI_CHOICE_MODE);
			cp.setPickerColors(colors);
			cp.initialisePicker();
			colorSet=true;

		}
		
		if(selection!=null){
			if(selection.size()>0){
			cp.setSelection(selection);
			// The stored selection is dropped once handed to the picker; the confirm button sets
			// it again from the picker.
			selected_colors_from_picker=null;
			}
		}
		
		clear_filters.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			
				cp.resetSelection();
				
			}
			
		});
		
		confirm_button.setOnClickListener(new OnClickListener(){
			

			@Override
			public void onClick(View v) {
				pager.setFocusable(true);
				choose_color_container.setVisibility(View.INVISIBLE);
				color_changer_opened=true;
				drop_shadow.setVisibility(View.INVISIBLE);
				shadow2.setVisibility(View.INVISIBLE);
				
				selected_colors_from_picker=cp.getSelection();
				
				redownload_cat();
				
			}
			
		});


	}

	/**
	 * Collapses the filter menu: matrix1 returns to its home position, and if the drag passed the
	 * critical distance the panel for the direction in switcher opens (1 colour, 3 price, 5 size).
	 * The three options are then animated back to the centre.
	 */
	private void finish_animation(int width_of_screen){
		
		
             matrix1.setVisibility(View.VISIBLE);
      		 matrix1.setX(initial_middleX);
      		 matrix1.setY(initial_middleY);
      		 close.setVisibility(View.GONE);
      		 Log.d("switch", "value: "+switcher);

      		if(critical_dist_flag==true){
	      		switch(switcher){
	      		case 5:selectionListenerForMatrix(2);
	      			   setDrawableFromTheSelectedPosition();
	      			   break;
	      		case 1:selectionListenerForMatrix(3);
	      			   setDrawableFromTheSelectedPosition();
		     		   break;
	      		case 3:selectionListenerForMatrix(5);
	      			   setDrawableFromTheSelectedPosition();
		     		   break; 
	      			  
	      		}
      		}
      		
              revert_view_to_position_animated(matrix3, 0,width_of_screen/3f,width_of_screen);
              
              revert_view_to_position_animated(matrix5, 90,width_of_screen/3f,width_of_screen);
              
              revert_view_to_position_animated(matrix2, 180,width_of_screen/3f,width_of_screen);
		
	}
	
	/**
	 * Animates one option from the centre to a point final_position away in the given direction,
	 * then fixes it there with layout params. The animation starts with the option centred at the
	 * bottom, and onAnimationEnd swaps the translation for px so the view really rests at the
	 * target.
	 */
	private void move_view_to_position_animated(final ImageView matrix,int angle,float final_position,final int width_of_screen){

  	  Animation move;
  	  
      matrix.setPivotX(matrix.getWidth()/2);
      matrix.setPivotY(matrix.getHeight()/2);
  	  
  	  final int width_of_matrix=matrix.getWidth();
  	  
  	 final RelativeLayout.LayoutParams px=new RelativeLayout.LayoutParams(matrix.getWidth(),matrix.getHeight());	
  	 switch(angle){
	  
	  	  case 0:
	  		  move=new TranslateAnimation(0, final_position, 0, 0);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  		  // The right margin puts the option's centre final_position right of screen centre:
	  		  // with 1080, 360 and 150 it is 540 - 360 - 75 = 105, so the centre falls at 1080 -
	  		  // 105 - 75 = 900.
	  		  px.setMargins(0, 0, (int) (width_of_screen/2-final_position-(width_of_matrix/2)), 0);
	  		  Log.d(DEBUG_TAG,"0 angle animation coordinates set!");
	  		  break;
	  	  case 45:
	  		  // Diagonal cases split the distance equally over both axes, each final_position *
	  		  // sqrt(2) / 2; for 360 that is about 254.6 px.
	  		  move=new TranslateAnimation(0, (float) ((final_position*Math.sqrt(2))/2), 0, (float)-((final_position*Math.sqrt(2))/2));
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  		  px.setMargins(0, 0, (int) (width_of_screen/2-final_position-(width_of_matrix/2)+final_position-((final_position*Math.sqrt(2))/2)), (int) ((final_position*Math.sqrt(2))/2));
	  		  Log.d(DEBUG_TAG,"45 angle animation coordinates set!");
	  		  break;
	  	  case 90:
	  		  move=new TranslateAnimation(0, 0, 0, -final_position);
	  		  px.addRule(RelativeLayout.CENTER_HORIZONTAL);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  		  px.setMargins(0, 0, 0, (int) (final_position));
	  		  Log.d(DEBUG_TAG,"90 angle animation coordinates set!");
	  		  break;
	  	  case 135:
	  		  move=new TranslateAnimation(0, (float) -((final_position*Math.sqrt(2))/2), 0, -(float) (final_position*Math.sqrt(2))/2);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  		  px.setMargins((int) (width_of_screen/2-final_position-(width_of_matrix/2)+final_position-((final_position*Math.sqrt(2))/2)), 0, 0, (int) ((final_position*Math.sqrt(2))/2));
	  		  Log.d(DEBUG_TAG,"135 angle animation coordinates set!");
	  		  break;
	  	  case 180:
	  		  move=new TranslateAnimation(0, -final_position, 0, 0);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  		  // Mirror of the 0 case on the left: a left margin of 105 puts the centre at 105 + 75
	  		  // = 180 = 540 - 360.
	  		  px.setMargins((int) (width_of_screen/2-final_position-(width_of_matrix/2)), 0, 0, 0);
	  		  Log.d(DEBUG_TAG,"180 angle animation coordinates set!");
	  		  break;
	  	  default:move=new TranslateAnimation(0, -final_position, 0, 0);
	  		  Log.d(DEBUG_TAG,"default animation coordinates set! - somethin wrong");
	  	      break;

      }
  	 
  	  
      move.setDuration(250);
      move.setFillEnabled(true);
      
      
      move.setAnimationListener(new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
	  		 // At the start the option is moved to the bottom centre with no margins, so the
	  		 // translation runs from the centre.
	  		 RelativeLayout.LayoutParams px=new RelativeLayout.LayoutParams(matrix.getWidth(),matrix.getHeight());	
	  		 px.addRule(RelativeLayout.CENTER_HORIZONTAL);
	  		 px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  		 px.setMargins(0, 0, 0, 0);
	 			matrix.setLayoutParams(px);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
				matrix.clearAnimation();
				matrix.setLayoutParams(px); 
				// Each finished fan-out lowers the counter that ACTION_UP checks; the shadow and
				// dots appear once any option arrives.
				initial_animation_finished--;
				shadow.setVisibility(View.VISIBLE);
				dots.setVisibility(View.VISIBLE);

			}
	});
      
      move.setInterpolator(new DecelerateInterpolator());
      matrix.setVisibility(View.VISIBLE);
      matrix.setAnimation(move);
      
	}
	
	
	/**
	 * Home position of matrix1 and origin of the current drag, in raw screen coordinates, shared
	 * by the touch handler and finish_animation.
	 */
	private Boolean initial_middle_set=false;
	private Boolean origin_of_system_set=false;
	private float initial_middleX=0,initial_middleY=0;
	private float origin_of_systemX=0,origin_of_systemY=0;

/**
 * Supplies one page: a new Category fragment carrying the category id when this fragment received
 * one.
 */
private class MyPagerAdapter extends FragmentStatePagerAdapter{
		
		public MyPagerAdapter(FragmentManager fm) {
		    super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {

			Category cat = new Category();
			Bundle bundle=new Bundle();
			if(id_for_cat!=null){
			bundle.putString("id_for_category_pager", id_for_cat);
			}
			cat.setArguments(bundle);
			return cat;
		}

		@Override
		public int getCount() {
		    return 1;
		}
	    
	}
		
/**
 * Each call attaches a new adapter from the child fragment manager, so the page fragment is
 * created anew; that is what shows a refetched list after redownload_cat.
 */
public void set_view_pager(View view){
			pager = (ViewPager) view.findViewById(R.id.viewPager);
		    pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		    
		    listener=new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {	
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			};
			listener.onPageSelected(curentIndex);
		    pager.setCurrentItem(curentIndex);
		    pager.setOnPageChangeListener(listener);
		    
		   

}


/**
 * Animates one option from its place back by final_position towards the centre, then lays it out
 * centred at the bottom with no margins. The shadow and dots hide when the animation starts, the
 * view is set INVISIBLE first, and the container is invalidated so it redraws.
 */
private void revert_view_to_position_animated(final ImageView matrix,int angle, float final_position,final int width_of_screen){

	  TranslateAnimation move;
    matrix.setPivotX(matrix.getWidth()/2);
    matrix.setPivotY(matrix.getHeight()/2);    
	  final int width_of_matrix=matrix.getWidth();

	final RelativeLayout.LayoutParams px=new RelativeLayout.LayoutParams(matrix.getWidth(),matrix.getHeight());	
	switch(angle){
	  
	  case 0:
		  move=new TranslateAnimation(0, -final_position, 0, 0);
		  px.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		  px.setMargins(0, 0, 0, 0);
		  Log.d(DEBUG_TAG,"reverse 0 angle animation coordinates set!");
		  break;
	  case 45:
		  move=new TranslateAnimation(0, -(float) ((final_position*Math.sqrt(2))/2), 0, (float) ((final_position*Math.sqrt(2))/2));
		  px.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		  px.setMargins(0, 0, 0, 0);
		  Log.d(DEBUG_TAG,"reverse 45 angle animation coordinates set!");
		  break;
	  case 90:
		  move=new TranslateAnimation(0, 0, 0, final_position);
		  px.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		  px.setMargins(0, 0, 0, 0);
		  Log.d(DEBUG_TAG,"reverse 90 angle animation coordinates set!");
		  break;
	  case 135:
		  move=new TranslateAnimation(0, (float) ((final_position*Math.sqrt(2))/2), 0, (float) (final_position*Math.sqrt(2))/2);
		  px.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		  px.setMargins(0, 0, 0, 0);
		  Log.d(DEBUG_TAG,"reverse 135 angle animation coordinates set!");
		  break;
	  case 180:
		  move=new TranslateAnimation(0, final_position, 0, 0);
		  px.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  px.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		  px.setMargins(0, 0, 0, 0);
		  Log.d(DEBUG_TAG,"reverse 180 angle animation coordinates set!");
		  break;
	  default:move=new TranslateAnimation(0, final_position, 0, 0);
		  Log.d(DEBUG_TAG,"reverse default animation coordinates set! - somethin wrong");
	      break;

  }
  
  move.setDuration(250);
  
  move.setAnimationListener(new AnimationListener() {
	
	@Override
	public void onAnimationStart(Animation animation) {
		shadow.setVisibility(View.INVISIBLE);
		dots.setVisibility(View.INVISIBLE);

		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		matrix.clearAnimation();
		matrix.setLayoutParams(px);
		}
});
  
  matrix.setVisibility(View.INVISIBLE);
  matrix.setAnimation(move);
  
  all_general_view.findViewById(R.id.container).invalidate();

}


/**
 * Gives the action bar back to the logo and selector, hiding the category title, arrow and search;
 * in search mode it also shows the bag and cart count and clears top_frag. not_first_time is
 * cleared so the next price panel reloads the category's own bounds.
 */
@Override
public void onPause() {
	super.onPause();
	not_first_time=false;
	MyActivity activ=this.activ;
	if(activ.isSearch==false){
	activ.logo.setVisibility(View.VISIBLE);
	activ.selector.setVisibility(View.VISIBLE);
	activ.actionbar_text.setVisibility(View.GONE);
	activ.down_selecotr.setVisibility(View.GONE);
	activ.search.setVisibility(View.GONE);
	activ.search_container.setVisibility(View.GONE);
	}else{
		activ.logo.setVisibility(View.VISIBLE);
		activ.selector.setVisibility(View.VISIBLE);
		activ.search_container.setVisibility(View.GONE);
	    activ.shopping_bag.setVisibility(View.VISIBLE);
        activ.cart_number.setVisibility(View.VISIBLE);
        activ.search.setVisibility(View.GONE);
		activ.top_frag=false;

	}
}

@Override
public void onResume() {
	super.onResume();
	onResumeFunctionToBeCalled();
}

/**
 * Resets the picker latches, shows the action bar and reports a screen view named CategoryView/
 * plus the title. Outside search it shows the category title with the bag and cart count; in
 * search it shows the search box, hides the bag and sets top_frag. The drop-down arrow returns
 * only when this fragment has sub-categories.
 */
public void onResumeFunctionToBeCalled(){
	sizeSet=false;
	colorSet=false;
	MyActivity activ=this.activ;
	activ.actionBar.setVisibility(View.VISIBLE);
	 activ.sendGoogleAnalyticsScreenView("CategoryView/"+activ.actionbar_text.getText());
	if(activ.isSearch==false){
	activ.logo.setVisibility(View.GONE);
	activ.selector.setVisibility(View.GONE);
	activ.search_container.setVisibility(View.GONE);
	activ.actionbar_text.setVisibility(View.VISIBLE);
	activ.shopping_bag.setVisibility(View.VISIBLE);
    activ.cart_number.setVisibility(View.VISIBLE);
    activ.search.setVisibility(View.GONE);


	}else{
		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.search_container.setVisibility(View.VISIBLE);
	    activ.shopping_bag.setVisibility(View.GONE);
        activ.cart_number.setVisibility(View.GONE);
        activ.search.setVisibility(View.VISIBLE);
		activ.top_frag=true;

	}
	
	if(activ.isSearch==false){
		if (mSubCategoryList != null && mSubCategoryList.size() > 0)  {
			Log.d("subCategoryList",
					"mSubCategoryList: "
							+ mSubCategoryList.toString());
			activ.actionbar_text.setVisibility(View.VISIBLE);
			activ.down_selecotr.setVisibility(View.VISIBLE);
		}
	}
	  
}

private void setDrawableFromTheSelectedPosition() {
	

	
}
  
}
