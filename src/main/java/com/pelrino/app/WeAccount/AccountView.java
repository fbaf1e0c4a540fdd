/*
 * Shows the member account screen: a card with the customer's name, email and a QR code built from
 * the customer number, five labelled tiles, and a central tile shown only when online.
 * Connectivity is sampled once in onCreateView, and that snapshot drives set_up_view, the tile and
 * offline-label visibility in onViewCreated, and the synthetic tap sent in onResume. onResume
 * registers a connectivity receiver and reshapes the host activity's action bar; onPause undoes
 * both, so the two must stay paired. Two helpers slide a tile out along one of five angles and
 * back, swapping layout params at the ends of each 250 ms translation.
 */
package com.pelrino.app.WeAccount;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.MyCart.MyCart;
import com.pelrino.app.R;
import com.pelrino.app.utils.ChangeWeServer;
import com.pelrino.app.utils.Constants;
import com.pelrino.app.utils.ImageViewWithText;
import com.pelrino.app.utils.NetworkReciever;
import com.pelrino.app.utils.QRCodeEncoder.QRCodeEncoder;
import com.pelrino.app.utils.ResourcesHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.Comparator;

public class AccountView extends Fragment {

    /**
     * Created in onResume and unregistered in onPause; it is null until the first resume, which is
     * why onPause checks it.
     */
    NetworkReciever networkReciever;
    private View mainView;
    private static final String DEBUG_TAG = "matrix_debug";
    MyActivity activ;
    /**
     * Decremented by one each time a slide-out animation in move_view_to_position_animated ends.
     */
    public int initial_animation_finished = 0;
    private RelativeLayout dots;
    private ImageViewWithText matrix1;
    private ImageView matrix2;
    private ImageView matrix3;
    private ImageView matrix4;
    private ImageView matrix5;
    private ImageView matrix6;
    private ImageView close;
    private ImageView shadow;
    private TextView matrix2_text;
    private TextView matrix3_text;
    private TextView matrix4_text;
    private TextView matrix5_text;
    private TextView matrix6_text;
    private ImageView dots1;
    private ImageView dots2;
    private ImageView dots3;
    private ImageView dots4;
    private float initial_middleX, initial_middleY;
    private TextView membercard_offline;
    private TextView memberCard_text;
    private ImageView membercard_QRCode;
    private TextView membercard_customerName;
    private TextView membercard_customerEmail;
    private boolean initial_middle_set = false;
    private int width_of_screen;
    private int height_of_screen;
    public int switcher = -1;
    public Boolean critical_dist_flag = false;
    private Boolean origin_of_system_set = false;
    private float origin_of_systemX = 0, origin_of_systemY = 0;
    /**
     * Connectivity sampled once in onCreateView and not updated when the network changes, so the
     * receiver in onResume compares live state against it to detect a switch from offline to
     * online.
     */
    private Boolean checkNetworkConnectivity = false;
    private ProgressBar webViewLoader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        if (mainView != null) {
            // A previously inflated view may still be attached to an earlier container; detaching
            // it keeps it from lingering in that parent when a fresh view is inflated and returned
            // below.
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null)
                parent.removeView(mainView);
        }
        // Inflating with a null root returns the layout unattached; the fragment manager adds it
        // to the container itself.
        mainView = inflater.inflate(R.layout.we_account_view, null, false);
        activ = (MyActivity) getActivity();
        // Must be set before onViewCreated, since set_up_view and the visibility choices there
        // read this snapshot.
        checkNetworkConnectivity = activ.networkConnectivity();
        return mainView;
    }

    /**
     * Runs after onCreateView has returned mainView, so activ and the connectivity snapshot are
     * already available here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        set_up_view(view);

        webViewLoader = (ProgressBar)view.findViewById(R.id.web_view_progress);

        memberCard_text = (TextView) view.findViewById(R.id.membercard_text);
        SetFont.setFontGothamBold(activ, memberCard_text);

        membercard_QRCode = (ImageView) view.findViewById(R.id.membercard_QRCode);
        membercard_customerName = (TextView) view.findViewById(R.id.membercard_customerName);
        SetFont.setFontGothamBold(activ, membercard_customerName);
        membercard_customerEmail = (TextView) view.findViewById(R.id.membercard_customerEmail);
        SetFont.setFontGothamBook(activ, membercard_customerEmail);
        // post defers the check until after layout, when getLineCount reflects the email text set
        // further down in this method. post already runs on the UI thread, so the inner
        // runOnUiThread executes its body straight away.
        membercard_customerEmail.post(new Runnable() {
            @Override
            public void run() {
                activ.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Line_Count",Integer.toString(membercard_customerEmail.getLineCount()));
                        // When the email wraps, the break is forced right after the '@':
                        // 'name@host' becomes 'name@' and 'host' on two lines. With no '@',
                        // indexOf gives -1 and the newline is inserted at position 0.
                        if(membercard_customerEmail.getLineCount()>1)
                        {
                            String oldString = membercard_customerEmail.getText().toString();
                            int emailPostion = oldString.indexOf("@");

                            String newString = new StringBuilder(oldString).insert(emailPostion+1, "\n").toString();
                            membercard_customerEmail.setText(newString);

                        }
                    }
                });

            }
        });
        // The name, email and customer number shown on the card come from a UserModel built from
        // these private preferences.
        SharedPreferences sharedPrefs = activ.getSharedPreferences("com.pelsavia.WE", activ.MODE_PRIVATE);
        UserModel user = new UserModel(sharedPrefs);

        membercard_customerName.setText(String.format("%s %s",user.first_name,user.last_name));
        membercard_customerEmail.setText(user.email);

        QRCodeEncoder encoder2 = null;
        // The QR payload is the customer number wrapped in a fixed prefix and suffix. It is
        // rendered at 140 dp converted to pixels, so the code keeps the same physical size across
        // screen densities.
        encoder2 = new QRCodeEncoder("2670"+user.customer_no+"D", null, "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), (int)Constants.dpToPx(getResources(),140));
        Bitmap bitmap2 = null;
        // If encoding fails, the stack trace is printed and the QR image view keeps whatever it
        // already showed.
        try {
            bitmap2 = encoder2.encodeAsBitmap();
            membercard_QRCode.setImageBitmap(bitmap2);
        } catch (WriterException e) {
            e.printStackTrace();
        }


        membercard_offline = (TextView) view.findViewById(R.id.membercard_offline);
        SetFont.setFontGothamBook(activ, membercard_offline);
        // Offline, translations are loaded from local storage first, so the label lookups below
        // have data to read.
        if (!checkNetworkConnectivity) {
            Log.d("NO_INTERNET", "Load translations from local storage");
            TranslationHelper.getTranslations(activ);

        }
        // A lookup that returns the key itself is treated as a missing translation, so the
        // layout's default text is kept. The tile labels further down are set without this check.
        if (!"label_membercard_offline".equals(TranslationHelper.getTranslationValueForLabel(activ, "label_membercard_offline"))) {
            membercard_offline.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_membercard_offline"));
        }

        matrix1 = (ImageViewWithText) view.findViewById(R.id.matrix1);
        // The central tile's number is reset to 0 each time the view is built.
        matrix1.writeNumber(0);
        close = (ImageView) view.findViewById(R.id.close);
        // Online shows the central tile and the activity's action bar; offline hides them and the
        // close button and shows the offline notice. The loader starts hidden in both cases.
        if (checkNetworkConnectivity) {
            matrix1.setVisibility(View.VISIBLE);
            membercard_offline.setVisibility(View.GONE);
            webViewLoader.setVisibility(View.GONE);
            activ.actionBar.setVisibility(View.VISIBLE);
        } else {
            matrix1.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
            membercard_offline.setVisibility(View.VISIBLE);
            webViewLoader.setVisibility(View.GONE);
            activ.actionBar.setVisibility(View.GONE);

        }
        shadow = (ImageView) view.findViewById(R.id.drop_shadow);
        matrix2 = (ImageView) view.findViewById(R.id.matrix2);
        matrix3 = (ImageView) view.findViewById(R.id.matrix3);
        matrix4 = (ImageView) view.findViewById(R.id.matrix4);
        matrix5 = (ImageView) view.findViewById(R.id.matrix5);
        matrix6 = (ImageView) view.findViewById(R.id.matrix6);
        matrix2_text = (TextView) view.findViewById(R.id.matrix2_text);
        matrix2_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_settings"));
        matrix3_text = (TextView) view.findViewById(R.id.matrix3_text);
        matrix3_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_saved_items_wishlist"));
        matrix4_text = (TextView) view.findViewById(R.id.matrix4_text);
        matrix4_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_my_profile"));
        matrix5_text = (TextView) view.findViewById(R.id.matrix5_text);
        matrix5_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_my_cupons"));
        matrix6_text = (TextView) view.findViewById(R.id.matrix6_text);
        matrix6_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_account_order_history"));
        SetFont.setFontGothamBold(activ, matrix2_text);
        SetFont.setFontGothamBold(activ, matrix3_text);
        SetFont.setFontGothamBold(activ, matrix4_text);
        SetFont.setFontGothamBold(activ, matrix5_text);
        SetFont.setFontGothamBold(activ, matrix6_text);
        dots1 = (ImageView) view.findViewById(R.id.dots1);
        dots2 = (ImageView) view.findViewById(R.id.dots2);
        dots3 = (ImageView) view.findViewById(R.id.dots3);
        dots4 = (ImageView) view.findViewById(R.id.dots4);
        shadow = (ImageView) view.findViewById(R.id.drop_shadow);
        dots = (RelativeLayout) view.findViewById(R.id.draw_lines);
        // getSize gives the usable window size in pixels, which sizes the dot strips below.
        Display display = activ.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width_of_screen = size.x;
        height_of_screen = size.y;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Each side margin is width/2 - width/3 in integer division, about a sixth of the screen.
        // On a 1080 px wide screen that is 540 - 360 = 180 px, leaving the middle 720 px for the
        // strips. One params object is shared by all four strips.
        params.setMargins(width_of_screen / 2 - width_of_screen / 3, 0, width_of_screen / 2 - width_of_screen / 3, 0);
        dots1.setLayoutParams(params);
        dots2.setLayoutParams(params);
        dots3.setLayoutParams(params);
        dots4.setLayoutParams(params);

    }


    private void getMyProfile() {
        activ.replaceFragment(new ProfileView());
    }


    // angle selects the direction of translation (0, 45, 90, 135 or 180 degrees)
    // lp holds the layout params of the position after the animation
    private void move_view_to_position_animated(final ImageView matrix, final int angle, final float distance, final int screen_width) {
        // Uses the tile's measured size at call time, so this must run after layout; a zero size
        // would give zero-sized final layout params.
        final int matrix_width = matrix.getWidth();
        // Height is taken as at least the width, so a tile shorter than it is wide gets a square
        // box for its pivot and final layout.
        final int matrix_height = (matrix.getHeight() < matrix_width) ? matrix_width : matrix.getHeight();
        Log.d(DEBUG_TAG, "Matrix id is " + Integer.toString(matrix.getId()) + " Width :" + Integer.toString(matrix_width) + " Height : " + Integer.toString(matrix_height));


        // sets user view in the position after animation with the oposite layout params
        // of reverse animation
        Animation animation;
        matrix.setPivotX(matrix_width / 2);
        matrix.setPivotY(matrix_height / 2);

        // Describes the tile's resting place once the translation ends; each case anchors it to a
        // parent edge so the tile stays where the animation left it.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(matrix_width, matrix_height);


        switch (angle) {
            case 0:
                // fromX toX fromY toY
                animation = new TranslateAnimation(0, distance, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The right margin puts the tile's centre distance pixels right of screen centre.
                // With a 1080 px screen, a 200 px tile and distance 300, it is 540 - 300 - 100 =
                // 140, so the centre sits at 1080 - 140 - 100 = 840 = 540 + 300.
                lp.setMargins(0, 0, (int) (screen_width / 2 - distance - matrix_width / 2), 0);
                Log.d(DEBUG_TAG, "0 angle animation coordinates set!");
                break;
            case 45:
                double distance45 = distance;
                // A diagonal move of length distance splits into equal x and y parts of
                // distance·√2/2, about 0.707·distance; upward is negative y.
                animation = new TranslateAnimation(0, (float) (distance45 * Math.sqrt(2)) / 2, 0, -(float) (distance45 * Math.sqrt(2)) / 2);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The +distance and -distance cancel, leaving screen_width/2 - matrix_width/2 -
                // 0.707·distance. For 1080, 200 and 300 that is 540 - 100 - 212 = 228 px on the
                // right, with a 212 px bottom margin matching the upward shift.
                lp.setMargins(0, 0, (int) (screen_width / 2 - distance - matrix_width / 2 + distance - Math.sqrt(2) * distance45 / 2.0), (int) ((distance45 * Math.sqrt(2)) / 2));
                Log.d(DEBUG_TAG, "45 angle animation coordinates set!");
                break;
            case 90:
                // startX endX startY endY
                animation = new TranslateAnimation(0, 0, 0, -(distance));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The tile stays horizontally centred and is lifted by the rounded distance.
                lp.setMargins(0, 0, 0, Math.round(distance));
                Log.d(DEBUG_TAG, "90 angle animation coordinates set!");
                break;
            case 135:
                double distance135 = distance;
                animation = new TranslateAnimation(0, -(float) (distance135 * Math.sqrt(2)) / 2, 0, -(float) (distance135 * Math.sqrt(2)) / 2);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Mirror of the 45 degree case, measured from the left edge instead of the right.
                lp.setMargins((int) (screen_width / 2 - distance - matrix_width / 2 + distance - Math.sqrt(2) * distance135 / 2.0), 0, 0, (int) ((distance135 * Math.sqrt(2)) / 2));

                Log.d(DEBUG_TAG, "135 angle animation coordinates set!");
                break;
            case 180:

                animation = new TranslateAnimation(0, -(distance), 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins((int) (screen_width / 2 - distance - matrix_width / 2), 0, 0, 0);
                Log.d(DEBUG_TAG, "180 angle animation coordinates set!");
                break;

            default:
                animation = new TranslateAnimation(0, -(distance), 0, 0);
                Log.d(DEBUG_TAG, "default animation coordinates set! - somethin wrong");
                break;
        }
        animation.setDuration(250); // animation duration


        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // set margins to 0 in order to get the right rich but keeping the same location
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        matrix_width, matrix_height
                );
                // Resetting to bottom centre with zero margins makes the translation start from
                // the centre rather than from wherever earlier params left the tile.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, 0, 0);

                matrix.setLayoutParams(params);


            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // The finished animation is cleared and the tile takes its anchored params, so its
                // resting place now comes from layout rather than from the translation.
                matrix.clearAnimation();
                matrix.setLayoutParams(lp);
                initial_animation_finished--;
                // The shadow and dot strips appear only once a tile has finished sliding out; the
                // reverse helper hides them again when it starts.
                shadow.setVisibility(View.VISIBLE);
                dots.setVisibility(View.VISIBLE);

            }
        });
        animation.setInterpolator(new DecelerateInterpolator());
        // setAnimation attaches the animation without starting it at once, unlike startAnimation;
        // the tile is made visible first so it can be drawn while moving.
        matrix.setVisibility(View.VISIBLE);
        matrix.setAnimation(animation);
    }

    /**
     * Wires the action bar controls from the connectivity snapshot. Online, the cart count is
     * copied from the activity's badge and the bag opens the cart; offline, both click listeners
     * are removed. It is called on view creation and again on every resume, so the copied count is
     * refreshed then.
     */
    private void set_up_view(View v) {
        ImageView menu = (ImageView) v.findViewById(R.id.menu_sm);
        TextView cart_number = (TextView) v.findViewById(R.id.cart_number);
        ImageView shopping_bag = (ImageView) v.findViewById(R.id.shopping_bag);
        if (checkNetworkConnectivity) {
            try {
                menu.setOnClickListener(new View.OnClickListener() {
                    // The menu gets a listener with an empty body, so tapping it does nothing
                    // here.
                    @Override
                    public void onClick(View v) {
                    }
                });
                cart_number.setText(activ.cart_number.getText().toString());
                shopping_bag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activ.replaceFragment(new MyCart());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            menu.setOnClickListener(null);
            shopping_bag.setOnClickListener(null);
        }

    }

    /**
     * Undoes move_view_to_position_animated. Each case translates back by the same vector in the
     * opposite direction, then rests the tile at bottom centre with zero margins.
     */
    private void revert_view_to_position_animated(final ImageView matrix, final int angle, final float distance, final int screen_width) {

        matrix.setPivotX(matrix.getWidth() / 2);
        matrix.setPivotY(matrix.getHeight() / 2);

        final int matrix_width = matrix.getWidth();
        // Unlike the move helper, the height here is used as measured, without the square minimum.
        final int matrix_height = matrix.getHeight();


        // sets user view back to the initial position even if user sets away his finger from the screen
        Animation animation;
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(matrix_width, matrix_height);

        switch (angle) {

            case 0:
                animation = new TranslateAnimation(0, -distance, 0, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 0 angle animation coordinates set!");
                break;
            case 45:
                double distance45 = distance;
                animation = new TranslateAnimation(0, -(float) (distance45 * Math.sqrt(2)) / 2, 0, (float) (distance45 * Math.sqrt(2)) / 2);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 45 angle animation coordinates set!");
                break;
            case 90:
                animation = new TranslateAnimation(0, 0, 0, distance);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 90 angle animation coordinates set!");
                break;
            case 135:
                double distance135 = distance;
                animation = new TranslateAnimation(0, (float) (distance135 * Math.sqrt(2)) / 2, 0, (float) (distance135 * Math.sqrt(2)) / 2);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 135 angle animation coordinates set!");
                break;
            case 180:

                animation = new TranslateAnimation(0, distance, 0, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, 0);
                Log.d(DEBUG_TAG, "reverse 180 angle animation coordinates set!");
                break;

            default:
                animation = new TranslateAnimation(0, distance, 0, 0);
                Log.d(DEBUG_TAG, "reverse default animation coordinates set! - somethin wrong");
                break;
        }
        animation.setDuration(250); // animation duration
        animation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {
                // The shadow and dot strips are hidden as soon as the tile starts returning.
                shadow.setVisibility(View.INVISIBLE);
                dots.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // After clearing, the centred params put the tile back at its starting place.
                matrix.clearAnimation();
                matrix.setLayoutParams(lp);

            }
        });
        animation.setInterpolator(new DecelerateInterpolator());
        matrix.setVisibility(View.INVISIBLE);
        matrix.setAnimation(animation);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the activity's default action bar look and clears top_frag, reversing what
        // onResume set.
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        setIconWhiteActionBar(false);
        activ.overlayTrickActionBar(false);
        Bundle bundle = this.getArguments();
        activ.top_frag = false;
        // Unregisters only if onResume created a receiver, keeping register and unregister calls
        // paired across pause and resume.
        if (networkReciever != null) {
            getActivity().unregisterReceiver(networkReciever);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-run on each resume so the cart badge copy and listeners follow the current activity
        // state.
        set_up_view(mainView);
        /*Load the image of this fragment from resources helper*/
        Bitmap bmp = ResourcesHelper.getImageBitmap(activ, "background-image-url");
        // If the helper has no background image, the layout's own background stays.
        if (bmp != null) {
            ((ImageView) mainView.findViewById(R.id.ivBackground)).setImageBitmap(bmp);
        }


        // Each connectivity broadcast toggles the central tile, action bar, offline notice and
        // loader between the online and offline layouts.
        networkReciever = new NetworkReciever(activ, new NetworkReciever.Reciever() {
            @Override
            public void stateChanged(Boolean connected) {

                if (connected) {
                    matrix1.setVisibility(View.VISIBLE);
                    membercard_offline.setVisibility(View.GONE);
                    activ.actionBar.setVisibility(View.VISIBLE);
                    webViewLoader.setVisibility(View.VISIBLE);
                } else {
                    matrix1.setVisibility(View.GONE);
                    activ.actionBar.setVisibility(View.GONE);
                    membercard_offline.setVisibility(View.VISIBLE);
                    webViewLoader.setVisibility(View.GONE);
                }

                if (connected) {
                    // Going online after the screen was built offline calls
                    // ChangeWeServer.killApplication. A connection that was already present at
                    // creation only updates visibility.
                    if (checkNetworkConnectivity.booleanValue() != connected.booleanValue())
                        ChangeWeServer.killApplication(activ);

                }
            }
        });
        // Subscribes to the system connectivity-change broadcast; onPause unregisters it.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReciever, intentFilter);
        // While this screen is on top, the logo, selector and love container are hidden and the
        // action bar title is shown.
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.love_container.setVisibility(View.GONE);
        setIconWhiteActionBar(false);
        activ.overlayTrickActionBar(true);
        Bundle bundle = this.getArguments();
        // Marks this fragment as the top one for the activity; onPause resets it.
        activ.top_frag = true;

        // The tap is sent only when the screen was built online, since the tile is hidden offline.
        // Posting waits until the tile is laid out before the events are dispatched.
        if (checkNetworkConnectivity) {
            // simulate a tap on matrix1 (down, move, up)
            matrix1.post(new Runnable() {

                @Override
                public void run() {
                    activ.runOnUiThread(new Runnable() {
                        public void run() {
                            // MotionEvent parameters are DownTime, EventTime, Action, X, Y, MetaState
                            long downTime = System.currentTimeMillis();
                            long eventTime = downTime + 1;
                            MotionEvent motionEvent = MotionEvent.obtain(
                                    downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0
                            );
                            // Each event is delivered synchronously to the tile at local point
                            // (0,0). Event times step by 2 ms: down at +1, move at +3 and up at +5
                            // from downTime.
                            matrix1.dispatchTouchEvent(motionEvent);
                            motionEvent = MotionEvent.obtain(
                                    downTime + 2, eventTime + 2, MotionEvent.ACTION_MOVE, 0, 0, 0
                            );
                            matrix1.dispatchTouchEvent(motionEvent);
                            motionEvent = MotionEvent.obtain(
                                    downTime + 4, eventTime + 4, MotionEvent.ACTION_UP, 0, 0, 0
                            );
                            matrix1.dispatchTouchEvent(motionEvent);
                        }
                    });
                }
            });

        }
    }

    /**
     * Switches the menu and bag icons and the cart count colour between white and dark variants.
     * Both branches hide actionbar_text in the action bar, and both callers here pass false.
     */
    private void setIconWhiteActionBar(boolean white) {
        if (white) {
            ((ImageView) activ.actionBar.findViewById(R.id.menu_sm)).setImageDrawable(getResources().getDrawable(R.drawable.white_menu));
            ((ImageView) activ.actionBar.findViewById(R.id.shopping_bag)).setImageDrawable(getResources().getDrawable(R.drawable.white_we_bag));
            ((TextView) activ.actionBar.findViewById(R.id.cart_number)).setTextColor(Color.parseColor("#ffffff"));
            TextView view = (TextView) activ.actionBar.findViewById(R.id.actionbar_text);
            view.setVisibility(View.GONE);
        } else {
            ((ImageView) activ.actionBar.findViewById(R.id.menu_sm)).setImageDrawable(getResources().getDrawable(R.drawable.toggle_sm));
            ((ImageView) activ.actionBar.findViewById(R.id.shopping_bag)).setImageDrawable(getResources().getDrawable(R.drawable.we_bag));
            ((TextView) activ.actionBar.findViewById(R.id.cart_number)).setTextColor(Color.parseColor("#000000"));
            TextView view = (TextView) activ.actionBar.findViewById(R.id.actionbar_text);
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Orders style images by ascending sort_order, returning 0 when two values are equal.
     */
    private class ImageComparator implements Comparator<DetailStyleImages> {

        @Override
        public int compare(DetailStyleImages o1, DetailStyleImages o2) {
            if (o1.sort_order < o2.sort_order) return -1;
            if (o1.sort_order > o2.sort_order) return 1;
            return 0;
        }

    }

}
