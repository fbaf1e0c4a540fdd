/*
 * Drives account registration: it collects title, names, email, password and birth date, checks
 * them locally, and sends a registration request from a background thread. A successful response
 * starts a chain of callbacks. The newsletter choice is sent first, then the fragment logs in with
 * the same credentials and stores the profile in shared preferences. It then requests a login
 * token, loads the user's settings and the channel list, and leaves the screen by popping the back
 * stack twice. The birth date travels from the dialog to the form through static TextView fields
 * that the nested dialog class writes into.
 */
package com.pelrino.app.AccountLoginFragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.SettingsModel;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeChanels.WeChanelsWebView;
import com.pelrino.app.utils.AccountUtils;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.NotificationUtils;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the sign-up screen. Every network reply comes back through OnPostExecute callbacks,
 * and any UI work they do is posted to the activity with runOnUiThread.
 */
public class FragmentRegister extends Fragment {

    private Context _context;
    private TextView mister, mrs, register_description, date_of_birth_text;
    private TextView accept, accept2;
    /**
     * These are static so the static nested DatePickerFragment can write the chosen date into them
     * without a reference to this fragment. onDestroyView sets them back to null.
     */
    private static TextView monthpicker, daypicker, yearpicker;
    private TextView first_name, last_name, user, password, login_but, text_under_password;
    private ImageView checked_state, checked_state2;
    private RelativeLayout checked_state_container, checked_state_container2;
    private RelativeLayout datepicker_button;
    private MyActivity activ;
    /**
     * Gender sent with the request. It stays male ("m") unless the mrs label is tapped, and each
     * tap on mister or mrs overwrites it.
     */
    private Boolean is_man = true;
    /**
     * Newsletter choice from the first checkbox. It is passed to selectNewsLetter after a
     * successful registration and does not block sign-up.
     */
    private Boolean checked = false;
    /**
     * Terms checkbox state. Registration is only sent while this is true; otherwise the register
     * button shows an accept-terms toast.
     */
    private Boolean checked2 = false;

    /**
     * Last date chosen in the dialog, with the month 1-based. They stay 0 until a date is picked
     * and are not reset when the view is destroyed.
     */
    public static int selected_year = 0, selected_month = 0, selected_day = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with a null parent and without attaching, so the fragment manager
        // adds the returned view itself.
        View v = inflater.inflate(R.layout.register, null, false);

        // The host is cast to MyActivity because later code calls its own members
        // (replaceFragment, resyncCart, settingsChannelList, action bar views). Any other host
        // activity would fail with a ClassCastException here.
        activ = (MyActivity) getActivity();

        _context = getActivity();


        actionbar_hide();


        setView(v);

