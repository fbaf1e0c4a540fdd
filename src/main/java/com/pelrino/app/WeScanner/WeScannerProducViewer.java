/*
 * Shows a scanned product, passed in the arguments under "dsm", lets the user pick a colour and a
 * size, and lists nearby stores with per-store stock next to an add-to-cart row. After the views
 * are bound, onActivityCreated fills the labels, loads the store list, orders it by distance with
 * the add-to-cart row second, and then simulates a colour confirm so the pickers and stock counts
 * start from the default option. Confirming a colour rebuilds and confirms the size picker. That
 * in turn rebuilds the colour picker and requests fresh stock for the chosen SKU. The chosen SKU
 * is kept in selected_sku_number and the colour state in color_not_set, and add_to_cart checks
 * both before posting to the basket.
 */
package com.pelrino.app.WeScanner;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.pelrino.app.AccountLoginFragment.FragmentIntro;
import com.pelrino.app.Adapters.StoreAdapterFromScanner;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.DownloaderCallback;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleLocalisationLocale;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptionDomains;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.Models.StoreModelValuePair;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.Pickers.ColorPicker;
import com.pelrino.app.utils.Pickers.TextPicker;
import com.pelrino.app.utils.RoundCircle;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created with a "dsm" Serializable argument holding a DetailStyleModel, because
 * onActivityCreated reads it without a null check.
 */
public class WeScannerProducViewer extends Fragment {

	private View all_view;
	/**
	 * Extra row for adding to the cart. It is created in onActivityCreated and placed at index 1
	 * of the sorted store list, where its stock count mirrors the selected SKU's stock.
	 */
	private StoreModel onlineStoreModel;
	Boolean somethin_selected = false;
	/**
	 * Set true when a colour confirm ends with "no_color". While it is true, add_to_cart only
	 * shows a prompt.
	 */
	Boolean color_not_set = false;
	private RelativeLayout little_circle;
	public RelativeLayout shadow;
	private TextView info_title;
	private ListView store_list;
	private StoreAdapterFromScanner adapter;
	private MyActivity activ;
	private ColorPicker cp;
	public RelativeLayout choose_size_container;
	private RelativeLayout size_button;
	private RelativeLayout color_button;
	private RelativeLayout confirm_button_size;
	private RelativeLayout confirm_button;
	public RelativeLayout choose_color_container;
	private DetailStyleModel mDSM;
	private TextView size_choice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only inflates the layout; the view fields are bound in onViewCreated.
		View we_scan_product = inflater.inflate(R.layout.we_scan_product, container, false);

