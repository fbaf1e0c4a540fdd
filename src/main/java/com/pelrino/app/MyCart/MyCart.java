/*
 * Shows the shopping cart: it draws the cart totals and item list, lets the user add a coupon code
 * or browse their coupons, and starts checkout. Every redraw goes through doAll, which resyncs the
 * activity's cartModel and then fills the price views, the CartAdapter and the buy listener on the
 * UI thread. Adding a coupon runs addCoupon and then SyncCart, and a successful add calls doAll
 * again. Buying chains checkOut, payment method and customer info calls, then opens
 * CheckOutBillingAddressList. When the first draw shows NaN totals, setPostNl runs that same chain
 * once, sets a shipping method and redraws. State is shared through fields on MyActivity:
 * cartModel, cartStyleList, couponModelList, selected_cart_check_out_model_list and dontDoAll.
 */
package com.pelrino.app.MyCart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Adapters.CartAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.CartModel;
import com.pelrino.app.Models.CheckOutModel;
import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.Models.OrderPriceAdjustement;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeAccount.CouponView;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many views and the adapter are public fields, and doAll gives every new CartAdapter a reference
 * to this fragment through myCartInstance, so code outside this class can reach these members.
 */
public class MyCart extends Fragment{

    /**
     * One-shot guard for the NaN recovery. It starts true and doAll sets it false before it calls
     * setPostNl, so the recovery runs at most once per fragment instance. The doAll pass that
     * setPostNl triggers afterwards draws normally even if the totals are still NaN.
     */
    private boolean execute=true;

    /**
     * Each euro_black view is the currency label paired with the price text of the same suffix. In
     * doAll, suffix none is the subtotal, 2 the order total, 3 shipping and 33 the summed
     * discount.
     */
    private TextView euro_black, euro_black2, euro_black3, euro_black33, discount, left_price_black_text3, left_price_black_text33, subtotal3 ;
    /**
     * Views fixed in onCreateView are the price figures (left_price_black_text,
     * left_price_black_text2), the translated subtotal and total labels, the check-coupons text
     * views and the buy caption.
     */
    public TextView left_price_black_text, left_price_black_text2, subtotal , total,  check_coupons_indicator, check_coupons , buy;
    private TextView  add_button_to_cart_text;

    public RelativeLayout buy_but ,coupon_but;
    private RelativeLayout add_button_to_cart_container;

    public ListView cart_list;
    public MyActivity activ;
    public CartAdapter adapter;

