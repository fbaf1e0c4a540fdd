/*
 * Displays one order receipt that arrives as a JSON-serialized Document in the fragment arguments.
 * onCreate turns the JSON back into a Document and sets isOnlineOrder from its touch point.
 * onViewCreated then fills every view from that document, and isOnlineOrder decides four things:
 * whether the shipping row appears, whether the cancel button is wired or hidden, and whether the
 * ticket barcode is drawn or hidden. The cancel flow posts to the server and handles the answer on
 * the UI thread. The document goes into the saved instance state under the same "document" key
 * that newInstance uses.
 */
package com.pelrino.app.WeAccount;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.pelrino.app.Adapters.OrderAdapter;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.OrderReceipt.Document;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.AccountUtils;
import com.pelrino.app.utils.BarcodeGenerator;
import com.pelrino.app.utils.Constants;
import com.pelrino.app.utils.DividerItemDecoration;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order receipt: number, date, store, the ordered products, subtotal, optional shipping
 * and discount rows, total, for online orders a cancel button and for in-store orders a barcode of
 * the ticket id.
 */
public class OrderDetails extends Fragment {

    /**
     * The host activity, cast to MyActivity in onCreate. It is the context for fonts,
     * translations, the adapter, the network call and display metrics, so it is null before
     * onCreate runs.
     */
    private MyActivity activity;

    private TextView order_detail_txt_order_no;
    private TextView order_detail_txt_date_constant;
    private TextView order_detail_txt_order_date;

    private TextView order_detail_txt_store_name;
    private TextView order_detail_txt_store;
    private TextView order_detail_txt_subtotal;
    private TextView order_detail_txt_total;
    private TextView order_detail_txt_shipping;
    private TextView order_detail_txt_discount;

    private TextView order_detail_subtotal_euro_black;
    private TextView order_detail_subtotal_price_left;
    private TextView order_detail_subtotal_price_right;

    private TextView order_detail_txt_shipping_euro_black;
    private TextView order_detail_txt_shipping_price_left;
    private TextView order_detail_txt_shipping_price_right;

    private TextView order_detail_txt_discount_euro_black;
    private TextView order_detail_txt_discount_price_left;
    private TextView order_detail_txt_discount_price_right;

    private TextView order_detail_txt_total_euro_black;
    private TextView order_detail_txt_total_price_left;
    private TextView order_detail_txt_total_price_right;

    private RelativeLayout order_detail_shipping_container;
    private RelativeLayout order_detail_discount_container;

    private RecyclerView products_list;
    /**
     * The receipt being shown. onCreate sets it from the arguments, and onViewStateRestored may
     * later replace it with the saved copy.
     */
    private Document document;

    private RelativeLayout order_barcode_container;
    private ImageView order_barcode;

