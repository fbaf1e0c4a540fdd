/*
 * Renders each product in the shopper's basket as a list row, and adds a footer of basket-wide
 * coupons when the list belongs to the cart screen. Each row reads two lists by the same index:
 * the style list given to the adapter and the activity's basket items. A row is filled only from
 * the SKU whose number matches the basket item's product id. Tapping a row opens the item detail,
 * and long-pressing it asks before deleting the item from the basket. Long-pressing a coupon asks
 * before removing it, and both deletions end by telling the owning cart screen to reload.
 */
package com.pelrino.app.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.CartItemModel;
import com.pelrino.app.Models.CartItemPriceAdjustementModel;
import com.pelrino.app.Models.CartModel;
import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleLocalisationLocale;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptionDomains;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.MyActivity;
import com.pelrino.app.MyCart.CartDetail;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.R;
import com.pelrino.app.WeAccount.CouponDetailView;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.RoundCircle;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Rows are filled from the activity's basket and style data, so the shared lists must stay
 * index-aligned with the list given here while the adapter is in use.
 */
public class CartAdapter extends ArrayAdapter<DetailStyleModel>{
	/**
	 * Only when true are per-item coupon banners and the global coupon footer shown.
	 */
	private boolean isFromMyCart;
	/**
	 * When true, tapping a coupon does nothing instead of opening its detail view.
	 */
	public boolean cancelClickListener=false;
	/**
	 * When true, rows get no tap or long-press listeners, so a row can neither open its detail nor
	 * be deleted.
	 */
	public Boolean cancelInitialClickListener=false;
	public List<DetailStyleModel> itemsArrayList;
	public List<CouponModel> globalCoupons;
	/**
	 * Static, so it outlives a single adapter: a new adapter can remove the footer that an earlier
	 * one added to the same list.
	 */
	static LinearLayout myCouponContainer;
	public MyActivity activ;
	/**
	 * Set by the caller after construction; when true, rows hide the product image and use a flat
	 * grey background.
	 */
	public boolean isFromPaymentConfirmation=false;
	/**
	 * Must be set before a coupon is removed, since that path reloads through it without a null
	 * check; item deletion checks it first.
	 */
	public MyCart myCartInstance;

	
	/**
	 * The context must be a MyActivity, since it is cast to one and its basket model is read at
	 * once.
	 */
	public CartAdapter(Context context, List<DetailStyleModel> itemsArrayList,ListView listView,
			boolean isFromMyCart) {
		super(context, R.layout.cart_row, itemsArrayList);
		activ = (MyActivity) context;
		this.isFromMyCart=isFromMyCart;
		// A null coupon list means no footer: the one left by an earlier adapter is cleared and
		// detached from the list.
		this.globalCoupons = activ.cartModel.globalCoupons;
		if(this.globalCoupons!=null){
			for(CouponModel c:globalCoupons){
				Log.d("coupons_cart", "we have "+1+" global coupon");
			}
			addListVIewFooterWithClickListeners(globalCoupons,listView);
		}else{
			if(myCouponContainer!=null){
				myCouponContainer.removeAllViews();
				listView.removeFooterView(myCouponContainer);
			}
		}
		
		this.itemsArrayList = itemsArrayList;
	}

