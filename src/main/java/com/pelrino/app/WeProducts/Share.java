/*
 * Shares the product on display to Twitter. onViewCreated builds the message once from the
 * product's commercial name and the shown image URL, fills the views and wires the button. The
 * button either posts right away or opens BaseTwitterActivity and raises post_after_sign_in.
 * onResume runs again when that activity closes, and it posts then only if a token now exists.
 * post shows the loading overlay and hands the message to T4JTwitterFunctions; its callback hides
 * the overlay and reports the translated outcome both in share_result and in a toast.
 */
package com.pelrino.app.WeProducts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.BaseTwitterActivity;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.T4JTwitterFunctions;
import com.pelrino.app.utils.TranslationHelper;

/**
 * Shares the shown product on Twitter: its commercial name and the URL of the image the user was
 * on. Without a stored Twitter access token the sign-in opens first, and the post goes out when
 * this screen is back.
 */
public class Share extends Fragment {

    /**
     * The app's Twitter consumer credentials. Placeholders, like the other credentials in the code.
     */
    public static final String TW_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    public static final String TW_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";

    /**
     * Set in onCreateView; onViewCreated, post and the lifecycle methods all read it, so they
     * depend on onCreateView having run first.
     */
    private MyActivity activ;
    private ImageView share_image;
    private TextView share_title;
    private TextView share_message;
    private RelativeLayout share_twitter;
    private TextView share_twitter_text;
    private TextView share_result;

    /**
     * Filled once in onViewCreated and sent unchanged by every post, including one made after
     * sign-in.
     */
    private String message;
    /**
     * Set while the Twitter sign-in runs, so the post is made once it is done.
     */
    private boolean post_after_sign_in = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_product, container, false);
        activ = (MyActivity) getActivity();
        share_image = (ImageView) view.findViewById(R.id.share_image);
        share_title = (TextView) view.findViewById(R.id.share_title);
        share_message = (TextView) view.findViewById(R.id.share_message);
        share_twitter = (RelativeLayout) view.findViewById(R.id.share_twitter);
        share_twitter_text = (TextView) view.findViewById(R.id.share_twitter_text);
        share_result = (TextView) view.findViewById(R.id.share_result);
        SetFont.setFontFrankGothicXcmpr(activ, share_title);
        SetFont.setFontGothamBook(activ, share_message);
        SetFont.setFontGothamBold(activ, share_twitter_text);
        SetFont.setFontGothamMedium(activ, share_result);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = Info.getCommercialName(Info.getShownProduct(activ));
        String image = Info.getShownImage(activ);
        // With title "Coat" and image "a.jpg" the message is "Coat a.jpg". With no shown image it
        // is just "Coat".
        message = image == null ? title : title + " " + image;

        share_title.setText(title);
        share_message.setText(message);
        share_twitter_text.setText(Info.label(activ, "label_share_twitter", "SHARE ON TWITTER"));
        ImageLoader.getInstance().displayImage(image, share_image, activ.getOptions(false, R.drawable.back_white));

        Animations.setPressedColorFeedback(share_twitter, 0xFF1DA1F2, 0xFF0C7ABF);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseTwitterActivity.isConnected(activ)) {
                    // The flag must be raised before the sign-in activity starts, because onResume
                    // reads it when this screen comes back. The return keeps this tap from posting
                    // without a token.
                    post_after_sign_in = true;
                    startActivity(new Intent(activ, BaseTwitterActivity.class));
                    return;
                }
                post();
            }
        });
    }

    private void post() {
        // Clears the previous attempt's outcome, so a stale success or failure is not shown while
        // the new post is pending.
        share_result.setText("");
        ConnectionManager.showLoading(activ, false);
        T4JTwitterFunctions.postToTwitter(activ, activ, TW_CONSUMER_KEY, TW_CONSUMER_SECRET, message,
                new T4JTwitterFunctions.TwitterPostResponse() {
                    @Override
                    public void OnResult(Boolean success) {
                        // The overlay comes down before the outcome is shown, on success and on
                        // failure alike.
                        ConnectionManager.hideLoading();
                        String result = success
                                ? Info.label(activ, "label_share_posted", "Posted on Twitter.")
                                : Info.label(activ, "label_share_not_posted", "Could not post on Twitter.");
                        share_result.setText(result);
                        Toast.makeText(activ, result, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from sign-in, because onPause hands the
        // screen back to the pager each time.
        Info.showOverPager(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_share_matrix"));
        // Back from the Twitter sign-in: post only if it stored a token.
        if (post_after_sign_in) {
            // Lowered before the token check, so a cancelled sign-in does not trigger a post on a
            // later resume.
            post_after_sign_in = false;
            if (BaseTwitterActivity.isConnected(activ)) {
                post();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also runs when the sign-in activity covers this screen; onResume puts the overlay back
        // afterwards.
        Info.backToPager(activ);
    }
}
