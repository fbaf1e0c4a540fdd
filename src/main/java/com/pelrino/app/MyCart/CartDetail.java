/*
 * Lets the user edit one cart line. It shows the item's name, image and unit, discount and total
 * prices, and offers a quantity stepper plus colour and size pickers before the changes are saved
 * to the basket. All input comes from the hosting activity's selected_cart_* fields (the cart
 * item, its style model, the chosen option and sku), which must be set before the view is created.
 * Confirming a colour rebuilds the size picker from that colour's in-stock skus and confirms it at
 * once, which sets the selected sku number and rebuilds the colour picker. Saving can send two
 * basket requests and counts them in a shared counter. The screen closes when a successful
 * response arrives while no other request is still pending.
 */
package com.pelrino.app.MyCart;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.CartItemModel;
import com.pelrino.app.Models.CartItemPriceAdjustementModel;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleLocalisationLocale;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptionDomains;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.FaultModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.Pickers.ColorPicker;
import com.pelrino.app.utils.Pickers.TextPicker;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.RoundCircle;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up in onViewCreated. The confirm listeners installed there are replaced by
 * set_up_colors and set_up_size, so the working confirm logic lives in those two methods.
 */
public class CartDetail extends Fragment {
    /**
     * Hosting activity, cast once in onCreateView. Every handler reads the selected cart item,
     * style model, option and sku from it, and calls back into it to leave the screen.
     */
    MyActivity activ;
    private View allView;
    TextView title;


    private TextView price_label;
    private TextView discount_label;
    private TextView total_label;


    private TextView left_price_black_text;
    private TextView right_price_black_text;
    private TextView euro_black;

    private TextView left_price_black_text2;
    private TextView right_price_black_text2;
    private TextView euro_black2;

    private TextView left_price_black_text3;
    private TextView right_price_black_text3;
    private TextView euro_black3;

    /**
     * Rows that setRowDisplay shows only when the price after item discount is below the unit
     * price, and hides otherwise.
     */
    RelativeLayout gone_if_price_equals;
    private RelativeLayout gone_if_price_equals2;

    public RelativeLayout close_but;

    public TextView save_changes_text;
    public RelativeLayout save_changes_button;
    TextView edit_quantity;
    TextView plus_text;
    TextView minus_text;
    TextView quantity_indicator;
    RelativeLayout plus_but;
    RelativeLayout minus_but;
    TextView old_selected_textView;


    private LinearLayout ll;
    private LinearLayout ll_size;


    public TextView id_size_text;
    public TextView id_color_text;
    public TextView edit_size_text;


    private TextView size_choice;

    private String selected_skus;

    public RelativeLayout shadow;


    public RelativeLayout choose_size_container;
    private TextView choose_size_text;
    private RelativeLayout confirm_button_size;

    public RelativeLayout choose_color_container;
    private TextView choose_color_text;

    private RelativeLayout confirm_button;


    private RelativeLayout size_button;
    private RelativeLayout color_button;



    private ColorPicker cp;

    /**
     * Colour code confirmed last in the colour picker. The size confirm handler passes it back to
     * set_up_colors so that the rebuilt picker keeps it selected.
     */
    private String selectedColor;


    public int curent_indicator;
    public int selected_color;

    private TextPicker tp;

    // -999 means no size/sku is currently selected
    private int selected_sku_number;
    // number of basket requests still pending
    private int semafor;
    public TextView title2;
    private RelativeLayout little_circle;
    /**
     * Colour codes of every option of the style, assigned once in onViewCreated.
     */
    private List<String> check_with_this_list;

    /**
     * Colour code last confirmed in the colour picker, or "no_color" when the picker was confirmed
     * empty. It becomes the preselected colour of the next picker build.
     */
    private String color_init;
    /**
     * Sku matched by the last size confirmation. It is reset to null at the start of every size
     * confirmation.
     */
    private DetailStyleSkus curent_skus;
    private List<String> color_list_in_hex;

    /**
     * Size names to preselect when the size picker is rebuilt. It starts as the cart item's size
     * and is replaced by the picker's selection on each non-empty size confirmation.
     */
    private List<String> sizeSelectionList;