        return v;
    }


    /**
     * Binds every view, applies translated labels and fonts, and wires all click handlers,
     * including the register flow. It must run before any handler or the date dialog touches the
     * fields.
     */
    private void setView(View v) {
        mister = (TextView) v.findViewById(R.id.mister);
        mrs = (TextView) v.findViewById(R.id.mrs);
        register_description = (TextView) v.findViewById(R.id.register_description);
        first_name = (TextView) v.findViewById(R.id.first_name);
        last_name = (TextView) v.findViewById(R.id.last_name);
        user = (TextView) v.findViewById(R.id.user);
        password = (TextView) v.findViewById(R.id.password);
        login_but = (TextView) v.findViewById(R.id.login_but);
        text_under_password = (TextView) v.findViewById(R.id.text_under_password);
        datepicker_button = (RelativeLayout) v.findViewById(R.id.datepicker_button);
        daypicker = (TextView) v.findViewById(R.id.daypicker);
        monthpicker = (TextView) v.findViewById(R.id.monthpicker);
        yearpicker = (TextView) v.findViewById(R.id.yearpicker);
        accept = (TextView) v.findViewById(R.id.accept);
        checked_state = (ImageView) v.findViewById(R.id.checked_state);
        checked_state_container = (RelativeLayout) v.findViewById(R.id.checked_state_container);
        accept2 = (TextView) v.findViewById(R.id.accept2);
        checked_state2 = (ImageView) v.findViewById(R.id.checked_state2);
        checked_state_container2 = (RelativeLayout) v.findViewById(R.id.checked_state_container2);
        date_of_birth_text = (TextView) v.findViewById(R.id.date_of_birth_text);

        //set translation

        login_but.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_creating_account"));
        register_description.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_register"));
        mister.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_aanspreektitel_man"));
        mrs.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_aanspreektitel_woman"));
        first_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_first_name"));
        last_name.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_last_name"));
        password.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_password_placeholder"));
        user.setHint(TranslationHelper.getTranslationValueForLabel(activ, "label_email_address_placeholder"));
        text_under_password.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_password_requirements"));
        date_of_birth_text.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_birthdate"));
        accept.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_newsletter_signup"));
        accept2.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_register_terms_and_conditions"));

        // This second call on login_but replaces the text set a few lines above, so the button
        // ends up showing the register label.
        login_but.setText(TranslationHelper.getTranslationValueForLabel(activ, "label_register"));

        // A dash means no date has been picked. The register handler checks for exactly this
        // string both to skip the birth-date check and to report empty fields.
        daypicker.setText("-");
        monthpicker.setText("-");
        yearpicker.setText("-");


        // The checkbox captions get the book weight, while the input fields and date parts below
        // get the medium weight, and the register button alone gets bold.
        SetFont.setFontGothamBook(activ, accept);
        SetFont.setFontGothamBook(activ, accept2);

        SetFont.setFontGothamMedium(activ, daypicker);
        SetFont.setFontGothamMedium(activ, yearpicker);
        SetFont.setFontGothamMedium(activ, monthpicker);
        SetFont.setFontGothamMedium(activ, register_description);
        SetFont.setFontGothamMedium(activ, mister);
        SetFont.setFontGothamMedium(activ, mrs);
        SetFont.setFontGothamMedium(activ, first_name);
        SetFont.setFontGothamMedium(activ, last_name);
        SetFont.setFontGothamMedium(activ, user);
        SetFont.setFontGothamMedium(activ, password);

        SetFont.setFontGothamBold(activ, login_but);
        SetFont.setFontGothamBook(activ, text_under_password);


        // Gives the first checkbox container visual feedback when pressed. The second container
        // gets no such feedback.
        Animations.setPressedColorFeedback(checked_state_container, Color.BLACK, Color.WHITE);

        // Toggles the newsletter flag and swaps the checkbox image so the icon and the boolean
        // stay in step. Each tap flips both together.
        checked_state_container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checked) {
                    checked_state.setImageResource(R.drawable.checked);
                    checked = true;
                } else {
                    checked_state.setImageResource(R.drawable.checked_not);
                    checked = false;
                }
            }
        });

        // Same toggle for the terms checkbox. Its flag gates whether the register request is sent
        // at all.
        checked_state_container2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checked2) {
                    checked_state2.setImageResource(R.drawable.checked);
                    checked2 = true;
                } else {
                    checked_state2.setImageResource(R.drawable.checked_not);
                    checked2 = false;
                }
            }
        });

        accept2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the terms caption opens the in-app web view instead of toggling the
                // checkbox. The bundle tells that fragment which entry to show and that it was
                // opened from the activity.
                WeChanelsWebView termsWebView = new WeChanelsWebView();
                Bundle language = new Bundle();
                language.putString("fromActivity", "fromActivity");
                language.putInt("position", 94);
                termsWebView.setArguments(language);
                activ.replaceFragment(termsWebView);
            }
        });

        // Pressing the date row opens the dialog through show_timePicker. The chosen values come
        // back through the static TextViews.
        Animations.setPressedColorFeedback(datepicker_button, Color.BLACK, Color.WHITE);

        datepicker_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                show_timePicker();
            }
        });

        // Marks mister as selected by giving it the highlight drawable and clearing mrs, so only
        // one title looks selected at a time.
        mister.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mister.setBackground(getResources().getDrawable(R.drawable.selected_register));
                mrs.setBackground(null);
                is_man = true;
            }
        });

        // Mirror of the mister handler: highlights mrs, clears mister, and switches the gender
        // sent to the server to "f".
        mrs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mrs.setBackground(getResources().getDrawable(R.drawable.selected_register));
                mister.setBackground(null);
                is_man = false;
            }
        });


        // Register flow: birth-date check, required-field and password checks, the terms gate, and
        // then the background registration request. Each failing check shows a toast and stops
        // without any network call.
        login_but.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v1) {

                // Plays the push-up animation on the pressed button for feedback, before any
                // validation runs.
                Animation myAnim = AnimationUtils.loadAnimation(_context, R.anim.push_up_in);

                v1.setAnimation(myAnim);

                // Compares the picked date with today, but only when a year was chosen. A dash
                // year is left for the empty-field check below.
                if (!yearpicker.getText().toString().equals("-")) {
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    // The month text is 1-based and Calendar.MONTH is 0-based, hence the minus one
                    // in the next branches. For example, in the current year with today's month
                    // index 2, a picked month of 4 gives 4 - 1 = 3 > 2, so the date is rejected as
                    // future.
                    if (Integer.parseInt(yearpicker.getText().toString()) > year) {
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_birthday_must_be_in_past"), Toast.LENGTH_LONG).show();
                        return;
                    } else if (Integer.parseInt(yearpicker.getText().toString()) == year &&
                            (Integer.parseInt(monthpicker.getText().toString()) - 1) > month) {
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_birthday_must_be_in_past"), Toast.LENGTH_LONG).show();
                        return;
                    } else if (Integer.parseInt(yearpicker.getText().toString()) == year &&
                            (Integer.parseInt(monthpicker.getText().toString()) - 1) == month &&
                            Integer.parseInt(daypicker.getText().toString()) > day) {
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_birthday_must_be_in_past"), Toast.LENGTH_LONG).show();
                        return;
                    }

                }

                // Single pipes evaluate every operand, but with no side effects the outcome is the
                // same as with ||. Any empty name, email or password, or a dash in any date part,
                // fails here.
                if ((user.getText().toString().equals("")) | (last_name.getText().toString().equals("")) | (first_name.getText().toString().equals("")) | (password.getText().toString().equals("")) | (daypicker.getText().toString().equals("-")) | (yearpicker.getText().toString().equals("-")) | (monthpicker.getText().toString().equals("-"))) {
                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "error_fill_all_fields"), Toast.LENGTH_LONG).show();
                } else if (password.getText().length() <= 7) {
                    // A password of 7 or fewer characters fails this check, so at least 8 are
                    // needed. The toast reuses the requirements label shown under the field.
                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_password_requirements"), Toast.LENGTH_LONG).show();
                } else {
                    // Only with the terms box ticked does the spinner appear and the request go
                    // out.
                    if (checked2) {
                        // The spinner is shown on the UI thread before the worker thread starts.
                        // Each callback path below is responsible for hiding it again.
                        ConnectionManager.showLoading(_context, true);
                        // The request is started from a plain Thread rather than from the click
                        // handler.
                        new Thread() {

                            public void run() {

                                // The server takes gender as a single letter: "m" while is_man is
                                // true, otherwise "f".
                                String gender;
                                if (is_man) {
                                    gender = "m";
                                } else {
                                    gender = "f";
                                }
                                String day = daypicker.getText().toString();
                                String month = monthpicker.getText().toString();
                                // One-digit day and month texts are padded to two digits. With
                                // year text Y, month "3" and day "7", the birthday string becomes
                                // "Y-03-07", while a month of "11" is left unchanged.
                                if (day.length() < 2) {
                                    day = "0" + day;
                                }
                                if (month.length() < 2) {
                                    month = "0" + month;
                                }
                                String birthday = yearpicker.getText().toString() + "-" + month + "-" + day;

                                // The email is trimmed but the names and password are sent as
                                // typed. The same trimmed email is used again for the newsletter
                                // call and the auto-login.
                                ConnectionManager.getInstance(_context).register_login(activ, user.getText().toString().trim(), last_name.getText().toString(), first_name.getText().toString(), password.getText().toString(), gender, birthday, new OnPostExecute() {
                                    @Override
                                    public void onPostExecute(final String result) {
                                        // A null result hides the spinner and ends the flow
                                        // without any message to the user.
                                        if (result == null) {
                                            activ.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ConnectionManager.hideLoading();
                                                }
                                            });
                                            return;
                                        }
                                        // Logs the full registration response under the "andu:"
                                        // tag before parsing it.
                                        Log.d("andu:", result);

                                        // Parsing and all toasts run inside runOnUiThread, so the
                                        // UI is touched on the main thread whichever thread
                                        // delivered the result.
                                        activ.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {

                                                    final JSONObject resultJSON = new JSONObject(result);

                                                    // A "fault" object means registration failed. Any
                                                    // other JSON object is taken as success.
                                                    if (resultJSON.optJSONObject("fault") != null) {
                                                        JSONObject faultObj = resultJSON.optJSONObject("fault");

                                                        // Each known fault type maps to its own translated
                                                        // toast. The checks are independent ifs, so an
                                                        // unknown type shows nothing but still reaches
                                                        // hideLoading below.
                                                        if (faultObj.optString("type").equals("InvalidEmailException")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_email_exception"), Toast.LENGTH_LONG).show();

                                                        }
                                                        if (faultObj.optString("type").equals("InvalidPasswordException")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();

                                                        }
                                                        if (faultObj.optString("type").equals("InvalidUsernameException")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_username_exception"), Toast.LENGTH_LONG).show();

                                                        }
                                                        if (faultObj.optString("type").equals("InvalidMessageException")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_message_exception"), Toast.LENGTH_LONG).show();

                                                        }
                                                        if (faultObj.optString("type").equals("UsernameAlreadyInUseException")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_username_exists_exception"), Toast.LENGTH_LONG).show();

                                                        }
                                                        // For this fault type the reason is in
                                                        // details.StatusMsg. The code compares it with fixed
                                                        // strings to pick an email, first-name or last-name
                                                        // format message.
                                                        if (faultObj.optString("type").equals("HookStatusException")) {

                                                            // optJSONObject returns null when "details" is
                                                            // missing or is not an object.
                                                            JSONObject detailsObj = faultObj.optJSONObject("details");
                                                            if (detailsObj.optString("StatusMsg").equals("email[@regexp]")) {
                                                                //email bad format
                                                                Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_register_account_failed_email"), Toast.LENGTH_LONG).show();

                                                            }
                                                            if (detailsObj.optString("StatusMsg").equals("firstname[@regexp]")) {
                                                                //firstname bad format

                                                                Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_register_account_failed_firstname"), Toast.LENGTH_LONG).show();

                                                            }
                                                            if (detailsObj.optString("StatusMsg").equals("lastname[@regexp]")) {
                                                                //lastname bad format
                                                                Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_register_account_failed_lastname"), Toast.LENGTH_LONG).show();

                                                            }
                                                        }
                                                    } else {
                                                        //register successful

                                                        Runnable afterNewsletter = new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                // Auto-login receives the registration response, but
                                                                // the login in autoLogIn sends only the stored email
                                                                // and password.
                                                                autoLogIn(resultJSON);
                                                            }
                                                        };

                                                        // The newsletter choice is posted first, and
                                                        // autoLogIn runs from that request's callback
                                                        // whatever its result. So login waits for the
                                                        // newsletter call to finish.
                                                        selectNewsLetter(checked, afterNewsletter);


                                                    }

                                                    // Hides the spinner as soon as the result is
                                                    // handled. On success this happens while the
                                                    // newsletter request is still in flight, and
                                                    // autoLogIn shows a new spinner later.
                                                    ConnectionManager.hideLoading();

                                                } catch (JSONException e) {
                                                    // Unparsable JSON only prints the stack trace and
                                                    // hides the spinner; the user sees no toast on this
                                                    // path.
                                                    e.printStackTrace();
                                                    ConnectionManager.hideLoading();
                                                }
                                            }
                                        });
                                    }
                                });


                            }
                        }.start();
                    } else {
                        // Shown when the terms box is not ticked, after all field checks have
                        // passed.
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_error_register_accept_terms"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    /**
     * Logs in with the email and password still in the form. On success it stores the profile,
     * then chains token, settings and channel requests. Each step starts inside the previous
     * step's callback, so the order is fixed: login, token, settings, channels.
     */
    private void autoLogIn(final JSONObject jsonObject) {

        // Shows the spinner using the activity. Each nested request below shows it again before it
        // starts.
        ConnectionManager.showLoading(activ, true);

        // The email is trimmed here the same way as for registration, so both requests use the
        // same account name.
        ConnectionManager.getInstance(_context).post_login(_context, user.getText().toString().trim(), password.getText().toString(), new OnPostExecute() {
            @Override
            public void onPostExecute(final String result) {
                // All response handling moves to the UI thread, since it shows toasts and later
                // navigates back.
                activ.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null login reply hides the spinner and stops the chain silently.
                        if (result == null) {
                            ConnectionManager.hideLoading();
                            return;
                        }
                        try {
                            final JSONObject resultJSON = new JSONObject(result);

                            // On a login fault, the server's own message is shown as is. getString
                            // throws if the fault has no message, which lands in the catch below.
                            if (resultJSON.optJSONObject("fault") != null) {
                                JSONObject fObj = resultJSON.optJSONObject("fault");
                                // getString throws a JSONException if "message" is missing. That
                                // sends control to the catch below, which shows the generic
                                // translated error instead.
                                Toast.makeText(_context, fObj.getString("message"), Toast.LENGTH_LONG).show();
                            } else {
                                //send parse parameters
                                NotificationUtils.saveParseAttributes(resultJSON);

                                // The model is built from the login response and stored on the
                                // shared ConnectionManager, then read back so the prefs below use
                                // the model's parsed fields.
                                ConnectionManager.getInstance(_context).setUserModel(new UserModel(activ, resultJSON));
                                UserModel u = ConnectionManager.getInstance(_context).getUserModel();
                                Toast.makeText(_context, "Welcome " + u.first_name + "!", Toast.LENGTH_LONG).show();
                                // Profile fields from the model, plus the password typed in the
                                // form, go into one private preferences file. The same file is
                                // read again below for the token and customer number.
                                SharedPreferences preferences = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("_v", u._v);
                                editor.putString("birthday", u.birthday);
                                editor.putString("customer_no", u.customer_no);
                                editor.putString("email", u.email);
                                editor.putString("password", password.getText().toString());
                                editor.putString("first_name", u.first_name);
                                editor.putString("gender", u.gender);
                                editor.putString("job_title", u.job_title);
                                editor.putString("last_login_time", u.last_login_time);
                                editor.putString("last_name", u.last_name);
                                editor.putString("last_visit_time", u.last_visit_time);
                                editor.putString("preferred_locale", u.preferred_locale);
                                editor.putString("previous_login_time", u.previous_login_time);
                                editor.putString("previous_visit_time", u.previous_visit_time);
                                // logged_in is set to true here, before the token and channel
                                // steps; those later steps write the same flag again.
                                editor.putBoolean("logged_in", true);
                                // commit writes synchronously, so the values are on disk before
                                // the token request reads the same file.
                                editor.commit();

                                // The token request sends the raw login response together with the
                                // device id and the manufacturer and model strings from Build.
                                String s_uniqueId = AccountUtils.getUniqueId(activ);
                                String s_manufacturer = Build.MANUFACTURER;
                                String s_model = Build.MODEL;
                                ConnectionManager.showLoading(_context, true);
                                // Passes the unparsed login result string, not the parsed JSON
                                // object, along with the device details.
                                ConnectionManager.getInstance(_context).setUserGetToken(_context, result, s_uniqueId, s_manufacturer, s_model, new OnPostExecute() {

                                    @Override
                                    public void onPostExecute(String result) {
                                        if (result != null) {
                                            try {
                                                // the response carries the login token, so it is not logged
                                                Log.d("login_user_token", "login token response received");

                                                SharedPreferences preferences = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = preferences.edit();

                                                // optString gives an empty string when login_token
                                                // is absent, and that empty value is still stored.
                                                JSONObject jsonObject = new JSONObject(result);
                                                String login_token = jsonObject.optString("login_token");
                                                editor.putString("login_token", login_token);
                                                editor.commit();

                                                // Reads the token and customer number back from
                                                // preferences. The fallback strings only appear if a
                                                // key was never written.
                                                preferences = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                                login_token = preferences.getString("login_token", "no login token");
                                                String customer_number = preferences.getString("customer_no", "no customer_no");


                                                ConnectionManager.showLoading(activ, true);
                                                // Asks for the user's settings with the stored
                                                // customer number and token. The reply becomes a
                                                // SettingsModel whose default_channel decides which
                                                // channel counts as selected.
                                                ConnectionManager.getInstance(activ).getImages(activ, customer_number, login_token, new OnPostExecute() {

                                                    @Override
                                                    public void onPostExecute(final String result) {
                                                        if (result != null) {
                                                            Log.d("settings_get", "geting: " + result);
                                                            try {
                                                                JSONObject jsonObject1 = new JSONObject(result);
                                                                // sm is final so the nested channel callback can
                                                                // compare each channel with its default_channel.
                                                                final SettingsModel sm = new SettingsModel(jsonObject1);

                                                                ConnectionManager.showLoading(activ, true);
                                                                // The channel list is fetched only after the
                                                                // settings reply has been parsed.
                                                                ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {

                                                                    @Override
                                                                    public void onPostExecute(String result) {
                                                                        if (result != null) {
                                                                            Log.d("all_channels", "Response from server is: " + result);
                                                                            try {
                                                                                JSONObject jO = new JSONObject(result);

                                                                                JSONArray jA = jO.optJSONArray("channels");

                                                                                // Replaces the activity's shared channel list
                                                                                // instead of adding to it. A missing "channels"
                                                                                // array leaves it empty because of the null guard in
                                                                                // the loop.
                                                                                activ.settingsChannelList = new ArrayList<>();
                                                                                // The null check sits inside the loop condition, so
                                                                                // a missing array gives zero iterations instead of
                                                                                // an exception.
                                                                                for (int i = 0; jA != null && i < jA.length(); i++) {
                                                                                    activ.settingsChannelList.add(new SettingsChannelModel(jA.optJSONObject(i)));
                                                                                }
                                                                                // Stays true while no channel is selected. It then
                                                                                // triggers the fallback branch below, which does the
                                                                                // same welcome and navigation.
                                                                                Boolean isFirst = true;

                                                                                for (SettingsChannelModel c : activ.settingsChannelList) {

                                                                                    // Matches by text: the channel id is turned into a
                                                                                    // string and compared with default_channel. For
                                                                                    // example, id 5 matches only the exact string "5".
                                                                                    if (sm.default_channel.equals("" + c.id))
                                                                                        c.isSelected = true;

                                                                                    // Runs once for each channel flagged as selected,
                                                                                    // including channels flagged before this loop. Each
                                                                                    // run sets logged_in, shows the welcome toast and
                                                                                    // pops the back stack twice.
                                                                                    if (c.isSelected) {
                                                                                        isFirst = false;
                                                                                        SharedPreferences sharedPreferences = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                                                                        SharedPreferences.Editor ed = sharedPreferences.edit();

                                                                                        ed.putBoolean("logged_in", true);
                                                                                        ed.commit();

                                                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_welcome_android") + " " + u.first_name + "!", Toast.LENGTH_LONG).show();

                                                                                        // Two back presses leave the register screen and the
                                                                                        // screen below it, then the cart is synced again.
                                                                                        activ.onBackPressed();
                                                                                        activ.onBackPressed();
                                                                                        activ.resyncCart(null, false);
                                                                                    }
                                                                                }
                                                                                // Used when no channel matched. It uses the editor
                                                                                // opened after the token was stored, writes
                                                                                // logged_in, and then welcomes and navigates the
                                                                                // same way.
                                                                                if (isFirst) {
                                                                                    editor.putBoolean("logged_in", true);
                                                                                    editor.commit();
                                                                                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_welcome_android") + " " + u.first_name + "!", Toast.LENGTH_LONG).show();

                                                                                    activ.onBackPressed();
                                                                                    activ.onBackPressed();
                                                                                    activ.resyncCart(null, false);

                                                                                }

                                                                            } catch (JSONException e) {
                                                                                // A malformed channel reply logs a marker line and
                                                                                // reuses the invalid-password label as a general
                                                                                // error toast.
                                                                                e.printStackTrace();
                                                                                Log.d("login_bug", "------------------------settings failed!!!--------------------------");
                                                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }

                                                                        // Hides the spinner whether or not the channel reply
                                                                        // was null or failed to parse.
                                                                        ConnectionManager.hideLoading();
                                                                    }
                                                                });
                                                            } catch (JSONException e) {
                                                                // A settings reply that fails to parse reuses the
                                                                // invalid-password toast and does not fetch
                                                                // channels.
                                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                        // Runs right after getAllChannels is started, so it
                                                        // can hide the spinner before the channel reply
                                                        // arrives.
                                                        ConnectionManager.hideLoading();
                                                    }
                                                });


                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();

                                            }


                                        } else {
                                            // A null token reply shows the generic translated
                                            // error and skips the settings and channel steps.
                                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                        }
                                        // Runs after the settings request is only started, not
                                        // finished.
                                        ConnectionManager.hideLoading();
                                    }
                                });
                            }
                            // Runs as soon as the token request is started, and also after a login
                            // fault toast, so the spinner state depends on which request last
                            // showed or hid it.
                            ConnectionManager.hideLoading();

                        } catch (JSONException e) {
                            // Malformed login JSON hides the spinner and shows the generic
                            // translated error.
                            e.printStackTrace();
                            ConnectionManager.hideLoading();
                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Shows the date dialog under the fragment tag "timePicker". The result comes back through
     * onDateSet on DatePickerFragment.
     */
    public void show_timePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activ.getSupportFragmentManager(), "timePicker");
    }

    /**
     * Static nested dialog, so the fragment manager can recreate it without an outer instance.
     * That is why it writes to the outer class's static fields instead of instance fields.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datepicker = new DatePickerDialog(getActivity(), this,
                    year, month, day);

            // Caps the picker at the current moment, so the dialog cannot pick a future date. The
            // register handler still checks the date again.
            datepicker.getDatePicker().setMaxDate(new Date().getTime());

            return datepicker;
        }

        /**
         * Copies the picked date into the three form TextViews as unpadded numbers, with the month
         * converted to 1-based. It also stores the values in the static selected_* fields.
         */
        @Override
        public void onDateSet(DatePicker view, int y, int mo, int d) {
            Boolean isEnabled = false;
            // Note that the month in DatePicker is index 0 based
            // Calendar month is starting with January = 0 and therefore the
            // selected month needs to be incremented by 1 here

            int month = mo + 1;

            String date =

                    y + "-" + month + "-" + d;

            // The day is written without padding, for example "7". The register thread adds the
            // leading zero when it builds the birthday string.
            daypicker.setText(d + "");
            selected_day = d;
            monthpicker.setText(month + "");
            selected_month = month;
            yearpicker.setText(y + "");
            selected_year = y;

        }
    }


    private void actionbar_hide() {

    }

    /**
     * Maps the newsletter flag to "1" or "0" and posts it with the trimmed email. The given
     * runnable then runs on the UI thread whatever the result, even null.
     */
    private void selectNewsLetter(Boolean checked, final Runnable afterNewsLetterSelect) {

        String newsLetterString;
        if (checked) {
            newsLetterString = "1";
        } else {
            newsLetterString = "0";
        }
        // Trimmed the same way as the email sent for registration and login, so all three requests
        // use the same address.
        String email = user.getText().toString().trim();


        ConnectionManager.getInstance(activ).updateEloquaSubscription(email, newsLetterString, new OnPostExecute() {

            @Override
            public void onPostExecute(String result) {
                // The result is ignored, so auto-login continues even if the subscription call
                // failed.
                activ.runOnUiThread(afterNewsLetterSelect);

            }
        });


    }

    /**
     * While this screen is visible, the activity's action bar is put in overlay mode and its
     * selector, logo and title text are hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The local copy shadows the field, and both refer to the same activity.
        MyActivity activ = this.activ;
        activ.overlayTrickActionBar(true);
        activ.selector.setVisibility(View.GONE);
        activ.logo.setVisibility(View.GONE);
        activ.actionBar.findViewById(R.id.actionbar_text).setVisibility(View.GONE);
    }

    /**
     * Leaves overlay mode when the fragment pauses but keeps the selector and logo hidden. The
     * title text is not restored here.
     */
    @Override
    public void onPause() {
        super.onPause();

        MyActivity activ = this.activ;
        activ.overlayTrickActionBar(false);
        activ.selector.setVisibility(View.GONE);
        activ.logo.setVisibility(View.GONE);
    }

    /**
     * Clears the static view references when the view is torn down, so the static fields do not
     * keep views from this layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        monthpicker = null;
        daypicker = null;
        yearpicker = null;
    }


}