	/**
	 * Reuses the recycled row's holder when one is given, so the lookups and font setup below run
	 * only once per inflated row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = null;

		ViewHolder holder;
		if (convertView == null) {
			// 1. Create inflater
			LayoutInflater inflater = (LayoutInflater) activ
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 2. Get rowView from inflater
			rowView = inflater.inflate(R.layout.cart_row, parent, false);

			// The holder caches every child view and is stored as the row's tag so later binds can
			// skip the lookups.
			holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.title = (TextView) rowView.findViewById(R.id.title);
			SetFont.setFontGothamMedium(activ, holder.title);
			holder.size_text = (TextView) rowView.findViewById(R.id.size_text);
			SetFont.setFontGothamMedium(activ, holder.size_text);
			holder.left_price_gray_text = (TextView) rowView
					.findViewById(R.id.left_price_gray_text);
			SetFont.setFontGothamMedium(activ, holder.left_price_gray_text);
			holder.right_price_gray_text = (TextView) rowView
					.findViewById(R.id.right_price_gray_text);
			SetFont.setFontGothamMedium(activ, holder.right_price_gray_text);
			holder.left_price_black_text3 = (TextView) rowView
					.findViewById(R.id.left_price_black_text3);

			holder.left_price_black_text = (TextView) rowView
					.findViewById(R.id.left_price_black_text);
			SetFont.setFontGothamMedium(activ, holder.left_price_black_text);
			SetFont.setFontGothamMedium(activ, holder.left_price_black_text3);

			holder.right_price_black_text3 = (TextView) rowView
					.findViewById(R.id.right_price_black_text3);
			holder.right_price_black_text = (TextView) rowView
					.findViewById(R.id.right_price_black_text);
			holder.euro_black = (TextView) rowView.findViewById(R.id.euro_black);
			holder.euro_gray = (TextView) rowView.findViewById(R.id.euro_gray);
			holder.cupon_title = (TextView) rowView.findViewById(R.id.cupon_title);
			SetFont.setFontGothamMedium(activ, holder.cupon_title);
			
			
			SetFont.setFontGothamMedium(activ,
					holder.right_price_black_text);
			SetFont.setFontGothamMedium(activ, holder.euro_black);
			SetFont.setFontGothamMedium(activ, holder.euro_gray);
			SetFont.setFontGothamMedium(activ,
					holder.right_price_black_text3);
			holder.qty_text = (TextView) rowView
					.findViewById(R.id.qtty_text);
			holder.product_not_available_text=(TextView) rowView.findViewById(R.id.product_not_available_text);
			SetFont.setFontGothamMedium(activ, holder.qty_text);
			SetFont.setFontGothamMedium(activ, holder.product_not_available_text);
			// The availability label text is set once at inflation, because it is the same for
			// every row.
			holder.product_not_available_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_product_not_available_cart"));
			holder.gone_if_price_equals = (RelativeLayout) rowView
					.findViewById(R.id.gone_if_price_equals);
			holder.adjusted_container = (RelativeLayout) rowView
					.findViewById(R.id.adjusted_container);
			holder.color_container = (LinearLayout) rowView
					.findViewById(R.id.color_container);
			holder.row_container= (LinearLayout) rowView
					.findViewById(R.id.row_container);
			holder.coupon_layout= (RelativeLayout) rowView
					.findViewById(R.id.coupon_layout);
			
			holder.row_click_zone = (RelativeLayout) rowView.findViewById(R.id.row_click_zone);

			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}
		
		// The flag is only ever applied, never undone, so a row recycled after it was set keeps
		// the hidden image and grey background.
		if(isFromPaymentConfirmation){
			holder.image.setVisibility(View.GONE);
			holder.row_container.setBackgroundDrawable(null);
			holder.row_container.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}
		
		// Each bind decides afresh whether the coupon banner shows, because a recycled row may
		// still hold the previous item's banner.
		DetailStyleModel dsm = itemsArrayList.get(position);
		if (dsm.coupon != null){
			addCouponView(dsm, holder);
		}else{
			removeCouponView(dsm, holder);
		}
		
		
		
		if(activ.cartModel!=null){
			// The same position indexes the basket items, so an item at position 2 here is assumed
			// to be style 2 in the adapter's list.
			final CartItemModel cim = activ.cartModel.product_items.get(position);
			String quantity = "" + cim.quantity;
			Log.d("quantity_indicator","QTY: "+quantity);
			holder.qty_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "cart_qty")+" "+ quantity);

			try {
				Log.d("cart_debug","Options SIZE : "+Integer.toString(dsm.options!=null?dsm.options.size():0));
				// Every SKU of every option is scanned. Only a SKU whose number, turned into text,
				// equals the basket item's product id fills the row: for example SKU 12345 matches
				// product id "12345".
				for (final DetailStyleOptions dso: dsm.options) {

					Log.d("cart_debug", "SKU List : "+Integer.toString(dso.skusList!=null?dso.skusList.size():0));
					for (final DetailStyleSkus skus : dso.skusList) {

						Log.d("cart_debug", "SKUNumber : " + Integer.toString(skus.skunumber)+ " CIM Product ID : "+cim.product_id);
						if (("" + skus.skunumber).equals(cim.product_id)) {

							// The availability label is shown or hidden per bind, so a recycled
							// row never keeps a stale warning.
							Boolean isAvailable = ConnectionManager.isProductAvailable(cim.product_id);

							Log.d("cart_debug", "ISAVAILABLE : " + Boolean.toString(isAvailable));
							if (!isAvailable) {
								holder.product_not_available_text.setVisibility(View.VISIBLE);
							}else{
								holder.product_not_available_text.setVisibility(View.GONE);
							}

							// Any locale entry described as the commercial name sets the title,
							// whatever its locale; the locale comparison above only logs.
							for (DetailStyleLocalisationLocale dssl : dsm.style_locales) {
								Log.d("cart_debug", "DSSL Locale :" + dssl.locale + " DW locale : " + ConnectionManager.demandware_locale);
								if (dssl.locale.equals(ConnectionManager.demandware_locale)) {
									Log.d("cart_debug", "DSSL locale matched with :" + ConnectionManager.demandware_locale);
								}
								if (dssl.localedesc.equals("CommercialName")) {
									holder.title.setText(dssl.content);
								}
							}

							for (final DetailStyleOptionDomains dsod : skus.domains) {

								// The size text comes from the matching SKU's domain entry typed
								// as the size name.
								if (dsod.domaintableype.equals("Size_Name")) {
									holder.size_text.setText(dsod.description);
								}
							}

							// The basket item's own product name replaces any title set from the
							// style locales above.
							holder.title.setText(""
									+ cim.product_name);
							Double current_price = null;
							Double before_price = null;
							try{
								// A discount shows two prices. With price 50.0 and a discounted
								// price of 40.0, 40.0 goes in black and 50.0 in the grey block,
								// which is then made visible. Otherwise only the discounted price
								// is shown and the grey block is hidden.
								if(cim.price_after_item_discount<cim.price){
									current_price = cim.price_after_item_discount;
									before_price = cim.price;
									holder.gone_if_price_equals.setVisibility(View.VISIBLE);
									PriceHelper.setPrice(holder.left_price_black_text, holder.right_price_black_text, holder.euro_black,ConnectionManager.curency_label, current_price);
									PriceHelper.setPrice(holder.left_price_gray_text, holder.right_price_gray_text, holder.euro_gray,ConnectionManager.curency_label, before_price);
								}else{
									current_price = cim.price_after_item_discount;
									holder.gone_if_price_equals.setVisibility(View.GONE);
									PriceHelper.setPrice(holder.left_price_black_text, holder.right_price_black_text, holder.euro_black,ConnectionManager.curency_label, current_price);
								}
							}catch(IndexOutOfBoundsException ioobe){
								current_price = 0.00;
								before_price = 0.00;
								holder.gone_if_price_equals.setVisibility(View.GONE);
								PriceHelper.setPrice(holder.left_price_black_text, holder.right_price_black_text, holder.euro_black,ConnectionManager.curency_label, current_price);
							}

							Log.d("cart_debug", "Price of CartItem : " + Double.toString(current_price));

							// Both listeners re-read the basket by the captured position when they
							// fire, not when the row is bound.
							if(!cancelInitialClickListener){
								holder.row_click_zone.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// The selected index and models are stored on the activity
										// before the detail fragment is created, and the fragment
										// is replaced once for each SKU that matches.
										activ.selected_cart_index=position;
										final CartItemModel acim = activ.cartModel.product_items
												.get(position);
										// The activity's style list is read by the same position,
										// so it must be aligned with the basket items when the tap
										// happens.
										final DetailStyleModel adsm = activ.cartStyleList.get(position);
										for (DetailStyleOptions adso : adsm.options) {
											for (DetailStyleSkus adsk : adso.skusList) {
												if (("" + adsk.skunumber).equals(acim.product_id)){
													activ.selected_cart_cim = acim;
													activ.selected_cart_dsm = adsm;
													activ.selected_cart_dso = adso;
													activ.selected_cart_dsk = adsk;
													activ.replaceFragment(new CartDetail());
												}
											}
										}
									}
								});
								// The long-press asks for confirmation, then deletes the item from
								// the basket by its item id.
								holder.row_click_zone.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View arg0) {
										final CartItemModel acim = activ.cartModel.product_items
												.get(position);
										final DetailStyleModel adsm = activ.cartStyleList.get(position);
										// A null in the options or SKU lists just logs and cancels
										// the dialog; the long-press is still reported as handled.
										try{
											for (DetailStyleOptions adso : adsm.options) {
												for (DetailStyleSkus adsk : adso.skusList) {
													if (("" + adsk.skunumber).equals(acim.product_id)){
														final Dialog dialog = new Dialog(activ,android.R.style.Theme_Translucent_NoTitleBar);
														LayoutInflater inflater = activ.getLayoutInflater();
														View viewDialog = inflater.inflate(R.layout.dialog_delete, null, false);
														dialog.setContentView(viewDialog);
														TextView tv = (TextView) viewDialog.findViewById(R.id.text_to_ask);
														tv.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_delete")+"?");
														SetFont.setFontGothamMedium(activ, tv);
														TextView positiveText = (TextView) viewDialog.findViewById(R.id.positive_text);
														SetFont.setFontGothamMedium(activ, positiveText);
														TextView negativeText = (TextView) viewDialog.findViewById(R.id.negative_text);
														SetFont.setFontGothamMedium(activ, negativeText);
														
														RelativeLayout negative_but = (RelativeLayout) viewDialog.findViewById(R.id.negative_but);
														RelativeLayout positive_but = (RelativeLayout) viewDialog.findViewById(R.id.positive_but);
														Animations.setPressedColorFeedback(negative_but, 0, 0xffe0e0e0);
														Animations.setPressedColorFeedback(positive_but, 0, 0xffe0e0e0);
														
														
													    negative_but.setOnClickListener(new View.OnClickListener() {
													      
													      @Override
													      public void onClick(View v) {
													        dialog.dismiss();                
													      }
													    });
													    // The dialog is dismissed before the request, so the
													    // user cannot fire a second deletion while the first
													    // is pending.
													    positive_but.setOnClickListener(new View.OnClickListener() {
													      
													      @Override
													      public void onClick(View v) {
													    	 dialog.dismiss();
													    	 ConnectionManager.getInstance(activ).delete_from_basket(activ,acim.item_id,new OnPostExecute() {
																
																@Override
																public void onPostExecute(String result) {
																	// A null result is taken as failure, and the cart is
																	// not reloaded.
																	if(result!=null){
																		Log.d("delete_basket", "response: "+result);
																		// The reload is posted to the UI thread because this
																		// callback may run off it.
																		activ.runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				if(myCartInstance!=null){
																					myCartInstance.doAll();
																				}
																				
																			}
																		});
																		
																	}
																	
																}
															});
													        
													      }
													    });
													    dialog.show();
													}
												}
											}
										}catch(NullPointerException npe){
											npe.printStackTrace();
										}
										return true;
									}
								});
							}
							
							// Adjustments are added together and shown as one figure: for example
							// -5.0 and -2.5 give -7.5. No right-hand text field is passed, and the
							// currency label goes to the same view as the main price.
							if(cim.cartItemPriceAdjustementModelList!=null){
								Double aggregate = 0.00;
								for(CartItemPriceAdjustementModel ciamm : cim.cartItemPriceAdjustementModelList){
									aggregate = aggregate + ciamm.price;
								}
								holder.adjusted_container.setVisibility(View.VISIBLE);
								PriceHelper.setPrice(holder.left_price_black_text3, null, holder.euro_black,ConnectionManager.curency_label, aggregate);
							}else{
								holder.adjusted_container.setVisibility(View.GONE);
							}



							// The colour swatch uses the option that holds the matching SKU, not
							// the first option of the style.
							final String hex_color = dso.colour_code;

							// The swatch is 20dp square, turned into pixels for this screen: at a
							// density of 2.0 that is 40 pixels.
							float dp = 20;
							Resources r = activ.getResources();
							float px = TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, dp,
									r.getDisplayMetrics());
							RoundCircle rc = new RoundCircle(activ,
									hex_color, 10);
							RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
									(int) px, (int) px);
							rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
							rc.setLayoutParams(rlp);
							// The container is emptied first so a recycled row does not get a
							// second colour circle.
							holder.color_container.removeAllViews();
							holder.color_container.addView(rc);

							// The row image is the one for this option's colour with sort order 1.
							// If several match, each is loaded in turn and the last one ends up in
							// the view.
							int colorId = dso.colourid;
							String image_url = null;
							try {

								Iterator<DetailStyleImages> itr = dsm.images
										.iterator();

								while (itr.hasNext()) {

									DetailStyleImages dsi = itr.next();

									if (dsi.colour_id == colorId
											&& dsi.sort_order == 1) {
										image_url = dsi.image;

										ImageLoader
												.getInstance()
												.displayImage(
														image_url,
														holder.image,
														activ.getOptions(
																false,
																R.drawable.back_white));

									}

								}

								// No usable image found: show the placeholder
								if (image_url == null
										|| image_url.isEmpty()) {

									ImageLoader
											.getInstance()
											.displayImage(
													image_url,
													holder.image,
													activ.getOptions(
															false,
															R.drawable.back_white));
								}

							} catch (Exception e) {
								ImageLoader
										.getInstance()
										.displayImage(
												image_url,
												holder.image,
												activ.getOptions(false,
														R.drawable.back_white));

								e.printStackTrace();

							}

						}

					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return rowView;
	}

	/**
	 * Hides the coupon banner so a recycled row does not show the coupon of the item it held
	 * before.
	 */
	private void removeCouponView(DetailStyleModel dsm, ViewHolder holder) {
		holder.coupon_layout.setVisibility(View.GONE);
		holder.coupon_layout.setVisibility(View.GONE);
	}

