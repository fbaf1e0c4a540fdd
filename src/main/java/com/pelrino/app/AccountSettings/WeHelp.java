/*
 * Shows a help menu whose rows open the contact screen, account settings, or a web view titled for
 * terms, privacy policy or FAQ, plus a logout row for signed-in users. onViewCreated looks up the
 * views first. onActivityCreated then fills their labels through the translation helper, adds
 * press feedback and attaches click handlers, so the lookup must already have run. The logged_in
 * flag in the app's private preferences decides whether the logout row and footer show. Confirming
 * logout clears that flag and the skipped flag, opens the intro screen and finishes the host.
 * onResume and onPause switch shared action-bar views on the host activity.
 */
package com.pelrino.app.AccountSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.AccountLogin.Intro;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeChanels.WeChanelsWebView;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

public class WeHelp extends Fragment {

    private TextView settings_text;
    private TextView contact_text;
    private TextView faq_text;
    private TextView privacy_policy_text;
    private TextView general_terms_and_conditions_text;
    private TextView logout_text;
    /**
     * Host activity, cast in onActivityCreated. Every click handler, onResume, onPause and the
     * logout dialog read it, so it stays null until that callback has run.
     */
    private MyActivity activ;

    private RelativeLayout logout_but;
    private RelativeLayout settings_but;
    private RelativeLayout contact_but;
    private RelativeLayout faq_but;
    private RelativeLayout privacy_policy_but;
    private RelativeLayout general_terms_and_conditions_but;
    /**
     * Hidden together with the logout row when the user is not logged in.
     */
    private LinearLayout footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.we_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        general_terms_and_conditions_text = (TextView) view.findViewById(R.id.general_terms_and_conditions_text);
        general_terms_and_conditions_but = (RelativeLayout) view.findViewById(R.id.general_terms_and_conditions_but);
        privacy_policy_text = (TextView) view.findViewById(R.id.privacy_policy_text);
        privacy_policy_but = (RelativeLayout) view.findViewById(R.id.privacy_policy_but);
        faq_text = (TextView) view.findViewById(R.id.faq_text);
        faq_but = (RelativeLayout) view.findViewById(R.id.faq_but);
        contact_text = (TextView) view.findViewById(R.id.contact_text);
        contact_but = (RelativeLayout) view.findViewById(R.id.contact_but);
        settings_text = (TextView) view.findViewById(R.id.settings_text);
        settings_but = (RelativeLayout) view.findViewById(R.id.settings_but);
        logout_text = (TextView) view.findViewById(R.id.homer);
        logout_but = (RelativeLayout) view.findViewById(R.id.home_but);
        footer = (LinearLayout) view.findViewById(R.id.footer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is a MyActivity; any other host throws ClassCastException
        // here.
        activ = (MyActivity) getActivity();
        SetFont.setFontGothamBook(activ, general_terms_and_conditions_text);
        SetFont.setFontGothamBook(activ, privacy_policy_text);
        SetFont.setFontGothamBook(activ, faq_text);
        SetFont.setFontGothamBook(activ, contact_text);
        SetFont.setFontGothamBook(activ, settings_text);
        SetFont.setFontGothamMedium(activ, logout_text);
        // Only the terms label is upper-cased here; the other labels keep the case the translation
        // helper returns.
        general_terms_and_conditions_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_help_general_terms_and_conditions").toUpperCase());
        privacy_policy_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_help_privacy_policy"));
        faq_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_help_faq"));
        contact_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_help_contact"));
        settings_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_help_settings"));
        logout_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_logout"));
        Animations.setPressedColorFeedback(general_terms_and_conditions_but, Color.WHITE, Color.LTGRAY);
        Animations.setPressedColorFeedback(privacy_policy_but, Color.WHITE, Color.LTGRAY);
        Animations.setPressedColorFeedback(faq_but, Color.WHITE, Color.LTGRAY);
        Animations.setPressedColorFeedback(contact_but, Color.WHITE, Color.LTGRAY);
        Animations.setPressedColorFeedback(settings_but, Color.WHITE, Color.LTGRAY);
        // The logout row rests transparent rather than white, unlike the other rows.
        Animations.setPressedColorFeedback(logout_but, Color.TRANSPARENT, Color.LTGRAY);

        contact_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activ.replaceFragment(new WeContact());
            }
        });
        faq_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 92 makes replaceFragmentConsideringPosition attach the upper-cased FAQ
                // title.
                replaceFragmentConsideringPosition(92);
            }
        });
        privacy_policy_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 91 selects the privacy policy title.
                replaceFragmentConsideringPosition(91);
            }
        });
        general_terms_and_conditions_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 90 selects the general terms title.
                replaceFragmentConsideringPosition(90);
            }
        });


        boolean is_logged_in = false;
        SharedPreferences sp_prefs = activ.getSharedPreferences("com.pelsavia.WE",
                Context.MODE_PRIVATE);
        // A missing key reads as false, so a user with no stored flag is treated as logged out.
        is_logged_in = Boolean.valueOf(sp_prefs.getBoolean("logged_in", false));
        // Logged-out users get no logout click listener at all, since the row is gone.
        if (!is_logged_in) {
            logout_but.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        } else {
            logout_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_log_out_dialog();
                }
            });
        }
        settings_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activ.replaceFragment(new AccountSettings());
            }
        });

    }

    /**
     * Builds a WeChanelsWebView whose arguments carry t under "position" and, for 90, 91 or 92, an
     * upper-cased translated title under "title_we_channels". For example, t=91 stores the privacy
     * policy label in capitals. Any other code still opens the view, with a position but no title.
     * The host activity then swaps the new fragment in.
     */
    public void replaceFragmentConsideringPosition(int t) {
        WeChanelsWebView f2 = new WeChanelsWebView();
        Bundle args = new Bundle();
        if (t == 90) {
            args.putString("title_we_channels", TranslationHelper.getTranslationValueForLabel(activ, "label_help_general_terms_and_conditions").toUpperCase());
        }
        if (t == 91) {
            args.putString("title_we_channels", TranslationHelper.getTranslationValueForLabel(activ, "label_help_privacy_policy").toUpperCase());
        }
        if (t == 92) {
            args.putString("title_we_channels", TranslationHelper.getTranslationValueForLabel(activ, "label_help_faq").toUpperCase());
        }
        args.putInt("position", t);
        f2.setArguments(args);
        activ.replaceFragment(f2);
    }


    /**
     * Undoes what onResume set: logo and selector shown again, title text hidden, top_frag
     * cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        activ.logo.setVisibility(View.VISIBLE);
        activ.selector.setVisibility(View.VISIBLE);
        activ.actionbar_text.setVisibility(View.GONE);
        activ.love_container.setGravity(View.GONE);
        activ.top_frag = false;
    }

    /**
     * Runs every time the screen becomes visible. It hides the logo and selector, shows the action
     * bar with the translated help title and sets top_frag. These values stay on the activity
     * until onPause reverses them.
     */
    @Override
    public void onResume() {
        super.onResume();
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.love_container.setGravity(Gravity.NO_GRAVITY);
        activ.actionbar_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_help_menu"));

        activ.actionBar.setVisibility(View.VISIBLE);
        activ.top_frag = true;

    }

    /**
     * Builds a cancelable, translucent, title-less confirm dialog from the logout layout. tv2 gets
     * a font but keeps the text its layout defines.
     */
    private void show_log_out_dialog() {

        final Dialog dialog = new Dialog(activ, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_ok_cancel_logout);

        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
        TextView ok_text = (TextView) dialog.findViewById(R.id.ok_text);
        ok_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_yes").toUpperCase());
        TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_text);
        cancel_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_cancel").toUpperCase());

        SetFont.setFontGothamMedium(activ, tv);
        tv.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_settings_logout_loading"));
        SetFont.setFontGothamMedium(activ, tv2);
        SetFont.setFontGothamMedium(activ, ok_text);
        SetFont.setFontGothamMedium(activ, cancel_text);

        RelativeLayout ok_button = (RelativeLayout) dialog.findViewById(R.id.ok_button);
        RelativeLayout cancel_button = (RelativeLayout) dialog.findViewById(R.id.cancel_button);

        // The button rests at alpha 0 and turns solid white while pressed.
        Animations.setPressedColorFeedback(ok_button, 0x00FFFFFF, Color.WHITE);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the dialog before its host activity finishes. Each
                // commit writes synchronously, so both flags are stored before the intro screen
                // starts.
                dialog.dismiss();
                SharedPreferences sp_prefs = activ.getSharedPreferences("com.pelsavia.WE",
                        Context.MODE_PRIVATE);
                sp_prefs.edit().putBoolean("logged_in", false).commit();
                sp_prefs.edit().putBoolean("skipped", false).commit();
                Intent i = new Intent(getActivity(), Intro.class);
                startActivity(i);
                // Finishing the host removes it from the back stack, so pressing back from the
                // intro does not return here.
                activ.finish();
            }
        });
        Animations.setPressedColorFeedback(cancel_button, 0x00FFFFFF, Color.WHITE);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
