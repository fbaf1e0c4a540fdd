/*
 * Hosts a horizontal pager of ProductView fragments, one per style in the activity's
 * detailStyleModelList, with controls laid over it: a colour picker, a size picker, price labels,
 * a page-dot selector and a radial help menu. onCreateView and onViewCreated bind views, then
 * startDownloadOfAllCategorys rebuilds frag_list and the adapter. Every page change runs
 * pageSelectedRefresher, which redraws colours, price and dots for view_pager_position. Selecting
 * the last page requests the next batch of styles, or of search results, and appends new
 * fragments. Pressing or dragging matrix1 expands five targets that lead to the wishlist, the
 * basket size choice, locate, share or info, and the per-page colour index they use lives in the
 * activity's curent_product_selected_color.
 */
package com.pelrino.app.WeProducts;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrino.app.AccountLoginFragment.FragmentIntro;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptionDomains;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleSkus;
import com.pelrino.app.Models.DetailStyleSkusPrice;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.CustomViewPager;
import com.pelrino.app.utils.Pickers.ColorPicker;
import com.pelrino.app.utils.PriceHelper;
import com.pelrino.app.utils.RoundCircle;
import com.pelrino.app.utils.RoundInitialCircle;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a MyActivity: onCreateView casts getActivity(), and most methods read or
 * write that activity's shared style list, colour indexes and paging parameters rather than state
 * of their own.
 */
public class ProductViewPager extends Fragment {

    public MyActivity activ;
    /**
     * Built in set_view_pager and also stored in activ.listener, so the activity holds the same
     * refresh and load-more logic the pager uses.
     */
    public ViewPager.OnPageChangeListener listener;
    public View view;
    public String styleNumber;
    final String DEBUG_TAG = "andu:";

    // VIEW PAGER VARIABLES
    public CustomViewPager pager;
    MyPagerAdapter mPagerAdapter;
    /**
     * The style list that repopulateData turns into pages; it is taken from
     * activ.detailStyleModelList on first setup and reassigned to that same list after each
     * load-more, so its indexes match the activity's list.
     */
    public List<DetailStyleModel> listDetailStyleModel;
    /**
     * Page shown first: repopulateData sets it to the index of the style passed in as
     * detailStyleObject and set_view_pager jumps there; it keeps its previous value, 0 at first,
     * when no style matches.
     */
    public int curentIndex = 0;
    /**
     * Page count reported by MyPagerAdapter.getCount. repopulateData sets it to frag_list.size()
     * and each load-more raises it by the batch size, so it must track frag_list or getItem would
     * be asked for an index past the list.
     */
    public int nr_of_frags;
    /**
     * Index of the page last selected, written only by pageSelectedRefresher; it indexes
     * frag_list, activ.detailStyleModelList and activ.curent_product_selected_color alike, so the
     * three must stay aligned.
     */
    public int view_pager_position;
    public LinearLayout fragment_selector;
    public int width_of_screen;
    private ColorPicker cp;
    public LinearLayout price_container;
    private ImageView color_changer;
    public RelativeLayout choose_size_container, choose_color_container, confirm_button, confirm_button_size;
    private LinearLayout ll_size;
    public TextView euro_black, euro_gray, left_price_black_text, right_price_black_text,
            left_price_gray_text, right_price_gray_text, choose_color_text;
    private TextView choose_size_text;
    public RelativeLayout open_colors;
    public Boolean flag = true;
    public String id_for_category_pager;
    // number of help view animations still running
    public int initial_animation_finished;
    /**
     * Target chosen by the current drag: -1 for none, 1 right (basket size), 2 up-right (locate),
     * 3 up (info), 4 up-left (share), 5 left (wishlist); finish_animation reads it.
     */
    public int switcher;
    /**
     * True while the latest move was far enough from the gesture origin to snap matrix1 onto a
     * target; finish_animation acts on switcher only when this is set.
     */
    public Boolean critical_dist_flag = false;
    // help view variables
    public RelativeLayout dots;
    public ImageView shadow, drop_shadow, matrix1;

