/*
 * Intro screen that offers register, log in, skip and a benefits dialog. onCreateView keeps the
 * host as MyActivity and wires every view in setViewProps. Register and log in swap in
 * FragmentRegister or FragmentLogin through activ.replaceFragment. Skip records a flag in shared
 * preferences and goes back. onResume and onPause switch the host's action bar overlay on and off.
 */
package com.pelrino.app.AccountLoginFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeAplication;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

public class FragmentIntro extends Fragment {

	RelativeLayout register_button, login, skip;
	MyActivity activ;
	TextView intro_description, register_text, login_text, intro_account_info_text, skip_text;
	private TextView we_is_me_benefits;
	private RelativeLayout we_is_me_benefits_but;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the layout's root are not applied.
		View v = inflater.inflate(R.layout.intro, null, false);
		// The cast throws if the host is not a MyActivity. Every click handler and both lifecycle
		// methods depend on activ.
		activ = (MyActivity) getActivity();
		actionbar_hide(v);
		setViewProps(v);
		return v;
	}

	private void setViewProps(View v) {

		we_is_me_benefits_but = (RelativeLayout) v.findViewById(R.id.we_is_me_benefits_but);
		we_is_me_benefits = (TextView) v.findViewById(R.id.we_is_me_benefits);
		SetFont.setFontGothamMedium(activ, we_is_me_benefits);
		Animations.setPressedColorFeedback(we_is_me_benefits_but, Color.TRANSPARENT, Color.LTGRAY);
		we_is_me_benefits_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both actions go to WeAplication.showWeIsMeBenefits, which runs r1 for its login
				// button and r2 for its register button before dismissing.
				Runnable r1 = new Runnable() {
					@Override
					public void run() {
						activ.replaceFragment(new FragmentLogin());
					}
				};

				Runnable r2 = new Runnable() {
					@Override
					public void run() {
						activ.replaceFragment(new FragmentRegister());
					}
				};

				WeAplication.showWeIsMeBenefits(activ, r1, r2);

			}
		});

		intro_description = (TextView) v.findViewById(R.id.intro_description);
		SetFont.setFontFrankGothicXcmpr(activ, intro_description);

		register_button = (RelativeLayout) v.findViewById(R.id.register_button);
		Animations.setPressedColorFeedback(register_button, Color.BLACK, Color.WHITE);
		register_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activ.replaceFragment(new FragmentRegister());

			}
		});

		login_text = (TextView) v.findViewById(R.id.login_text);

		SetFont.setFontGothamMedium(activ, login_text);

		skip_text = (TextView) v.findViewById(R.id.skip_text);
		SetFont.setFontGothamMedium(activ, skip_text);

		login = (RelativeLayout) v.findViewById(R.id.login);
		skip = (RelativeLayout) v.findViewById(R.id.skip);

		intro_account_info_text = (TextView) v.findViewById(R.id.intro_account_info_text);
		SetFont.setFontGothamBook(activ, intro_account_info_text);

		Animations.setPressedColorFeedback(login, Color.BLACK, Color.WHITE);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activ.replaceFragment(new FragmentLogin());
			}

		});

		Animations.setPressedColorFeedback(skip, Color.BLACK, Color.WHITE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This is the same preference file and key that WeAplication.onCreate resets to
				// false when the user is not logged in. The skip therefore lasts only until the
				// next app start while logged out.
				SharedPreferences prefs = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before onBackPressed leaves
				// this screen.
				prefs.edit().putBoolean("skipped", true).commit();
				activ.onBackPressed();
			}

		});

		register_text = (TextView) v.findViewById(R.id.register_text);
		SetFont.setFontGothamMedium(activ, register_text);

		// Each label is lowercased and then its first character is raised. For example, "LOG IN"
		// becomes "Log in".
		login_text.setText(makeFirstCharUpperCase(TranslationHelper.getTranslationValueForLabel(activ, "label_login_button").toLowerCase()));
		register_text.setText(makeFirstCharUpperCase(TranslationHelper.getTranslationValueForLabel(activ, "label_register").toLowerCase()));
		intro_description.setText(makeFirstCharUpperCase(TranslationHelper.getTranslationValueForLabel(activ, "label_splash_info_account").toLowerCase()));
		skip_text.setText(makeFirstCharUpperCase(TranslationHelper.getTranslationValueForLabel(activ, "label_skip_login").toLowerCase()));
		// The whole text is uppercased first, so makeFirstCharUpperCase changes nothing here and
		// the label stays in capitals.
		we_is_me_benefits.setText(makeFirstCharUpperCase(TranslationHelper.getTranslationValueForLabel(activ, "WE IS ME BENEFITS").toUpperCase()));
		intro_account_info_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "").toUpperCase());


	}

	/**
	 * Returns "" for an empty string and throws on null. Only the first char is changed, so "skip
	 * now" gives "Skip now".
	 */
	public String makeFirstCharUpperCase(String value) {
        return value.length() > 0 ? Character.toUpperCase(value.charAt(0)) + value.substring(1) : "";
	}

	private void actionbar_hide(View v) {


	}

	@Override
	public void onResume() {
		super.onResume();

		// The selector, logo and action bar title are hidden while the intro is showing.
		activ.overlayTrickActionBar(true);
		activ.selector.setVisibility(View.GONE);
		activ.logo.setVisibility(View.GONE);

		activ.actionBar.findViewById(R.id.actionbar_text).setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The overlay is switched off again, but the selector and logo are left hidden.
		activ.overlayTrickActionBar(false);
		activ.selector.setVisibility(View.GONE);
		activ.logo.setVisibility(View.GONE);
	}
}