    /**
     * True when the touch point is "web" or "app" in any letter case, for example "Web". Any other
     * value, such as "store", marks an in-store order.
     */
    private boolean isOnlineOrder = false;
    /**
     * Serializes the document with the shared Gson instance under the key "document". onCreate
     * reads the same key back, so the two keys must match.
     */
    public static OrderDetails newInstance(Document document) {
        OrderDetails fragment = new OrderDetails();
        Bundle bundle = new Bundle();
        bundle.putString("document", ConnectionManager.gson.toJson(document));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The fragment framework recreates fragments through a public no-argument constructor, so all
     * data must travel in the arguments bundle.
     */
    public OrderDetails(){

    }

    /**
     * This runs after onViewCreated, so a document restored here does not refill views already
     * filled from the arguments. It is the copy that a later cancel click and the next save will
     * use.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String initDocument = savedInstanceState.getString("document", null);
            if (initDocument != null) {
                document = ConnectionManager.gson.fromJson(initDocument, Document.class);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores whatever document is current, so a restored copy is carried forward on the next
        // recreation.
        outState.putString("document", ConnectionManager.gson.toJson(document));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        activity = (MyActivity)getActivity();
        Bundle bundle = getArguments();
        // Requires the fragment to have been created through newInstance. Without arguments,
        // getArguments returns null.
        String initDocument = bundle.getString("document");

        document = ConnectionManager.gson.fromJson(initDocument, Document.class);
        // Lower-casing before comparing lets "WEB" and "App" count as online. getTouchPoint must
        // not return null here.
        if (document.getTouchPoint().toLowerCase().equals("web") || document.getTouchPoint().toLowerCase().equals("app"))
            isOnlineOrder = true;
        else
            isOnlineOrder = false;



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing a null parent means the layout's root layout parameters from XML are not
        // applied.
        return inflater.inflate(R.layout.order_detail, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        products_list = (RecyclerView)view.findViewById(R.id.products_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);

        products_list.setLayoutManager(mLayoutManager);

        // The receipt itself is the adapter's only item. The false flag here differs from the true
        // that Orders passes for its history list.
        ArrayList<Document> products = new ArrayList<>();
        products.add(document);
        OrderAdapter adapter = new OrderAdapter(activity, products,false);
        products_list.addItemDecoration(new DividerItemDecoration(activity, R.drawable.recycler_divider, false, false));
        products_list.setAdapter(adapter);

        order_detail_txt_order_no = (TextView)view.findViewById(R.id.order_detail_txt_order_no);
        order_detail_txt_date_constant = (TextView)view.findViewById(R.id.order_detail_txt_date_constant);
        order_detail_txt_order_date = (TextView)view.findViewById(R.id.order_detail_txt_order_date);

        order_detail_txt_store_name = (TextView)view.findViewById(R.id.order_detail_txt_store_name);
        order_detail_txt_store = (TextView)view.findViewById(R.id.order_detail_txt_store);

        SetFont.setFontGothamBook(activity, order_detail_txt_order_no);
        SetFont.setFontGothamBook(activity, order_detail_txt_date_constant);
        SetFont.setFontGothamBold(activity, order_detail_txt_order_date);

        SetFont.setFontGothamBold(activity, order_detail_txt_store_name);
        SetFont.setFontGothamBook(activity, order_detail_txt_store);

        // Shows the translated label, a space, then the document number.
        order_detail_txt_order_no.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_order_detail_no")+" "+document.getDocumentNumber());
        order_detail_txt_date_constant.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_order_detail_date"));
        order_detail_txt_store.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_order_detail_store"));
        order_detail_txt_store_name.setText(document.getStoreName());

        String strData = document.getDateCreated();


        Calendar cal = GregorianCalendar.getInstance();

        try {
            // Parses the creation time as "yyyy-MM-dd'T'HH:mm:ss" and rewrites it as "HH:mm
            // dd.MM.yyyy". Both formats use the default time zone, so the clock time shown matches
            // the string. parse(String) ignores any text after the seconds.
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(strData));
            SimpleDateFormat requiredFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
            order_detail_txt_order_date.setText(requiredFormat.format(cal.getTime()));
        } catch (IndexOutOfBoundsException e) {
            try {
                throw new ParseException("Invalid length", 0);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        order_detail_txt_subtotal = (TextView)view.findViewById(R.id.subtotal);
        order_detail_subtotal_euro_black = (TextView)view.findViewById(R.id.euro_black);
        order_detail_subtotal_price_left = (TextView)view.findViewById(R.id.left_price_black_text);
        order_detail_subtotal_price_right = (TextView)view.findViewById(R.id.right_price_black_text);

        SetFont.setFontGothamMedium(activity, order_detail_txt_subtotal);
        SetFont.setFontGothamMedium(activity, order_detail_subtotal_euro_black);
        SetFont.setFontGothamMedium(activity, order_detail_subtotal_price_left);
        SetFont.setFontGothamMedium(activity, order_detail_subtotal_price_right);

        order_detail_txt_subtotal.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_subtotal"));
        Log.d("pelsavia","Subtotal :"+ Double.toString(document.getSubTotal()));
        // The subtotal is passed with the plain currency label into the three subtotal views:
        // left, right and currency.
        PriceHelper.setPrice(order_detail_subtotal_price_left, order_detail_subtotal_price_right, order_detail_subtotal_euro_black, ConnectionManager.curency_label, document.getSubTotal());

        order_detail_discount_container = (RelativeLayout)view.findViewById(R.id.discount_layout_container);
        order_detail_txt_discount = (TextView)view.findViewById(R.id.discount);
        order_detail_txt_discount_euro_black = (TextView)view.findViewById(R.id.euro_black33);
        order_detail_txt_discount_price_left = (TextView)view.findViewById(R.id.left_price_black_text33);
        order_detail_txt_discount_price_right = (TextView)view.findViewById(R.id.right_price_black_text33);

        SetFont.setFontGothamBook(activity, order_detail_txt_discount);
        SetFont.setFontGothamMedium(activity, order_detail_txt_discount_euro_black);
        SetFont.setFontGothamMedium(activity, order_detail_txt_discount_price_right);
        SetFont.setFontGothamMedium(activity, order_detail_txt_discount_price_left);

        order_detail_shipping_container = (RelativeLayout)view.findViewById(R.id.order_detail_shipping_container);
        order_detail_txt_shipping = (TextView)view.findViewById(R.id.subtotal3);
        order_detail_txt_shipping_euro_black = (TextView)view.findViewById(R.id.euro_black3);
        order_detail_txt_shipping_price_left = (TextView)view.findViewById(R.id.left_price_black_text3);
        order_detail_txt_shipping_price_right = (TextView)view.findViewById(R.id.right_price_black_text3);

        SetFont.setFontGothamBook(activity, order_detail_txt_shipping);
        SetFont.setFontGothamMedium(activity, order_detail_txt_shipping_euro_black);
        SetFont.setFontGothamMedium(activity, order_detail_txt_shipping_price_left);
        SetFont.setFontGothamMedium(activity, order_detail_txt_shipping_price_right);


        order_detail_txt_shipping.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_order_detail_shipping_cost"));
        // The shipping row shows only for online orders with a cost of zero or more. For example,
        // a cost of 0 still shows a row with zero, -1 hides it, and an in-store order always hides
        // it.
        if (isOnlineOrder) {
            if (document.getShippingCost() >= 0) {
                PriceHelper.setPrice(order_detail_txt_shipping_price_left, order_detail_txt_shipping_price_right, order_detail_txt_shipping_euro_black, ConnectionManager.curency_label, document.getShippingCost());
            } else {
                order_detail_shipping_container.setVisibility(View.GONE);
            }
        }
        else{
            order_detail_shipping_container.setVisibility(View.GONE);
        }


        order_detail_txt_discount.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_unit_discount"));
        Log.d("pelsavia","Discount :"+ Double.toString(document.getTotalOrderDiscount()));
        // The discount amount is written before the visibility check, and "- " is put in front of
        // the currency label so the amount reads as a deduction.
        PriceHelper.setPrice(order_detail_txt_discount_price_left, order_detail_txt_discount_price_right, order_detail_txt_discount_euro_black, "- "+ConnectionManager.curency_label, document.getTotalOrderDiscount());
        // Hides the row for a discount of 0.0 or any negative value. Only a positive discount
        // stays visible.
        if(document.getTotalOrderDiscount() <= 0.0){
            order_detail_discount_container.setVisibility(View.GONE);
        }

        order_detail_txt_total = (TextView)view.findViewById(R.id.total);
        order_detail_txt_total_euro_black = (TextView)view.findViewById(R.id.euro_black2);
        order_detail_txt_total_price_left = (TextView)view.findViewById(R.id.left_price_black_text2);
        order_detail_txt_total_price_right = (TextView)view.findViewById(R.id.right_price_black_text2);

        SetFont.setFontGothamBold(activity, order_detail_txt_total);
        SetFont.setFontGothamMedium(activity, order_detail_txt_total_euro_black);
        SetFont.setFontGothamMedium(activity, order_detail_txt_total_price_left);
        SetFont.setFontGothamMedium(activity, order_detail_txt_total_price_right);


        order_detail_txt_total.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_total"));
        Log.d("pelsavia","Total :"+ Double.toString(document.getTotal()));
        // The total is taken from the document as given, not computed from the subtotal, shipping
        // and discount rows.
        PriceHelper.setPrice(order_detail_txt_total_price_left, order_detail_txt_total_price_right, order_detail_txt_total_euro_black, ConnectionManager.curency_label, document.getTotal());


        // Online orders can be cancelled; the server answers whether this one still can be. A
        // cancelled order reloads the order list, which then shows its new status.
        RelativeLayout order_cancel_but = (RelativeLayout)view.findViewById(R.id.order_cancel_but);
        TextView order_cancel_text = (TextView)view.findViewById(R.id.order_cancel_text);
        // The label is set even for in-store orders, whose button is then hidden.
        order_cancel_text.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_cancel"));
        SetFont.setFontGothamBold(activity, order_cancel_text);
        if (isOnlineOrder) {
            order_cancel_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the loading overlay before the request. Every callback path hides it
                    // again first, including a null response.
                    ConnectionManager.showLoading(activity, false);
                    // The order is identified to the server only by its document number, read at
                    // click time.
                    ConnectionManager.getInstance(activity).orderCancel(activity, document.getDocumentNumber(), new OnPostExecute() {
                        @Override
                        public void onPostExecute(final String response) {
                            // The callback touches views and shows a toast, so its work is posted
                            // to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ConnectionManager.hideLoading();
                                    // A null response only removes the overlay. No message is
                                    // shown and the list is not reloaded.
                                    if (response == null) {
                                        return;
                                    }
                                    try {
                                        // A "fault" object in the JSON reply marks a refused
                                        // cancel, and its message is shown as a long toast. A
                                        // reply that is not a JSON object ends in the
                                        // JSONException branch and shows nothing.
                                        JSONObject fault = new JSONObject(response).optJSONObject("fault");
                                        if (fault != null) {
                                            Toast.makeText(activity, fault.optString("message"), Toast.LENGTH_LONG).show();
                                        } else {
                                            AccountUtils.getMyOrders(activity);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
        else {
            order_cancel_but.setVisibility(View.GONE);
        }

        order_barcode_container = (RelativeLayout)view.findViewById(R.id.order_barcode_container);

        // Only in-store orders build a barcode. Online orders hide its container and never look up
        // order_barcode.
        if (isOnlineOrder){
            order_barcode_container.setVisibility(View.GONE);
        }
        else{
            order_barcode = (ImageView)view.findViewById(R.id.order_barcode);

            // getSize gives the usable display width in pixels, which becomes the barcode width.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The barcode is as wide as the screen and 50 units high via dpToPx. ITF encodes
            // digits in pairs, so the ticket id must be an even-length string of digits.
            BarcodeGenerator generator = new BarcodeGenerator(document.getTicketId(), BarcodeFormat.ITF, size.x, (int) Constants.dpToPx(getResources(), 50));
            try {
                // If encoding fails with a WriterException, the stack trace is printed and the
                // image view stays empty.
                order_barcode.setImageBitmap(generator.encodeAsBitmap());
            } catch (WriterException e) {
                e.printStackTrace();
            }

        }

    }
}
