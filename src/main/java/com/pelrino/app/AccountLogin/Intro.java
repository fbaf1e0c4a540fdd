/*
 * Shows the entry screen only when neither the "logged_in" nor the "skipped" flag is set in the
 * "com.pelsavia.WE" preferences; otherwise it hands over to the shop at once. Login and register
 * are each wrapped in one Runnable, which both their own buttons and the benefits dialog run, so
 * every path opens the same screens. Skip writes the "skipped" flag before leaving, so later
 * launches pass straight through the check in onCreate.
 */
package com.pelrino.app.AccountLogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeAplication;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.ResourcesHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

/**
 * Entry screen for a user who is neither logged in nor has skipped: register, login or skip. A
 * logged-in or skipped user goes straight on to MyActivity.
 */
public class Intro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("com.pelsavia.WE", MODE_PRIVATE);
        // Both flags default to false, so a fresh install with no stored preferences shows the
        // entry screen.
        if (prefs.getBoolean("logged_in", false) || prefs.getBoolean("skipped", false)) {
            openShop();
            // Returning here keeps setContentView and setViewProps from running on an activity
            // that openShop has already finished.
            return;
        }
        setContentView(R.layout.intro);
        // The background pictures of the login and register screens are fetched at the start.
        ResourcesHelper.getInstance(this).downloadImages(this, null, null, false);
        setViewProps();
    }

    private void setViewProps() {
        // Login and register start their screen on top of this one without finishing it, so back
        // from either returns to the entry screen.
        final Runnable login_pressed = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intro.this, AccountLogin.class));
            }
        };
        final Runnable register_pressed = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intro.this, Register.class));
            }
        };

        RelativeLayout we_is_me_benefits_but = (RelativeLayout) findViewById(R.id.we_is_me_benefits_but);
        TextView we_is_me_benefits = (TextView) findViewById(R.id.we_is_me_benefits);
        SetFont.setFontGothamMedium(this, we_is_me_benefits);
        Animations.setPressedColorFeedback(we_is_me_benefits_but, Color.TRANSPARENT, Color.LTGRAY);
        // The dialog gets the same two runnables, so a choice made there opens the same screen as
        // the matching button.
        we_is_me_benefits_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeAplication.showWeIsMeBenefits(Intro.this, login_pressed, register_pressed);
            }
        });

        RelativeLayout register_button = (RelativeLayout) findViewById(R.id.register_button);
        Animations.setPressedColorFeedback(register_button, Color.BLACK, Color.WHITE);
        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register_pressed.run();
            }
        });

        RelativeLayout login = (RelativeLayout) findViewById(R.id.login);
        Animations.setPressedColorFeedback(login, Color.BLACK, Color.WHITE);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_pressed.run();
            }
        });

        RelativeLayout skip = (RelativeLayout) findViewById(R.id.skip);
        Animations.setPressedColorFeedback(skip, Color.BLACK, Color.WHITE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before openShop finishes this
                // activity. Once set, the check in onCreate skips this screen on every later
                // launch.
                getSharedPreferences("com.pelsavia.WE", MODE_PRIVATE).edit().putBoolean("skipped", true).commit();
                openShop();
            }
        });

        TextView intro_description = (TextView) findViewById(R.id.intro_description);
        TextView login_text = (TextView) findViewById(R.id.login_text);
        TextView register_text = (TextView) findViewById(R.id.register_text);
        TextView skip_text = (TextView) findViewById(R.id.skip_text);
        TextView intro_account_info_text = (TextView) findViewById(R.id.intro_account_info_text);
        SetFont.setFontFrankGothicXcmpr(this, intro_description);
        SetFont.setFontGothamMedium(this, login_text);
        SetFont.setFontGothamMedium(this, register_text);
        SetFont.setFontGothamMedium(this, skip_text);
        SetFont.setFontGothamBook(this, intro_account_info_text);

        // Every text is looked up through TranslationHelper by label key rather than read from the
        // layout.
        login_text.setText(TranslationHelper.getTranslationValueForLabel(this, "label_login_button"));
        register_text.setText(TranslationHelper.getTranslationValueForLabel(this, "label_register"));
        intro_description.setText(TranslationHelper.getTranslationValueForLabel(this, "label_splash_info_account"));
        skip_text.setText(TranslationHelper.getTranslationValueForLabel(this, "label_skip_login"));
        we_is_me_benefits.setText(TranslationHelper.getTranslationValueForLabel(this, "WE IS ME BENEFITS").toUpperCase());
        intro_account_info_text.setText(TranslationHelper.getTranslationValueForLabel(this, "").toUpperCase());
    }

    private void openShop() {
        Intent intent = new Intent(this, MyActivity.class);
        // With CLEAR_TOP, an existing MyActivity in the task is brought forward and the activities
        // above it are removed. Finishing Intro afterwards keeps back from the shop from landing
        // on this screen again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
