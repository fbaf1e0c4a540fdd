/*
 * Wires the five tap areas of a footer layout to the activity's screens. Tapping an area grays
 * every icon, lights that area's icon and asks the activity to show the matching screen. The
 * fourth area goes through AccountUtils.getMyOrders instead of selectFooterItem. A tap does
 * nothing when the activity's current fragment already has that area's type, unless the shop is
 * visible. The constructor runs the setup at once, so every icon starts gray.
 */
package com.pelrino.app.Footer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.StoreLocator.WebStoreLocator;
import com.pelrino.app.WeAccount.Orders;
import com.pelrino.app.WeAccount.ProfileView;
import com.pelrino.app.WeAccount.WebCouponView;
import com.pelrino.app.WeScanner.WeScanner;
import com.pelrino.app.utils.AccountUtils;

public class FooterWrapper {
    /*      * Specific implementation of Footer            *      */
    private MyActivity activity;

    /**
     * Must contain the views rl1 to rl5 and iv1 to iv5; setupViews looks each one up here and uses
     * it without checking for null.
     */
    private LinearLayout llFooter;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;

    public FooterWrapper(MyActivity activity, LinearLayout llFooter) {
        this.activity = activity;
        this.llFooter = llFooter;
        setupViews();
    }

    private void setupViews() {
        RelativeLayout rl1 = (RelativeLayout) llFooter.findViewById(R.id.rl1);
        RelativeLayout rl2 = (RelativeLayout) llFooter.findViewById(R.id.rl2);
        RelativeLayout rl3 = (RelativeLayout) llFooter.findViewById(R.id.rl3);
        RelativeLayout rl4 = (RelativeLayout) llFooter.findViewById(R.id.rl4);
        RelativeLayout rl5 = (RelativeLayout) llFooter.findViewById(R.id.rl5);

        iv1 = (ImageView) llFooter.findViewById(R.id.iv1);
        iv2 = (ImageView) llFooter.findViewById(R.id.iv2);
        iv3 = (ImageView) llFooter.findViewById(R.id.iv3);
        iv4 = (ImageView) llFooter.findViewById(R.id.iv4);
        iv5 = (ImageView) llFooter.findViewById(R.id.iv5);


        // Starting state: no area is highlighted.
        grayOutAllIcons();

        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the shop is hidden and ProfileView is already showing, the tap is ignored. If
                // the shop is visible, the profile is selected again even though it is the current
                // fragment.
                if (activity.isShopVisible() || !(activity.getThisFrag() instanceof ProfileView)) {
                    grayOutAllIcons();
                    iv1.setImageResource(R.drawable.icon_dude);
                    // Each accepted tap passes a new fragment instance.
                    activity.selectFooterItem(new ProfileView());
                }
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isShopVisible() || !(activity.getThisFrag() instanceof WebCouponView)) {
                    grayOutAllIcons();
                    iv2.setImageResource(R.drawable.icon_percent);
                    activity.selectFooterItem(new WebCouponView());
                }
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isShopVisible() || !(activity.getThisFrag() instanceof WebStoreLocator)) {
                    grayOutAllIcons();
                    iv3.setImageResource(R.drawable.icon_location);
                    activity.selectFooterItem(new WebStoreLocator());
                }
            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isShopVisible() || !(activity.getThisFrag() instanceof Orders)) {
                    grayOutAllIcons();
                    iv4.setImageResource(R.drawable.icon_data);
                    // This area leaves navigation to AccountUtils.getMyOrders, but its guard above
                    // still compares the current fragment against Orders.
                    AccountUtils.getMyOrders(activity);
                }
            }
        });
        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isShopVisible() || !(activity.getThisFrag() instanceof WeScanner)) {
                    grayOutAllIcons();
                    iv5.setImageResource(R.drawable.icon_barcode);
                    activity.selectFooterItem(new WeScanner());
                }
            }
        });
    }

    /**
     * Sets every icon to its disabled drawable. Each click handler calls this before lighting its
     * own icon, so at most one icon is lit after a tap.
     */
    public void grayOutAllIcons() {
        iv1.setImageResource(R.drawable.icon_dude_disabled);
        iv2.setImageResource(R.drawable.icon_percent_disabled);
        iv3.setImageResource(R.drawable.icon_location_disabled);
        iv4.setImageResource(R.drawable.icon_data_disabled);
        iv5.setImageResource(R.drawable.icon_barcode_disabled);
    }
}