    /**
     * Set true when a colour picker build is given "no_color", and false when given a real colour.
     * While it is true, saving skips the sku change request.
     */
    Boolean color_not_set = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cached here, because every later callback and helper call uses it as
        // context.
        View view = inflater.inflate(R.layout.cart_detail, null, false);
        activ = (MyActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allView = view;

        title2 = (TextView) view.findViewById(R.id.title2);
        title2.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_edit_cart_item"));
        SetFont.setFontGothamBold(activ, title2);

        image = (ImageView) view.findViewById(R.id.image);


        title = (TextView) view.findViewById(R.id.title);
        SetFont.setFontGothamMedium(activ, title);


        price_label = (TextView) view.findViewById(R.id.price_label);
        price_label.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_unit_price"));
        SetFont.setFontGothamMedium(activ, price_label);

        discount_label = (TextView) view.findViewById(R.id.discount_label);
        discount_label.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_unit_discount"));
        SetFont.setFontGothamMedium(activ, discount_label);

        total_label = (TextView) view.findViewById(R.id.total_label);
        total_label.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_total"));
        SetFont.setFontGothamMedium(activ, total_label);


        left_price_black_text = (TextView) view.findViewById(R.id.left_price_black_text);
        SetFont.setFontGothamMedium(activ, left_price_black_text);

        right_price_black_text = (TextView) view.findViewById(R.id.right_price_black_text);
        SetFont.setFontGothamMedium(activ, right_price_black_text);

        euro_black = (TextView) view.findViewById(R.id.euro_black);
        SetFont.setFontGothamMedium(activ, euro_black);

        left_price_black_text2 = (TextView) view.findViewById(R.id.left_price_black_text2);
        SetFont.setFontGothamMedium(activ, left_price_black_text2);

        right_price_black_text2 = (TextView) view.findViewById(R.id.right_price_black_text2);
        SetFont.setFontGothamMedium(activ, right_price_black_text2);

        euro_black2 = (TextView) view.findViewById(R.id.euro_black2);
        SetFont.setFontGothamMedium(activ, euro_black2);

        left_price_black_text3 = (TextView) view.findViewById(R.id.left_price_black_text3);
        SetFont.setFontGothamMedium(activ, left_price_black_text3);

        right_price_black_text3 = (TextView) view.findViewById(R.id.right_price_black_text3);
        SetFont.setFontGothamMedium(activ, right_price_black_text3);

        euro_black3 = (TextView) view.findViewById(R.id.euro_black3);
        SetFont.setFontGothamMedium(activ, euro_black3);


        gone_if_price_equals = (RelativeLayout) view.findViewById(R.id.gone_if_price_equals);
        gone_if_price_equals2 = (RelativeLayout) view.findViewById(R.id.gone_if_price_equals2);

        close_but = (RelativeLayout) view.findViewById(R.id.close_but);

        edit_quantity = (TextView) view.findViewById(R.id.edit_quantity);
        edit_quantity.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_edit_quantity"));
        SetFont.setFontGothamBook(activ, edit_quantity);


        plus_text = (TextView) view.findViewById(R.id.plus_text);
        SetFont.setFontGothamMedium(activ, plus_text);


        minus_text = (TextView) view.findViewById(R.id.minus_text);
        SetFont.setFontGothamMedium(activ, minus_text);


        quantity_indicator = (TextView) view.findViewById(R.id.quantity_indicator);
        SetFont.setFontGothamMedium(activ, quantity_indicator);


        plus_but = (RelativeLayout) view.findViewById(R.id.plus_but);
        minus_but = (RelativeLayout) view.findViewById(R.id.minus_but);

        ll_size = (LinearLayout) view.findViewById(R.id.test_size);


        size_choice = (TextView) view.findViewById(R.id.size_choice);
        SetFont.setFontGothamMedium(activ, size_choice);

        little_circle = (RelativeLayout) view.findViewById(R.id.little_circle);


        choose_size_container = (RelativeLayout) view.findViewById(R.id.choose_size_container);
        confirm_button_size = (RelativeLayout) view.findViewById(R.id.confirm_button_size);


        choose_size_text = (TextView) view.findViewById(R.id.choose_size_text);
        choose_size_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_filter_select_a_size"));
        SetFont.setFontGothamMedium(activ, choose_size_text);



        choose_color_text = (TextView) view.findViewById(R.id.choose_color_text);
        choose_color_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_choose_color"));
        SetFont.setFontGothamMedium(activ, choose_color_text);

        size_choice = (TextView) view.findViewById(R.id.size_choice);
        SetFont.setFontGothamMedium(activ, size_choice);

        choose_color_container = (RelativeLayout) view.findViewById(R.id.choose_color_container);
        confirm_button = (RelativeLayout) view.findViewById(R.id.confirm_button);


        size_button = (RelativeLayout) view.findViewById(R.id.size_button);
        color_button = (RelativeLayout) view.findViewById(R.id.color_button);
        shadow = (RelativeLayout) view.findViewById(R.id.shadow);


        edit_size_text = (TextView) view.findViewById(R.id.edit_size_text);
        edit_size_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_edit_size_and_color"));
        SetFont.setFontGothamBook(activ, edit_size_text);

        id_size_text = (TextView) view.findViewById(R.id.id_size_text);
        id_size_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_size").toUpperCase() + ":");
        SetFont.setFontGothamMedium(activ, id_size_text);

        id_color_text = (TextView) view.findViewById(R.id.id_color_text);
        id_color_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_filter_color").toUpperCase() + ":");
        SetFont.setFontGothamMedium(activ, id_color_text);


        save_changes_text = (TextView) view.findViewById(R.id.save_changes_text);
        save_changes_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_edit_profile_save_changes"));
        SetFont.setFontGothamMedium(activ, save_changes_text);
        save_changes_button = (RelativeLayout) view.findViewById(R.id.save_changes_button);
        Animations.setPressedColorFeedback(save_changes_button, 0x00FFFFFF, Color.LTGRAY);
        // Saving may start two independent requests: a sku change and a quantity change. Each
        // increments semafor before it is sent and decrements it on every path of its callback.
        // goBack therefore leaves the screen only when the other request is no longer pending.
        save_changes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity is read from the stepper text, which starts as the cart quantity
                // and is changed only by the plus and minus handlers.
                int new_quantity = new Integer(quantity_indicator.getText().toString());

                //edit_basket
                if ((selected_sku_number != -999) && color_not_set == false) {
                    String skunumber = "" + selected_sku_number;
                    ConnectionManager.showLoading(activ, false);
                    semafor++;
                    // Sends the chosen sku together with the stepper quantity for the cart line's
                    // item_id.
                    ConnectionManager.getInstance(activ).edit_basket(activ, skunumber, activ.selected_cart_cim.item_id, new_quantity, new OnPostExecute() {
                        @Override
                        public void onPostExecute(String response) {
                            Log.d("edit_basket", "response is: " + response);
                            if (response != null) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // A fault object means the change was refused. Its message is
                                    // shown, the counter is released and the loader is hidden, and
                                    // the screen stays open.
                                    if (json.optJSONObject("fault") != null) {
                                        FaultModel f = new FaultModel(json.optJSONObject("fault"), false);
                                        Toast.makeText(activ, f.message, Toast.LENGTH_LONG).show();
                                        semafor--;
                                        ConnectionManager.hideLoading();
                                        return;
                                    } else {
                                        semafor--;
                                        // The counter is decremented before goBack so that this
                                        // request no longer counts as pending.
                                        goBack();
                                    }

                                } catch (JSONException e) {
                                    // A response that cannot be parsed releases the counter, but
                                    // the screen stays open.
                                    e.printStackTrace();
                                    semafor--;
                                }

                            } else {
                                // A null response is handled like a failure: the counter is
                                // released and there is no navigation.
                                semafor--;
                            }
                            ConnectionManager.hideLoading();
                        }
                    });

                }




                // edit_basket_quantity

                if (activ.selected_cart_cim.quantity != Integer.parseInt(quantity_indicator.getText().toString())) {
                    // Reached only when the stepper differs from the cart item's stored quantity,
                    // for example stored 2 and shown 3. If a sku change was also started, semafor
                    // is 2, so only the second response to succeed can close the screen.
                    ConnectionManager.showLoading(activ, false);
                    semafor++;
                    ConnectionManager.getInstance(activ).edit_basket_quantity(activ, activ.selected_cart_cim.product_id, activ.selected_cart_cim.item_id, new_quantity, new OnPostExecute() {
                        @Override
                        public void onPostExecute(String response) {
                            Log.d("edit_basket_quantity", "response is: " + response);
                            if (response != null) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    if (json.optJSONObject("fault") != null) {
                                        FaultModel f = new FaultModel(json.optJSONObject("fault"), false);
                                        Toast.makeText(activ, f.message, Toast.LENGTH_LONG).show();
                                        semafor--;
                                        ConnectionManager.hideLoading();
                                        return;
                                    } else if (json.optJSONObject("_flash") != null) {
                                        FaultModel f = new FaultModel(json.optJSONObject("_flash"), false);
                                        Toast.makeText(activ, f.message, Toast.LENGTH_LONG).show();
                                        semafor--;
                                        ConnectionManager.hideLoading();
                                        return;
                                    } else {
                                        semafor--;
                                        goBack();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    semafor--;
                                }

                            } else {
                                semafor--;
                            }
                            ConnectionManager.hideLoading();
                        }
                    });


                }

            }

        });




        // Opens the size panel over the shadow and closes the colour panel, so the two panels are
        // never open together.
        Animations.setPressedColorFeedback(size_button, 0x00FFFFFF, Color.LTGRAY);
        size_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_size_container.setVisibility(View.VISIBLE);
                choose_color_container.setVisibility(View.GONE);
                shadow.setVisibility(View.VISIBLE);

            }
        });



        // Temporary close handler. It is replaced by the listener that actually applies a size
        // once set_up_size runs.
        Animations.setPressedColorFeedback(confirm_button_size, 0x00FFFFFF, Color.LTGRAY);
        confirm_button_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_size_container.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
            }
        });



        // Opens the colour panel over the shadow and hides the size panel.
        Animations.setPressedColorFeedback(color_button, 0x00FFFFFF, Color.LTGRAY);
        color_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_color_container.setVisibility(View.VISIBLE);
                choose_size_container.setVisibility(View.GONE);

                shadow.setVisibility(View.VISIBLE);
            }
        });




        // Replaced by the listener from set_up_colors, which is installed later in this same
        // method, before any user tap can reach this button.
        Animations.setPressedColorFeedback(confirm_button, 0x00FFFFFF, Color.LTGRAY);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_color_container.setVisibility(View.INVISIBLE);
                shadow.setVisibility(View.GONE);

            }
        });


        Animations.setPressedColorFeedback(close_but, 0x00FFFFFF, Color.LTGRAY);
        close_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activ.onBackPressed();
            }
        });

        // The size label starts as the description of the cart sku's Size_Name domain. If several
        // domains have that type, the last one wins.
        for (DetailStyleOptionDomains dso : activ.selected_cart_dsk.domains) {
            if (dso.domaintableype.equals("Size_Name")) {
                size_choice.setText(dso.description);
            }
        }

        // Needs the title, price and image views found above.
        setRowDisplay();


        // The save handler compares against this stored cart quantity to decide whether a quantity
        // request is needed.
        quantity_indicator.setText("" + activ.selected_cart_cim.quantity);
        Animations.setPressedColorFeedback(plus_but, 0x00FFFFFF, Color.LTGRAY);
        plus_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int quantity = (Integer.parseInt(quantity_indicator.getText().toString())) + 1;


                // The stock limit is the stock of the sku chosen in the size picker, searched
                // across all options (the last match wins), or the cart sku's stock when no sku is
                // selected. If the chosen number matches no sku, the limit stays 0. With quantity
                // 2 shown and stock 2, the next value 3 exceeds the stock, so a toast is shown
                // instead.
                int stock = 0;
                if (selected_sku_number != -999) {
                    for (DetailStyleOptions dso : activ.selected_cart_dsm.options) {
                        for (DetailStyleSkus dsk : dso.skusList) {
                            if (selected_sku_number == dsk.skunumber) stock = dsk.stock;
                        }
                    }

                } else {
                    stock = activ.selected_cart_dsk.stock;
                }


                if (quantity <= stock) {
                    quantity_indicator.setText("" + quantity);
                } else {
                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_error_cart_not_enough_products_in_stock"), Toast.LENGTH_LONG).show();
                }


            }
        });

        Animations.setPressedColorFeedback(minus_but, 0x00FFFFFF, Color.LTGRAY);
        minus_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A step that would land on 0 is ignored, so from 1 the count stays at 1.
                int quantity = (Integer.parseInt(quantity_indicator.getText().toString())) - 1;
                if (quantity != 0) {
                    quantity_indicator.setText("" + quantity);
                }

            }
        });

        // The colour picker lists the colours of all options of the style, not only those in
        // stock, and preselects the colour of the cart item's option.
        DetailStyleModel dsm = ((MyActivity) getActivity()).selected_cart_dsm;
        String selected = ((MyActivity) getActivity()).selected_cart_dso.colour_code;

        List<String> color_list_in_hex = new ArrayList<String>();
        for (DetailStyleOptions o : dsm.options) {
            color_list_in_hex.add(o.colour_code);
        }

        this.check_with_this_list = color_list_in_hex;
        set_up_colors(color_list_in_hex, selected);

        // The size list must exist before the confirm click below. The colour confirm handler uses
        // it to preselect the cart item's size when it builds the size picker.
        sizeSelectionList = new ArrayList<String>();
        sizeSelectionList.add(activ.selected_cart_dsk.getSizeName());
        // Runs the colour confirm handler installed by set_up_colors. It builds the size picker
        // from the preselected colour's in-stock skus and confirms it in turn, which sets
        // selected_sku_number and the size label without user input.
        confirm_button.performClick();


    }

    /**
     * Leaves the screen only when semafor is 0, meaning no other basket request started by the
     * same save is still waiting for its response.
     */
    private void goBack() {
        if (semafor == 0) {
            activ.onBackPressed();
        }

    }

    /**
     * Rebuilds the size picker with the size names of size_list and preselects the names of
     * selected_list when it is given. It also installs the confirm listener that turns the chosen
     * name back into a sku.
     */
    private void set_up_size(final List<DetailStyleSkus> size_list, final List<DetailStyleSkus> selected_list) {

        tp = (TextPicker) allView.findViewById(R.id.text_picker);
        tp.setPickerDimensions(5, 6);
        tp.setPickerMode(ColorPicker.SINGLE_CHOICE_MODE);

        List<String> size_text_list = new ArrayList<String>();

        for (DetailStyleSkus dsk : size_list) {
            size_text_list.add(dsk.getSizeName());
        }

        tp.setPickerTexts(size_text_list);
        tp.initialisePicker();

        if (selected_list != null) {
            List<String> selected = new ArrayList<String>();
            for (DetailStyleSkus dsk : selected_list) {
                selected.add(dsk.getSizeName());
            }
            tp.setSelection(selected);

        }



        // Replaces any earlier confirm listener. The new listener captures size_list, so later
        // confirms look up skus only among the skus passed to this call.
        confirm_button_size = (RelativeLayout) allView.findViewById(R.id.confirm_button_size);
        Animations.setPressedColorFeedback(confirm_button_size, 0x00FFFFFF, Color.WHITE);
        confirm_button_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_size_container.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);

                // Reset so that a sku from an earlier confirmation is not carried over.
                curent_skus = null;

                // An empty selection resets the sku to -999 and shows "..." in the size label,
                // which stops the save handler from sending a sku change.
                if (tp.getSelection() == null) {
                    resetProductSelectionIndicators();
                    return;
                }


                if (tp.getSelection().size() == 0) {
                    resetProductSelectionIndicators();
                    return;
                }


                // The picked name is matched against size_list by exact text. With duplicate
                // names, the last matching sku wins.
                final String ss = tp.getSelection().get(0);
                for (DetailStyleSkus dsk : size_list) {
                    if (dsk.getSizeName().equals(ss)) {
                        selected_sku_number = dsk.skunumber;
                        curent_skus = dsk;
                    }
                }
                // Rebuilds the colour picker from the colour list the style model returns for this
                // sku, keeping the last confirmed colour selected.
                set_up_colors(activ.selected_cart_dsm.getColorList(selected_sku_number, true), selectedColor);
                selected_sku_number = curent_skus.skunumber;

                size_choice.setText(ss);

                // Stored so that the next colour confirm can preselect the same size.
                sizeSelectionList = tp.getSelection();


            }
        });


    }


    /**
     * Marks that no sku is selected. The save and plus handlers check for the -999 sentinel.
     */
    public void resetProductSelectionIndicators() {
        selected_sku_number = -999;
        size_choice.setText("...");

    }


    /**
     * Builds a circle of indicator_color and adds it to little_circle, unless the colour is
     * "no_color". In that case it hides the indicator and sets color_not_set instead. A null
     * colour changes neither the view nor the flags.
     */
    private void initColorChangerWithAColor(List<String> color_list_in_hex, String indicator_color) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 35 dp converted to pixels, for example 70 px at a display density of 2.0.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, metrics);


        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(pixels, pixels);
        RelativeLayout parent = new RelativeLayout(getActivity());
        parent.setLayoutParams(parentParams);


        RoundCircle rc = new RoundCircle(getActivity(), indicator_color, 10);

        RelativeLayout.LayoutParams rcParams = new RelativeLayout.LayoutParams(pixels, pixels);
        rcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rc.setLayoutParams(rcParams);

        parent.addView(rc);

        if (indicator_color != null) {
            if (indicator_color.equals("no_color")) {
                little_circle.setVisibility(View.GONE);
                color_not_set = true;
            } else {
                // A new circle is added to little_circle each time a real colour is shown.
                little_circle.addView(parent);
                little_circle.setVisibility(View.VISIBLE);

                somethin_selected = true;
                color_not_set = false;
            }
        }




    }

    Boolean somethin_selected = false;

    /**
     * Rebuilds the colour picker from color_list_in_hex with indicator_color preselected, and
     * refreshes the indicator circle. It then installs the confirm listener, which captures this
     * list.
     */
    private void set_up_colors(List<String> color_list_in_hex, String indicator_color) {




        Resources r = getResources();
        // The 22 dp and 5 dp values are truncated to whole pixels when passed to the picker. At
        // density 1.5 they become 33 and 7.
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
        float s = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

        initColorChangerWithAColor(color_list_in_hex, indicator_color);

        cp = (ColorPicker) allView.findViewById(R.id.color_picker);

        cp.setPickerDimensions(7, (int) small, (int) s);
        cp.setPickerMode(ColorPicker.SINGLE_CHOICE_MODE);
        cp.setPickerColors(color_list_in_hex);
        cp.initialisePicker();
        if (indicator_color != null) {

            List<String> selected_colors = new ArrayList<String>();
            selected_colors.add(indicator_color);
            cp.setSelection(selected_colors);

        }


        confirm_button = (RelativeLayout) allView.findViewById(R.id.confirm_button);
        Animations.setPressedColorFeedback(confirm_button, 0x00FFFFFF, 0xFFDDDDDD);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_color_container.setVisibility(View.INVISIBLE);
                shadow.setVisibility(View.GONE);

                // A missing or empty selection records "no_color", resets the sku and rebuilds the
                // picker with that value. This hides the indicator and blocks the sku change on
                // save.
                if (cp.getSelection() == null) {
                    color_init = "no_color";
                    resetProductSelectionIndicators();
                    set_up_colors(color_list_in_hex, color_init);
                    return;
                }

                if (cp.getSelection().size() == 0) {
                    color_init = "no_color";
                    resetProductSelectionIndicators();
                    set_up_colors(color_list_in_hex, color_init);
                    return;
                }


                // Assigned before the size confirm below, because that handler passes
                // selectedColor to set_up_colors.
                selectedColor = cp.getSelection().get(0);

                DetailStyleOptions selectedOption = activ.selected_cart_dsm.getDso(selectedColor);

                if (sizeSelectionList != null) {

                    // Only skus whose stock is not 0 are offered as sizes.
                    List<DetailStyleSkus> inStockSkus = new ArrayList<DetailStyleSkus>();
                    for (DetailStyleSkus sku : selectedOption.skusList) {
                        if (sku.stock != 0) {
                            inStockSkus.add(sku);
                        }
                    }

                    // Preselects the earlier chosen sizes that this option has. It then confirms
                    // at once, so that selected_sku_number follows the new colour.
                    set_up_size(inStockSkus, DetailStyleModel.getSkusList(sizeSelectionList, selectedOption));

                    confirm_button_size.performClick();
                } else {
                    List<DetailStyleSkus> inStockSkus = new ArrayList<DetailStyleSkus>();
                    for (DetailStyleSkus sku : selectedOption.skusList) {
                        if (sku.stock != 0) {
                            inStockSkus.add(sku);
                        }
                    }
                    set_up_size(inStockSkus, null);
                    confirm_button_size.performClick();
                }
                // The size confirm above has already rebuilt the colour picker from the sku's
                // colour list. This call rebuilds it again from the captured list, so the final
                // picker shows this list with the new colour selected.
                color_init = selectedColor;
                set_up_colors(color_list_in_hex, color_init);

            }
        });


    }


    ImageView image;

    /**
     * Fills the title, the three price rows and the image from the activity's selected cart item,
     * style model and option.
     */
    private void setRowDisplay() {


        // The title ends up showing the cart item's product name, which is assigned below,
        // whatever this loop sets.
        for (DetailStyleLocalisationLocale localization : activ.selected_cart_dsm.style_locales) {
            if (localization.locale.equals(ConnectionManager.demandware_locale)) {
                if (localization.localedesc.equals("CommercialName")) {
                    title.setText(localization.content);
                }
            }
        }

        CartItemModel cim = activ.selected_cart_cim;
        title.setText(cim.product_name + "");
        String quantity_ind = cim.quantity + "";
        Log.d("quantity_indicator", "QTY: " + quantity_ind);
        for (DetailStyleOptionDomains dso : activ.selected_cart_dsk.domains) {

        }

        try {

            // Discounted case: shows the unit price, the sum of all price adjustments and the
            // discounted price, and reveals the two discount rows. For a price of 50.0, a
            // discounted price of 40.0 and adjustments stored as -6.0 and -4.0, the rows receive
            // 50.0, -10.0 and 40.0.
            if (cim.price_after_item_discount < cim.price) {
                Double final_price = cim.price_after_item_discount;
                Double price = cim.price;
                Double total_discount = 0d;
                for (CartItemPriceAdjustementModel cipam : cim.cartItemPriceAdjustementModelList) {

                    total_discount = total_discount + cipam.price;

                }

                gone_if_price_equals.setVisibility(View.VISIBLE);
                gone_if_price_equals2.setVisibility(View.VISIBLE);

                PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, price);
                PriceHelper.setPrice(left_price_black_text2, right_price_black_text2, euro_black2, ConnectionManager.curency_label, total_discount);
                PriceHelper.setPrice(left_price_black_text3, right_price_black_text3, euro_black3, ConnectionManager.curency_label, final_price);
            } else {
                // Otherwise the discount rows are hidden, and the first and last rows receive the
                // unit price and the price after item discount.
                Double price = cim.price;
                Double full_price = cim.price_after_item_discount;
                gone_if_price_equals.setVisibility(View.GONE);
                gone_if_price_equals2.setVisibility(View.GONE);
                PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, price);
                PriceHelper.setPrice(left_price_black_text3, right_price_black_text3, euro_black3, ConnectionManager.curency_label, full_price);

            }


        } catch (IndexOutOfBoundsException e) {
            // If IndexOutOfBoundsException is thrown while the prices are set, the first and last
            // rows fall back to 0 and the discount rows are hidden.
            Double price = 0d;
            Double total_discount = 0d;
            gone_if_price_equals.setVisibility(View.GONE);
            gone_if_price_equals2.setVisibility(View.GONE);
            PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, price);
            PriceHelper.setPrice(left_price_black_text3, right_price_black_text3, euro_black3, ConnectionManager.curency_label, total_discount);

        }


        String color = activ.selected_cart_dso.colour_code;
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activ.getResources().getDisplayMetrics());
        RoundCircle rc = new RoundCircle(activ, color, 10);
        RelativeLayout.LayoutParams rcParams = new RelativeLayout.LayoutParams((int) small, (int) small);
        rcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rc.setLayoutParams(rcParams);

        // The image shown is the one whose colour id matches the cart option and whose sort_order
        // is 1. Any exception while loading it is only logged.
        int colourid = activ.selected_cart_dso.colourid;


        try {
            List<DetailStyleImages> imageList = activ.selected_cart_dsm.images;
            for (DetailStyleImages dsi : imageList) {
                if (dsi.colour_id == colourid) {
                    if (dsi.sort_order == 1) {
                        String content = dsi.image;
                        ImageLoader.getInstance().displayImage(content, image, activ.getOptions(false, R.drawable.back_white));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores the activity's main header (logo, selector, cart count and bag) and clears top_frag
     * when this screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.top_frag = false;
        activ.cart_number.setVisibility(View.VISIBLE);
        activ.cart_number.setVisibility(View.VISIBLE);
        activ.love_container.setVisibility(View.GONE);
        activ.shopping_bag.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the header to this screen's look while it is visible: the logo, selector, cart
     * count and bag are hidden, and the action bar text and love container are shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText("MY CART");
        activ.cart_number.setVisibility(View.GONE);
        activ.cart_number.setVisibility(View.GONE);
        activ.love_container.setVisibility(View.VISIBLE);
        activ.actionBar.setVisibility(View.VISIBLE);
        activ.shopping_bag.setVisibility(View.GONE);
    }

}