    /**
     * Fragments are created through a public no-argument constructor; switcher starts at -1 so no
     * target counts as selected before the first drag.
     */
    public ProductViewPager () {

        switcher = -1;
        initial_animation_finished = 0;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("andupager:", "onActivityCreated()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        setActionBar();

        CategoryViewPager.visitedProductView = true;

        View view = inflater.inflate(R.layout.product_view_pager, container, false);
        Log.d("andupager:", "onCreateView()");
        // The local variable shadows the field, so this qualified assignment is what makes the
        // inflated root available to onViewCreated, set_view_pager and every other method that
        // calls view.findViewById.
        ProductViewPager.this.view = view;
        activ = (MyActivity) getActivity();
        activ.execute = true;

        // Runs once per fragment instance and gives every loaded style its defaultOptionNumber as
        // selected colour index; color_set keeps a rebuilt view from overwriting colours picked
        // since. List.set does not grow a list, so curent_product_selected_color must already have
        // at least as many slots as detailStyleModelList.
        if (color_set == false) {
            int counter = 0;
            for(DetailStyleModel dsm : activ.detailStyleModelList) {
                int selected_default = activ.detailStyleModelList.get(counter).defaultOptionNumber;
                activ.curent_product_selected_color.set(counter, selected_default);
                counter++;
            }
            color_set = true;
        }

        choose_size_container = (RelativeLayout) view.findViewById(R.id.choose_size_container);
        left_price_gray_text = (TextView) view.findViewById(R.id.left_price_gray_text);
        right_price_gray_text = (TextView) view.findViewById(R.id.right_price_gray_text);
        left_price_black_text = (TextView) view.findViewById(R.id.left_price_black_text);
        right_price_black_text = (TextView) view.findViewById(R.id.right_price_black_text);
        color_changer = (ImageView) view.findViewById(R.id.color_changer);
        euro_black = (TextView) view.findViewById(R.id.euro_black);
        euro_gray = (TextView) view.findViewById(R.id.euro_gray);

        SetFont.setFontGothamBook(activ, right_price_gray_text);
        SetFont.setFontGothamBook(activ, left_price_gray_text);
        SetFont.setFontGothamBook(activ, right_price_black_text);
        SetFont.setFontGothamBook(activ, left_price_black_text);
        SetFont.setFontGothamBook(activ, euro_black);
        SetFont.setFontGothamBook(activ, euro_gray);
        ll_size = (LinearLayout) view.findViewById(R.id.test_size);

        // getArguments() must not be null here; styleNumber later names the analytics screen in
        // onResume.
        Bundle args = getArguments();
        styleNumber = args.getString("styleNumber");

        // Used only to find the starting page: repopulateData compares it with == against each
        // list element, so it matches only if it is the very instance held in the style list.
        styleNumberDSM = (DetailStyleModel) args.getSerializable("detailStyleObject");
        // A missing key leaves the field null, and the field is only logged in onViewCreated.
        if (args.getString("id_for_category_pager") != null)
            id_for_category_pager = args.getString("id_for_category_pager");
        else
            id_for_category_pager = null;
        curent_selected_color = args.getInt("curent_selected_color", 0);

        return view;
    }

    /**
     * Rebuilds pages and pager from the current style list without inflating a new view; it relies
     * on view and activ from onCreateView, so it must not run before that.
     */
    public void resetOnCreateView() {
        setActionBar();
        startDownloadOfAllCategorys("nl-BE");
    }

    /**
     * Rebuilds the page fragments and a new adapter from the style list. Only the first run, while
     * pager is still null, binds listDetailStyleModel to the activity's list; later runs keep
     * whatever list is already bound.
     */
    private void startDownloadOfAllCategorys(String language) {
        if (pager == null) {
            listDetailStyleModel = activ.detailStyleModelList;
            repopulateData();
            set_view_pager(view);
        }
        else {
            repopulateData();
            setActionBar();
            set_view_pager(view);
        }
    }

    /**
     * Discards every existing page fragment and makes one new ProductView per style, passing its
     * list index as position_in_list_DetailStyleModel so the page can find its model. With three
     * styles where the second is styleNumberDSM, curentIndex becomes 1 and nr_of_frags 3; an empty
     * list gives zero pages.
     */
    public void repopulateData () {

        frag_list.clear();

        int counter = 0;
        for (DetailStyleModel dsm : listDetailStyleModel) {

            ProductView dsv = new ProductView();
            Bundle bu = new Bundle();
            bu.putInt("position_in_list_DetailStyleModel", counter);
            dsv.setArguments(bu);
            frag_list.add(dsv);
            if(dsm == styleNumberDSM)
                curentIndex = counter;
            counter++;
        }

        nr_of_frags = frag_list.size();
    }

    /**
     * Page fragments in the same order as listDetailStyleModel; MyPagerAdapter hands out these
     * instances directly, and the help menu, colour picker and dot selector reach the current one
     * through view_pager_position.
     */
    public List<ProductView> frag_list = new ArrayList<ProductView>();
    public ImageView dots1, dots2, dots3, dots4;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        // Runs before the widgets below are bound. The page refresh it triggers uses only views
        // bound in onCreateView or looked up by id on the spot, and touches drop_shadow,
        // price_container, fragment_selector and choose_color_container only inside click
        // listeners, which fire later.
        startDownloadOfAllCategorys("nl-BE");

        if (id_for_category_pager != null)
            Log.d("andu:debug", "StyleNumber is: " + styleNumber + " and id_for_category_pager is: " + id_for_category_pager);

        choose_color_container = (RelativeLayout) view.findViewById(R.id.choose_color_container);
        choose_color_text = (TextView) view.findViewById(R.id.choose_color_text);
        choose_size_text = (TextView) view.findViewById(R.id.choose_size_text);
        choose_color_text.setText(TranslationHelper.getTranslationValueForLabel(activ,
                "label_choose_color"));
        choose_size_text.setText(TranslationHelper.getTranslationValueForLabel(activ,
                "label_choose_size"));
        SetFont.setFontGothamMedium(activ, choose_size_text);
        SetFont.setFontGothamBook(activ, choose_color_text);
        confirm_button = (RelativeLayout) view.findViewById(R.id.confirm_button);
        confirm_button_size = (RelativeLayout) view.findViewById(R.id.confirm_button_size);
        open_colors = (RelativeLayout) view.findViewById(R.id.open_colors);
        drop_shadow = (ImageView) view.findViewById(R.id.drop_shadow);
        price_container = (LinearLayout) view.findViewById(R.id.price_container);
        fragment_selector = (LinearLayout) view.findViewById(R.id.fragment_selector);

        Log.d("andupager:", "onViewCreated()");

        Animations.setPressedColorFeedback(confirm_button, 0xffffff, 0xffdddddd);
        Animations.setPressedColorFeedback(open_colors, 0xffffff, 0xffdddddd);

        // Opens the colour panel: the shadow covers the page, price and dots are hidden and
        // swiping is switched off until confirm_button, wired in set_up_colors, reverses each
        // step.
        open_colors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_color_container.setVisibility(View.VISIBLE);
                color_changer_opened = false;
                drop_shadow.setVisibility(View.VISIBLE);
                price_container.setVisibility(View.INVISIBLE);
                fragment_selector.setVisibility(View.INVISIBLE);
                pager.setPagingEnabled(false);
            }
        });


        //START HELP VIEW
        matrix1 = (ImageView) view.findViewById(R.id.matrix1);
        matrix2 = (ImageView) view.findViewById(R.id.matrix2);
        matrix3 = (ImageView) view.findViewById(R.id.matrix3);
        matrix4 = (ImageView) view.findViewById(R.id.matrix4);
        matrix5 = (ImageView) view.findViewById(R.id.matrix5);
        matrix6 = (ImageView) view.findViewById(R.id.matrix6);

        matrix2_text = (TextView) view.findViewById(R.id.matrix2_text);
        matrix2_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_love_it_matrix"));
        matrix3_text = (TextView) view.findViewById(R.id.matrix3_text);
        matrix3_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_buy_it_matrix"));
        matrix4_text = (TextView) view.findViewById(R.id.matrix4_text);
        matrix4_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_share_matrix"));
        matrix5_text = (TextView) view.findViewById(R.id.matrix5_text);
        matrix5_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_info_matrix"));
        matrix6_text = (TextView) view.findViewById(R.id.matrix6_text);
        matrix6_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_locate_it_matrix"));

        SetFont.setFontGothamBold(activ, matrix2_text);
        SetFont.setFontGothamBold(activ, matrix3_text);
        SetFont.setFontGothamBold(activ, matrix4_text);
        SetFont.setFontGothamBold(activ, matrix5_text);
        SetFont.setFontGothamBold(activ, matrix6_text);

        dots1 = (ImageView) view.findViewById(R.id.dots1);
        dots2 = (ImageView) view.findViewById(R.id.dots2);
        dots3 = (ImageView) view.findViewById(R.id.dots3);
        dots4 = (ImageView) view.findViewById(R.id.dots4);
        // Same view id as drop_shadow, so shadow and drop_shadow refer to one view that both the
        // help animations and the colour and size panels toggle.
        shadow = (ImageView) view.findViewById(R.id.drop_shadow);
        dots = (RelativeLayout) view.findViewById(R.id.draw_lines);

        close = (ImageView) view.findViewById(R.id.close);

        // The screen width drives all help-menu geometry: each target sits width/3 from the
        // centre.
        Display display = activ.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width_of_screen = size.x;
        height_of_screen = size.y;

        // Bottom-aligned, full-width parameters with equal side margins of width/2 - width/3. On a
        // 1080 px screen each margin is 540 - 360 = 180 px, so the dots images run from x = 180 to
        // x = 900, the centres of the left and right targets.
        RelativeLayout.LayoutParams params_left = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_left.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_left.setMargins((width_of_screen / 2) - (width_of_screen / 3), 0, (width_of_screen / 2) - (width_of_screen / 3), 0);

        dots1.setLayoutParams(params_left);
        dots2.setLayoutParams(params_left);
        dots3.setLayoutParams(params_left);
        dots4.setLayoutParams(params_left);

        // Only wires matrix1's touch listener; nothing expands until the first touch.
        set_up_animations(view);
        //END HELP VIEW

        activ.product_view_pager = ProductViewPager.this;
    }

    public int height_of_screen;
    int percent = 15;
    public ImageView matrix2, matrix3, matrix4, matrix5, matrix6, close;
    public TextView matrix2_text, matrix3_text, matrix4_text, matrix5_text, matrix6_text;

    /**
     * Implements the radial help menu. A press expands the five targets; a drag moves matrix1 from
     * its rest point along one of five directions and snaps it onto a target once far enough; the
     * release either runs the snapped target's action, when all expand animations have ended, or
     * leaves the targets open for tapping.
     */
    private void set_up_animations(View view) {

        matrix1.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch event first replaces the click listeners of matrix4, matrix5 and
                // close with ones that do nothing, so their actions from an earlier open menu
                // cannot fire during a new gesture; matrix2, matrix3 and matrix6 keep the listener
                // they last had.
                matrix4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }
                });
                matrix5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }
                });

                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        // matrix1's rest coordinates are taken from the first press only; every
                        // later gesture and finish_animation return it to that point.
                        if (initial_middle_set == false) {
                            initial_middleX = matrix1.getX();
                            initial_middleY = matrix1.getY();
                            initial_middle_set = true;
                        }
                        Log.d(DEBUG_TAG, "Action was DOWN");
                        // Resets per-gesture state: the origin is taken again on the next move,
                        // and no target counts as selected until a move reaches the snap distance.
                        origin_of_system_set = false;
                        critical_dist_flag = false;
                        switcher = -1;

                        RelativeLayout.LayoutParams params_left = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params_left.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        RelativeLayout.LayoutParams params_right = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_right.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params_right.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        RelativeLayout.LayoutParams params_up_alignment = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_up_alignment.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params_up_alignment.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        RelativeLayout.LayoutParams params_left_rotated_alignment = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_left_rotated_alignment.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params_left_rotated_alignment.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        RelativeLayout.LayoutParams params_right_rotated_alignment = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_right_rotated_alignment.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params_right_rotated_alignment.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        // Label layout, with 28 dp above the bottom edge as baseline. On a 1080 px
                        // screen with a 120 px matrix1, distance_left = 540 - 360 - 60 = 120, so
                        // the left label starts 120 px from the left edge and the right label ends
                        // 120 px from the right; the top label sits width/3 = 360 px higher.
                        float dp = 28;
                        float px_import = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

                        int distance_left = (width_of_screen / 2) - (width_of_screen / 3) - (matrix1.getWidth() / 2);
                        params_left.setMargins(distance_left, 0, 0, (int)px_import);
                        params_left_rotated_alignment.setMargins(0, 0, distance_left, (int)px_import);
                        params_up_alignment.setMargins(0, 0, 0, (width_of_screen/3) + (int)px_import);
                        // Up-left label: left margin width/2 - (width/3)·√2/2 minus half the label
                        // width, bottom margin (width/3)·√2/2. At 1080 px, 540 - 360 + 360 - 254.6
                        // = 285.4 truncates to 285, so the label centres near x = 285 with a 254
                        // px bottom offset plus 28 dp; the next line mirrors this from the right
                        // edge for matrix6_text.
                        params_right.setMargins((int)((width_of_screen/2) - (width_of_screen/3) + (width_of_screen/3) - (width_of_screen/3) * (Math.sqrt(2)/2)) - matrix4_text.getWidth()/2 , 0, 0, (int)((width_of_screen/3) * (Math.sqrt(2)/2)) + (int)px_import);
                        params_right_rotated_alignment.setMargins(0 ,0, (int)((width_of_screen/2) - (width_of_screen/3) + (width_of_screen/3) - (width_of_screen/3) * (Math.sqrt(2)/2)) - matrix6_text.getWidth()/2 , (int)((width_of_screen/3) * (Math.sqrt(2)/2)) + (int)px_import);

                        matrix2_text.setLayoutParams(params_left);
                        matrix3_text.setLayoutParams(params_left_rotated_alignment);
                        matrix4_text.setLayoutParams(params_right);
                        matrix5_text.setLayoutParams(params_up_alignment);
                        matrix6_text.setLayoutParams(params_right_rotated_alignment);

                        // Counts the five expand animations started below; each onAnimationEnd in
                        // move_view_to_position_animated subtracts one, so ACTION_UP sees 0 only
                        // after all of them have finished.
                        initial_animation_finished = 0;

                        initial_animation_finished++;
                        // Angles are degrees counter-clockwise from the right: matrix3 goes right
                        // (0), matrix6 up-right (45), matrix5 up (90), matrix4 up-left (135),
                        // matrix2 left (180), each width/3 from the centre.
                        move_view_to_position_animated(matrix3, 0, (width_of_screen/3.0f), width_of_screen);

                        initial_animation_finished++;
                        move_view_to_position_animated(matrix6, 45, (width_of_screen/3.0f), width_of_screen);

                        initial_animation_finished++;
                        move_view_to_position_animated(matrix5, 90, (width_of_screen/3.0f), width_of_screen);

                        initial_animation_finished++;
                        move_view_to_position_animated(matrix4, 135, (width_of_screen/3.0f), width_of_screen);

                        initial_animation_finished++;
                        move_view_to_position_animated(matrix2, 180, (width_of_screen/3.0f), width_of_screen);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates keep the offsets independent of matrix1, which
                        // moves under the finger.
                        float x = event.getRawX();
                        float y = event.getRawY();
                        switcher = -1;

                        // The first move, not the press, fixes the origin, so that move's own
                        // offset is 0.
                        if (origin_of_system_set == false) {
                            origin_of_systemX = x;
                            origin_of_systemY = y;
                            origin_of_system_set = true;
                        }

                        Log.d(DEBUG_TAG + "move", "coordonate(x,y)= (" + x + "," + y + ")");

                        float newX = x - origin_of_systemX;
                        float newY = y - origin_of_systemY;

                        // Distance of the finger from the origin. Snapping starts at width/3 -
                        // matrix1 width + half that width, in integer pixels: a 1080 px screen and
                        // a 120 px view give 360 - 120 + 60 = 300, so a 300 px drag puts matrix1
                        // on a target 360 px out.
                        float critical_dist = (float) Math.sqrt(Math.pow(newX, 2)+Math.pow(newY, 2));

                        critical_dist_flag = false;
                        if (critical_dist >= ((width_of_screen / 3) - matrix1.getWidth() + matrix1.getWidth()/2) ) {
                            Log.d(DEBUG_TAG + "angle", "Critical Distance reached");
                            critical_dist_flag = true;
                        }
                        // Upward or level drags (screen y grows downward) are sorted by -angle,
                        // the drag's elevation in degrees; atan keeps it within [-90, 90], and its
                        // sign separates right from left. newX = 100, newY = -100 gives -angle 45,
                        // up-right; newX = -100, newY = -100 gives -45, up-left. No movement at
                        // all gives 0/0, NaN, and no branch matches.
                        if (newY <= 0.0f) {
                            float angle = (float) Math.toDegrees(Math.atan(newY / newX));
                            Log.d(DEBUG_TAG + "angle", "angle(x,y)= " + angle);
                            // Right sector, under 22.5 degrees: below snap distance matrix1
                            // follows the finger horizontally only.
                            if ((-angle >= 0) & ( -angle < 22.5) & (newX >= 0.0f) ) {
                                Log.d(DEBUG_TAG+"angle", "cadranul1");
                                if (critical_dist_flag == false) {
                                    matrix1.setX(initial_middleX + newX);
                                    matrix1.setY(initial_middleY);
                                }
                                else {
                                    matrix1.setX(initial_middleX + (width_of_screen / 3));
                                    matrix1.setY(initial_middleY);
                                    switcher = 1;
                                }
                            }
                            else if ( ( ((-angle >= 22.5) & (-angle < 67.5)) ) ) {

                                Log.d(DEBUG_TAG+"angle", "cadranul2");

                                if (critical_dist_flag == false) {
                                    matrix1.setX(initial_middleX + newX);
                                    matrix1.setY(initial_middleY - newX);
                                }
                                else {
                                    matrix1.setX(initial_middleX + ((float) (Math.sqrt(2)/2) * (width_of_screen/3)));
                                    matrix1.setY(initial_middleY - ((float) (Math.sqrt(2)/2) * (width_of_screen/3)));
                                    switcher = 2;
                                }
                            }
                            else if ((((-angle >= 67.5) & (-angle <= 90) ) | ((-angle >= -90) & (-angle < -67.5 )) ) ) {

                                if (critical_dist_flag == false) {
                                    Log.d(DEBUG_TAG + "angle", "cadranu13");
                                    matrix1.setX(initial_middleX);
                                    matrix1.setY(initial_middleY + newY);
                                }
                                else {
                                    matrix1.setX(initial_middleX);
                                    matrix1.setY(initial_middleY - (width_of_screen / 3));
                                    switcher = 3;
                                }
                            }
                            else if (( (-angle >= -67.5) & (-angle < -22.5) )) {
                                if (critical_dist_flag == false) {
                                    Log.d(DEBUG_TAG + "angle", "cadranul4");
                                    matrix1.setX(initial_middleX + newX);
                                    matrix1.setY(initial_middleY + newX);
                                }
                                else {
                                    matrix1.setX(initial_middleX - ((float) (Math.sqrt(2) / 2) * (width_of_screen / 3)));
                                    matrix1.setY(initial_middleY - ((float) (Math.sqrt(2) / 2) * (width_of_screen / 3)));
                                    switcher = 4;
                                }
                            }
                            else if ( ((-angle >= -22.5) & (-angle <= 0)) ) {

                                if (critical_dist_flag == false) {
                                    Log.d(DEBUG_TAG+"angle", "cadranul5");
                                    matrix1.setX(initial_middleX + newX);
                                    matrix1.setY(initial_middleY);
                                }
                                else {
                                    matrix1.setX(initial_middleX - (width_of_screen / 3));
                                    matrix1.setY(initial_middleY);
                                    switcher = 5;
                                }
                            }
                        }
                        else {
                            // Downward drags only move matrix1 sideways and can select only the
                            // right or left target; a drag straight down, newX = 0, counts as
                            // right.
                            if ( newX >= 0.0f ) {

                                if (critical_dist_flag == false) {
                                    matrix1.setX(initial_middleX + newX);
                                    matrix1.setY(initial_middleY);
                                } else {
                                    matrix1.setX(initial_middleX + (width_of_screen / 3));
                                    matrix1.setY(initial_middleY);
                                    switcher = 1;
                                }
                            } else if (newX <= 0.0f) {

                                if (critical_dist_flag == false) {
                                    matrix1.setX(initial_middleX + newX);
                                    matrix1.setY(initial_middleY);
                                } else {
                                    matrix1.setX(initial_middleX - (width_of_screen / 3));
                                    matrix1.setY(initial_middleY);
                                    switcher = 5;
                                }
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Released after all five expand animations ended, as after a drag:
                        // finish_animation runs the snapped target's action, if any, and collapses
                        // the menu.
                        if (initial_animation_finished == 0) {
                            Log.d(DEBUG_TAG, "Action was UP and all animations finished");
                            finish_animation(width_of_screen);
                        }
                        else {
                            matrix1.setVisibility(View.INVISIBLE);
                            Log.d(DEBUG_TAG, "Action was UP and some animations didint finish");

                            close.setVisibility(View.VISIBLE);
                            matrix3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // matrix3, the right target, opens the size picker for the
                                    // basket; matrix2 below starts the wishlist request.
                                    // finish_animation collapses the menu before the action runs.
                                    finish_animation(width_of_screen);
                                    setDrawableFromTheSelectedPosition();
                                    new_dialog(2);
                                }
                            });
                            matrix2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish_animation(width_of_screen);
                                    setDrawableFromTheSelectedPosition();
                                    new_dialog(1);
                                }
                            });
                            matrix6.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish_animation(width_of_screen);
                                    final MyActivity myActivity = activ;
                                    setDrawableFromTheSelectedPosition();
                                    // LocateIt, Share and Info are added through the activity
                                    // after setDrawableFromTheSelectedPosition has pushed the
                                    // current page index and its scroll position.
                                    myActivity.addFragment(new LocateIt());
                                }
                            });
                            matrix4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish_animation(width_of_screen);
                                    final MyActivity myActivity = activ;
                                    setDrawableFromTheSelectedPosition();
                                    myActivity.addFragment(new Share());
                                }
                            });
                            matrix5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish_animation(width_of_screen);
                                    final MyActivity myActivity = activ;
                                    setDrawableFromTheSelectedPosition();
                                    myActivity.addFragment(new Info());
                                }
                            });
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish_animation(width_of_screen);
                                }
                            });
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(DEBUG_TAG, "Action was CANCEL");
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d(DEBUG_TAG, "Movement occurred outside bounds of current screen element");
                        return true;
                    case MotionEvent.ACTION_HOVER_ENTER:
                        Log.d(DEBUG_TAG, "entered a new view");
                        return true;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        Log.d(DEBUG_TAG, "exited that view");
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * request 1 adds the current page's selected colour to the wishlist; any other value opens the
     * size picker for the basket. Both need the logged_in flag in shared preferences; without it a
     * dialog offers the intro screen instead.
     */
    private void new_dialog(int request) {

        SharedPreferences pref = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        if (!pref.getBoolean("logged_in", false)) {
            // Not logged in: ok_button dismisses, pushes the selected page to the activity and
            // replaces the current fragment with FragmentIntro; cancel_button only dismisses. The
            // dialog is cancelable, so back closes it too.
            final Dialog dialog = new Dialog(activ, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_ok_cancel);

            TextView tv = (TextView) dialog.findViewById(R.id.tv);
            tv.setText(TranslationHelper.getTranslationValueForLabel(activ, "error_not_logged_in_dialog"));
            TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
            TextView tv3 = (TextView) dialog.findViewById(R.id.ok_text);
            TextView tv4 = (TextView) dialog.findViewById(R.id.cancel_text);

            SetFont.setFontGothamBold(activ, tv);
            SetFont.setFontGothamBold(activ, tv2);
            SetFont.setFontGothamBold(activ, tv3);
            SetFont.setFontGothamBold(activ, tv4);


            RelativeLayout keep_browsing = (RelativeLayout) dialog.findViewById(R.id.ok_button);
            RelativeLayout register_button = (RelativeLayout) dialog.findViewById(R.id.cancel_button);

            Animations.setPressedColorFeedback(keep_browsing, 0xffffff, 0xffffffff);
            keep_browsing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    final MyActivity myActivity = activ;
                    setDrawableFromTheSelectedPosition();
                    myActivity.replaceFragment(new FragmentIntro());
                }
            });
            Animations.setPressedColorFeedback(register_button, 0xffffff, 0xffffffff);
            register_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            if (request == 1) {
                // The wishlist entry is the style number plus the colourid of the option at this
                // page's stored colour index, which must be a valid index into dsm.options.
                DetailStyleModel dsm = activ.detailStyleModelList.get(view_pager_position);
                DetailStyleOptions dso = dsm.options.get(activ.curent_product_selected_color.get(view_pager_position));
                ConnectionManager.showLoading(activ, false);

                //CALL WISHLIST METHOD
                final SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                final int sku_number =  dso.skusList.get(0).skunumber;
                int customer_sku = Integer.parseInt(prefs.getString("customer_no", ""));

                ConnectionManager.getInstance(activ).addToWishList("" + dsm.styleNumber, "" + dso.colourid, new OnPostExecute() {
                    @Override
                    public void onPostExecute(String returned_xml) {
                        Log.d("wishlist_debug", "got" + returned_xml);
                        try {
                            JSONObject orig = new JSONObject(returned_xml);
                            // Only a present httpStatus produces a toast: 200 means added,
                            // anything else not added. A body without httpStatus shows nothing, a
                            // parse failure is logged, and the loading overlay is hidden in every
                            // case.
                            if (!orig.isNull("httpStatus")) {
                                if (orig.optInt("httpStatus") == 200)
                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,
                                            "label_product_added_to_wishlist"), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,
                                            "label_product_not_added_to_wishlist"), Toast.LENGTH_LONG).show();

                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ConnectionManager.hideLoading();
                    }

                });
            }
            else {
                // The size grid offers the SKUs of the currently selected colour option.
                DetailStyleModel dsm = activ.detailStyleModelList.get(view_pager_position);
                DetailStyleOptions dso = dsm.options.get(activ.curent_product_selected_color.get(view_pager_position));
                set_up_size(dso.skusList);
            }
        }
    }

    public Boolean initial_size_selected = false;
    public int selected_sku_number;

    /**
     * Opens the size panel with the same overlay steps as the colour panel and builds a grid of
     * size buttons, five in-stock sizes per row. selected_sku_number holds -999 until a size is
     * tapped, and confirm_button_size adds that SKU to the basket.
     */
    private void set_up_size(List<DetailStyleSkus> skusList) {

        LinearLayout.LayoutParams margin_hori = null;
        selected_sku_number = -999;
        color_changer_opened = false;
        drop_shadow.setVisibility(View.VISIBLE);
        price_container.setVisibility(View.INVISIBLE);
        fragment_selector.setVisibility(View.INVISIBLE);
        pager.setPagingEnabled(false);
        choose_size_container.setVisibility(View.VISIBLE);

        Resources r = getResources();
        float px_horizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        float px_vertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());

        // Build 1st row
        LinearLayout ll_h = null;
        ll_h = new LinearLayout(activ);
        ll_size.removeAllViews();

        LinearLayout.LayoutParams row = null;
        row = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.gravity = Gravity.CENTER_HORIZONTAL;
        ll_h.setLayoutParams(row);
        final List<TextView> tv_list = new ArrayList<TextView>();

        // i counts every SKU seen, j the in-stock ones in the current row. An out-of-stock SKU
        // gets a view that is never added, and j is stepped back. With 7 SKUs and the third out of
        // stock, row one takes SKUs 1, 2, 4, 5, 6 and row two SKU 7, attached when i reaches 7.
        int i = 0;
        int j = 0;
        for (final DetailStyleSkus dss : skusList) {
            i++;
            j++;
            final TextView tv =  new TextView(activ);
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.size_picker_bg));
            tv.setTextColor(Color.parseColor("#000000"));
            tv.setGravity(Gravity.CENTER);

            tv.setTextSize(12);

            margin_hori = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            margin_hori.setMargins(6, 6, 6, 6);
            if (dss.stock != 0) {
                ll_h.addView(tv);
            } else {
                j--;
            }
            tv.setLayoutParams(margin_hori);

            // Button text is the description of the domain typed Size_Name; if several match the
            // last one wins, if none the button stays blank.
            for (DetailStyleOptionDomains dsod : dss.domains ) {
                if (dsod.domaintableype.equals("Size_Name"))
                    tv.setText(dsod.description);
            }

            // A full row is attached and a fresh one begun. When the last SKU fills a row exactly,
            // the i == size check below then attaches the fresh row empty; j never reaches 10, so
            // that check depends on i alone.
            if ( j == 5) {
                ll_size.addView(ll_h);
                ll_h = new LinearLayout(activ);
                ll_h.setLayoutParams(row);
                j=0;
            }
            if (i == skusList.size() & j != 10){
                ll_size.addView(ll_h);
            }
            tv_list.add(tv);
            // Single choice: the tapped button turns white on the selected background, every other
            // button goes back to black on the normal background, and its SKU number becomes
            // selected_sku_number.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundResource(R.drawable.size_picker_bg_selected);
                    for (TextView tv_other : tv_list)
                        if (!tv.equals(tv_other)) {
                            tv_other.setTextColor(Color.BLACK);
                            tv_other.setBackgroundResource(R.drawable.size_picker_bg);
                        }
                    Log.d("andu:sku", "skuNumber is:" + dss.skunumber);
                    selected_sku_number = dss.skunumber;
                }
            });
        }

        Animations.setPressedColorFeedback(confirm_button_size, 0xffffff, 0xffffffff);
        // Closes the size panel in every case, then adds to the basket only if a size was chosen;
        // -999 shows the select-size toast instead.
        confirm_button_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drop_shadow.setVisibility(View.INVISIBLE);
                color_changer_opened = true;
                drop_shadow.setVisibility(View.INVISIBLE);
                price_container.setVisibility(View.VISIBLE);
                fragment_selector.setVisibility(View.VISIBLE);
                pager.setPagingEnabled(true);
                choose_size_container.setVisibility(View.GONE);
                if (selected_sku_number != -999) {
                    ConnectionManager.showLoading(activ, false);
                    ConnectionManager.getInstance(activ).AddToBasket(activ, selected_sku_number, new OnPostExecute() {
                        @Override
                        public void onPostExecute(final String response) {
                            // A null response only clears the loading overlay. Otherwise the body
                            // is handled on the UI thread: a fault key, or a first _flash entry of
                            // type ProductItemNotAvailable, means out of stock, and any other body
                            // means added. Each branch hides the overlay, and the cart is resynced
                            // afterwards even when parsing fails.
                            if (response != null) {
                                Log.d("andu:test", "response is: " + response);
                                activ.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject orig2 = new JSONObject(response);
                                            if (!orig2.isNull("fault")) {
                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,
                                                                "error_product_cart_not_in_stock"),
                                                        Toast.LENGTH_LONG).show();
                                                ConnectionManager.hideLoading();
                                            } else if (!orig2.isNull("_flash")) {
                                                JSONArray errors = orig2.optJSONArray("_flash");
                                                JSONObject type_of_error = errors.optJSONObject(0);
                                                String item_not_in_stock = type_of_error.optString("type");
                                                if (item_not_in_stock.equals("ProductItemNotAvailable")) {
                                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,
                                                                    "error_product_cart_not_in_stock"),
                                                            Toast.LENGTH_LONG).show();
                                                    ConnectionManager.hideLoading();
                                                } else {
                                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,
                                                                    "label_product_added_to_cart"),
                                                            Toast.LENGTH_LONG).show();
                                                    ConnectionManager.hideLoading();
                                                }
                                            } else {
                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,
                                                                "label_product_added_to_cart"),
                                                        Toast.LENGTH_LONG).show();
                                                ConnectionManager.hideLoading();
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            ConnectionManager.hideLoading();
                                        }
                                        activ.resyncCart(null, false);
                                    }
                                });
                            }
                            else
                                ConnectionManager.hideLoading();
                        }
                    });
                }
                else {
                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_add_cart_select_size"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Pushes the current page to the activity: its index as curent_selected_category_index and the
     * page's scrollToPosition as its adapter's selected_view, then calls
     * setThatDrawableInMyActivity on that adapter. A page whose adapter is still null raises a
     * NullPointerException, which is caught and logged.
     */
    private void setDrawableFromTheSelectedPosition() {

        int fragma_position = frag_list.get(view_pager_position).scrollToPosition;
        activ.curent_selected_category_index = view_pager_position;

        try {
            ProductView pv = frag_list.get(view_pager_position);
            pv.adapter.selected_view = fragma_position;
            pv.adapter.setThatDrawableInMyActivity();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses the help menu: matrix1 returns, visible, to its rest point, close is removed and
     * the five targets animate back to the centre. If the latest move had snapped onto a target,
     * its action runs first: 1 and 5 go through new_dialog, 2 to 4 add LocateIt, Info or Share.
     * Called from a tap listener after an unsnapped release, nothing runs here and the listener
     * performs the action.
     */
    private void finish_animation(int width_of_screen) {

        matrix1.setVisibility(View.VISIBLE);
        matrix1.setX(initial_middleX);
        matrix1.setY(initial_middleY);
        close.setVisibility(View.GONE);
        if (critical_dist_flag == true) {
            switch (switcher) {
                case 1:
                    new_dialog(2);
                    break;
                case 2:
                    final MyActivity myActivity2 = activ;
                    setDrawableFromTheSelectedPosition();
                    myActivity2.addFragment(new LocateIt());
                    break;
                case 3:
                    final MyActivity myActivity3 = activ;
                    setDrawableFromTheSelectedPosition();
                    myActivity3.addFragment(new Info());
                    break;
                case 4:
                    final MyActivity myActivity4 = activ;
                    setDrawableFromTheSelectedPosition();
                    myActivity4.addFragment(new Share());
                    break;
                case 5:
                    new_dialog(1);
                    break;
            }
        }
        // Reverse moves mirror the expand offsets angle for angle, so each target ends at the
        // centre it started from.
        revert_view_to_position_animated(matrix3, 0, (width_of_screen / 3.0f), width_of_screen);
        revert_view_to_position_animated(matrix6, 45, (width_of_screen / 3.0f), width_of_screen);
        revert_view_to_position_animated(matrix5, 90, (width_of_screen / 3.0f), width_of_screen);
        revert_view_to_position_animated(matrix4, 135, (width_of_screen / 3.0f), width_of_screen);
        revert_view_to_position_animated(matrix2, 180, (width_of_screen / 3.0f), width_of_screen);
    }

    /**
     * Moves a target from its expanded spot back to the centre over 250 ms. The view is made
     * invisible before the animation is set, shadow and dots are hidden when it starts, and at the
     * end the animation is cleared and centred parameters are applied; initial_animation_finished
     * is not touched here.
     */
    private void revert_view_to_position_animated(final ImageView im, int angle, float distance, final int width) {

        im.setPivotX(im.getWidth() / 2);
        im.setPivotY(im.getHeight() / 2);
        int matrix_width = im.getWidth();

        TranslateAnimation animation = null;
        final RelativeLayout.LayoutParams params_def= new RelativeLayout.LayoutParams(im.getWidth(), im.getHeight());

        switch (angle) {
            case 135:
                // 135 reverse: the view sits up-left, so it moves right and down by (width/3)·√2/2
                // on each axis, about 254.6 px on a 1080 px screen.
                animation = new TranslateAnimation(0, (float) ((distance * (Math.sqrt(2))) / 2), 0, (float) (distance * (Math.sqrt(2))) / 2);
                params_def.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params_def.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 135 angle animation coordinates set!");
                break;
            case 0:
                animation = new TranslateAnimation(0, -distance, 0, 0);
                params_def.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params_def.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 0 angle animation coordinates set!");
                break;
            case 90:
                animation = new TranslateAnimation(0, 0, 0, distance);
                params_def.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params_def.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 90 angle animation coordinates set!");
                break;
            case 180:
                animation = new TranslateAnimation(0, distance, 0, 0);
                params_def.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params_def.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 180 angle animation coordinates set!");
                break;
            case 45:
                animation = new TranslateAnimation(0, -(float) ((distance * (Math.sqrt(2))) / 2), 0, (float) (distance * (Math.sqrt(2))) / 2);
                params_def.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params_def.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 45 angle animation coordinates set!");
                break;
            default:
                animation = new TranslateAnimation(0, distance, 0, 0);
                Log.d(DEBUG_TAG, "reverse default animation coordinates set! - somethin wrong");
                break;
        }

        animation.setDuration(250);
        final TranslateAnimation finalAnimation = animation;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shadow.setVisibility(View.INVISIBLE);
                dots.setVisibility(View.INVISIBLE);

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                im.clearAnimation();
                im.setLayoutParams(params_def);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        animation.setInterpolator(new DecelerateInterpolator());
        im.setVisibility(View.INVISIBLE);
        im.setAnimation(finalAnimation);

    }

    /**
     * Expands one target: at animation start the view is placed at bottom centre, then translated
     * along the angle by distance over 250 ms with deceleration. A TranslateAnimation only moves
     * the drawing, so onAnimationEnd clears it and applies params_def to put the real view at the
     * end point, then decrements initial_animation_finished and shows shadow and dots.
     */
    private void move_view_to_position_animated(final ImageView im, int angle, float distance, final int width) {

        im.setPivotX(im.getWidth() / 2);
        im.setPivotY(im.getHeight() / 2);
        int matrix_width = im.getWidth();

        TranslateAnimation animation = null;
        final RelativeLayout.LayoutParams params_def= new RelativeLayout.LayoutParams(im.getWidth(), im.getHeight());

        switch (angle) {
                case 0:
                    animation = new TranslateAnimation(0, distance, 0, 0);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Right target: right-aligned with margin width/2 - distance - half the view
                    // width. At 1080 px, distance 360 and a 120 px view, 540 - 360 - 60 = 120, so
                    // its centre is 1080 - 120 - 60 = 900 = 540 + 360, matching the translation.
                    params_def.setMargins(0, 0, (int)(width/2 - distance - (matrix_width/2)), 0);
                    Log.d(DEBUG_TAG, "0 angle animation coordinates set!");
                    break;
                case 90:
                    animation = new TranslateAnimation(0, 0, 0, -distance);
                params_def.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Up target: stays centred, lifted by distance, 360 px on a 1080 px screen.
                    params_def.setMargins(0, 0, 0, (int)distance);
                    Log.d(DEBUG_TAG, "90 angle animation coordinates set!");
                    break;
                case 180:
                    animation = new TranslateAnimation(0, -distance, 0, 0);
                    params_def.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params_def.setMargins((int)(width/2 - distance - (matrix_width/2)), 0, 0, 0);
                    Log.d(DEBUG_TAG, "180 angle animation coordinates set!");
                    break;
                case 135:
                    animation = new TranslateAnimation(0, -(float)((distance*(Math.sqrt(2)))/2), 0, -(float)(distance*(Math.sqrt(2)))/2);
                    params_def.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Up-left target: the ± distance terms cancel, leaving width/2 - half the view
                    // - distance·√2/2. At 1080 px with a 120 px view, 540 - 60 - 254.6 = 225.4
                    // truncates to 225, centring the view at x = 285, about 254.6 px left of
                    // centre, with a 254 px bottom margin.
                    params_def.setMargins((int)(width/2 - distance - (matrix_width/2) + (distance) - (Math.sqrt(2)*distance)/2), 0, 0, (int)((distance*(Math.sqrt(2)))/2));
                Log.d(DEBUG_TAG, "135 angle animation coordinates set!");
                    break;
                case 45:
                    animation = new TranslateAnimation(0 , (float)((distance*(Math.sqrt(2)))/2), 0, -(float)(distance*(Math.sqrt(2)))/2);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_def.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Up-right target mirrors the 135 case from the right edge.
                params_def.setMargins(0, 0, (int)(width/2 - distance - (matrix_width/2) + (distance) - (Math.sqrt(2)*distance)/2), (int)((distance*(Math.sqrt(2)))/2));
                    Log.d(DEBUG_TAG, "45 angle animation coordinates set!");
                    break;
                default:
                    animation = new TranslateAnimation(0 , -distance,0,0);
                    Log.d(DEBUG_TAG, "default animation coordinates set! - somethin wrong");
                    break;
            }

        animation.setDuration(250);
        final TranslateAnimation finalAnimation = animation;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                RelativeLayout.LayoutParams params_center = new RelativeLayout.LayoutParams(im.getWidth(), im.getHeight());
                params_center.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params_center.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params_center.setMargins(0, 0, 0, 0);
                im.setLayoutParams(params_center);

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                im.clearAnimation();
                im.setLayoutParams(params_def);

                initial_animation_finished--;
                shadow.setVisibility(View.VISIBLE);
                dots.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        animation.setInterpolator(new DecelerateInterpolator());
        im.setVisibility(View.VISIBLE);
        im.setAnimation(finalAnimation);

   }

    /**
     * Style passed in as detailStyleObject; repopulateData compares it by identity.
     */
    private DetailStyleModel styleNumberDSM;
    public int final_selected_color_id;
    private Boolean initial_middle_set = false;
    /**
     * matrix1's resting coordinates, recorded on the first press and reused by every later
     * gesture.
     */
    private float initial_middleX = 0, initial_middleY = 0;
    private Boolean origin_of_system_set = false;
    /**
     * Raw screen point of the first move in the current gesture; all offsets of that gesture are
     * measured from here.
     */
    private float origin_of_systemX = 0, origin_of_systemY = 0;
    public int curent_selected_color;

    /**
     * Draws one dot per inner fragment of the current page with selected_frag highlighted; the
     * nr_of_frags argument is replaced by the current page's own count. Each dot is a 14 dp square
     * holding a RoundCircle and a frag_selected image shown only on the selected dot. A count of 0
     * leaves the existing dots untouched; count 3 with selected 1 gives three dots, the middle one
     * overlaid.
     */
    public void set_up_frag_selector(int selected_frag, int nr_of_frags) {

        nr_of_frags = frag_list.get(view_pager_position).nr_of_frags;

        Log.d("andupager:x", "selected_frag: " + selected_frag + " and nr: " + nr_of_frags);

        if (nr_of_frags !=  0) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.fragment_selector);
            ll.removeAllViews();
            float px_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
            int frags_counter = 0;
            for (int i = 0; i < nr_of_frags; i++) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) px_height, (int) px_height);
                RelativeLayout rl = new RelativeLayout(activ);
                // Always true inside the loop, since frags_counter stays below nr_of_frags, so
                // every dot, the last included, gets the 7 dp bottom margin.
                if (frags_counter != nr_of_frags) {
                    params.setMargins(0, 0, 0, (int) (px_height / 2));
                }
                rl.setLayoutParams(params);
                ll.addView(rl);

                RoundCircle rc;
                // The selected dot uses RoundCircle's default constructor, the others the #2d2d2e
                // variant.
                if (frags_counter == selected_frag) {
                    rc = new RoundCircle(activ);
                } else {
                    rc = new RoundCircle(activ, "#2d2d2e", 4);
                }
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int) px_height, (int) px_height);
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                rc.setLayoutParams(p);
                rl.addView(rc);
                ImageView im = new ImageView(activ);
                im.setBackgroundResource(R.drawable.frag_selected);
                RelativeLayout.LayoutParams params_imagine = new RelativeLayout.LayoutParams((int) px_height, (int) px_height);
                params_imagine.addRule(RelativeLayout.CENTER_IN_PARENT);
                im.setLayoutParams(params_imagine);
                im.setVisibility(View.GONE);
                rl.addView(im);

                if (frags_counter == selected_frag) {
                    im.setVisibility(View.VISIBLE);
                }
                frags_counter++;
            }
        }
    }

    /**
     * Fills the colour panel for the current page: refreshes the swatch on the open_colors button,
     * configures the picker with myColorList in single-choice mode and preselects the colour at
     * this page's stored index. confirm_button is rebound on each call, so only the latest page's
     * listener is active.
     */
    private void set_up_colors(List<String> myColorList, View view) {

        Resources r = getResources();
        float px_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
        float px_margins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

        initColorChangerWithAColor(myColorList);

        cp = (ColorPicker) view.findViewById(R.id.color_picker);
        // Picker setup takes 7 as given plus 22 dp and 5 dp converted to pixels for the current
        // density.
        cp.setPickerDimensions(7, (int)px_dimension, (int)px_margins);
        cp.setPickerMode(ColorPicker.SINGLE_CHOICE_MODE);
        cp.setPickerColors(myColorList);
        cp.initialisePicker();
        // See which color was selected before and re-set the selection in the picker dialog
        List<String> tempColorList = new ArrayList<String> ();
        tempColorList.add(myColorList.get(activ.curent_product_selected_color.get(view_pager_position)));
        try {
            cp.setSelection(tempColorList);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        confirm_button = (RelativeLayout) view.findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            // The panel is closed first, so even an empty selection restores price, dots and
            // swiping. A real choice clears any chosen size, stores the colour's index in the
            // picker's list as this page's colour, resets the page, reruns pageSelectedRefresher
            // to redraw swatch and price, and notifies the adapter.
            public void onClick(View v){
                choose_color_container.setVisibility(View.INVISIBLE);
                color_changer_opened = true;
                drop_shadow.setVisibility(View.INVISIBLE);
                price_container.setVisibility(View.VISIBLE);
                fragment_selector.setVisibility(View.VISIBLE);
                pager.setPagingEnabled(true);
                List<String> selectedColors = cp.getSelection();
                if (selectedColors == null)
                    return;
                if (selectedColors.size()==0)
                    return;
                String selectedColor = selectedColors.get(0);

                selected_sku_number = -999;
                activ.curent_product_selected_color.set(view_pager_position, cp.myColorList.indexOf(selectedColor));
                int clicked_frag = view_pager_position;
                frag_list.get(view_pager_position).resetView();

                pageSelectedRefresher(clicked_frag);
                mPagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the swatch inside open_colors with a circle of the selected colour and picks the
     * colour_changer icon by brightness. The sum of red, green and blue decides: at most 382 gives
     * color_changer, above it color_changer_dark. #FFFFFF sums 765 and gets the dark icon; a
     * colour code that fails to parse keeps 381 and gets color_changer.
     */
    private void initColorChangerWithAColor(List<String> myColorList) {

        Resources r = getResources();
        float px_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        // The cast comes before the doubling: 15 dp at density 2.625 is 39.375 px, cast to 39, so
        // the diameter is 78.
        int diameter = (int) px_dimension * 2;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(diameter, diameter);
        RelativeLayout rl = new RelativeLayout(activ);
        rl.setLayoutParams(params);

        RoundInitialCircle ric = new RoundInitialCircle(activ, myColorList.get(activ.curent_product_selected_color.get(view_pager_position)));
        int rgbSum = 381;
        try {
            rgbSum = Color.red(Color.parseColor(myColorList.get(activ.curent_product_selected_color.get(view_pager_position)))) +
                    Color.green(Color.parseColor(myColorList.get(activ.curent_product_selected_color.get(view_pager_position)))) +
                    Color.blue(Color.parseColor(myColorList.get(activ.curent_product_selected_color.get(view_pager_position))));
        }
        catch (Exception e) {

        }
        if (rgbSum <= (365 + 17)) {
            color_changer.setImageDrawable(activ.getResources().getDrawable(R.drawable.color_changer));
        }
        else
            color_changer.setImageDrawable(activ.getResources().getDrawable(R.drawable.color_changer_dark));

        RelativeLayout.LayoutParams params_left = new RelativeLayout.LayoutParams(diameter, diameter);
        params_left.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ric.setLayoutParams(params_left);
        rl.addView(ric);

        try {
            RelativeLayout error_open_colors = (RelativeLayout) view.findViewById(R.id.open_colors);
            error_open_colors.removeAllViews();
        }
        catch (Exception e) {

        }

        RelativeLayout open_colors = (RelativeLayout) view.findViewById(R.id.open_colors);
        open_colors.addView(rl);
    }

    private List<String> filterStockZero(List<String> colorList) {

        List<String> myColorList = new ArrayList<String> ();
        for (String color : colorList) {
            int inStockSkuCount = 0;

            if (activ.detailStyleModelList.get(view_pager_position).options.get(colorList.indexOf(color)).skusList.size() > 0)
                for (DetailStyleSkus skusNumber : activ.detailStyleModelList.get(view_pager_position).options.get(colorList.indexOf(color)).skusList) {
                if (skusNumber.stock > 0)
                    inStockSkuCount++;
            }
            if (inStockSkuCount != 0) {
                myColorList.add(color);
            }
        }

        return myColorList;
    }

    public Boolean color_set = false;
    public Boolean color_changer_opened = false;
    public int selected_color;

    int oldPosition = -2;
    private List<DetailStyleModel> connManagerAddedList;

    /**
     * Creates a new adapter over frag_list, using the child fragment manager because the pages
     * live inside this fragment, and installs the page listener. setCurrentItem runs before the
     * listener is attached, so onPageSelected is then called directly to draw the first page's
     * colours, price and dots, even when curentIndex is 0.
     */
    public void set_view_pager(View view) {

        pager = (CustomViewPager) view.findViewById(R.id.viewPager);
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);

        listener = new ViewPager.OnPageChangeListener() {

            public void onPageSelected(final int position) {
                try {
                    pageSelectedRefresher(position);
                    Log.d("ScrollPagerToEnd", "position is: " + position);

                        // Selecting the last page loads the next batch. The page asked for is
                        // activ.param_page_for_loadDetailStyles plus one: "3" asks for 4, a
                        // non-numeric value counts as 0 and asks for 1, and an empty value asks
                        // for -1 without showing the loading indicator. The number is written back
                        // only when the response arrives.
                        if (position == (frag_list.size() - 1)) {
                            String param = activ.param_page_for_loadDetailStyles;
                            if(!param.equals("")) {
                                ConnectionManager.showLoadingMoreProducts(activ, false);
                            }
                            int final_current_page_int = 0;
                            try {
                                final_current_page_int = Integer.parseInt(param);
                            }
                            catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            final_current_page_int += 1;
                            if (param.equals(""))
                                final_current_page_int = -1;
                            Log.d("ScrollPagerToEnd", "calling page: " + activ.param_page_for_loadDetailStyles);
                            // Category browsing pages through loadDetailStyles with the stored id;
                            // search mode pages through searchStyles with the stored words. Both
                            // callbacks process the response the same way.
                            if (activ.isSearch == false) {
                                final int final_current_page_int_final = final_current_page_int;
                                ConnectionManager.getInstance(activ).loadDetailStyles("" + final_current_page_int,
                                        "" + activ.param_id_for_loadDetailStyles,
                                        ConnectionManager.locale_id,
                                        null, new OnPostExecute() {
                                            @Override
                                            public void onPostExecute(String response) {
                                            try {
                                                Log.d("ScrollPagerToEnd", "getting this response: " + response);
                                                activ.param_page_for_loadDetailStyles = "" + final_current_page_int_final;
                                                try {
                                                    // Appends the new styles: each is parsed and its
                                                    // images sorted by sort_order, the batch is passed
                                                    // through convertToListWithSlicing and added to the
                                                    // activity's list, and one ProductView per added
                                                    // style is created with positions from last_size on.
                                                    // An exception stops processing where it occurs, but
                                                    // the loading indicator is still hidden.
                                                    int last_size = activ.detailStyleModelList.size();
                                                    connManagerAddedList = new ArrayList<DetailStyleModel>();
                                                    JSONObject orig = new JSONObject(response);
                                                    JSONArray styles = orig.optJSONArray("styles");
                                                    if (styles != null) {
                                                        for (int i = 0; i < styles.length(); i++) {
                                                            connManagerAddedList.add(new DetailStyleModel(styles.optJSONObject(i)));
                                                            Log.d("andu:styles", connManagerAddedList.get(i).images.get(0).thumb);
                                                            Collections.sort(connManagerAddedList.get(i).images, new ImageComparator());
                                                        }
                                                    }
                                                    Log.d("slicing", "size before slicing: " + activ.detailStyleModelList.size());
                                                    connManagerAddedList = DetailStyleModel.convertToListWithSlicing(connManagerAddedList, activ.param_id_for_loadDetailStyles);
                                                    activ.detailStyleModelList.addAll(connManagerAddedList);
                                                    // Every style, old and new, is reset to its default
                                                    // colour index, so colours chosen on earlier pages
                                                    // revert after a load.
                                                    int counter2 = 0;
                                                    for(DetailStyleModel dsm : activ.detailStyleModelList) {
                                                        int selected_default = activ.detailStyleModelList.get(counter2).defaultOptionNumber;
                                                        activ.curent_product_selected_color.set(counter2, selected_default);
                                                        counter2++;
                                                    }
                                                    Log.d("slicing", "size after slicing: " + activ.detailStyleModelList.size());
                                                    Log.d("ScrollPagerToEnd", "connManagerAddedList has the size: " + connManagerAddedList.size());
                                                    // From here on listDetailStyleModel holds every
                                                    // loaded style.
                                                    listDetailStyleModel = activ.detailStyleModelList;
                                                    int counter = last_size;
                                                    for (DetailStyleModel dsm : connManagerAddedList) {

                                                        ProductView dsv = new ProductView();
                                                        Bundle bu = new Bundle();
                                                        bu.putInt("position_in_list_DetailStyleModel", counter);
                                                        Log.d("ScrollPagerToEnd", "view added at position: " + counter);
                                                        dsv.setArguments(bu);
                                                        frag_list.add(dsv);
                                                        counter++;
                                                    }
                                                    // Keeps nr_of_frags equal to frag_list.size(), which
                                                    // getCount relies on; notifyDataSetChanged then lets
                                                    // the pager show the new pages.
                                                    nr_of_frags += connManagerAddedList.size();
                                                    Log.d("ScrollPagerToEnd", "nr_ofFrags after adding is: " + nr_of_frags);

                                                    mPagerAdapter.notifyDataSetChanged();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ConnectionManager.hideLoadingMoreProducts();
                                            }
                                            catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                            }
                                        });
                            }
                            else {
                                final int final_current_page_int_final = final_current_page_int;
                                ConnectionManager.getInstance(activ).searchStyles(activ.searchWords,
                                        ConnectionManager.locale_id, "" + final_current_page_int, new OnPostExecute() {
                                            @Override
                                            public void onPostExecute(String response) {
                                                try {
                                                    Log.d("ScrollPagerToEnd", "getting this response: " + response);
                                                    activ.param_page_for_loadDetailStyles = "" + final_current_page_int_final;
                                                    try {
                                                        int last_size = activ.detailStyleModelList.size();
                                                        connManagerAddedList = new ArrayList<DetailStyleModel>();
                                                        JSONObject orig = new JSONObject(response);
                                                        JSONArray styles = orig.optJSONArray("styles");
                                                        if (styles != null) {
                                                            for (int i = 0; i < styles.length(); i++) {
                                                                connManagerAddedList.add(new DetailStyleModel(styles.optJSONObject(i)));
                                                                Log.d("andu:styles", connManagerAddedList.get(i).images.get(0).thumb);
                                                                Collections.sort(connManagerAddedList.get(i).images, new ImageComparator());
                                                            }
                                                        }
                                                        Log.d("slicing", "size before slicing: " + activ.detailStyleModelList.size());
                                                        connManagerAddedList = DetailStyleModel.convertToListWithSlicing(connManagerAddedList, activ.param_id_for_loadDetailStyles);
                                                        activ.detailStyleModelList.addAll(connManagerAddedList);
                                                        int counter2 = 0;
                                                        for(DetailStyleModel dsm : activ.detailStyleModelList) {
                                                            int selected_default = activ.detailStyleModelList.get(counter2).defaultOptionNumber;
                                                            activ.curent_product_selected_color.set(counter2, selected_default);
                                                            counter2++;
                                                        }
                                                        Log.d("slicing", "size after slicing: " + activ.detailStyleModelList.size());
                                                        Log.d("ScrollPagerToEnd", "connManagerAddedList has the size: " + connManagerAddedList.size());
                                                        listDetailStyleModel = activ.detailStyleModelList;
                                                        int counter = last_size;
                                                        for (DetailStyleModel dsm : connManagerAddedList) {

                                                            ProductView dsv = new ProductView();
                                                            Bundle bu = new Bundle();
                                                            bu.putInt("position_in_list_DetailStyleModel", counter);
                                                            Log.d("ScrollPagerToEnd", "view added at position: " + counter);
                                                            dsv.setArguments(bu);
                                                            frag_list.add(dsv);
                                                            counter++;
                                                        }
                                                        nr_of_frags += connManagerAddedList.size();
                                                        Log.d("ScrollPagerToEnd", "nr_ofFrags after adding is: " + nr_of_frags);

                                                        mPagerAdapter.notifyDataSetChanged();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ConnectionManager.hideLoadingMoreProducts();
                                                }
                                                catch (NullPointerException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        }
                }
                catch (IndexOutOfBoundsException e) {
                    // An index error anywhere in the refresh or in the last-page check is logged,
                    // and the rest of the selection handling is skipped.
                    e.printStackTrace();
                    Log.d("IndexOutOf", "INDEX OUT OF BOUNDS ERROR");
                }
            }
            public void onPageScrollStateChanged(int state) {
            }
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        };

        pager.setCurrentItem(curentIndex);
        pager.setOnPageChangeListener(listener);
        listener.onPageSelected(curentIndex);
        activ.listener = listener;
        activ.curentIndex = curentIndex;
        Log.d("andupager:x", "curentIndex is: " + curentIndex);
    }

    /**
     * Ascending by sort_order; equal orders compare as 0, and Collections.sort is stable, so such
     * images keep the order they arrived in.
     */
    private class ImageComparator implements Comparator<DetailStyleImages> {
        @Override
        public int compare(DetailStyleImages image1, DetailStyleImages image2) {
            if (image1.sort_order < image2.sort_order)
                return -1;
            else if (image1.sort_order > image2.sort_order)
                return 1;
            else
                return 0;
        }
    }

    /**
     * Redraws everything tied to the current page: records the position, rebuilds the dots,
     * collects the colour codes of options not flagged stock-zero, shows the colour button unless
     * there is exactly one such colour, and with at least one colour sets up the picker and the
     * price of the stored colour's first SKU.
     */
    private void pageSelectedRefresher(int position) {
        Log.d("andunullactiv", "ProductViewPager - on page selected");
        Log.d("andupager:", "onPageSelected()");
        Log.d("andupager:", "prod_view_pager: " + frag_list.get(position).nr_of_frags);
        view_pager_position = position;
        view_pager_position = position;
        Log.d("andu:selector","on_page_selected");
        activ.on_page_selected_called = true;
        set_up_frag_selector(frag_list.get(position).scrollToPosition, frag_list.get(position).nr_of_frags);
        List<String> info = new ArrayList<String>();
        for (DetailStyleOptions dso : activ.detailStyleModelList.get(view_pager_position).options) {
            if (dso.getIfStockZero() == false)
                info.add(dso.colour_code);
        }
        RelativeLayout help_open_colors = (RelativeLayout) view.findViewById(R.id.help_open_colors);
        open_colors = (RelativeLayout) view.findViewById(R.id.open_colors);

        // Exactly one colour hides the colour button and its helper; zero colours leaves both
        // visible but skips the picker and price below.
        if (info.size() == 1) {
            open_colors.setVisibility(View.GONE);
            help_open_colors.setVisibility(View.GONE);
        }
        else {
            open_colors.setVisibility(View.VISIBLE);
            help_open_colors.setVisibility(View.VISIBLE);
        }

        if(info.size() > 0) {
            set_up_colors(info, view);
            DetailStyleOptions dso = activ.detailStyleModelList.get(view_pager_position).options.get(activ.curent_product_selected_color.get(view_pager_position));
            try {
                // Price entry for the current channel from the first SKU. Equal latest and
                // original prices, compared via their string forms so two nulls also match, hide
                // the gone_if_price_equals block and show only the latest price in black;
                // otherwise black shows the latest and gray the original. A missing SKU or channel
                // price throws IndexOutOfBoundsException, caught here, leaving the previous price
                // text.
                Double a = dso.skusList.get(0).prices.get(getPriceIndexAccordingToLocale(dso.skusList.get(0).prices, activ)).latestsellingprice;
                Double b = dso.skusList.get(0).prices.get(getPriceIndexAccordingToLocale(dso.skusList.get(0).prices, activ)).originalsellingprice;
                if (("" + b).equals("" + a)) {
                    RelativeLayout gone_if_price_equals = (RelativeLayout) view.findViewById(R.id.gone_if_price_equals);
                    gone_if_price_equals.setVisibility(View.GONE);
                    PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, a);
                } else {
                    RelativeLayout gone_if_price_equals = (RelativeLayout) view.findViewById(R.id.gone_if_price_equals);
                    gone_if_price_equals.setVisibility(View.VISIBLE);
                    PriceHelper.setPrice(left_price_black_text, right_price_black_text, euro_black, ConnectionManager.curency_label, a);
                    PriceHelper.setPrice(left_price_gray_text, right_price_gray_text, euro_gray, ConnectionManager.curency_label, b);
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index of the first price whose code equals ConnectionManager.channel_name, or
     * priceList.size() when none does: codes [A, B] with channel B give 1, with channel C give 2,
     * and get(2) then throws in the caller.
     */
    public static int getPriceIndexAccordingToLocale(List<DetailStyleSkusPrice> priceList, MyActivity act) {
        int counter = 0;
        for (DetailStyleSkusPrice dssp : priceList) {
            if (dssp.code.equals(ConnectionManager.channel_name)) {
                return counter;
            }
            counter++;
        }
        return counter;
    }

    /**
     * Serves the prebuilt fragments from frag_list, with nr_of_frags as the page count.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
        super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frag_list.get(position);
        }

        @Override
        public int getCount() {
            return nr_of_frags;
        }

        /**
         * PagerAdapter's default reports every existing page as unchanged, so notifyDataSetChanged
         * only adds pages at the end and never rebuilds the current ones.
         */
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Leaving the screen turns the activity's action bar overlay off; the selector and logo stay
     * hidden here as in onResume.
     */
    public void onPause() {
        super.onPause();
        activ.overlayTrickActionBar(false);
        activ.selector.setVisibility(View.GONE);
        activ.logo.setVisibility(View.GONE);
        Log.d("andupager:", "onPause()");
        Log.d("andupager:", "onPause()");
    }

    public void onResume() {
        super.onResume();
        // Each resume records a screen view named ProductDetailsView/ plus the style number, then
        // turns the overlay back on and hides the action bar's title text.
        activ.sendGoogleAnalyticsScreenView("ProductDetailsView" + "/" + styleNumber);
        activ.overlayTrickActionBar(true);
        activ.selector.setVisibility(View.GONE);
        activ.logo.setVisibility(View.GONE);
        View v = activ.actionBar.findViewById(R.id.actionbar_text);
        v.setVisibility(View.GONE);
        Log.d("andupager:", "onResume()");
    }

    private void setActionBar() {

    }
}
