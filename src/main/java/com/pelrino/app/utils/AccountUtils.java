/*
 * Static helpers for the signed-in customer's account: loading order receipts, loading coupons and
 * keeping small values in the "com.pelsavia.WE" SharedPreferences. Both loaders read customer_no
 * from that file, show the loading overlay through ConnectionManager and chain two requests, each
 * built from the answer to the first. For orders, the receipts come first, then style and store
 * details for the products and stores they mention. For coupons, the coupon count comes first,
 * then the coupons themselves. A successful run stores the result on the MyActivity and swaps in
 * the Orders or CouponView fragment, and most failures show a toast instead.
 */
package com.pelrino.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.util.Strings;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.Models.OrderReceipt.Document;
import com.pelrino.app.Models.OrderReceipt.DocumentLine;
import com.pelrino.app.MyActivity;
import com.pelrino.app.WeAccount.CouponView;
import com.pelrino.app.WeAccount.Orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for all needed account functions.
 */
public class AccountUtils {

    /**
     * Preference key of the unique device id
     */
    private static final String uniqueIdKey = "uniqueId";

    /**
     Go to connection manager to get the order receipts and the details of their products and stores
     @param activ: the activity that send te request
     */
    public static void getMyOrders(final MyActivity activ){

        // A missing customer number falls back to the literal "no customer_no", which is still
        // sent to the server.
        String customer_no = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getString("customer_no", "no customer_no");
        ConnectionManager.showLoading(activ, false);
        // These collections are filled by the receipts callback and read by the styles callback,
        // which is why they are final locals captured by both anonymous classes.
        final Map<String, Object> postedProducts = new HashMap<>();
        final List<Map<String, Object>> reqProducts = new ArrayList<>();
        final List<Integer> reqStores = new ArrayList<>();
        final ArrayList<Document> documentList = new ArrayList<>();

        ConnectionManager.getOrderReceipts(activ, customer_no, new com.pelrino.app.ConnectionManager.OnPostExecute() {
            @Override
            public void onPostExecute(String dataStr) {
                if (dataStr != null) {
                    try {

                        JSONObject data = new JSONObject(dataStr);
                        // A "messages" object in the answer is treated as no result and ends the
                        // flow with the no-orders toast.
                        if (data.optJSONObject("messages") == null) {

                            JSONObject receipts = data.optJSONObject("Receipts");
                            JSONArray documentHeaders = receipts.optJSONArray("DocumentHeaders");//getting receipts from json -> siple or array

                            //if there are multiple docs, they are in a simple array
                            if (documentHeaders == null) {

                                Log.d("pelsavia", "DocumentHeaders returned empty or it is single object");
                                documentHeaders = new JSONArray();

                                //if retrieved only 1 object then DocumentHeaders will contain this object
                                JSONObject documentHeader = receipts.optJSONObject("DocumentHeaders");
                                if (documentHeader != null) {
                                    Log.d("pelsavia", "DocumentHeader is an object adding to array");
                                    documentHeaders.put(documentHeader);
                                }
                            }

                            if (documentHeaders.length() > 0) {

                                for (int i = 0; i < documentHeaders.length(); i++) {

                                    JSONObject docO = documentHeaders.getJSONObject(i);

                                    Document document = new Document(docO);

                                    if(!reqStores.contains(document.getStoreNumber())) //check if current store is not in list already
                                        reqStores.add(document.getStoreNumber());

                                    // Each document line adds one sku/colorid entry to the request
                                    // list.
                                    for (int j = 0; j < document.getDocumentLines().size(); j++) {

                                        DocumentLine docLine = document.getDocumentLines().get(j);
                                        Map<String, Object> prod = new HashMap<>();

                                        if(!prod.containsKey(docLine.getSKU()))
                                        {
                                            prod.put("sku", docLine.getSKU());
                                            prod.put("colorid", docLine.getColorId());
                                            reqProducts.add(prod);
                                        }
                                    }
                                    // Documents are kept in response order; the styles callback
                                    // fills in their display fields in place before they are
                                    // shown.
                                    documentList.add(document);
                                }

                                // The styles request body is {products: [{sku, colorid}, ...],
                                // stores: [distinct store numbers], locale}. For example, two
                                // receipts from store 12 with three lines in total give three
                                // product entries and stores [12].
                                postedProducts.put("products", reqProducts);
                                postedProducts.put("stores", reqStores);
                                postedProducts.put("locale", ConnectionManager.raw_demandware_locale);

                                ConnectionManager.getListOfStyles(activ, postedProducts, new com.pelrino.app.ConnectionManager.OnPostExecute() {
                                    @Override
                                    public void onPostExecute(String productString) {

                                        try {

                                            Map<Integer, String> storesDetails = new HashMap<Integer, String>();
                                            Map<Integer, JSONObject> productDetails = new HashMap<Integer, JSONObject>();

                                            // A null answer is parsed as an empty object, so the
                                            // orders are still shown, only without store names or
                                            // product details.
                                            JSONObject productData = new JSONObject(productString != null ? productString : "{}");

                                            JSONArray storesArray = productData.optJSONArray("stores");
                                            if(storesArray != null){

                                                for(int i = 0; i<storesArray.length() ; i++){

                                                    JSONObject storeObj = storesArray.getJSONObject(i);
                                                    // Stores are keyed by the numeric storeid to match
                                                    // getStoreNumber below; a later entry with the same
                                                    // id overwrites an earlier one.
                                                    storesDetails.put(storeObj.optInt("storeid"), storeObj.optString("storename"));
                                                }
                                            }

                                            JSONArray productsArray = productData.optJSONArray("products");
                                            if(productsArray != null){

                                                for(int i = 0; i<productsArray.length() ; i++){

                                                    JSONObject productObj = productsArray.getJSONObject(i);
                                                    // Products are indexed by optInt("sku"), so a
                                                    // missing or non-numeric sku is stored under 0.
                                                    if(productObj != null)
                                                        productDetails.put(productObj.optInt("sku"), productObj);
                                                }
                                            }

                                            for (int i = 0; i < documentList.size() ; i++) {

                                                Document doc = documentList.get(i);

                                                // A touchpoint of "web" or "app" in any case gets a
                                                // fixed channel name. Any other touchpoint takes its
                                                // name from the stores answer, and a store missing
                                                // there keeps the name the Document already had.
                                                if(doc.getTouchPoint().toLowerCase().equals("web"))
                                                    doc.setStoreName("Pelrino.com");
                                                else if(doc.getTouchPoint().toLowerCase().equals("app"))
                                                    doc.setStoreName("WE Fashion App");
                                                else if(storesDetails.containsKey(doc.getStoreNumber()))  //if touchpoint != web & != app & if contains store
                                                    doc.setStoreName(storesDetails.get(doc.getStoreNumber()));

                                                for (int j = 0; j < doc.getDocumentLines().size(); j++) {

                                                    DocumentLine docLine = doc.getDocumentLines().get(j);

                                                    // Lines whose SKU is absent from the product answer
                                                    // keep their original fields.
                                                    if(productDetails.containsKey(docLine.getSKU()))
                                                    {
                                                        JSONObject product = productDetails.get(docLine.getSKU());

                                                        docLine.setStyleNumber(product.optInt("styleNumber"));
                                                        docLine.setColorCode(product.optString("colorCode"));
                                                        docLine.setCommercialName(product.optString("commercialName"));
                                                        docLine.setShortDescription(product.optString("shortDescription"));
                                                        docLine.setImage(product.optString("image"));
                                                    }
                                                }
                                            }

                                            ConnectionManager.hideLoading();
                                            // receiptOrders is assigned in the same UI-thread task
                                            // that swaps in the Orders fragment, so the two happen
                                            // together.
                                            activ.runOnUiThread(new Runnable() {
                                                @Override public void run() {
                                                    activ.receiptOrders = documentList;
                                                    activ.replaceFragment(new Orders());
                                                }
                                            });
                                        }
                                        catch (JSONException e) {
                                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_orders_found"), Toast.LENGTH_SHORT).show();
                                            ConnectionManager.hideLoading();
                                            e.printStackTrace();
                                        }finally {
                                            ConnectionManager.hideLoading();
                                        }
                                    }
                                });
                            }
                            else{
                                // An answer with Receipts but no document headers counts as no
                                // orders.
                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_orders_found"), Toast.LENGTH_SHORT).show();
                                ConnectionManager.hideLoading();
                            }

                        } else {
                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_orders_found"), Toast.LENGTH_SHORT).show();
                            ConnectionManager.hideLoading();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_orders_found"), Toast.LENGTH_SHORT).show();
                        ConnectionManager.hideLoading();
                    } finally {
                        ConnectionManager.hideLoading();
                    }
                }
                else{ //if documents are empty
                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_no_orders_found"), Toast.LENGTH_SHORT).show();
                    ConnectionManager.hideLoading();
                }
            }
        });
    }

    /**
    Go to connection manager to get the list of coupons
    @param activ: the activity that send te request
    */
    public static void getMyCoupons(final MyActivity activ){

        String customer_no = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).getString("customer_no", "no customer_no");

        ConnectionManager.showLoading(activ, true);
        // The first call sends the customer number and the login locale in lower case, and its
        // body is expected to be a bare integer.
        ConnectionManager.getInstance(activ).getCouponsCall1(activ,customer_no,ConnectionManager.demandware_login_locale.toLowerCase(), new OnPostExecute() {
            @Override
            public void onPostExecute(String data) {
                boolean secondCallStarted = false;
                if (data != null) {
                    Log.d("Coupons_debug", "got: " + data);
                    // Trimming lets a body such as " 3\n" parse as 3. Anything else, including an
                    // empty string or JSON, throws NumberFormatException and leads to the
                    // empty-coupons toast.
                    data = data.trim();
                    try {

                        int amount = Integer.parseInt(data);
                        // The loader stays up while the second call runs. Once it is scheduled,
                        // the finally block and the trailing hideLoading below skip hiding. The
                        // second callback hides it.
                        ConnectionManager.showLoading(activ, true);
                        // The parsed number is sent back as text, so a body of "007" is requested
                        // as "7".
                        ConnectionManager.getInstance(activ).getCouponsCall2(activ, "" + amount, new OnPostExecute() {
                            @Override
                            public void onPostExecute(String data) {
                                if (data != null) {

                                    Log.d("Coupons_debug", "got2: " + data);
                                    // The list is replaced before parsing, so after a JSON error
                                    // the activity holds an empty list rather than the previous
                                    // coupons.
                                    activ.couponModelList = new ArrayList<>();
                                    JSONObject jsonObj;

                                    try {
                                        jsonObj = new JSONObject(data);
                                        // A missing key, or a value that is not an array, leaves
                                        // the list empty and ends with the "Empty list." toast.
                                        JSONArray couponsData = jsonObj.optJSONArray("GetCouponsResponse_GetCouponsResponseCoupon");

                                        if (couponsData != null) {
                                            // Colours cycle through five values based on the
                                            // previous coupon's colour: #040f2f, #049096, #342c65,
                                            // #378333, #165c96, then back to the start, so coupon
                                            // index 6 gets #049096. The checks are not chained
                                            // with else, but each reads the previous coupon, whose
                                            // colour does not change here, so only one of them
                                            // matches.
                                            for (int i = 0; i < couponsData.length(); i++) {
                                                CouponModel couponModel = new CouponModel(couponsData.optJSONObject(i));
                                                activ.couponModelList.add(couponModel);
                                                if (i == 0) { // set first coupon dark
                                                    couponModel.color = "#040f2f";
                                                } else { // set next coupons with next color from list
                                                    if (activ.couponModelList.get(i-1).color.equals("#040f2f")) {
                                                        couponModel.color = "#049096";
                                                    }
                                                    if (activ.couponModelList.get(i-1).color.equals("#049096")) {
                                                        couponModel.color = "#342c65";
                                                    }
                                                    if (activ.couponModelList.get(i-1).color.equals("#342c65")) {
                                                        couponModel.color = "#378333";
                                                    }
                                                    if (activ.couponModelList.get(i-1).color.equals("#378333")) {
                                                        couponModel.color = "#165c96";
                                                    }
                                                    if (activ.couponModelList.get(i-1).color.equals("#165c96")) {
                                                        couponModel.color = "#040f2f";
                                                    }
                                                }
                                            }
                                        }
                                        Log.d("Coupons_debug","size of coupon list is: "+activ.couponModelList.size());

                                        if(activ.couponModelList.size() > 0)
                                            activ.replaceFragment(new CouponView());
                                        else
                                            Toast.makeText(activ, "Empty list.", Toast.LENGTH_LONG).show();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }finally {
                                        ConnectionManager.hideLoading();
                                    }

                                }
                                else
                                    ConnectionManager.hideLoading();
                            }
                        });
                        // The flag is set only after getCouponsCall2 returns normally, so if
                        // scheduling the call throws, the finally block still hides the loader.
                        secondCallStarted = true;
                    } catch (NumberFormatException e) {
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_coupons_empty_list"), Toast.LENGTH_LONG).show();
                    } finally {
                        if (!secondCallStarted)
                            ConnectionManager.hideLoading();
                    }
                }
                // This also covers a null first answer, which never enters the try block.
                if (!secondCallStarted)
                    ConnectionManager.hideLoading();
            }
        });
    }

    public static void setFacebookToken(Context context, String token){

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        // commit writes synchronously, and each call overwrites the stored token.
        sharedPreferences.edit().putString("fbToken", token).commit();

    }

    public static String getFacebookToken(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
       // Returns an empty string when no token has been saved.
       return sharedPreferences.getString("fbToken", "");

    }

    /**
     * Creates a random UUID the first time, or whenever the stored value is empty or whitespace,
     * and saves it with apply. apply updates the in-memory preferences at once and writes to disk
     * in the background. Later calls return the same id until the preferences are cleared.
     */
    public static String getUniqueId(Context mContext) {

        SharedPreferences settings = mContext.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        String id = settings.getString(uniqueIdKey, "");
        if (Strings.isEmptyOrWhitespace(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(uniqueIdKey, id);
            editor.apply();
        }
        return id;
    }

}