		return we_scan_product;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		all_view = view;
		// Binds every view field here, before onActivityCreated and the pickers use them.
		findViewsById(all_view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires the host to be MyActivity; its header views, addFragment and
		// resyncCart are used throughout.
		activ = (MyActivity) getActivity();
		choose_size_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_filter_select_a_size"));
		SetFont.setFontGothamMedium(activ, choose_size_text);
		id_size_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_size").toUpperCase() + ":");
		SetFont.setFontGothamMedium(activ, id_color_text);
		SetFont.setFontGothamMedium(activ, id_size_text);
		SetFont.setFontGothamMedium(activ, size_choice);
		choose_color_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_choose_color"));
		SetFont.setFontGothamMedium(activ, choose_color_text);
		// Must exist before the store list loads, because sortStoresWithOnlineSecond adds it to
		// the candidates.
		onlineStoreModel = new StoreModel(TranslationHelper.getTranslationValueForLabel(activ, "label_scan_details_add_cart"), "ONLINE");
		id_color_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_filter_color").toUpperCase() + ":");

		// Throws if the fragment has no arguments, and every step below reads mDSM.
		mDSM = (DetailStyleModel) (getArguments().getSerializable("dsm"));

		try {
			select_this_size = mDSM.defaultSku.skunumber;
		} catch (Exception e) {

			e.printStackTrace();

		}

		// Only the default SKU's "Size_Name" domain sets the size label and the online row's
		// starting stock. If there is no such domain, the label keeps its layout text.
		for (DetailStyleOptionDomains dso_d : mDSM.defaultSku.domains) {

			if (dso_d.domaintableype.equals("Size_Name")) {

				size_choice.setText(dso_d.description);
				onlineStoreModel.setStockCount(mDSM.defaultSku.stock);

			}

		}

		Log.d("we_scan", "Product: " + mDSM.styleDescription);

		SetFont.setFontGothamMedium(activ, size_choice);

		final String initial_color = mDSM.defaultOption.colour_code;

		final List<String> color_list_in_hex = new ArrayList<String>();

		// Takes options with zero stock too, so out-of-stock colours still appear in the picker.
		for (DetailStyleOptions o : mDSM.optionsIncludingZeroStock) {

			color_list_in_hex.add(o.colour_code);

		}

		SetFont.setFontFrankGothicXcmpr(activ, info_title);

		// The title becomes the "CommercialName" entry for the current locale. If several entries
		// match, the last one wins; if none match, the title keeps its layout text.
		for (DetailStyleLocalisationLocale dsll : mDSM.style_locales) {

			Log.d("barcode_tag", "Searching locale: " + ConnectionManager.raw_demandware_locale);

			if (dsll.locale.equals(ConnectionManager.raw_demandware_locale)) {

				if (dsll.localedesc.equals("CommercialName")) {

					info_title.setText(dsll.content);

				}

			}

		}

		Animations.setPressedColorFeedback(size_button, 0xFFFFFF, 0xFFCCCCCC);

		// Opening one picker panel always hides the other one, while the shadow overlay covers the
		// screen behind it.
		size_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				choose_size_container.setVisibility(View.VISIBLE);
				choose_color_container.setVisibility(View.GONE);
				shadow.setVisibility(View.VISIBLE);

			}
		});

		// This listener and the one on confirm_button are replaced once set_up_size and
		// set_up_colors run, because those re-find the same views and set new listeners.
		Animations.setPressedColorFeedback(confirm_button_size, 0xFFFFFF, 0xFFCCCCCC);

		confirm_button_size.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				choose_size_container.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);

			}
		});

		Animations.setPressedColorFeedback(color_button, 0xFFFFFF, 0xFFCCCCCC);

		color_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				choose_color_container.setVisibility(View.VISIBLE);
				choose_size_container.setVisibility(View.GONE);
				shadow.setVisibility(View.VISIBLE);

			}
		});

		Animations.setPressedColorFeedback(confirm_button, 0xFFFFFF, 0xFFCCCCCC);

		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				choose_color_container.setVisibility(View.INVISIBLE);
				shadow.setVisibility(View.GONE);

			}
		});

		// Filled on the callback thread and then handed to the UI-thread runnable, which sorts it.
		final List<StoreModel> localStoreList = new ArrayList<StoreModel>();

		ConnectionManager.showLoading(activ, false);
		// The loading indicator stays up until the second posted runnable hides it.
		ConnectionManager.getInstance(activ).loadStoreList(ConnectionManager.adyen_id, new DownloaderCallback() {

			@Override
			public void onLoaded(JSONObject json) throws JSONException {

				Log.d("weScanStores", json.toString());
				// Expects a "stores" array in the reply; each entry becomes one StoreModel.
				JSONArray storesJson = json.optJSONArray("stores");

				for (int i = 0; i < storesJson.length(); i++) {

					JSONObject jobj = storesJson.optJSONObject(i);
					StoreModel sm = new StoreModel(jobj);
					localStoreList.add(sm);

					Log.d("weScanStores", sm.email.toString());

				}

				// Read once per load. It is null when no enabled provider has a cached fix, and
				// then the adapter gets no user position.
				final Location location = getLastLocation();

				activ.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// The user may have left the screen before the stores came in.
						if (!isAdded()) {
							return;
						}

						// Needs at least five physical stores from the server; see
						// sortStoresWithOnlineSecond.
						storeList = sortStoresWithOnlineSecond(location, localStoreList);

						Log.d("weScanStores", "this should be 5 and is: " + storeList.size());

						LatLng you = null;

						if (location != null) {
							you = new LatLng(location.getLatitude(), location.getLongitude());
						}

						adapter = new StoreAdapterFromScanner(store_list, activ, activ, storeList, you);
						store_list.setAdapter(adapter);

						// Runs only now because updateStock reads the adapter's rows and returns
						// early while adapter is null.
						updateStock(mDSM.defaultSku);

						store_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

								// Position 1 is the slot sortStoresWithOnlineSecond gives to the
								// entry with id -999, so it is handled as the add-to-cart row.
								// Every other position opens that store's details.
								if (pos == 1) {

									// check if logged in
									SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
									Boolean current_login = prefs.getBoolean("logged_in", false);

									// The login state comes only from the local "logged_in"
									// preference, and a missing key counts as logged out.
									if (!current_login) {

										final Dialog dialog = new Dialog(activ, android.R.style.Theme_Translucent_NoTitleBar);
										dialog.setCancelable(true);
										dialog.setContentView(R.layout.dialog_ok_cancel);

										TextView tv = (TextView) dialog.findViewById(R.id.tv);
										tv.setText(TranslationHelper.getTranslationValueForLabel(activ, "error_not_logged_in_dialog"));
										TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
										TextView ok_text = (TextView) dialog.findViewById(R.id.ok_text);
										TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_text);

										SetFont.setFontGothamBold(activ, tv);
										SetFont.setFontGothamBold(activ, tv2);
										SetFont.setFontGothamBold(activ, ok_text);
										SetFont.setFontGothamBold(activ, cancel_text);

										RelativeLayout ok_button = (RelativeLayout) dialog.findViewById(R.id.ok_button);
										RelativeLayout cancel_button = (RelativeLayout) dialog.findViewById(R.id.cancel_button);

										Animations.setPressedColorFeedback(ok_button, 0xFFFFFF, 0xFFFFFFFF);
										ok_button.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {

												// OK closes the dialog and swaps this screen for the
												// login intro; Cancel only closes the dialog.
												dialog.dismiss();
												MyActivity act = (MyActivity) getActivity();
												act.replaceFragment(new FragmentIntro());
											}
										});

										Animations.setPressedColorFeedback(cancel_button, 0xFFFFFF, 0xFFFFFFFF);
										cancel_button.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {

												dialog.dismiss();

											}
										});

										dialog.show();

									} else {

										add_to_cart();

									}

								} else {

									WeScannerStoreViewer wssv = new WeScannerStoreViewer();
									Bundle args = new Bundle();
									// storeList is the same list the adapter shows, so pos indexes
									// the tapped store directly.
									args.putSerializable("storeModel", (Serializable) storeList.get(pos));
									wssv.setArguments(args);
									activ.addFragment(wssv);

								}

							}
						});

						// Seeded with the default SKU's size so the first simulated colour confirm
						// preselects that size in the size picker.
						sizeSelectionList = new ArrayList<String>();
						sizeSelectionList.add(mDSM.defaultSku.getSizeName());

						set_up_colors(color_list_in_hex, initial_color);
						// This simulated tap runs the confirm handler that set_up_colors
						// installed. With initial_color selected, it builds the size picker,
						// confirms it and fetches stock for the resulting SKU.
						confirm_button.performClick();

					}

				});

				activ.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						ConnectionManager.hideLoading();

					}
				});

			}
		});

	}

	/**
	 * SKU that add_to_cart posts. The value -999 means no size is chosen.
	 */
	private int selected_sku_number;
	private TextView id_size_text;
	private TextView id_color_text;

	/**
	 * Posts selected_sku_number to the basket only when a size and a colour are set. Otherwise it
	 * shows the prompt once for each missing part, so missing both gives two toasts.
	 */
	private void add_to_cart() {
		if (selected_sku_number != -999 && !color_not_set) {

			ConnectionManager.showLoading(activ, false);
			ConnectionManager.getInstance(activ).AddToBasket(activ, selected_sku_number, new OnPostExecute() {

				@Override
				public void onPostExecute(final String response) {

					if (response != null) {
						Log.d("andu:test", "response is: " + response);
						activ.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject res = new JSONObject(response);

									// A non-null "fault" means the server refused the item, and
									// the user is told it is out of stock.
									if (!res.isNull("fault")) {

										JSONObject fault = res.optJSONObject("fault");

										Toast.makeText(activ,
												TranslationHelper.getTranslationValueForLabel(activ, "error_product_cart_not_in_stock"), Toast.LENGTH_LONG)
												.show();

										ConnectionManager.hideLoading();

									} else {

										if (!res.isNull("_flash")) {

											JSONArray instr_array = res.optJSONArray("_flash");
											// Only the first "_flash" entry is checked; any type
											// other than ProductItemNotAvailable counts as added.
											JSONObject instri = instr_array.optJSONObject(0);

											if (instri.optString("type").equals("ProductItemNotAvailable")) {

												Toast.makeText(activ,
														TranslationHelper.getTranslationValueForLabel(activ, "error_product_cart_not_in_stock"),
														Toast.LENGTH_LONG).show();

												ConnectionManager.hideLoading();

											} else {

												Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_product_added_to_cart"),
														Toast.LENGTH_LONG).show();
												ConnectionManager.hideLoading();

											}

										} else {

											Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_product_added_to_cart"),
													Toast.LENGTH_LONG).show();
											// The online row sits at adapter index 1. Its shown
											// count drops by one per successful add without asking
											// the server, so 3 becomes 2.
											int new_st = ((StoreModel) adapter.getItem(1)).stock_count;
											new_st -= 1;
											((StoreModel) adapter.getItem(1)).setStockCount(new_st);
											adapter.notifyDataSetChanged();
											ConnectionManager.hideLoading();

										}

									}

								} catch (JSONException e) {
									
									e.printStackTrace();
									ConnectionManager.hideLoading();

								}
								
								//resync cart with new information
								activ.resyncCart(null, false);

							}
						});

					} else {

						// A null response only ends the loading state, with no toast.
						ConnectionManager.hideLoading();

					}

				}
			});

		} else {

			if (color_not_set) {

				Toast.makeText(getActivity(), TranslationHelper.getTranslationValueForLabel(activ, "label_please_select_color_size"), Toast.LENGTH_LONG).show();

			}

			if (selected_sku_number == -999) {

				Toast.makeText(getActivity(), TranslationHelper.getTranslationValueForLabel(activ, "label_please_select_color_size"), Toast.LENGTH_LONG).show();

			}

		}

	}

	/**
	 * Six rows in display order, built by sortStoresWithOnlineSecond; index 1 is the online row.
	 */
	private List<StoreModel> storeList;

	/**
	 * Sets each store's distance to you in metres, sorts ascending, then returns the closest
	 * store, the entry with id -999, and the next four. When you is null, every distance is 0, and
	 * the stable sort keeps the server order. For example, distances 900, 120, 40, 3000, 500 and
	 * 260 give 40, online, 120, 260, 500, 900. Needs at least five stores with an id other than
	 * -999 among the closest five, or a get throws IndexOutOfBoundsException.
	 */
	private List<StoreModel> sortStoresWithOnlineSecond(Location you, List<StoreModel> shop_list) {

		for (StoreModel s : shop_list) {

			Location storeLocation = new Location("");
			storeLocation.setLatitude(s.latitude);
			storeLocation.setLongitude(s.longitude);

			if (you != null) {

				s.calculatedDistanceInMetersToYou = storeLocation.distanceTo(you);

			} else {

				s.calculatedDistanceInMetersToYou = 0;

			}

		}

		Collections.sort(shop_list, new DistanceComparator());
		List<StoreModel> closest_first_five = shop_list.subList(0, 5);
		// subList is a view, so this add also inserts onlineStoreModel into shop_list at index 5.
		closest_first_five.add(onlineStoreModel);

		List<StoreModel> result = new ArrayList<StoreModel>();

		List<StoreModel> no_idsort = new ArrayList<StoreModel>();
		List<StoreModel> id_sort = new ArrayList<StoreModel>();

		// Splits the six candidates by the -999 id so the online entry can be placed second
		// whatever its distance.
		for (StoreModel s : closest_first_five) {

			if (s.id != -999) {

				id_sort.add(s);

			} else {

				no_idsort.add(s);

			}

		}

		// the online store goes into the second slot, after the closest store
		result.add(id_sort.get(0));
		result.add(no_idsort.get(0));
		result.add(id_sort.get(1));
		result.add(id_sort.get(2));
		result.add(id_sort.get(3));
		result.add(id_sort.get(4));

		return result;

	}

	/**
	 * Walks the enabled providers from last to first and returns the first cached fix it finds.
	 * bestProvider is only logged. Returns null when no provider has a fix.
	 */
	private Location getLastLocation() {

		// Get the location manager
		LocationManager locationManager = (LocationManager) all_view.getContext().getSystemService(Context.LOCATION_SERVICE);
		locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String bestProvider = locationManager.getBestProvider(criteria, true);
		Log.d("weScanStores", "provider  is: " + bestProvider);
		List<String> matchingProviders = locationManager.getProviders(true);
		Location location = null;
		for (int i = matchingProviders.size() - 1; i >= 0; i--) {
			String provider = matchingProviders.get(i);

			location = locationManager.getLastKnownLocation(provider);

			if (location != null) {
				break;
			}

		}
		Log.d("weScanStores", "location  is: " + location);

		return location;

	}

	private DetailStyleSkus curent_skus;

	/**
	 * Rebuilds the size picker with the given SKUs' size names, preselects the names in
	 * pre_selected_size_list and installs the size confirm listener. The colour confirm handler
	 * calls this and then clicks that button at once.
	 */
	private void set_up_size(final List<DetailStyleSkus> size_list, List<DetailStyleSkus> pre_selected_size_list) {

		tp = (TextPicker) all_view.findViewById(R.id.text_picker);
		tp.setPickerDimensions(5, 6);
		// The single-choice mode constant is taken from ColorPicker, although this picker is a
		// TextPicker.
		tp.setPickerMode(com.pelrino.app.utils.Pickers.ColorPicker.SINGLE_CHOICE_MODE);

		List<String> size_list_string = new ArrayList<String>();

		for (DetailStyleSkus d_s_s : size_list) {

			size_list_string.add(d_s_s.getSizeName());

		}

		tp.setPickerTexts(size_list_string);

		tp.initialisePicker();

		if (pre_selected_size_list != null) {

			List<String> preselect = new ArrayList<String>();

			for (DetailStyleSkus ds : pre_selected_size_list) {

				preselect.add(ds.getSizeName());

			}

			tp.setSelection(preselect);

		}

		confirm_button_size = (RelativeLayout) all_view.findViewById(R.id.confirm_button_size);

		Animations.setPressedColorFeedback(confirm_button_size, 0xFFFFFF, 0xFFFFFFFF);
		// Replaces any earlier listener on this button, so a confirm always uses the newest
		// size_list.
		confirm_button_size.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				choose_size_container.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);

				curent_skus = null;

				// If nothing is picked, the SKU is cleared to -999 and "..." is shown, which
				// blocks add_to_cart.
				if (tp.getSelection() == null) {

					resetProductSelectionIndicators();
					return;

				}

				if (tp.getSelection().size() == 0) {

					resetProductSelectionIndicators();
					return;

				}

				String string_tag = tp.getSelection().get(0);

				// Matches by displayed size name, and if names repeat, the last matching SKU wins.
				for (DetailStyleSkus s : size_list) {

					if (s.getSizeName().equals(string_tag)) {

						selected_sku_number = s.skunumber;
						curent_skus = s;

					}

				}

				// Rebuilds the colour picker from mDSM.getColorList for this SKU, keeping
				// selectedColor picked.
				set_up_colors(mDSM.getColorList(selected_sku_number, true), selectedColor);
				selected_sku_number = curent_skus.skunumber;

				size_choice.setText(string_tag);

				((StoreModel) adapter.getItem(1)).setStockCount(curent_skus.stock);

				// The online row takes the SKU's own stock, and updateStock then asks the server
				// for the physical stores' counts.
				updateStock(curent_skus);

				adapter.notifyDataSetChanged();

				// Remembered so a later colour change can preselect the same size.
				sizeSelectionList = tp.getSelection();

			}
		});

	}

	/**
	 * Returns to the no-size state. The -999 sentinel makes add_to_cart refuse and show a prompt.
	 */
	public void resetProductSelectionIndicators() {
		selected_sku_number = -999;
		size_choice.setText("...");
		
	}

	private List<String> sizeSelectionList;

	public int selected_color;

	private int select_this_size;

	private TextPicker tp;

	private TextView choose_size_text;

	private TextView choose_color_text;

	private String selectedColor;

	private String color_init;

	private LinearLayout ll;

	/**
	 * Builds a 35dp circle of the given colour and adds it to little_circle. "no_color" instead
	 * hides the indicator and sets color_not_set, and a null colour changes no state.
	 */
	private void initColorChangerWithAColor(List<String> differnt_colors, String color) {

		int new_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams new_params = new LinearLayout.LayoutParams(new_size, new_size);

		RelativeLayout lay = new RelativeLayout(getActivity());
		lay.setLayoutParams(new_params);

		RoundCircle rc = new RoundCircle(getActivity(), color, 10);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(new_size, new_size);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rc.setLayoutParams(rp);

		lay.addView(rc);

		if (color != null) {

			if (color.equals("no_color")) {

				little_circle.setVisibility(View.GONE);
				color_not_set = true;

			} else {
				little_circle.addView(lay);
				little_circle.setVisibility(View.VISIBLE);
				somethin_selected = true;
				color_not_set = false;

			}

		}

	}

	private LinearLayout ll_size;

	/**
	 * Each call re-initialises the colour picker with seven columns of 22dp swatches and 5dp
	 * margins, preselects color and shows it in the indicator. It also installs a fresh confirm
	 * listener that captures differnt_colors.
	 */
	private void set_up_colors(final List<String> differnt_colors, String color) {

		Resources r = getResources();
		float dp_child_container = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
		float margind = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

		initColorChangerWithAColor(differnt_colors, color);

		cp = (ColorPicker) all_view.findViewById(R.id.color_picker);
		int width = (int) dp_child_container;
		int margin = (int) margind;

		cp.setPickerDimensions(7, width, margin);
		cp.setPickerMode(com.pelrino.app.utils.Pickers.ColorPicker.SINGLE_CHOICE_MODE);
		cp.setPickerColors(differnt_colors);

		cp.initialisePicker();

		if (color != null) {

			List<String> selection = new ArrayList<String>();
			selection.add(color);
			cp.setSelection(selection);

		} 

		confirm_button = (RelativeLayout) all_view.findViewById(R.id.confirm_button);
		Animations.setPressedColorFeedback(confirm_button, 0xFFFFFF, 0xFFDDDDDD);
		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Zeroes every row's shown stock before the new SKU's counts arrive, so rows
				// missing from the stock reply show 0. Any exception, such as one from a null
				// adapter, is ignored.
				try {

					((StoreModel) adapter.getItem(1)).setStockCount(0);

					for (StoreModel s : adapter._itemsArrayList) {

						s.setStockCount(0);

					}

					adapter.notifyDataSetChanged();

				} catch (Exception e) {

				}

				choose_color_container.setVisibility(View.INVISIBLE);
				shadow.setVisibility(View.GONE);

				// With no colour picked, "no_color" is recorded so add_to_cart refuses, and the
				// picker is rebuilt in that state.
				if (cp.getSelection() == null) {

					color_init = "no_color";
					resetProductSelectionIndicators();
					set_up_colors(differnt_colors, color_init);
					return;

				}

				if (cp.getSelection().size() == 0) {

					color_init = "no_color";
					resetProductSelectionIndicators();
					set_up_colors(differnt_colors, color_init);
					return;

				}

				selectedColor = cp.getSelection().get(0);

				int preselect_sku = selected_sku_number;

				DetailStyleOptions use_option = mDSM.getDso(selectedColor);

				// If a size was chosen before, the size picker preselects the same size names
				// within the new colour's SKUs, mapped by DetailStyleModel.getSkusList.
				if (sizeSelectionList != null) {

					List<DetailStyleSkus> dsso_list = new ArrayList<DetailStyleSkus>();

					for (DetailStyleSkus d : use_option.skusList) {

						dsso_list.add(d);

					}

					set_up_size(dsso_list, DetailStyleModel.getSkusList(sizeSelectionList, use_option));
					// set_up_size must run first, because it installs the listener this simulated
					// tap triggers to pick the SKU and refresh stock.
					confirm_button_size.performClick();

				} else {

					List<DetailStyleSkus> dsso_list = new ArrayList<DetailStyleSkus>();

					for (DetailStyleSkus d : use_option.skusList) {

						dsso_list.add(d);

					}

					set_up_size(dsso_list, null);
					confirm_button_size.performClick();

				}

				color_init = selectedColor;
				// Rebuilds the picker with the confirmed colour selected, replacing the listener
				// that is running now.
				set_up_colors(differnt_colors, color_init);

			}
		});

	}

	/**
	 * Requests the stock of skus for every row's shop id, the online row's included, and writes
	 * each returned count to the row with the matching id. It does nothing while adapter is null
	 * or empty. For example, an entry with shop_id "12" and stock 4 sets row 12 to 4, and rows
	 * with no entry keep their count.
	 */
	private void updateStock(final DetailStyleSkus skus) {

		if (adapter != null && adapter._itemsArrayList != null && adapter._itemsArrayList.size() > 0) {

			List<Integer> shop_ids = new ArrayList<Integer>();

			for (StoreModel sm : adapter._itemsArrayList) {

				shop_ids.add(sm.id);

			}

			ConnectionManager.showLoading(activ, false);
			ConnectionManager.getInstance(activ).productStoreLocator(shop_ids, skus.skunumber, new OnPostExecute() {

				@Override
				public void onPostExecute(final String result) {

					if (result != null) {

						Log.d("updateStock", "Response from server is: " + result);

						try {

							JSONObject res = new JSONObject(result);

							final List<StoreModelValuePair> smvp_list = new ArrayList<StoreModelValuePair>();

							JSONArray ja = res.optJSONArray("stocks");

							for (int i = 0; i < ja.length(); i++) {

								JSONObject j = ja.optJSONObject(i);
								StoreModelValuePair smvp = new StoreModelValuePair(j);
								smvp_list.add(smvp);

							}

							activ.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (smvp_list.size() > 0) {

										for (StoreModelValuePair smvp : smvp_list) {

											for (StoreModel sm : adapter._itemsArrayList) {

												// shop_id arrives as a string and is compared as an
												// int with each row's id.
												if (sm.id == Integer.parseInt(smvp.shop_id)) {

													sm.setStockCount(smvp.stock);

												}

											}

										}

										adapter.notifyDataSetChanged();

									}

								}
							});

						} catch (Exception e) {

							// A missing "stocks" array or unparseable JSON ends up here.
							Toast.makeText(activ, "Offline stock not available", Toast.LENGTH_LONG).show();
							e.printStackTrace();

						}

					} else {

						Toast.makeText(activ, "NULL response from server", Toast.LENGTH_LONG).show();

					}

					// Reached on every path once the request returns, failures included.
					ConnectionManager.hideLoading();

				}
			});

		}

	}

	/**
	 * Orders stores by ascending distance to the user, with equal distances comparing as 0.
	 */
	private class DistanceComparator implements Comparator<StoreModel> {

		@Override
		public int compare(StoreModel lhs, StoreModel rhs) {

			if (lhs.calculatedDistanceInMetersToYou < rhs.calculatedDistanceInMetersToYou) {

				return -1;

			}

			if (lhs.calculatedDistanceInMetersToYou > rhs.calculatedDistanceInMetersToYou) {

				return 1;

			}

			return 0;

		}

	}

	TextView old_selected_textView;

	/**
	 * Every lookup runs against the inflated layout, so this must run before any listener or
	 * picker setup.
	 */
	private void findViewsById(View v) {

		size_choice = (TextView) v.findViewById(R.id.size_choice);
		little_circle = (RelativeLayout) v.findViewById(R.id.little_circle);
		info_title = (TextView) v.findViewById(R.id.info_title);
		choose_size_container = (RelativeLayout) v.findViewById(R.id.choose_size_container);
		confirm_button_size = (RelativeLayout) v.findViewById(R.id.confirm_button_size);
		choose_size_text = (TextView) v.findViewById(R.id.choose_size_text);
		choose_color_text = (TextView) v.findViewById(R.id.choose_color_text);
		size_choice = (TextView) v.findViewById(R.id.size_choice);
		choose_color_container = (RelativeLayout) v.findViewById(R.id.choose_color_container);
		confirm_button = (RelativeLayout) v.findViewById(R.id.confirm_button);
		size_button = (RelativeLayout) v.findViewById(R.id.size_button);
		color_button = (RelativeLayout) v.findViewById(R.id.color_button);
		shadow = (RelativeLayout) v.findViewById(R.id.shadow);
		id_size_text = (TextView) v.findViewById(R.id.id_size_text);
		id_color_text = (TextView) v.findViewById(R.id.id_color_text);
		size_choice = (TextView) v.findViewById(R.id.size_choice);
		store_list = (ListView) v.findViewById(R.id.store_list);

	}

	/**
	 * Restores the activity's logo and selector header when this screen leaves the foreground.
	 */
	@Override
	public void onPause() {

		super.onPause();

		activ.logo.setVisibility(View.VISIBLE);
		activ.selector.setVisibility(View.VISIBLE);
		activ.actionbar_text.setVisibility(View.GONE);

	}

	/**
	 * Swaps the activity header for this screen's title each time it becomes visible.
	 */
	@Override
	public void onResume() {

		super.onResume();

		activ.logo.setVisibility(View.GONE);
		activ.selector.setVisibility(View.GONE);
		activ.actionbar_text.setVisibility(View.VISIBLE);
		activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_we_scan_title"));
		activ.actionBar.setVisibility(View.VISIBLE);

	}

}