	/**
	 * Outside the cart screen, a style that has a coupon still gets its banner hidden.
	 */
	private void addCouponView(final DetailStyleModel dsm, ViewHolder holder) {
		if(isFromMyCart){
			Log.d("coupons_cart", "we have "+1+" coupon associated to "+1+" product");
			holder.coupon_layout.setVisibility(View.VISIBLE);
			List<Integer> colors = new ArrayList<Integer>();
			colors.add(Color.parseColor("#040f2f"));
			colors.add(Color.parseColor("#049096"));
			colors.add(Color.parseColor("#342c65"));
			colors.add(Color.parseColor("#378333"));
			colors.add(Color.parseColor("#165c96"));

			// A new colour is drawn from the five on every bind, so the banner colour can change
			// when the row scrolls back into view.
			int color = colors.get(new Random().nextInt(colors.size()));
			
			holder.coupon_layout.setBackgroundColor(color);
			holder.coupon_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listeners read the coupon from the style when they fire, so they follow
					// any later change to it.
					openCoupon(dsm.coupon);
					
				}
			});
			holder.coupon_layout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					deleteCoupon(dsm.coupon);
					return true;
				}
			});
			holder.cupon_title.setText(dsm.coupon.name);
		}else{
			holder.coupon_layout.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Holds the row's child views, found once at inflation and reused on every later bind of the
	 * same row.
	 */
	private class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView product_not_available_text;
		public TextView cupon_title;
		public TextView size_text;
		public TextView left_price_gray_text;
		public LinearLayout row_container;
		public RelativeLayout coupon_layout;
		public TextView right_price_gray_text;
		public TextView left_price_black_text;
		public TextView left_price_black_text3;
		public TextView right_price_black_text;
		public TextView right_price_black_text3;
		public TextView euro_black;
		public TextView euro_gray;
		public RelativeLayout gone_if_price_equals;
		public RelativeLayout adjusted_container;
		public LinearLayout color_container;
		public TextView qty_text;
		public RelativeLayout row_click_zone;
	}
	/**
	 * Asks for confirmation before removing a coupon, and removes it only if the coupon allows
	 * exclusion.
	 */
	private void deleteCoupon(final CouponModel coupon) {
		final Dialog dialog = new Dialog(activ,android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = activ.getLayoutInflater();
		View viewDialog = inflater.inflate(R.layout.dialog_delete, null, false);
		dialog.setContentView(viewDialog);
		TextView tv = (TextView) viewDialog.findViewById(R.id.text_to_ask);
		tv.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_delete")+"?");
		SetFont.setFontGothamMedium(activ, tv);
		TextView positiveText = (TextView) viewDialog.findViewById(R.id.positive_text);
		SetFont.setFontGothamMedium(activ, positiveText);
		TextView negativeText = (TextView) viewDialog.findViewById(R.id.negative_text);
		SetFont.setFontGothamMedium(activ, negativeText);
		
		RelativeLayout negative_but = (RelativeLayout) viewDialog.findViewById(R.id.negative_but);
		RelativeLayout positive_but = (RelativeLayout) viewDialog.findViewById(R.id.positive_but);
		Animations.setPressedColorFeedback(negative_but, 0, 0xffe0e0e0);
		Animations.setPressedColorFeedback(positive_but, 0, 0xffe0e0e0);
		
		
	    negative_but.setOnClickListener(new View.OnClickListener() {
	      
	      @Override
	      public void onClick(View v) {
	        dialog.dismiss();                
	      }
	    });
	    positive_but.setOnClickListener(new View.OnClickListener() {
	      
	      @Override
	      public void onClick(View v) {
	    	 dialog.dismiss();
	    	 
	    	 try{
	    		 // The flag is a text value parsed without regard to case: "true" or "TRUE" allows
	    		 // removal, while null or any other text shows the refusal message.
	    		 if(Boolean.valueOf(Boolean.parseBoolean(coupon.canBeExcluded))){
	    			 excludeCouponAndReset(coupon);
	    		 }else{
	    			 Toast.makeText(activ, "Coupon can not be excluded!", Toast.LENGTH_LONG).show();
	    		 }

	    		 
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    		 Toast.makeText(activ, "Could not delete the coupon because the server sent canBeExcluded not Boolean. |It must be true so we can delete it", Toast.LENGTH_LONG).show();
	    	 }
	        
	      }
	    });
	    dialog.show();

	}
	
	/**
	 * Sends the basket's current coupon set together with the coupon to drop, and shows a loading
	 * indicator until the reply arrives.
	 */
	private void excludeCouponAndReset(CouponModel coupon) {
		CartModel cartModel = activ.cartModel;
		final CouponModel couponTobeRemoved = coupon;
		ConnectionManager.showLoading(activ, false);
		ConnectionManager.getInstance(activ).deleteCouponFromBasket(activ, cartModel.c_omniCoupons,couponTobeRemoved, new OnPostExecute() {
			
			@Override
			public void onPostExecute(String result) {
				Log.d("delete_coupon", "response is: "+result);
				 ConnectionManager.hideLoading();
				 myCartInstance.doAll();
				
			}
		});
	}
	/**
	 * Builds one footer holding a banner for each global coupon, and only on the cart screen.
	 */
	private void addListVIewFooterWithClickListeners(
			final List<CouponModel> globalCoupons, final ListView listView) {
		if(isFromMyCart){
			LayoutInflater layoutInflater = (LayoutInflater) activ.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			LinearLayout couponContainer = (LinearLayout) layoutInflater.inflate(R.layout.global_coupon_layout_container, null, false);
			
			// The footer added by any earlier adapter is detached and emptied first, so the list
			// never holds two coupon footers.
			if(myCouponContainer!=null){
				listView.removeFooterView(myCouponContainer);
				myCouponContainer.removeAllViews();
			}
			
			for(final CouponModel coup : globalCoupons){
				View view = layoutInflater.inflate(R.layout.global_coupon_layout, null, false);
				SetFont.setFontGothamMedium(activ, (TextView) view.findViewById(R.id.cupon_title));
				((TextView) view.findViewById(R.id.cupon_title)).setText(coup.name);
				List<Integer> colors = new ArrayList<Integer>();
				colors.add(Color.parseColor("#040f2f"));
				colors.add(Color.parseColor("#049096"));
				colors.add(Color.parseColor("#342c65"));
				colors.add(Color.parseColor("#378333"));
				colors.add(Color.parseColor("#165c96"));
				// The colour picked is stored on the coupon as well as shown, so other screens can
				// reuse the same colour for this coupon.
				int color = colors.get(new Random().nextInt(colors.size()));
				coup.cartColor = color;
				view.setBackgroundColor(color);
				
				Resources r = getContext().getResources();
		        int height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
		        int px=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
				
				// Each banner is added to the container before its listeners are set; both
				// listeners capture their own coupon.
				couponContainer.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openCoupon(coup);
					}
				});
				view.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						deleteCoupon(coup);
						return true;
					}
				});
			}
			// The static reference is updated only after the footer is attached, so the next
			// adapter removes the footer now on screen.
			listView.addFooterView(couponContainer);
			myCouponContainer = couponContainer;
			myCouponContainer.invalidate();
		}
		
		
		
		
		
	}
	/**
	 * The coupon goes to the detail view as a serializable argument under the "COUPON" key, and
	 * the view is added on top rather than replacing the current screen.
	 */
	private void openCoupon(CouponModel coupon) {
		if(!cancelClickListener){
			CouponDetailView couponDetailView = new CouponDetailView();
			Bundle args = new Bundle();
		    args.putSerializable("COUPON", coupon);
		    couponDetailView.setArguments(args);
			activ.addFragment(couponDetailView);
		}
	}

}