    /**
     * Binds the views, applies fonts and translated labels, and starts the first doAll before the
     * coupon listeners are set. The buy button gets no listener here; only a successful doAll pass
     * attaches one.
     */
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState) {
        // Inflates with a null parent, so the root view takes no layout params from container.
        View my_view = inflater.inflate(R.layout.my_cart, null,false);

        // The cast needs the host activity to be a MyActivity; any other host throws
        // ClassCastException here.
        activ = (MyActivity) getActivity();

        // Marks that onCreateView has already started doAll, so onViewCreated does not start it a
        // second time.
        firstCall = true;

        euro_black = (TextView)my_view.findViewById(R.id.euro_black);
        euro_black2 = (TextView)my_view.findViewById(R.id.euro_black2);
        euro_black3 = (TextView)my_view.findViewById(R.id.euro_black3);
        euro_black33 = (TextView)my_view.findViewById(R.id.euro_black33);

        SetFont.setFontGothamMedium(activ,euro_black);
        SetFont.setFontGothamMedium(activ,euro_black2);
        SetFont.setFontGothamMedium(activ,euro_black3);
        SetFont.setFontGothamMedium(activ,euro_black33);

        left_price_black_text = (TextView)my_view.findViewById(R.id.left_price_black_text);
        SetFont.setFontGothamMedium(activ,left_price_black_text);
        left_price_black_text2 = (TextView)my_view.findViewById(R.id.left_price_black_text2);
        SetFont.setFontGothamMedium(activ,left_price_black_text2);
        left_price_black_text3 = (TextView)my_view.findViewById(R.id.left_price_black_text3);
        SetFont.setFontGothamMedium(activ,left_price_black_text3);
        left_price_black_text33 = (TextView)my_view.findViewById(R.id.left_price_black_text33);
        SetFont.setFontGothamMedium(activ,left_price_black_text33);
        discount = (TextView)my_view.findViewById(R.id.discount);
        SetFont.setFontGothamMedium(activ,discount);
        // Label text comes from TranslationHelper keys, not from string resources.
        discount.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_unit_discount"));

        subtotal = (TextView)my_view.findViewById(R.id.subtotal);
        subtotal.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_subtotal"));
        subtotal3 = (TextView)my_view.findViewById(R.id.subtotal3);
        subtotal3.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_shopping_cart_default_delivery_method"));
        SetFont.setFontGothamMedium(activ,subtotal3);
        total = (TextView)my_view.findViewById(R.id.total);
        total.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_total"));
        SetFont.setFontGothamBold(activ,total);

        check_coupons_indicator = (TextView)my_view.findViewById(R.id.check_coupons_indicator);
        SetFont.setFontGothamMedium(activ,check_coupons_indicator);
        check_coupons = (TextView)my_view.findViewById(R.id.check_coupons);
        check_coupons.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_cart_button_check_coupons"));
        SetFont.setFontGothamMedium(activ,check_coupons);
        buy = (TextView)my_view.findViewById(R.id.buy);
        buy.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_cart_button_buy"));
        SetFont.setFontGothamBold(activ,buy);

        // The click listener and pressed-color feedback for buy_but are set in doAll's callback,
        // not here.
        buy_but = (RelativeLayout)my_view.findViewById(R.id.buy_but);

        coupon_but = (RelativeLayout)my_view.findViewById(R.id.coupon_but);

        cart_list = (ListView)my_view.findViewById(R.id.cart_list);
        // Runs only when activ.cartModel is non-null. Because the work happens inside
        // resyncCart2's callback, the prices and list appear after the sync completes, not when
        // this method returns.
        doAll();

        // The two colors are the normal and pressed colors passed to
        // Animations.setPressedColorFeedback.
        Animations.setPressedColorFeedback(coupon_but,0x000000,0xFFCCCCCC);
        coupon_but.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Loads the customer's coupons from the server and
                                                // opens CouponView only if at least one comes back.
                                                getMyCoupons();
                                            }
                                        });

        // This container opens the dialog for typing a coupon code, unlike coupon_but, which lists
        // existing coupons.
        add_button_to_cart_container = (RelativeLayout)my_view.findViewById(R.id.add_button_to_cart_container);
        add_button_to_cart_text = (TextView)my_view.findViewById(R.id.add_button_to_cart_text);
        SetFont.setFontGothamMedium(activ,add_button_to_cart_text);
        add_button_to_cart_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_add_coupon"));
        add_button_to_cart_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog; createCouponDialog dismisses any earlier one
                // first.
                createCouponDialog();
            }
        });
        return my_view;
    }

    /**
     * Holds the most recent coupon dialog so that a later call can dismiss it and the callbacks
     * can close it.
     */
    private Dialog couponDialog;
    /**
     * Builds a full-screen translucent dialog with a code field. The add button trims the input,
     * sends it with addCoupon and then checks SyncCart's reply to see whether the server actually
     * applied the code. The reply from addCoupon is ignored; only the SyncCart data decides
     * success. On success it closes the dialog and redraws through doAll.
     */
    private final void createCouponDialog() {
        //close previous shown dialog
        if(couponDialog != null) {
            couponDialog.dismiss();
        }
        //keep the keyboard hidden when the window gets focus
        activ.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //create a dialog
        couponDialog = new Dialog(activ, android.R.style.Theme_Translucent_NoTitleBar);
        // A cancelable dialog can also be closed with the back button, besides the close icon.
        couponDialog.setCancelable(true);
        couponDialog.setContentView(R.layout.coupon_add_dialog);
        final TextView headerTitle = (TextView) couponDialog.findViewById(R.id.coupon_header_title);
        final TextView headTitle = (TextView) couponDialog.findViewById(R.id.coupon_head_title);
        final EditText coupon_code = (EditText) couponDialog.findViewById(R.id.coupon_code);
        final RelativeLayout addButton = (RelativeLayout) couponDialog.findViewById(R.id.coupon_add_but);
        final TextView addButtonText = (TextView) couponDialog.findViewById(R.id.coupon_add_but_text);

        SetFont.setFontGothamMedium(activ, headerTitle);
        SetFont.setFontGothamBold(activ, headTitle);
        SetFont.setFontGothamBold(activ, addButtonText);
        SetFont.setFontGothamBold(activ, addButtonText);

        headerTitle.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_add_coupon"));
        headTitle.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_add_coupon_inform"));
        addButtonText.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_add_coupon_to_basket"));

        ImageView dialog_close = (ImageView) couponDialog.findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        couponDialog.dismiss();
                    }
                });

        // The add button uses the same normal and pressed colors as coupon_but.
        Animations.setPressedColorFeedback(addButton,0x000000,0xFFCCCCCC);
        addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming means " ABC12 " is sent as "ABC12". It is later matched against
                        // couponID with a case-sensitive equals, so "abc12" would not match
                        // "ABC12".
                        final String coupon = coupon_code.getText().toString().trim();
                        //ignore an empty code
                        if(coupon.length() == 0) {
                            return;
                        }
                        //whether the coupon ended up in the basket
                        final boolean[] result = {false};
                        // This loader is hidden in the SyncCart callback's finally block, which
                        // covers both outcomes.
                        ConnectionManager.showLoading(activ,false);
                        //Step1: Call add coupon service to send the coupon to server
                        ConnectionManager.getInstance(activ).addCoupon(activ, coupon, new OnPostExecute() {
                            @Override
                            public void onPostExecute(String s) {

                                //Step2: When this call ends , call syncCart service to check if the coupon added to cart on server side or not
                                ConnectionManager.getInstance(activ).SyncCart(new OnPostExecute()
                                {
                                    @Override
                                    public void onPostExecute(String response) {
                                        // Success needs all of these: no "fault" object, a
                                        // c_omniCoupons string that parses as JSON, and a
                                        // couponUsed_CalculationResult entry whose couponID equals
                                        // the typed code.
                                        try {
                                            JSONObject jsonResponse = new JSONObject(response);
                                            JSONObject fault = jsonResponse.optJSONObject("fault");
                                            if (fault == null) {
                                                // c_omniCoupons holds JSON encoded inside a string.
                                                // optString returns an empty string when the key is
                                                // missing; that cannot be parsed at the next step,
                                                // so control goes to the catch and the failure
                                                // toast.
                                                String couponArray = jsonResponse.optString("c_omniCoupons");
                                                Log.d("pelsavia" , "Coupon add response " + couponArray);
                                                if (couponArray != null) {
                                                    // Turns each backslash-quote into a plain quote
                                                    // before parsing. For example, the text {\"a\":1}
                                                    // becomes {"a":1}.
                                                    jsonResponse = new JSONObject(couponArray.replace("\\\"" , "\""));
                                                    JSONArray array = jsonResponse.optJSONArray("couponUsed_CalculationResult");
                                                    if (array != null) {
                                                        for (int i = 0; i < array.length(); i++) {
                                                            JSONObject couponObject = array.optJSONObject(i);
                                                            if (couponObject != null) {
                                                                String couponId = couponObject.optString("couponID");
                                                                // result is a one-element array because the
                                                                // anonymous callback can only capture effectively
                                                                // final locals, but it still needs to write the
                                                                // outcome. The loop stops at the first match.
                                                                if (couponId != null && couponId.equals(coupon)) {
                                                                    //if the adding is ok then set the result with true
                                                                    result[0] = true;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // The finally block still runs after this, shows the
                                            // failure toast because result[0] is still false, and
                                            // calls hideLoading again.
                                            ConnectionManager.hideLoading();
                                        } finally {
                                            //Notify user about coupon result
                                            if (result[0]) {
                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_add_coupon_success_message"), Toast.LENGTH_SHORT).show();
                                                couponDialog.dismiss();
                                                InputMethodManager inputMethodManager = (InputMethodManager) activ.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                // A keyboard opened with SHOW_FORCED stays up until
                                                // it is hidden explicitly, so the success path
                                                // closes it before leaving the dialog.
                                                inputMethodManager.hideSoftInputFromWindow(coupon_code.getWindowToken(), 0);
                                                // Redraws so the totals include the new coupon. A
                                                // failure keeps the dialog open so the user can
                                                // change the code.
                                                doAll();
                                            } else {
                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_add_coupon_fail_message"), Toast.LENGTH_SHORT).show();
                                            }
                                            // Runs on both paths, so the loader shown before
                                            // addCoupon is always hidden once SyncCart answers.
                                            ConnectionManager.hideLoading();
                                        }
                                    }
                                },false);
                            }
                        });
                    }
                });

        // The activity window was set to keep the keyboard hidden. The keyboard is forced open
        // only after the dialog is shown, so it appears for the code field.
        couponDialog.show();
        InputMethodManager inputMethodManager = (InputMethodManager) activ.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Boxed flag that starts false and is set true by onCreateView. onViewCreated uses it to skip
     * one doAll.
     */
    private Boolean firstCall = false;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(firstCall){
            firstCall=false;
        }
        else {
            if (!activ.dontDoAll) {
                doAll();
            }
            else{
                Log.d("no_cart_sync_bug","myCart/else/dontDoAll=false");
                activ.dontDoAll=false;
            }
        }
    }

    /**
     * Fetches coupons in two steps. The first call takes the stored customer number and the
     * lowercased login locale and returns a numeric id as plain text. The second call takes that
     * id and returns the coupon JSON, which is turned into activ.couponModelList.
     */
    private void getMyCoupons(){
        SharedPreferences prefs = activ.getSharedPreferences(
                "com.pelsavia.WE", Context.MODE_PRIVATE);
        // If no customer number is stored, the literal default text is sent as the customer
        // number.
        String customerNo = prefs.getString("customer_no", "no customer_no");
        ConnectionManager.showLoading(activ,false);

        ConnectionManager.getInstance(activ).getCouponsCall1(activ, customerNo, ConnectionManager.demandware_login_locale.toLowerCase(), new OnPostExecute() {
            @Override
            public void onPostExecute(String s) {
                // Decides who hides the loader. If the second call starts, its callback hides it;
                // otherwise the end of this callback does.
                boolean secondCallStarted = false;
                if(s != null) {
                    Log.d("Coupons_debug", "got: " + s);
                    String idString = s.trim();
                    int id = 0;
                    try {
                        // The reply must be an integer once trimmed. For example, " 42\n" gives
                        // 42, while "abc" or an empty reply throws NumberFormatException and shows
                        // the translated empty-list toast instead of starting the second call.
                        id = Integer.parseInt(idString);
                        // A second showLoading for the nested call; the second callback hides it
                        // at its end.
                        ConnectionManager.showLoading(activ,false);
                        // The id is turned back into text, so a reply of "007" is sent as "7".
                        ConnectionManager.getInstance(activ).getCouponsCall2(activ, id + "", new OnPostExecute() {
                            @Override
                            public void onPostExecute(String s) {
                                if (s != null) {
                                    Log.d("Coupons_debug", "got2: " + s);
                                    // The activity's list is replaced before parsing. A parse
                                    // failure therefore leaves it empty, or holding only the
                                    // coupons read before the error, rather than keeping the
                                    // earlier list.
                                    activ.couponModelList = new ArrayList<>();
                                    try {
                                        JSONObject jsonResponse = new JSONObject(s);
                                        JSONArray array = jsonResponse.optJSONArray("GetCouponsResponse_GetCouponsResponseCoupon");
                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject coupon = array.optJSONObject(i);
                                                CouponModel couponModel = new CouponModel(coupon);
                                                activ.couponModelList.add(couponModel);
                                                // Colors follow a five-step cycle based on the
                                                // previous coupon: #040f2f, then #049096, #342c65,
                                                // #378333, #165c96, then back to #040f2f. Six
                                                // coupons get those five colors in order and then
                                                // #040f2f again. Each if tests the previous coupon's
                                                // color, so at most one of them matches per coupon.
                                                if (i == 0) {
                                                    couponModel.color = "#040f2f";
                                                } else {
                                                    if (activ.couponModelList.get(i - 1).color.equals("#040f2f")) {
                                                        couponModel.color = "#049096";
                                                    }

                                                    if (activ.couponModelList.get(i - 1).color.equals("#049096")) {
                                                        couponModel.color = "#342c65";
                                                    }

                                                    if (activ.couponModelList.get(i - 1).color.equals("#342c65")) {
                                                        couponModel.color = "#378333";
                                                    }

                                                    if (activ.couponModelList.get(i - 1).color.equals("#378333")) {
                                                        couponModel.color = "#165c96";
                                                    }

                                                    if (activ.couponModelList.get(i - 1).color.equals("#165c96")) {
                                                        couponModel.color = "#040f2f";
                                                    }
                                                }
                                            }
                                        }
                                        Log.d("Coupons_debug", "size of coupon list is: "+activ.couponModelList.size());
                                        // CouponView reads activ.couponModelList, so the list has
                                        // to be complete before the fragment is replaced. An empty
                                        // result stays on the cart and shows a literal,
                                        // untranslated toast.
                                        if(activ.couponModelList.size() > 0) {
                                            activ.replaceFragment(new CouponView());
                                        }
                                        else {
                                            Toast.makeText(activ, "Empty list.", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply is only logged; the loader is still
                                        // hidden below.
                                        e.printStackTrace();
                                    }
                                }
                                // Hides the loader for every reply of the second call, including
                                // null.
                                ConnectionManager.hideLoading();
                            }
                        });
                        // Not reached when parseInt throws, so the check below then hides the
                        // loader itself.
                        secondCallStarted = true;
                    } catch (NumberFormatException e) {
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_coupons_empty_list"), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs for every reply of the first call that starts no second call, including
                // null and non-numeric ones; the second call's callback hides the loader itself.
                if (!secondCallStarted)
                    ConnectionManager.hideLoading();
            }
        });
    }


    /**
     * Central redraw. It does nothing when activ.cartModel is null. Otherwise it asks the activity
     * to resync the cart and, once that finishes, fills the four prices, shows the price views,
     * rebuilds the list adapter and attaches the buy listener on the UI thread. It is called from
     * onCreateView, onViewCreated, after a coupon is added, and at the end of setPostNl.
     */
    public void doAll(){
        if(activ.cartModel!=null) {
            activ.resyncCart2(new Runnable() {
                @Override
                public void run() {
                    // The resync callback is moved onto the UI thread because everything below
                    // changes views.
                    activ.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Boolean error = false;
                            try {
                                // Read after the resync, so the totals come from the model as the
                                // sync left it.
                                CartModel cm = activ.cartModel;
                                Log.d("Prices", "cm.product_sub_total: " + cm.product_sub_total + " and cm.order_total: " + cm.order_total);
                                PriceHelper.setPrice(left_price_black_text, null, euro_black, ConnectionManager.curency_label, cm.product_sub_total);
                                PriceHelper.setPrice(left_price_black_text2, null, euro_black2, ConnectionManager.curency_label, cm.order_total);
                                PriceHelper.setPrice(left_price_black_text3, null, euro_black3, ConnectionManager.curency_label, cm.shipping_total);
                                // The fourth figure is the sum of the order price adjustments from
                                // setDiscountPrice, not a field of the model.
                                PriceHelper.setPrice(left_price_black_text33, null, euro_black33, ConnectionManager.curency_label, setDiscountPrice(cm));
                                // Looks only at subtotal, order total and shipping, as rendered by
                                // PriceHelper. If any of them reads NaN.00 on the first such
                                // occurrence, the pass stops before the views are made visible and
                                // before the buy listener is attached, and setPostNl runs to
                                // recover.
                                Boolean bol1 = left_price_black_text.getText().toString().equals("NaN.00") | left_price_black_text2.getText().toString().equals("NaN.00") ;
                                if ((bol1 | left_price_black_text3.getText().toString().equals("NaN.00")) && execute ) {
                                    execute = false;
                                    setPostNl();
                                    return;
                                }
                                // The price views become visible only on a pass that is not sent
                                // to setPostNl.
                                left_price_black_text.setVisibility(View.VISIBLE);
                                euro_black.setVisibility(View.VISIBLE);
                                left_price_black_text2.setVisibility(View.VISIBLE);
                                euro_black2.setVisibility(View.VISIBLE);
                                left_price_black_text3.setVisibility(View.VISIBLE);
                                euro_black3.setVisibility(View.VISIBLE);
                                left_price_black_text33.setVisibility(View.VISIBLE);
                                euro_black33.setVisibility(View.VISIBLE);
                                if(activ.cartStyleList == null){
                                    Log.d("back_cart_bug" ,"cart style list is null now!");
                                }
                                if(activ.cartStyleList != null){
                                    Log.d("back_cart_bug" ,"cart style list not null");
                                    // A new adapter is built on each pass from the activity's
                                    // cartStyleList. The back reference gives the adapter access
                                    // to this fragment's public members.
                                    adapter = new CartAdapter(activ, activ.cartStyleList, cart_list, true);
                                    adapter.myCartInstance = MyCart.this;
                                    cart_list.setAdapter(adapter);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                error = true;
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                PriceHelper.setPrice(left_price_black_text, null, euro_black, ConnectionManager.curency_label, 0.0);
                                PriceHelper.setPrice(left_price_black_text2, null, euro_black2, ConnectionManager.curency_label, 0.0);
                                PriceHelper.setPrice(left_price_black_text3, null, euro_black3, ConnectionManager.curency_label, 0.0);
                                PriceHelper.setPrice(left_price_black_text33, null, euro_black33, ConnectionManager.curency_label, 0.0);
                            }

                            SharedPreferences prefs = activ.getSharedPreferences(
                                    "com.pelsavia.WE", Context.MODE_PRIVATE);
                            // The stored email is sent as customer info; if none is stored, the
                            // literal default text is sent.
                            final String email = prefs.getString("email", "NO EMAIL ERROR");

                            Animations.setPressedColorFeedback(buy_but,0xFF000000,0xFFCCCCCC);
                            // The listener is set again on every successful pass. The checkOut
                            // reply it captures later supplies the shipping methods for the next
                            // screen.
                            if (!error) {
                                buy_but.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   // A static flag on MyActivity can block checkout;
                                                                   // when set, the tap only shows the translated
                                                                   // not-available message.
                                                                   if(MyActivity.notAllowedToBuy){
                                                                       Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"label_product_item_not_available_cart_message"), Toast.LENGTH_LONG).show();
                                                                       return;
                                                                   }
                                                                   // This loader stays up through checkOut, payment
                                                                   // method and customer info, and is hidden only at
                                                                   // the end of the customer-info callback.
                                                                   ConnectionManager.showLoading(getActivity(),false);
                                                                   ConnectionManager.getInstance(getActivity()).checkOut(getActivity(), new OnPostExecute() {

                                                                       @Override
                                                                       public void onPostExecute(final String response) {
                                                                           // The next service calls start on the UI thread, and
                                                                           // the toasts in their callbacks need it.
                                                                           activ.runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   ConnectionManager.getInstance(activ).setShoppingCartPaymentMethod(activ, new OnPostExecute() {
                                                                                       @Override
                                                                                       public void onPostExecute(String s) {
                                                                                           if (s != null) {
                                                                                               try {
                                                                                                   JSONObject jsonResponse = new JSONObject(s);
                                                                                                   JSONObject fault = jsonResponse.optJSONObject("fault");
                                                                                                   // A server fault only shows its message; the chain
                                                                                                   // still goes on to the customer-info call.
                                                                                                   if (fault != null) {
                                                                                                       fault = jsonResponse.optJSONObject("fault");
                                                                                                       Toast.makeText(activ, fault.optString("message"), Toast.LENGTH_LONG).show();
                                                                                                   }
                                                                                               } catch (JSONException e) {
                                                                                                   e.printStackTrace();
                                                                                               }
                                                                                               Log.d("payment_method_response", "Response from payment server is (email:" + email + "): " + s);
                                                                                           }
                                                                                           // Called whether or not the payment-method call
                                                                                           // failed or returned null.
                                                                                           ConnectionManager.getInstance(activ).setShoppingCartCustomerInfo(email, activ, new OnPostExecute() {
                                                                                               @Override
                                                                                               public void onPostExecute(String customerInfoResponse) {
                                                                                                   if (customerInfoResponse != null) {
                                                                                                       JSONObject jsonResponse = null;
                                                                                                       try {
                                                                                                           jsonResponse = new JSONObject(customerInfoResponse);
                                                                                                           JSONObject fault = jsonResponse.optJSONObject("fault");
                                                                                                           if (fault != null) {
                                                                                                               fault = jsonResponse.optJSONObject("fault");
                                                                                                               Toast.makeText(activ, fault.optString("message"), Toast.LENGTH_LONG).show();
                                                                                                           }
                                                                                                       } catch (JSONException e) {
                                                                                                           e.printStackTrace();
                                                                                                       }
                                                                                                       Log.d("payment_method_response", "Response from customer info server is (email:" + email + "): " + customerInfoResponse);
                                                                                                   }

                                                                                                   // Moves on only when the cart list has items and
                                                                                                   // checkOut returned a body. Otherwise the loader is
                                                                                                   // hidden and the user stays on the cart.
                                                                                                   if (adapter != null && adapter.itemsArrayList != null && adapter.itemsArrayList.size() != 0 && response != null) {
                                                                                                       activ.selected_cart_check_out_model_list = new ArrayList<>();
                                                                                                       Log.d("pelsavia", "set customer response from server is: " + response);
                                                                                                       try {
                                                                                                           // getJSONArray throws if applicable_shipping_methods
                                                                                                           // is missing or not an array. That leads to the
                                                                                                           // literal error toast, and the screen is not
                                                                                                           // changed.
                                                                                                           JSONArray array = new JSONObject(response).getJSONArray("applicable_shipping_methods");
                                                                                                           for (int i = 0; i < array.length(); i++) {
                                                                                                               // Each shipping method becomes a CheckOutModel in
                                                                                                               // the activity's list, which the billing-address
                                                                                                               // screen reads after the replace below.
                                                                                                               activ.selected_cart_check_out_model_list.add(new CheckOutModel(array.optJSONObject(i)));
                                                                                                           }
                                                                                                           activ.replaceFragment(new CheckOutBillingAddressList());
                                                                                                       } catch (JSONException e) {
                                                                                                           e.printStackTrace();
                                                                                                           Toast.makeText(getActivity(), "NULL response from server", Toast.LENGTH_LONG).show();
                                                                                                       }
                                                                                                   }
                                                                                                   ConnectionManager.hideLoading();
                                                                                               }
                                                                                           });
                                                                                       }
                                                                                   });
                                                                               }
                                                                           });
                                                                       }
                                                                   });
                                                               }
                                                           }
                                );
                            }
                        }
                    });
                }
            },false);
        }
    }

    /**
     * Adds up the price strings of the cart's order price adjustments. For example, "-5.00" and
     * "-2.50" give -7.5, and a null list gives 0.0. A null price makes parseDouble throw
     * NullPointerException, which is caught, so the sum of the entries before it is returned. A
     * non-numeric price throws NumberFormatException, which is not caught here and goes to doAll's
     * catch, so all prices show 0.0.
     */
    private Double setDiscountPrice(CartModel cm){
        Double all = 0.0;
        try {
            if(cm.orderPriceAdjustements != null) {
                for(OrderPriceAdjustement o : cm.orderPriceAdjustements){
                    all += Double.parseDouble(o.price);
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        Log.d("back_cart_bug" , "all sum is: "+all);
        return all;
    }

    /**
     * Recovery path for missing totals. It runs checkout, payment method and customer info like
     * the buy flow, sets the first shipping method offered, then redraws through doAll. It shows
     * the dont-touch loader, which the shipping-method callback hides, or which is hidden, with
     * doAll rerun, when no shipping method can be read.
     */
    private void setPostNl() {

        SharedPreferences prefs = activ.getSharedPreferences(
                "com.pelsavia.WE", Context.MODE_PRIVATE);
        final String email = prefs.getString("email", "NO EMAIL ERROR");

        // The dont-touch loader is paired with hideLoadingDontTouch, and every path below that
        // reaches the shipping-method step or its fallbacks calls it before doAll.
        ConnectionManager.showLoadingDontTouch(getActivity(),false);
        ConnectionManager.getInstance(getActivity()).checkOut(getActivity(), new OnPostExecute() {

            @Override
            public void onPostExecute(final String response) {
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionManager.getInstance(activ).setShoppingCartPaymentMethod(activ, new OnPostExecute() {
                            @Override
                            public void onPostExecute(String s) {

                                // As in the buy flow, a fault only produces a toast and the chain
                                // continues.
                                if (s != null) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(s);
                                        JSONObject fault = jsonResponse.optJSONObject("fault");
                                        if (fault != null) {
                                            fault = jsonResponse.optJSONObject("fault");
                                            Toast.makeText(activ, fault.optString("message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Log.d("payment_method_response", "Response from payment server is (email:" + email + "): " + s);
                                }
                                ConnectionManager.getInstance(activ).setShoppingCartCustomerInfo(email, activ, new OnPostExecute() {
                                    @Override
                                    public void onPostExecute(String customerInfoResponse) {
                                        if (customerInfoResponse != null) {
                                            JSONObject jsonResponse = null;
                                            try {
                                                jsonResponse = new JSONObject(customerInfoResponse);
                                                JSONObject fault = jsonResponse.optJSONObject("fault");
                                                if (fault != null) {
                                                    fault = jsonResponse.optJSONObject("fault");
                                                    Toast.makeText(activ, fault.optString("message"), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Log.d("payment_method_response", "Response from customer info server is (email:" + email + "): " + customerInfoResponse);
                                        }

                                        // Replaces the activity's shipping-method list, which the
                                        // buy flow also writes.
                                        activ.selected_cart_check_out_model_list = new ArrayList<>();
                                        Log.d("cart_checkOut", "response from server is: " + response);
                                        try {
                                            // Unlike the buy flow, this reads the "data" array
                                            // with optJSONArray, so a missing key gives an empty
                                            // list instead of an exception.
                                            JSONArray array = new JSONObject(response).optJSONArray("data");
                                            for (int i = 0; array != null && i < array.length(); i++) {
                                                activ.selected_cart_check_out_model_list.add(new CheckOutModel(array.optJSONObject(i)));
                                            }
                                            // With no shipping method to set, it hides the loader
                                            // and redraws right away. Because execute is already
                                            // false, that redraw cannot start setPostNl again.
                                            if (activ.selected_cart_check_out_model_list.isEmpty()) {
                                                ConnectionManager.hideLoadingDontTouch();
                                                doAll();
                                                return;
                                            }
                                            // The first method offered by the server is the one
                                            // applied; the reply to this call is not inspected.
                                            ConnectionManager.getInstance(activ).setShippingMethod(activ.selected_cart_check_out_model_list.get(0).id, new OnPostExecute() {
                                                @Override
                                                public void onPostExecute(String s) {

                                                    // Hiding the loader and redrawing touch views, so
                                                    // this is done on the UI thread.
                                                    activ.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ConnectionManager.hideLoadingDontTouch();
                                                            doAll();
                                                        }
                                                    });
                                                }
                                            });

                                        } catch (JSONException e) {
                                            // Reached when the checkOut reply is null or not a
                                            // JSON object. It unblocks the screen and redraws
                                            // before showing the literal error toast.
                                            e.printStackTrace();
                                            ConnectionManager.hideLoadingDontTouch();
                                            doAll();
                                            Toast.makeText(getActivity(), "NULL response from server", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Restores the activity's default header when the cart leaves the foreground: logo, selector,
     * cart count and bag icon are shown again, and the title text and love container are hidden.
     * It undoes onResumeFunctionToBeCalled for the same views, so the two must be changed
     * together.
     */
    public void onPause() {
        super.onPause();
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.cart_number.setVisibility(View.VISIBLE);
        // Clears the activity's top_frag flag; nothing in this class sets it back.
        activ.top_frag=false;
        activ.love_container.setVisibility(View.GONE);
        activ.shopping_bag.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header setup lives in a separate public method so that it can also be applied
        // outside a resume.
        onResumeFunctionToBeCalled();
    }

    /**
     * Switches the activity header to cart mode: it hides the logo, selector, cart count and bag
     * icon, and shows the translated cart title and the love container. It also calls
     * overlayTrickActionBar(false) and makes the action bar visible.
     */
    public void onResumeFunctionToBeCalled(){
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.cart_number.setVisibility(View.GONE);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ,"label_shopping_cart_title"));
        activ.love_container.setVisibility(View.VISIBLE);
        activ.overlayTrickActionBar(false);
        activ.actionBar.setVisibility(View.VISIBLE);
        activ.shopping_bag.setVisibility(View.GONE);
    }

}
