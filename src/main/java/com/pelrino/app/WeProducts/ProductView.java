/*
 * Shows the images of one product, for its currently selected colour, in a vertical pager. The
 * product is the entry of the activity's detailStyleModelList at the
 * "position_in_list_DetailStyleModel" argument, and the colour is that position's entry in
 * curent_product_selected_color, used as an index into the product's options. resetView, run from
 * onViewCreated, keeps only the images whose colour_id matches the option's colourid and builds a
 * TestFragmentAdapter with one OneImageFragment per image. A page listener reports each selected
 * page to the activity and records in on_page_selected_called whether scrolling has come to rest.
 */
package com.pelrino.app.WeProducts;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.VerticalViewPager.FragmentStatePagerAdapter;
import com.pelrino.app.utils.VerticalViewPager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The following fragment (ProductView) shows the pictures of one single product
 * for the colour currently selected for it
 */


public class ProductView extends Fragment {

    public int nr_of_frags;
    private MyActivity activ;
    public TestFragmentAdapter adapter;
    public int position_in_list_DetailStyleModel;
    public ListView lv;
    public List<DetailStyleImages> image_set;
    public MyActivity myActivity;
    public View _view;
    public VerticalViewPager pager;

    /**
     * Changes margins only when the view already has margin-capable layout parameters, and then
     * requests a new layout; otherwise it does nothing.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.product_view, container, false);
        Log.d("devnullactiv","ProductView - on CreateView");
        _view = view;
        activ = (MyActivity) getActivity();

        return view;
    }


    /**
     * Collects the images of the product at the position given in the arguments
     * for its selected colour and sets up the pager with them
     */
    public void resetView(){
        try {
            // Does nothing until onViewCreated has stored a view; each later call builds a new
            // image list and adapter from the current colour selection.
            if(_view==null)     return;
            final Bundle arguments = getArguments();
            pager = (VerticalViewPager) _view.findViewById(R.id.pager);
            myActivity = activ;
            position_in_list_DetailStyleModel = arguments.getInt("position_in_list_DetailStyleModel");
            DetailStyleModel dsm = activ.detailStyleModelList.get(position_in_list_DetailStyleModel);
            // An out-of-range product position or colour index throws IndexOutOfBoundsException.
            // The catch below then skips the rest of the setup, so no new adapter is set.
            DetailStyleOptions dso = dsm.options.get(myActivity.curent_product_selected_color.get(position_in_list_DetailStyleModel));
            Log.d("dev:color_changer", "dsm.options.size()= " + dsm.options.size());
            image_set = new ArrayList<DetailStyleImages>();
            for (DetailStyleImages dsi : dsm.images) {
                // With an option colourid of 7, images with colour ids 7, 3 and 7 give the first
                // and third images, in their existing order.
                if (dso.colourid == dsi.colour_id)
                    image_set.add(dsi);
            }
            nr_of_frags = image_set.size();

            Log.d("devpager:x", "image_set.size() from productView has the value: " + image_set.size());
            Log.d("devnullactiv","ProductView - on view created");
            // Marks the adapter as new, so the first page selection after it schedules one more
            // move to that page.
            adapter_mode_set = true;
            set_adapter_and_scroll_mode();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    private void set_adapter_and_scroll_mode() {
        adapter = new ProductView.TestFragmentAdapter(getChildFragmentManager());
        getChildFragmentManager();
        // This switch is static, so it turns on fragment manager logging for the whole app, not
        // only this pager.
        FragmentManager.enableDebugLogging(true);
        pager.setAdapter(adapter);
        // Keeps every other page alive so all images stay loaded; for example, 4 images give a
        // limit of 3.
        pager.setOffscreenPageLimit(image_set.size()-1);

        VerticalViewPager.OnPageChangeListener listener =new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("devpagerpos","on page Scrolled");
                activ.on_page_selected_called = false;
            }

            @Override
            public void onPageSelected(final int position) {
                Log.d("devpagerpos","on page Selected");
                Log.d("devnullactiv","ProductView - on page selected");
                // The selected page is stored in the field and passed to the activity together
                // with the number of images.
                scrollToPosition = position;
                activ.keep_track_of_position(scrollToPosition,image_set.size());
                // class variable "scrollToPosition" holds the new position, and "position is a local variable"
                if(adapter_mode_set){
                    // Only the first selection after a new adapter does this: 100 ms later the
                    // pager moves to that position again with a smooth scroll. The flag is cleared
                    // at once, so later selections do not repeat it.
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(position, true);
                        }
                    }, 100);
                    adapter_mode_set = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any non-idle state clears the activity flag and idle sets it, so it is true only
                // from the moment the pager comes to rest until the next scroll callback.
                if(state!=VerticalViewPager.SCROLL_STATE_IDLE){
                    Log.d("devpagerpos","on page ScrollStateChanged - IDLE");
                    activ.on_page_selected_called = false;
                }else{
                    Log.d("devpagerpos","on page ScrollStateChanged - ELSE");
                    activ.on_page_selected_called = true;
                }

            }
        };
        pager.setOnPageChangeListener(listener);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        _view = view;
        resetView();
        // myActivity is the activity stored by resetView; when the activity has set execute, its
        // own listener gets its current index once, and the request is then cleared.
        if(myActivity.execute){
            myActivity.listener.onPageSelected(myActivity.curentIndex);
            myActivity.execute = false;
        }
    }

    private Boolean scrolling = false;
    /**
     * Starts false, copied from scrolling; resetView sets it to true for each new adapter.
     */
    Boolean adapter_mode_set = scrolling;
    public int scrollToPosition = 0;


    /**
     * Reads the fragment's image_set field at call time, so the page count and the pages follow
     * the list built by the latest resetView.
     */
    public class TestFragmentAdapter extends FragmentStatePagerAdapter {
        /** The position of the view that should be currently selected.*/
        public int selected_view=0;

        public TestFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("devnullactiv","ProductView - TestFragmentAdapter - getItem");
            OneImageFragment oneImageFragment = new OneImageFragment();
            String image = image_set.get(position).image;
            // Only the link is passed, without an "sku", so these pages open nothing when tapped.
            Bundle b = new Bundle();
            b.putString("link", image);
            oneImageFragment.setArguments(b);
            return oneImageFragment;
        }

        @Override
        public int getCount() {
            return image_set.size();
        }

        /**
         * Copies selected_view into the activity's curent_image_to_focus_index; nothing in this
         * class sets selected_view, so it holds 0 unless a caller changes it.
         */
        public void setThatDrawableInMyActivity() {
            Log.d("devnullactiv","ProductView - setTHatDrawableInMyACtivity");
            MyActivity activ = (MyActivity) getActivity();
            activ.curent_image_to_focus_index = selected_view;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("devnullactiv", "ProductView - onAtach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * As in OneImageFragment, the child fragment manager is left to androidx, which replaces it
     * right after onDetach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
