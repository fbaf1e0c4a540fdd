/*
 * Holds references to one list row's views for a RecyclerView adapter. Each view is looked up once
 * by id when the holder is built, so binding code can set text, images and visibility without
 * searching the row again.
 */
package com.pelrino.app.ViewModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrino.app.R;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView image;
    public TextView size_text;
    public TextView qtty_text;
    public RelativeLayout order_detail_status_layout;
    public TextView order_detail_txt_status;
    public LinearLayout order_detail_status_image_layout;
    public LinearLayout color_container;
    public TextView left_price_black_text, right_price_black_text, euro_black;


    /**
     * Each lookup searches only inside itemView. If the row layout lacks one of these ids, the
     * matching field stays null, so binding code should only touch fields whose views exist in the
     * layout it inflated.
     */
    public ProductViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        size_text = itemView.findViewById(R.id.size_text);
        color_container = itemView.findViewById(R.id.color_container);
        qtty_text = itemView.findViewById(R.id.qtty_text);
        order_detail_status_layout = itemView.findViewById(R.id.order_detail_status_layout);
        order_detail_txt_status = itemView.findViewById(R.id.order_detail_txt_status);
        order_detail_status_image_layout = itemView.findViewById(R.id.order_detail_status_image_layout);
        euro_black = itemView.findViewById(R.id.euro_black);
        left_price_black_text = itemView.findViewById(R.id.left_price_black_text);
        right_price_black_text = itemView.findViewById(R.id.right_price_black_text);

    }
}
