/*
 * Shows one image from the "link" argument, loaded asynchronously through Universal Image Loader
 * into an ImageView, with a view at least as tall as the window's content area. When an "sku"
 * argument is present, tapping the image fetches that SKU, builds a DetailStyleModel from the
 * reply and adds a ProductViewPager showing only that product. A completed image load sets
 * image_loaded and lowers the static images_initialised counter shared by every instance.
 */
package com.pelrino.app.WeProducts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single product image; when an sku is given,
 * tapping the image opens that product.
 */

public class OneImageFragment extends Fragment {

    private MyActivity activ;
    /**
     * Static and so shared across all instances; in this class it is only ever decremented, once
     * per completed image load.
     */
    public static int images_initialised;

    public OneImageFragment() {
    }

    /**
     * Replaced by the "link" argument in onViewCreated.
     */
    public String mContent = "";//link to the image

    private static final String KEY_CONTENT = "TestFragment:Content";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {

        // Inflated without a parent, so the layout parameters of the layout's root are not
        // applied.
        View result = inflater.inflate(R.layout.product_row, null, false);
        activ = (MyActivity) getActivity();
        return result;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public Boolean image_loaded = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        mContent = arguments.getString("link");
        final MyActivity myActivity = (MyActivity)getActivity();
        // Uses the content area's current height; before that area has been laid out its height is
        // 0, and no minimum applies.
        view.setMinimumHeight(myActivity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight());
        ImageView iv = (ImageView) view.findViewById(R.id.image1);
        // Only fragments given an "sku" respond to taps; ProductView's adapter passes just "link",
        // so its pages do not.
        if(arguments.getString("sku")!=null){
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(arguments.getString("sku"));
                }
            });
        }


        // Scales the display height by 250/1280; a 1920-pixel display gives 375, which
        // applyDimension then treats as a dp value.
        int pixels = myActivity.getWindowManager().getDefaultDisplay().getHeight()*250/1280;
        Resources r = myActivity.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,pixels,r.getDisplayMetrics());

        // Only the completed case has an effect; started, failed and cancelled loads do nothing.
        ImageLoader.getInstance().displayImage(mContent, iv, myActivity.getOptions(false,R.drawable.back_white), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d("devnullactiv", "OneImageFragment - drawableOnLoaded");
                image_loaded = true;
                images_initialised--;
                int n= images_initialised;

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


    /**
     * The loading indicator is hidden after the callback whether or not the reply parsed; a
     * JSONException is only printed, and no product opens.
     */
    private void replaceFragment(String sku) {
        ConnectionManager.showLoading(activ,false);
        ConnectionManager.getInstance(activ).getSku(sku, new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {

                try {
                    DetailStyleModel dsm = new DetailStyleModel(new JSONObject(result));
                    replaceDetailStyleModelFragment(dsm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ConnectionManager.hideLoading();
            }
        });
    }
    /**
     * Replaces the activity's shared style list with this one product, so the pager finds it at
     * position 0, and passes its style number as a string.
     */
    private void replaceDetailStyleModelFragment(DetailStyleModel dsm) {

        activ.detailStyleModelList = new ArrayList<DetailStyleModel>();
        activ.detailStyleModelList.add(dsm);
        ProductViewPager pvp = new ProductViewPager();
        Bundle b = new Bundle();
        b.putString("styleNumber",dsm.styleNumber+"");
        pvp.setArguments(b);
        activ.addFragment(pvp);
    }


    /**
     * The child fragment manager is not cleared here: androidx replaces it itself right after
     * onDetach, and a cleared field made that step throw.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }


}
