/*
 * Collects a new account's title, names, email, password and birth date, checks them on the
 * device, registers them with the server and then signs the user in. The register button's handler
 * validates the form and runs the registration on a background thread. Replies come back through
 * runOnUiThread, where the JSON is read and translated error toasts are shown. On success,
 * selectNewsLetter sends the newsletter choice and then calls autoLogIn. autoLogIn chains the
 * login, token, settings and channel requests, each started from the previous callback, before it
 * opens MyActivity. The nested DatePickerFragment writes the chosen date into the three picker
 * TextViews, which both the validation and the birth-date string read back.
 */
package com.pelrino.app.AccountLogin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.SettingsModel;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.AccountUtils;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.NotificationUtils;
import com.pelrino.app.utils.ResourcesHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the registration screen; setView looks up every view once and keeps it in a
 * field, so click handlers and later network callbacks can read the form.
 */
public class Register extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; callbacks cast it back to Register to reach runOnUiThread.
     */
    private Context _context;
    /**
     * Same instance as _context, typed as Register for calls that need the activity itself.
     */
    private Register activ;

    private TextView register_description;
    private TextView mister;
    private TextView mrs;
    /**
     * Title choice; it starts true, so an untouched form is sent with gender "m", and the
     * mister/mrs handlers switch it.
     */
    private Boolean is_man = true;

    private TextView first_name;
    private TextView last_name;
    private TextView user;
    private TextView password;

    private TextView text_under_password;
    private TextView date_of_birth_text;

    private TextView login_but;
    private RelativeLayout datepicker_button;
    private TextView daypicker;
    private TextView monthpicker;
    private TextView yearpicker;

    /**
     * Last picked birth date, written by DatePickerFragment with a 1-based month; these are
     * static, so they are shared by every Register instance.
     */
    public static int selected_day;
    public static int selected_month;
    public static int selected_year;

    private RelativeLayout checked_state_container;
    private RelativeLayout checked_state_container2;
    private ImageView checked_state;
    private ImageView checked_state2;
    /**
     * Newsletter choice, sent as "1" or "0" by selectNewsLetter after a successful registration;
     * starts false.
     */
    private Boolean checked = false;
    /**
     * Terms acceptance; registration only starts while this is true.
     */
    private boolean checked2 = false;

    private TextView accept;
    private TextView accept2;

    /**
     * Rebuilt from the channels response in autoLogIn each time that response arrives.
     */
    private ArrayList<SettingsChannelModel> settingsChannelList;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts a customer JWT fetch or refresh before the layout is set; the callback is empty,
        // so the result is left to whatever ConnectionManager keeps.
        ConnectionManager.getInstance(_context).getOrRefreshCustomerJWTToken(new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {
            }
        });
        setContentView(R.layout.register);
        // Keeps the keyboard hidden when the screen opens and resizes the window when it does
        // appear, so the form stays reachable above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also closes any keyboard already open for this window.
        inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        // setView's handlers and every network callback below go through these two fields.
        _context = this;
        activ = this;
        actionbar_hide();
        setView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads a stored background image kept under this key; when none is returned, the layout's
        // own background stays.
        Bitmap bitmap = ResourcesHelper.getImageBitmap(this, "background-image-url");
        if (bitmap != null){
            ImageView ibg =(ImageView) findViewById(R.id.ivBackground);
            ibg.setImageBitmap(bitmap);
        }
    }

    //---------------------Set Up the view---------------------------------------------------
    private void setView() {

        // Binds every form view, applies translated labels, hints and fonts, and installs the
        // click handlers that drive the whole registration flow.
        mister = (TextView) findViewById(R.id.mister);
        mrs = (TextView) findViewById(R.id.mrs);
        register_description = (TextView) findViewById(R.id.register_description);

        first_name = (TextView) findViewById(R.id.first_name);
        last_name = (TextView) findViewById(R.id.last_name);
        user = (TextView) findViewById(R.id.user);
        password = (TextView) findViewById(R.id.password);

        login_but = (TextView) findViewById(R.id.login_but);

        text_under_password = (TextView) findViewById(R.id.text_under_password);

        datepicker_button = (RelativeLayout) findViewById(R.id.datepicker_button);
        daypicker = (TextView) findViewById(R.id.daypicker);
        monthpicker = (TextView) findViewById(R.id.monthpicker);
        yearpicker = (TextView) findViewById(R.id.yearpicker);

        accept = (TextView) findViewById(R.id.accept);
        checked_state = (ImageView) findViewById(R.id.checked_state);
        checked_state_container = (RelativeLayout) findViewById(R.id.checked_state_container);
        accept2 = (TextView) findViewById(R.id.accept2);
        checked_state2 = (ImageView) findViewById(R.id.checked_state2);
        checked_state_container2 = (RelativeLayout) findViewById(R.id.checked_state_container2);
        date_of_birth_text = (TextView) findViewById(R.id.date_of_birth_text);
        // Each text comes from TranslationHelper by key; the button is set again below from
        // label_register, and that is the text that remains.
        login_but.setText(TranslationHelper.getTranslationValueForLabel(this,"label_creating_account"));
        register_description.setText(TranslationHelper.getTranslationValueForLabel(this,"label_register"));
        mister.setText(TranslationHelper.getTranslationValueForLabel(this,"label_aanspreektitel_man"));
        mrs.setText(TranslationHelper.getTranslationValueForLabel(this,"label_aanspreektitel_woman"));
        first_name.setHint(TranslationHelper.getTranslationValueForLabel(this,"label_first_name"));
        last_name.setHint(TranslationHelper.getTranslationValueForLabel(this,"label_last_name"));
        password.setHint(TranslationHelper.getTranslationValueForLabel(this,"label_password_placeholder"));
        user.setHint(TranslationHelper.getTranslationValueForLabel(this,"label_email_address_placeholder"));
        text_under_password.setText(TranslationHelper.getTranslationValueForLabel(this,"label_password_requirements"));
        date_of_birth_text.setText(TranslationHelper.getTranslationValueForLabel(this,"label_birthdate"));
        accept.setText(TranslationHelper.getTranslationValueForLabel(this,"label_newsletter_signup"));
        login_but.setText(TranslationHelper.getTranslationValueForLabel(this,"label_register"));
        // =======================================================================
        // HTML on TERMS AND CONDITIONS:
        // that is for the privacy policy and terms and conditions
        // ===================================================================================
        String string_shown_partially = TranslationHelper.getTranslationValueForLabel(this,"label_register_terms_and_conditions"); //text containing partial part
        String privacyLinkText = TranslationHelper.getTranslationValueForLabel(this,"label_privacy_partial");
        String termsLinkText = TranslationHelper.getTranslationValueForLabel(this,"label_terms_partial");
        String privacy_link = TranslationHelper.getTranslationValueForLabel(activ,"label_help_privacy_policy_url");
        String general_link = TranslationHelper.getTranslationValueForLabel(activ,"label_help_general_terms_and_conditions_url");
        String replace_string = string_shown_partially.replace(privacyLinkText, "<a href='" + privacy_link + "'>" + privacyLinkText + "</a>");
        replace_string = replace_string.replace(termsLinkText, "<a href='" + general_link + "'>" + termsLinkText + "</a>");
        // Html.fromHtml turns the anchors into link spans; LinkMovementMethod below makes them
        // open when tapped.
        accept2.setText(Html.fromHtml(replace_string));

        accept2.setClickable(true);
        accept2.setLinksClickable(true);

        // Links in the terms text are drawn in white.
        accept2.setLinkTextColor(ContextCompat.getColor(this, R.color.white));
        // Also turns any bare web address in the text into a link.
        Linkify.addLinks(accept2, Linkify.WEB_URLS);
        accept2.setMovementMethod(LinkMovementMethod.getInstance());
        // The newsletter tick and its label are hidden, yet checked still toggles through its
        // container's click handler.
        checked_state.setVisibility(View.GONE);
        accept.setVisibility(View.GONE);

        // "-" marks an unpicked date part; the validation checks for this exact string.
        daypicker.setText("-");
        monthpicker.setText("-");
        yearpicker.setText("-");

        SetFont.setFontGothamBook(this, accept);

        SetFont.setFontGothamMedium(this, daypicker);
        SetFont.setFontGothamMedium(this, yearpicker);
        SetFont.setFontGothamMedium(this, monthpicker);

        SetFont.setFontGothamMedium(this, register_description);
        SetFont.setFontGothamMedium(this, mister);
        SetFont.setFontGothamMedium(this, mrs);
        SetFont.setFontGothamMedium(this, first_name);
        SetFont.setFontGothamMedium(this, last_name);
        SetFont.setFontGothamMedium(this, user);
        SetFont.setFontGothamMedium(this, password);

        SetFont.setFontGothamBold(this, login_but);
        SetFont.setFontGothamBook(this, text_under_password);

        // Gives the container black/white pressed feedback.
        Animations.setPressedColorFeedback(checked_state_container, Color.BLACK, Color.WHITE);

        checked_state_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the newsletter flag and swaps the tick image to match.
                if (checked == false) {
                    checked_state.setImageResource(R.drawable.checked);
                    checked = true;
                } else {
                    checked_state.setImageResource(R.drawable.checked_not);
                    checked = false;
                }
            }
        });

        checked_state_container2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle for the terms box, whose flag gates registration.
                if (checked2 == false) {
                    checked_state2.setImageResource(R.drawable.checked);
                    checked2 = true;
                } else {
                    checked_state2.setImageResource(R.drawable.checked_not);
                    checked2 = false;
                }
            }
        });

        Animations.setPressedColorFeedback(datepicker_button, Color.BLACK, Color.WHITE);
        datepicker_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DatePickerFragment to pick the birth date.
                show_timePicker();
            }
        });

        mister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one title is highlighted at a time; the other loses its background.
                mister.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_register));
                mrs.setBackgroundDrawable(null);
                is_man = true;
            }
        });
        mrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mrs.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_register));
                mister.setBackgroundDrawable(null);
                is_man = false;
            }
        });

        login_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays the push-up animation on the button as tap feedback.
                v.setAnimation(AnimationUtils.loadAnimation(_context, R.anim.push_up_in));

                // Rejects future birth dates by comparing year, then month, then day with today; a
                // lower part is only checked when all higher parts are equal. The picker sets all
                // three fields together, so a set year means the month and day are set too.
                if (!yearpicker.getText().toString().equals("-")) {
                    Calendar today = Calendar.getInstance();
                    int year = Integer.parseInt(yearpicker.getText().toString());

                    if (year > today.get(Calendar.YEAR)) {
                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_birthday_must_be_in_past"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (year == today.get(Calendar.YEAR)) {

                        // Picker months are 1-based and Calendar.MONTH is 0-based; subtracting one
                        // aligns them, so a shown "6" becomes 5, which is June.
                        int month = Integer.parseInt(monthpicker.getText().toString()) - 1;
                        if (month > today.get(Calendar.MONTH)) {

                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_birthday_must_be_in_past"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (month == today.get(Calendar.MONTH)) {

                            int day = Integer.parseInt(daypicker.getText().toString());
                            // Example: day 20 picked in the current month while today is the 15th
                            // gives 20 > 15, and the error toast.
                            if (day > today.get(Calendar.DAY_OF_MONTH)) {
                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_birthday_must_be_in_past"), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                }

                // The non-short-circuit | evaluates every check; any empty field or "-" date part
                // shows a single fill-all-fields toast.
                if (user.getText().toString().equals("")
                        | last_name.getText().toString().equals("")
                        | first_name.getText().toString().equals("")
                        | password.getText().toString().equals("")
                        | daypicker.getText().toString().equals("-")
                        | yearpicker.getText().toString().equals("-")
                        | monthpicker.getText().toString().equals("-")) {
                    // Validation stops at the first failing rule, and each rule has its own
                    // translated toast.
                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_fill_all_fields"), Toast.LENGTH_LONG).show();

                }
                else if (!validateName(first_name.getText().toString())) {
                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_invalid_first_name"), Toast.LENGTH_LONG).show();
                }
                else if (!validateName(last_name.getText().toString())) {
                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_invalid_last_name"), Toast.LENGTH_LONG).show();
                }
                else if (password.getText().length() <= 7) {
                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"label_password_requirements"), Toast.LENGTH_LONG).show();
                }
                else if(checked2)
                {
                    // The loading indicator shows before the network work starts; the reply
                    // handler hides it again on each of its paths.
                    ConnectionManager.showLoading(_context, true);
                    // Registration runs on its own thread; replies are posted back with
                    // runOnUiThread before any view or toast is touched.
                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            // Only the email is trimmed; names and password are sent exactly as
                            // typed.
                            final String email = user.getText().toString().trim();
                            final String last = last_name.getText().toString();
                            final String first = first_name.getText().toString();
                            final String pass = password.getText().toString();
                            final String gend;
                            // Gender code sent to the server: "m" for mister, "f" otherwise.
                            if (is_man) gend = "m";
                            else gend = "f";
                            String dd = daypicker.getText().toString();
                            String mm = monthpicker.getText().toString();
                            String yy = yearpicker.getText().toString();
                            // Pads a one-digit day and month so the birth date reads yyyy-MM-dd;
                            // day 5, month 3 and year 1990 give "1990-03-05".
                            if (dd.length() < 2) {
                                dd = "0" + dd;
                            }
                            if (mm.length() < 2) {
                                mm = "0" + mm;
                            }
                            String bd = yy + "-" + mm + "-" + dd;
                            // The register call gets the activity plus all form values; its reply
                            // arrives in onPostExecute as a JSON string or null.
                            ConnectionManager.getInstance(_context).register_login(activ, email, last, first, pass, gend, bd, new OnPostExecute() {

                                @Override
                                public void onPostExecute(final String result) {
                                    // A null reply only hides the loading indicator and shows no
                                    // message.
                                    if (result == null) {
                                        ((Register) _context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ConnectionManager.hideLoading();
                                            }
                                        });
                                        return;
                                    }
                                    Log.d("andu:", result);
                                    ((Register) _context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                final JSONObject resultJSON = new JSONObject(result);

                                                // A "fault" object means registration failed; its
                                                // type picks the translated toast, and a type not
                                                // listed here shows none.
                                                if (resultJSON.optJSONObject("fault") != null) {
                                                    JSONObject fault = resultJSON.optJSONObject("fault");
                                                    if (fault.optString("type").equals("InvalidEmailException")) {
                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_email_exception"), Toast.LENGTH_LONG).show();
                                                    }
                                                    if (fault.optString("type").equals("InvalidPasswordException")) {
                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                    }
                                                    if (fault.optString("type").equals("InvalidUsernameException")) {
                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_username_exception"), Toast.LENGTH_LONG).show();
                                                    }
                                                    if (fault.optString("type").equals("InvalidMessageException")) {
                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_message_exception"), Toast.LENGTH_LONG).show();
                                                    }
                                                    // Username and login clashes both map to the same
                                                    // "already exists" message.
                                                    if (fault.optString("type").equals("UsernameAlreadyInUseException") ||
                                                            fault.optString("type").equals("LoginAlreadyInUseException")) {
                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_username_exists_exception"), Toast.LENGTH_LONG).show();
                                                    }
                                                    // Hook status failures carry a details object whose
                                                    // StatusMsg names the field that failed its pattern
                                                    // check.
                                                    if (fault.optString("type").equals("HookStatusException")) {
                                                        JSONObject details = fault.optJSONObject("details");
                                                        if (details.optString("StatusMsg").equals("email[@regexp]")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"label_register_account_failed_email"), Toast.LENGTH_LONG).show();
                                                        }
                                                        if (details.optString("StatusMsg").equals("firstname[@regexp]")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"label_register_account_failed_firstname"), Toast.LENGTH_LONG).show();
                                                        }
                                                        if (details.optString("StatusMsg").equals("lastname[@regexp]")) {
                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"label_register_account_failed_lastname"), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                } else {

                                                    // On success the newsletter choice is sent first;
                                                    // once that call answers, autoLogIn runs on the UI
                                                    // thread with the register reply.
                                                    Runnable afterNewsLetterSelect = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            autoLogIn(resultJSON);
                                                        }
                                                    };
                                                    selectNewsLetter(checked, afterNewsLetterSelect);
                                                }
                                                // Hides the indicator as soon as the newsletter call
                                                // has been started; autoLogIn shows it again.
                                                ConnectionManager.hideLoading();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ConnectionManager.hideLoading();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    };
                    thread.start();
                }else{
                    // Reached when every field passes but the terms box is unticked.
                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"label_error_register_accept_terms"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Signs in with the email and password just registered, then chains the token, settings and
     * channel requests. Each request is started from the previous callback and handled on the UI
     * thread, and the chain ends by opening MyActivity.
     */
    private void autoLogIn(final JSONObject registerResponse)
    {
        ConnectionManager.showLoading(_context, true);
        ConnectionManager.getInstance(_context).post_login(_context, user.getText().toString().trim(), password.getText().toString(), new OnPostExecute() {

            @Override
            public void onPostExecute(final String response) {
                ((Register) _context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A reply that is not JSON, or a fault without "message", throws and
                            // falls to the catch below, which shows a generic toast.
                            JSONObject jresponse = new JSONObject(response);

                            if (jresponse.optJSONObject("fault") != null) {
                                final JSONObject fault = jresponse.optJSONObject("fault");
                                // Shows the server's own fault message text.
                                Toast.makeText(_context, fault.getString("message"), Toast.LENGTH_LONG).show();
                            } else {
                                // Stores the login reply's attributes for notifications, then
                                // makes a UserModel built from it the current user.
                                NotificationUtils.saveParseAttributes(jresponse);

                                // Reads the user back from ConnectionManager, so the saved fields
                                // come from the stored model.
                                ConnectionManager.getInstance(_context).setUserModel(new UserModel(activ, jresponse));
                                final UserModel logged_user = ConnectionManager.getInstance(_context).getUserModel();
                                // Copies the user's fields, the typed password and the logged_in
                                // flag into the app's private preferences; commit writes them
                                // synchronously.
                                SharedPreferences settings = getSharedPreferences("com.pelsavia.WE", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("_v", logged_user._v);
                                editor.putString("birthday", logged_user.birthday);
                                editor.putString("customer_no", logged_user.customer_no);
                                editor.putString("email", logged_user.email);
                                editor.putString("password", password.getText().toString());
                                editor.putString("first_name", logged_user.first_name);
                                editor.putString("gender", logged_user.gender);
                                editor.putString("job_title", logged_user.job_title);
                                editor.putString("last_login_time", logged_user.last_login_time);
                                editor.putString("last_name", logged_user.last_name);
                                editor.putString("last_visit_time", logged_user.last_visit_time);
                                editor.putString("preferred_locale", logged_user.preferred_locale);
                                editor.putString("previous_login_time", logged_user.previous_login_time);
                                editor.putString("previous_visit_time", logged_user.previous_visit_time);

                                editor.putBoolean("logged_in",true);
                                editor.commit();
                                // The device id, manufacturer and model are sent with the login
                                // reply in the token request.
                                final String uniqueID = AccountUtils.getUniqueId(activ);
                                final String manufacturer = Build.MANUFACTURER;
                                final String model = Build.MODEL;
                                ConnectionManager.showLoading(_context, true);

                                // The token request is asynchronous, so the hideLoading after this
                                // block runs once the request has been sent, not when it answers.
                                ConnectionManager.getInstance(_context).setUserGetToken(_context, response, uniqueID, manufacturer, model, new OnPostExecute() {
                                    @Override
                                    public void onPostExecute(String responseGetToken) {
                                        if (responseGetToken != null) {
                                            try {
                                                Log.d("login_user_token", "login token response received");
                                                SharedPreferences settings = getSharedPreferences("com.pelsavia.WE", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                JSONObject jresponse = new JSONObject(responseGetToken);
                                                // A missing login_token key is saved as an empty
                                                // string, since optString returns "" for it.
                                                String login_token = jresponse.optString("login_token");
                                                editor.putString("login_token", login_token);
                                                editor.commit();
                                                SharedPreferences settings_ = activ.getSharedPreferences("com.pelsavia.WE", MODE_PRIVATE);
                                                // Read back with fallback texts, so a missing value
                                                // reaches getImages as that fallback string.
                                                final String login_token_ = settings_.getString("login_token", "no login token");
                                                final String customer_no_ = settings_.getString("customer_no", "no customer_no");
                                                ConnectionManager.showLoading(activ, true);
                                                // Fetches the account settings; the reply becomes a
                                                // SettingsModel whose default_channel selects a
                                                // channel below.
                                                ConnectionManager.getInstance(activ).getImages(activ, customer_no_, login_token_, new OnPostExecute() {

                                                    @Override
                                                    public void onPostExecute(final String response) {
                                                        if (response != null) {
                                                            Log.d("settings_get", "geting: " + response.toString());
                                                            try {
                                                                final JSONObject settings_all = new JSONObject(response);
                                                                final SettingsModel sm = new SettingsModel(settings_all);

                                                                ConnectionManager.showLoading(activ, true);
                                                                ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {

                                                                    @Override
                                                                    public void onPostExecute(String response) {

                                                                        if (response != null) {
                                                                            Log.d("all_channels", "Response from server is: " + response);
                                                                            try {

                                                                                JSONObject jsonresponse = new JSONObject(response);
                                                                                // A missing channels array leaves the list empty, so
                                                                                // no channel is selected and the fallback branch
                                                                                // below opens the app.
                                                                                JSONArray channels = jsonresponse.optJSONArray("channels");
                                                                                settingsChannelList = new ArrayList<SettingsChannelModel>();
                                                                                for (int i = 0; channels != null && i < channels.length(); i++) {
                                                                                    // Each array entry becomes a SettingsChannelModel,
                                                                                    // kept in response order.
                                                                                    SettingsChannelModel scm = new SettingsChannelModel(channels.optJSONObject(i));
                                                                                    settingsChannelList.add(scm);
                                                                                }

                                                                                // act stays true until a selected channel is found,
                                                                                // either one already flagged or one matching
                                                                                // default_channel.
                                                                                Boolean act = true;
                                                                                for (SettingsChannelModel channel : settingsChannelList) {
                                                                                    // Matches by text: a channel with id 3 matches a
                                                                                    // default_channel of "3".
                                                                                    if (sm.default_channel.equals("" + channel.id))
                                                                                        channel.isSelected = true;
                                                                                    // A selected channel marks the user logged in,
                                                                                    // greets them by first name and opens MyActivity
                                                                                    // with CLEAR_TOP, finishing this screen.
                                                                                    if (channel.isSelected == true) {
                                                                                        act = false;
                                                                                        SharedPreferences shar = activ.getSharedPreferences("com.pelsavia.WE", MODE_PRIVATE);
                                                                                        // Writes logged_in again through a fresh editor
                                                                                        // before leaving.
                                                                                        shar.edit().putBoolean("logged_in",true).commit();

                                                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"label_welcome_android") + " " + logged_user.first_name + "!", Toast.LENGTH_LONG).show();
                                                                                        Intent i = new Intent(_context, MyActivity.class);
                                                                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                        startActivity(i);
                                                                                        finish();
                                                                                    }
                                                                                }

                                                                                // When no channel is selected, the same greeting and
                                                                                // navigation run, saving logged_in through the
                                                                                // earlier editor.
                                                                                if (act) {

                                                                                    editor.putBoolean("logged_in",true);
                                                                                    editor.commit();
                                                                                    Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ,"label_welcome_android") + " " + logged_user.first_name + "!", Toast.LENGTH_LONG).show();
                                                                                    Intent i = new Intent(_context, MyActivity.class);
                                                                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                    startActivity(i);
                                                                                    finish();
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();

                                                                                Log.d("login_bug", "------------------------settings failed!!!--------------------------");
                                                                                // A channel parsing failure shows the same
                                                                                // invalid-password message that the other login
                                                                                // errors use.
                                                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();

                                                                            }
                                                                        }
                                                                        // Each nested callback hides the loading indicator
                                                                        // its request showed, whether or not the reply was
                                                                        // usable.
                                                                        ConnectionManager.hideLoading();
                                                                    }
                                                                });
                                                            } catch (JSONException e) {
                                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                        ConnectionManager.hideLoading();
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // A null token reply shows the error toast and stops
                                            // the chain.
                                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                        }
                                        ConnectionManager.hideLoading();
                                    }
                                });
                            }
                            ConnectionManager.hideLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConnectionManager.hideLoading();
                            Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ,"error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    private void actionbar_hide() {
    }

    @Override
    public void onBackPressed() {
        // Back opens Intro with CLEAR_TOP and finishes this screen, instead of simply returning to
        // the previous activity.
        Intent i = new Intent(_context, Intro.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }


    public void show_timePicker() {
        // Shows the date dialog under the tag "timePicker".
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }


    // ------------------------ Replace a fragment in the main view with animation -------------------------
    public void replaceFragment(Fragment someFrag) {

        // Swaps the content of fragment_container, with slide animations for enter, exit and their
        // back-stack reverses; adding the swap to the back stack lets Back undo it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fragment_container, someFrag);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Date dialog; the picked date is written into the hosting Register's picker fields and the
     * static selected_* values.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Today's date is the dialog's starting selection.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datepicker = new DatePickerDialog(getActivity(), this, year, month, day);
            Date date = new Date();
            // Caps the picker at the current moment, so the dialog cannot offer a future date.
            datepicker.getDatePicker().setMaxDate(date.getTime());
            return datepicker;
        }


        /**
         * DatePicker months are 0-based, so one is added before the month is shown and stored:
         * picking March gives month 2, shown as "3".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Boolean zi_val_selectata = false;
            String Birthdate = "";
            Birthdate = year + "-" + (month + 1) + "-" + day;

            Register activity = (Register) getActivity();
            // Returns early when the fragment is no longer attached to an activity.
            if (activity == null) return;
            activity.daypicker.setText("" + day);
            selected_day = day;
            activity.monthpicker.setText("" + (month + 1));
            selected_month = month + 1;
            activity.yearpicker.setText("" + year);
            selected_year = year;
        }
    }

    /**
     * Sends the newsletter flag as "1" or "0" for the trimmed email; the reply is ignored, and
     * afterNewsLetterSelect runs on the UI thread once the call answers, whatever the reply is.
     */
    private void selectNewsLetter(Boolean checked, final Runnable afterNewsLetterSelect) {

        final String param = (checked == true) ? "1" : "0";
        final String email = user.getText().toString().trim();
        ConnectionManager.getInstance(activ).updateEloquaSubscription(email,param,new OnPostExecute() {
            @Override
            public void onPostExecute(String result) {
                activ.runOnUiThread(afterNewsLetterSelect);
            }
        });
    }

    private boolean validateName(String name)
    {
        // Accepts dots, ASCII word characters (letters, digits, underscore), hyphens, whitespace,
        // apostrophes and characters in the \x7f to \xff range. "Ann-Marie" and "O'Neil" match; an
        // empty name or one containing "@" does not.
        String regex = "^[\\.\\w0-9\\-\\s\\'\\x7f-\\xff]+$";
        try {
            Pattern pattern = Pattern.compile(regex);
            return  pattern.matcher(name).matches();
        }
        catch (RuntimeException e){
            return false;
        }

    }
}
