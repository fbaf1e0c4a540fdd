/*
 * Shows one coupon full screen. It reads a CouponModel passed under the "COUPON" argument, fills
 * the title, subtitle and descriptions from the model's first text entry, and tints the background
 * from the model's colour fields. The views and the host MyActivity are captured in onViewCreated,
 * and the fragment lifecycle runs onActivityCreated after that, which then uses them. While shown,
 * the fragment sets dontDoAll, backCouponIssue and top_frag on the host; on pause it clears
 * backCouponIssue and puts the shopping cart title back in the activity's action bar text.
 */
package com.pelrino.app.WeAccount;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.Models.CouponModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

public class CouponDetailView extends Fragment {

    private ImageView close;
    private TextView cupon_subtitle;
    private TextView cupon_title;
    private MyActivity activ;
    private LinearLayout background;

    Boolean reset = false;
    private TextView more_details_label;
    private TextView more_details;
    private TextView more_details_long;
    private TextView reedem_coupon_label;
    private LinearLayout llTitleContainer;
    private RelativeLayout rlSubtitleContainer;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.coupon_detail_view, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be a MyActivity; activ is then used by onActivityCreated,
        // onPause and onResume.
        activ = (MyActivity) getActivity();
        Log.d("no_cart_sync_bug", "CouponDetailView/dontDoAll=true");
        activ.dontDoAll = true;
        close = (ImageView) view.findViewById(R.id.close);
        cupon_subtitle = (TextView) view.findViewById(R.id.cupon_subtitle);
        cupon_title = (TextView) view.findViewById(R.id.cupon_title);
        background = (LinearLayout) view.findViewById(R.id.background);
        more_details_label = (TextView) view.findViewById(R.id.more_details_label);
        more_details = (TextView) view.findViewById(R.id.more_details);
        more_details_long = (TextView) view.findViewById(R.id.more_details_long);
        reedem_coupon_label = (TextView) view.findViewById(R.id.reedem_coupon_label);
        llTitleContainer = (LinearLayout) view.findViewById(R.id.title_container);
        rlSubtitleContainer = (RelativeLayout) view.findViewById(R.id.rlSubtitleContainer);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // The argument is required, because every step below dereferences coupon; CouponView puts
        // the tapped model here before opening this fragment.
        CouponModel coupon = (CouponModel) getArguments().getSerializable("COUPON");
        SetFont.setFontGothamMedium(activ, cupon_subtitle);
        SetFont.setFontGothamMedium(activ, cupon_title);
        SetFont.setFontGothamBook(activ, reedem_coupon_label);
        SetFont.setFontGothamBook(activ, more_details);
        SetFont.setFontGothamBook(activ, more_details_long);
        SetFont.setFontGothamBook(activ, more_details_label);


        reedem_coupon_label.setText(TranslationHelper.getTranslationValueForLabel(activ, "redeem_coupon_label"));

        more_details_label.setText(TranslationHelper.getTranslationValueForLabel(activ, "more_details_label"));

        // Only the first CouponText entry feeds the texts, and each field is set only when
        // non-null, so a missing description leaves the layout's own text in place.
        if (coupon.GetCouponsResponseCoupon_CouponText != null && coupon.GetCouponsResponseCoupon_CouponText.get(0) != null) {
            if (coupon.GetCouponsResponseCoupon_CouponText.get(0).ShortDescription != null) {
                more_details.setText(coupon.GetCouponsResponseCoupon_CouponText.get(0).ShortDescription);
            }
            if(coupon.GetCouponsResponseCoupon_CouponText.get(0).LongDescription != null){
                more_details_long.setText(coupon.GetCouponsResponseCoupon_CouponText.get(0).LongDescription);
            }

            if (coupon.GetCouponsResponseCoupon_CouponText.get(0).CouponName != null) {
                // The name is shown upper-cased, e.g. "Summer 10" becomes "SUMMER 10"; with no
                // name the fixed title "WE COUPON" is used.
                cupon_title.setText(coupon.GetCouponsResponseCoupon_CouponText.get(0).CouponName.toUpperCase());
            } else {
                cupon_title.setText("WE COUPON");
            }
        }

        // The subtitle is the translated label_valid_until text, a space, then the end date; if
        // building it throws NumberFormatException, the subtitle is hidden instead.
        try {
            cupon_subtitle.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_valid_until") + " " + coupon.getEndDateTime());
        } catch (NumberFormatException e) {
            cupon_subtitle.setVisibility(View.GONE);
        }

        // Both colour sources may apply; cartColor is set second, so when both are non-null it
        // wins over the parsed color string.
        if (coupon.color != null) {
            background.setBackgroundColor(Color.parseColor(coupon.color));
        }
        if (coupon.cartColor != null) {
            background.setBackgroundColor(coupon.cartColor);
        }

        // The close icon, the title container and the subtitle container all hand the tap to the
        // activity's back handling.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                activ.onBackPressed();
            }
        });
        llTitleContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                activ.onBackPressed();
            }
        });
        rlSubtitleContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                activ.onBackPressed();
            }
        });

    }


    /**
     * Undoes the backCouponIssue flag set in onResume and restores the shopping cart title in the
     * activity's action bar text.
     */
    public void onPause() {
        super.onPause();
        activ.backCouponIssue = false;
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_shopping_cart_title"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set on every resume and cleared in onPause, so it is true only while this
        // fragment is resumed.
        activ.backCouponIssue = true;
        activ.top_frag = false;

    }

}
