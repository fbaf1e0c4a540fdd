/*
 * Flattens a list of order documents into one RecyclerView entry per document line. Each entry
 * shows the line's name, colour dot, quantity, size and price, along with its parent document's
 * status. The constructor reads shop settings from shared preferences to build an image lookup
 * URL, then walks every document to fill lineItems and documentMap, which later calls use to go
 * from a row back to its document. For each bound row, an AsyncTask asks that URL for the product
 * image address and loads the image only if the row still shows the same line. When bindEvents is
 * true, tapping a row opens OrderDetails for its document.
 */
package com.pelrino.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Models.OrderReceipt.Document;
import com.pelrino.app.Models.OrderReceipt.DocumentLine;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.ViewModels.ProductViewHolder;
import com.pelrino.app.WeAccount.OrderDetails;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.RoundCircle;
import com.pelrino.app.utils.SetFont;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<ProductViewHolder>{

    private MyActivity activ;


    private ArrayList<Document> mainData;
    // maps each line item position to the index of its document in mainData
    private SparseArray documentMap = new SparseArray();
    /**
     * Lines of all documents in document order, so a RecyclerView position indexes this list
     * directly.
     */
    private ArrayList<DocumentLine> lineItems = new ArrayList();

    private Boolean bindEvents = false;

    public OrderAdapter(MyActivity activ, ArrayList<Document> mainData, Boolean bindEvents){

        this.activ = activ;
        this.mainData = mainData;
        // Preferences are read before mainData is checked; demandware_base_url must be stored, or
        // contains below throws NullPointerException.
        sp_prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        locale_id = sp_prefs.getString("locale_id", null);
        demandware_id = sp_prefs.getString("demandware_id", null);
        demandware_base_url = sp_prefs.getString("demandware_base_url", null);
        demandware_login_locale = sp_prefs.getString("demandware_login_locale", null);
        String base = "";
        String base_url = "";
        String demandware_url_original = demandware_base_url;
        if (demandware_url_original.contains("@")) {
            base_url =  demandware_url_original.split("@")[1];
            base = "https://";
        } else {
            base_url = demandware_url_original;
        }
        // The lookup URL is built once here and shared by every GetOrderImage task, which only
        // appends query parameters.
        eanScanUrl = base+base_url+ "on/demandware.store/Sites-" + demandware_id+ "-Site/" + demandware_login_locale+ "/Product-OrderImageForApp";

        if (this.mainData == null){
            this.mainData = new ArrayList<Document>();
        }

        // Example: two documents with 2 and 1 lines give lineItems positions 0, 1, 2 and
        // documentMap entries 0→0, 1→0, 2→1.
        for (int x = 0; x < this.mainData.size(); x++){
            for (int y = 0; y < this.mainData.get(x).getDocumentLines().size(); y++){
                lineItems.add(this.mainData.get(x).getDocumentLines().get(y));
                documentMap.append(lineItems.size() - 1, x);
            }
        }
        this.bindEvents = bindEvents;

    }


    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_row, parent, false);
        ProductViewHolder vh = new ProductViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {

        DocumentLine line_item = this.lineItems.get(position);
        // The literal text "null" is treated like a missing name, so the article description is
        // shown instead.
        if (line_item.getCommercialName() != null && !line_item.getCommercialName().isEmpty() && !line_item.getCommercialName().equals("null")){
            holder.title.setText(line_item.getCommercialName());
        }else{
            holder.title.setText(line_item.getArticleDescription());
        }

        SetFont.setFontGothamBold(activ, holder.title);

        // Cancels any loader task still aimed at this recycled view and shows the placeholder, so
        // an earlier row's image does not stay here.
        ImageLoader.getInstance().cancelDisplayTask(holder.image);
        holder.image.setImageResource(R.drawable.back_white);
        // The tag marks which line this view now shows; GetOrderImage compares against it before
        // displaying a result.
        holder.image.setTag(line_item);

        new GetOrderImage(holder.image, line_item, holder).execute();

        // The colour dot is 20dp square, converted to pixels for the screen density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, activ.getResources()
                .getDisplayMetrics());


        // White is used when the line has no usable colour code, including the text "null".
        String color_color = "#ffffff";
        if (line_item.getColorCode() != null && !line_item.getColorCode().isEmpty() && !line_item.getColorCode().equals("null")){
            color_color = line_item.getColorCode();
        }
        RoundCircle selDot = new RoundCircle(activ, color_color, 10);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int) px , (int) px);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        selDot.setLayoutParams(lp);

        holder.color_container.removeAllViews();
        holder.color_container.addView(selDot);

        // A quantity above 1 shows as "X 3"; a quantity of 1 or less leaves the text empty.
        // getQuantity must be non-null.
        if(line_item.getQuantity().intValue() > 1){
            holder.qtty_text.setText("X " +line_item.getQuantity());
        }else{
            holder.qtty_text.setText("");
        }

        SetFont.setFontGothamBook(activ, holder.qtty_text);

        Log.d("pelsavia", "Price " + Double.toString(line_item.getNetprice()));

        PriceHelper.setPrice(holder.left_price_black_text,
                holder.right_price_black_text,
                holder.euro_black,
                ConnectionManager.curency_label,
                line_item.getNetprice());

        holder.size_text.setText(line_item.getSizeDescription());
        SetFont.setFontGothamBook(activ, holder.size_text);

        // Finds the document this line came from; the constructor adds one entry per line, so
        // every position present at construction has one.
        int product_status = (int) this.documentMap.get(position);

        Document product_document = mainData.get(product_status);
        holder.order_detail_txt_status.setText(product_document.getStatus());
        SetFont.setFontGothamBook(activ, holder.order_detail_txt_status);

        // The status dot is blue unless the status is exactly "DELIVERED", which makes it green;
        // getStatus must be non-null.
        String color = "#1c91b4";
        if (product_document.getStatus().equals("DELIVERED")){
            color = "#12dc18";
        }

        // The drawable's colours are multiplied by the chosen status colour after any earlier
        // filter is cleared.
        Drawable  status_down_ball = activ.getResources().getDrawable(R.drawable.order_deliver_round);
        status_down_ball.clearColorFilter();
        status_down_ball.setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);

        holder.order_detail_status_image_layout.setBackground(status_down_ball);


        // The row position goes in the tag so openDetails can map it back to a document.
        if (bindEvents) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(openDetails);
        }

       }


    @Override
    public int getItemCount() {
        return this.lineItems.size();
    }


    private class GetOrderImage extends AsyncTask<String, Void, String> {

        private ImageView iViewReference;
        private DocumentLine dLineReference;
        private ProductViewHolder pvh;


        public GetOrderImage (ImageView iViewReference, DocumentLine dLineReference, ProductViewHolder pvh){
            this.iViewReference = iViewReference;
            this.dLineReference = dLineReference;
            this.pvh = pvh;
            client = new OkHttpClient();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // getColorId must be non-null, since toString is called on it.
            String colour_code = this.dLineReference.getColorId().toString();

            // colour id is left-padded with zeros to four digits
            while (colour_code.length() < 4){

                colour_code = "0" + colour_code;

            }

            // Example: SKU "A1" with colour "0007" gives "?dwvar_A1_color=0007&pid=A1".
            String params = "?dwvar_" +this.dLineReference.getSKU() +"_color=" +colour_code +"&pid=" +this.dLineReference.getSKU();

            String urlPath = eanScanUrl + params;

            // HttpUrl.parse returns null for a string it cannot parse, which would make newBuilder
            // throw here.
            HttpUrl url = HttpUrl.parse(urlPath).newBuilder().build();
            Request request = new Request.Builder().url(url.toString()).build();

            Response response = null;

            try {
                // This blocking call runs on the task's background thread, not the UI thread; a
                // network error leaves response null.
                response = client.newCall(request).execute();
            }catch (Exception e){
                e.getMessage();
            }

            // The body must be JSON with a "url" string; any read or parse failure, or a missing
            // key, falls through to a null result.
            if(response != null) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    return json.getString("url");
                } catch (Exception e) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String message) {
            // onPostExecute runs on the main thread, so these Handlers use its looper and defer
            // the display to later message turns.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    if (message != null){
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                // This is a reference comparison: if the view was rebound to
                                // another line in the meantime, its tag differs and the stale URL
                                // is dropped.
                                if (iViewReference.getTag() == dLineReference) {
                                    ImageLoader.getInstance().displayImage(message, iViewReference);
                                }
                            }
                        });

                    }


                }
            });

        }

    }


    private SharedPreferences sp_prefs;

    private String locale_id;

    private String demandware_id;
    private String demandware_base_url;
    private String demandware_login_locale;

    /**
     * Image lookup endpoint, built in the constructor.
     */
    private String eanScanUrl;
    /**
     * Assigned a new OkHttpClient each time a GetOrderImage is constructed.
     */
    public OkHttpClient client;
    private final View.OnClickListener openDetails = new View.OnClickListener() {
        public void onClick(View v) {

            // The tag is the position set in onBindViewHolder, mapped through documentMap so the
            // whole document opens, not just the single line.
            int index = (int)v.getTag();
            int productIndex = (int) OrderAdapter.this.documentMap.get(index);

            OrderDetails OF = OrderDetails.newInstance(OrderAdapter.this.mainData.get(productIndex));
            activ.replaceFragment(OF);

        }
    };
}
