/*
 * Runs the login screen, which signs a user in with email and password or through the Facebook SDK
 * and, on success, moves on to MyActivity. Both routes end in the same chain of ConnectionManager
 * calls. The profile is written to the app's preferences, setUserGetToken yields a login token,
 * and getImages returns settings whose default channel is matched against the getAllChannels list;
 * then logged_in is written, MyActivity starts and this screen finishes. On the Facebook route the
 * SDK result comes back through onActivityResult to the callback from initFacebook, and an
 * unregistered user goes through a consent dialog into registration. The Facebook token, channel
 * list and checkbox state sit in fields shared by these callbacks.
 */
package com.pelrino.app.AccountLogin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.Models.SettingsModel;
import com.pelrino.app.Models.UserModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.AccountUtils;
import com.pelrino.app.utils.FixedWebView;
import com.pelrino.app.utils.NotificationUtils;
import com.pelrino.app.utils.ResourcesHelper;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every login path. Its anonymous listeners and server callbacks reach back
 * into it through the fields _context and activ, which both hold this same instance.
 */
public class AccountLogin extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and passed as the Context to ConnectionManager, Toast and
     * Intent calls. The email login handler also casts it back to AccountLogin to reach
     * runOnUiThread, which works only because it is this activity.
     */
    private Context _context;
    /**
     * Allows one automatic retry when the Facebook validation response cannot be handled. It is
     * set false in onCreate and true on the first failure, and nothing else writes it, so each
     * instance of this screen retries at most once.
     */
    private boolean retriedFbLogin;
    /**
     * Created in initFacebook. onActivityResult forwards every result to it, so initFacebook has
     * to run in onCreate before any activity result can arrive; otherwise that forwarding call
     * would hit a null field.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the token from the latest successful Facebook sign-in. registerWithFbRequest and both
     * save methods read it later, so the consent dialog and registration depend on it still
     * holding the token captured in onSuccess.
     */
    private String fbTokenString;

    /**
     * Bound in set_view_props and given the openFacebookLogin listener. The validation retry calls
     * callOnClick on it to restart the Facebook login flow.
     */
    private ImageView facebook_login_img;
    private TextView facebook_login_txt;
    /**
     * Public and bound in set_view_props. A click on it opens the forgot-password web dialog.
     */
    public TextView forgot_pass;

    private Boolean view_opened = false;
    /**
     * Same object as _context, stored with the activity's own type. Code inside anonymous classes
     * uses it wherever a plain this would refer to the listener instead of the activity.
     */
    private AccountLogin activ;
    /**
     * Tracks whether the consent checkbox in the registration dialog is ticked. showIAgreeDialog
     * resets it to false on each opening, and the register button acts only while it is true.
     */
    private boolean dialogChecked;
    /**
     * Rebuilt from scratch on every channels response, then scanned to find the channel that
     * matches the settings' default_channel.
     */
    private ArrayList<SettingsChannelModel> settingsChannelList;
    /**
     * Assigned in set_click_listeners from the app's main preferences file. The callbacks below
     * each declare a local sp for the same file, which shadows this field inside them.
     */
    private SharedPreferences sp;


    /**
     * Order matters here. _context and activ must be set before set_view_props, which passes activ
     * to TranslationHelper. set_view_props must run before set_click_listeners, which uses
     * login_button. initFacebook registers the SDK callback before the user can tap either
     * Facebook view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen opens, and ADJUST_RESIZE
        // shrinks the layout rather than covering fields once the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also hides any keyboard already showing for this window, on top of the window flag set
        // above.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        _context = this;

        retriedFbLogin = false;
        activ = this;


        actionbar_hide();
        set_view_props();
        initFacebook();
        set_click_listeners();
    }

    /**
     * Creates the CallbackManager and registers one callback on the LoginManager singleton. The
     * SDK reports the outcome of logInWithReadPermissions through onActivityResult, which passes
     * it to callbackManager, which calls onSuccess, onCancel or onError below.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                Profile userProfile = Profile.getCurrentProfile();

                // The token string is checked for null and emptiness before any server call. If it
                // is missing, the user sees only a toast and nothing is sent.
                fbTokenString = accessToken.getToken();
                if (fbTokenString != null && !"".equals(fbTokenString)) {

                    // Sends the Facebook token to the backend for validation. The reply arrives as
                    // a JSON string, and the branches below choose among saving the session,
                    // refreshing a JWT, opening the consent dialog or showing an error.
                    ConnectionManager.getInstance(activ).validateFBCustomer(activ, fbTokenString, new OnPostExecute() {
                        @Override
                        public void onPostExecute(String pResponse) {
                            try {
                                JSONObject userJson = new JSONObject(pResponse);
                                // Fallback message used when the reply has no "error" key. For
                                // example, {"success":false} keeps this text, matches no known
                                // code and reaches the final else, which shows it as a toast.
                                String error = "User validation failed. Please, try again.";

                                if(userJson.has("error")){
                                    error = userJson.getString("error");
                                }

                                // The login counts as successful only when "success" exists and is
                                // true. A reply without that key is treated as a failure and
                                // handled by the error branches.
                                if(userJson.has("success") && userJson.getBoolean("success")) {
                                    saveFBLoginResponse(userJson);
                                }else{
                                    // For OCAPI_AUTH_ERROR, a customer JWT is requested or
                                    // refreshed by session, and that reply is treated as the login
                                    // result. If the reply cannot be parsed, _userJson stays null
                                    // and nothing further happens, with no message to the user.
                                    if("OCAPI_AUTH_ERROR".equals(error)){
                                        ConnectionManager.getInstance(activ).getOrRefreshCustomerJWTTokenBySession(new OnPostExecute() {
                                            @Override
                                            public void onPostExecute(String pResponse) {
                                                JSONObject _userJson = null;
                                                try {
                                                    _userJson = new JSONObject(pResponse);
                                                } catch (Exception pE) {
                                                    pE.printStackTrace();
                                                }
                                                if (_userJson != null) {
                                                    saveFBLoginResponse(_userJson);
                                                }
                                            }
                                        });
                                    }
                                    else if ("NOT_REGISTERED".equals(error)){
                                        // NOT_REGISTERED opens the consent dialog. Ticking its
                                        // checkbox and pressing register calls
                                        // registerWithFbRequest with the same fbTokenString.
                                        showIAgreeDialog();
                                    }
                                    else if ("ALREADY_REGISTERED".equals(error)){
                                        // The known status codes each map to a translated label.
                                        // Any other error string from the server is shown word for
                                        // word in the final else.
                                        Toast.makeText(AccountLogin.this, TranslationHelper.getTranslationValueForLabel(activ, "user_already_registered"), Toast.LENGTH_LONG).show();
                                    }
                                    else if ("NOT_ACTIVATED".equals(error)){
                                        Toast.makeText(AccountLogin.this, TranslationHelper.getTranslationValueForLabel(activ, "user_not_activated"), Toast.LENGTH_LONG).show();
                                    }
                                    else if ("NOT_ENABLED".equals(error)){
                                        Toast.makeText(AccountLogin.this, TranslationHelper.getTranslationValueForLabel(activ, "user_not_enabled"), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        Toast.makeText(AccountLogin.this, error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                // Reached by any exception while handling the reply, for instance
                                // a body that is not JSON. The first time, clicking the Facebook
                                // image restarts the whole SDK login; after that, only a fixed
                                // toast is shown.
                                e.printStackTrace();
                                if(!retriedFbLogin){
                                    retriedFbLogin = true;
                                    // callOnClick runs openFacebookLogin, so the SDK login starts
                                    // again and its result comes back through this same callback.
                                    facebook_login_img.callOnClick();
                                }else{
                                    Toast.makeText(AccountLogin.this, "User validation failed. Please, try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
                else{
                    Toast.makeText(AccountLogin.this, "Facebook token not available. Please, try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook dialog only shows a toast. No state is changed, so the user
                // can tap a Facebook view again.
                Toast.makeText(AccountLogin.this, "Facebook login canceled.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                // On an authorization failure with a cached access token, logOut clears the SDK's
                // current token and profile, so the next attempt starts without the stale token.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                Toast.makeText(AccountLogin.this, "Error while getting facebook access token. Please, try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Takes a successful Facebook validation (or JWT refresh) reply and finishes the sign-in. It
     * stores the profile, Facebook token, customer id and bearer, then runs loginWithFbLink,
     * setUserGetToken, getImages and getAllChannels in turn, each started from the previous
     * callback. Only the last step writes logged_in and opens MyActivity; a failure at any step
     * stops the chain on this screen.
     */
    private void saveFBLoginResponse(JSONObject userJson) {
        JSONObject profileJson;
        try {
            // The profile is read from a nested "profile" object when present. For
            // {"success":true,"profile":{...},"bearer":"x"} profileJson becomes the inner object;
            // a reply without that key falls back to the whole object.
            profileJson = userJson.getJSONObject("profile");
        } catch (JSONException pE) {
            pE.printStackTrace();
            profileJson = userJson;
        }

        NotificationUtils.saveParseAttributes(profileJson);

        // The UserModel built from the profile is stored on the ConnectionManager singleton and
        // then read back. logged_user is what the welcome toast later uses for first_name.
        ConnectionManager.getInstance(_context).setUserModel(new UserModel(activ, profileJson));
        UserModel logged_user = ConnectionManager.getInstance(_context).getUserModel();

        // All profile fields go into the app's main preferences file in one commit, before any
        // network step, so they persist even if a later step fails. The password value is whatever
        // the on-screen password field holds, not something from the reply.
        SharedPreferences sp = getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_m = sp.edit();
        editor_m.putString("_v", logged_user._v);
        editor_m.putString("birthday", logged_user.birthday);
        editor_m.putString("customer_no", logged_user.customer_no);
        editor_m.putString("email", logged_user.email);
        editor_m.putString("password", password.getText().toString());
        editor_m.putString("first_name", logged_user.first_name);
        editor_m.putString("gender", logged_user.gender);
        editor_m.putString("job_title", logged_user.job_title);
        editor_m.putString("last_login_time", logged_user.last_login_time);
        editor_m.putString("last_name", logged_user.last_name);
        editor_m.putString("last_visit_time", logged_user.last_visit_time);
        editor_m.putString("preferred_locale", logged_user.preferred_locale);
        editor_m.putString("previous_login_time", logged_user.previous_login_time);
        editor_m.putString("previous_visit_time", logged_user.previous_visit_time);
        editor_m.commit();

        // Records the Facebook token through AccountUtils. The email login path stores null here
        // instead.
        AccountUtils.setFacebookToken(activ, fbTokenString);

        // customer_id stays null if the profile lacks the key. SharedPreferences treats putString
        // with a null value as a removal, so any earlier customer_id is deleted rather than
        // overwritten.
        String customer_id = null;
        try {
            customer_id = profileJson.getString("customer_id");
        } catch (JSONException pE) {
            pE.printStackTrace();
        }

        sp.edit().putString("customer_id", customer_id).commit();

        String bearer = null;
        try {
            bearer = userJson.getString("bearer");
        } catch (JSONException pE) {
            pE.printStackTrace();
        }

        // The bearer is kept in the static MyActivity.BearerToken and in the separate
        // "cookieManager" preferences file. A missing bearer leaves both null, and the null put
        // removes the stored key.
        MyActivity.BearerToken = bearer;
        activ.getSharedPreferences("cookieManager", Context.MODE_PRIVATE).edit().putString("BearerToken", bearer).commit();

        // Links the Facebook login to the customer, passing the stored customer_id and the bearer
        // formatted by getBearerTokenWithPrefix. A null reply ends the flow silently. Otherwise
        // that reply string is handed unchanged to setUserGetToken as the user data.
        ConnectionManager.getInstance(activ).loginWithFbLink(activ, customer_id, ConnectionManager.getInstance(activ).getBearerTokenWithPrefix(), new OnPostExecute() {
            @Override
            public void onPostExecute(String pResponse)
            {
                if (pResponse != null)
                {
                    // Device identifiers sent with the token request: the id from AccountUtils,
                    // plus the manufacturer and model from android.os.Build.
                    String device_id = AccountUtils.getUniqueId(activ);
                    String device_manufacturer = Build.MANUFACTURER;
                    String device_model_name = Build.MODEL;
                    // Shows the loading indicator before the token request. Every nested callback
                    // calls hideLoading at its end, whether its reply was null or not.
                    ConnectionManager.showLoading(_context, true);
                    ConnectionManager.getInstance(_context).setUserGetToken(_context, pResponse, device_id, device_manufacturer, device_model_name, new OnPostExecute() {

                        @Override
                        public void onPostExecute(String pResponse)
                        {
                            if (pResponse != null)
                            {
                                String login_token = null;
                                try {
                                    SharedPreferences sp = getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    JSONObject jsonToken = new JSONObject(pResponse);
                                    // optString does not throw when login_token is absent, so such
                                    // a reply still goes on and stores a blank token. Only a reply
                                    // that is not valid JSON reaches the catch below.
                                    login_token = jsonToken.optString("login_token");
                                    editor.putString("login_token", login_token);
                                    editor.commit();

                                    // Reads back the values just written. commit is synchronous,
                                    // so the new login_token and the customer_no stored from the
                                    // profile are visible here. The defaults appear only if a key
                                    // is missing.
                                    SharedPreferences _sp = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                    String _token = _sp.getString("login_token", "no login token");
                                    String _customer_no = _sp.getString("customer_no", "no customer_no");

                                    // отримати сет
                                    ConnectionManager.showLoading(activ, true);
                                    // getImages is called with the customer number and login
                                    // token. Its reply is parsed into a SettingsModel whose
                                    // default_channel chooses the selected channel below.
                                    ConnectionManager.getInstance(activ).getImages(activ, _customer_no, _token, new OnPostExecute() {

                                        @Override
                                        public void onPostExecute(String pResponse) {
                                            if (pResponse != null) {

                                                Log.d("settings_get", "geting: " + pResponse);
                                                try {
                                                    JSONObject json = new JSONObject(pResponse);
                                                    final SettingsModel sm = new SettingsModel(json);

                                                    // отримати канали
                                                    ConnectionManager.showLoading(activ, true);
                                                    // Fetches every channel; the reply is expected to
                                                    // hold a "channels" array.
                                                    ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {
                                                        @Override
                                                        public void onPostExecute(String pResponse) {
                                                            if (pResponse != null) {

                                                                Log.d("all_channels", "Response from server is: "+pResponse);

                                                                try {
                                                                    JSONObject jArray = new JSONObject(pResponse);
                                                                    // optJSONArray returns null when "channels" is
                                                                    // missing or is not an array. The loop guard then
                                                                    // adds nothing, leaving an empty list that leads to
                                                                    // the no-selection branch.
                                                                    JSONArray channels = jArray.optJSONArray("channels");

                                                                    // дивимось скільки каналів і зберігаємо
                                                                    settingsChannelList = new ArrayList<SettingsChannelModel>();
                                                                    for (int i = 0; channels != null && i < channels.length(); i++) {

                                                                        //пушимо кожен канал в моделі в список
                                                                        settingsChannelList.add(new SettingsChannelModel(channels.optJSONObject(i)));
                                                                    }

                                                                    // дивимось на ід каналів

                                                                    Boolean no_channel_selector = true;
                                                                    // Marks the channel whose id, turned into a string
                                                                    // by concatenation, equals default_channel. For
                                                                    // example, id 7 and default_channel "7" match. Any
                                                                    // channel flagged isSelected, whether set here or
                                                                    // already set in the model, clears
                                                                    // no_channel_selector, writes logged_in and opens
                                                                    // MyActivity.
                                                                    for (SettingsChannelModel scM : activ.settingsChannelList) {
                                                                        if (sm.default_channel.equals(scM.id + "")) { //знаходимо канал який повернувся в сеті
                                                                            scM.isSelected = true; //і ставимо йому прапор
                                                                        }

                                                                        if(scM.isSelected == true) {
                                                                            no_channel_selector = false;

                                                                            activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).edit().putBoolean("logged_in", true).commit();

                                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_welcome_android") + " " + logged_user.first_name + "!", Toast.LENGTH_LONG).show();

                                                                            Intent intent = new Intent(_context, MyActivity.class);
                                                                            // FLAG_ACTIVITY_CLEAR_TOP removes any activities
                                                                            // above an existing MyActivity in the task, and
                                                                            // finish then drops this login screen.
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            startActivity(intent);
                                                                            finish();
                                                                        }
                                                                    }

                                                                    // With no selected channel, including an empty
                                                                    // channel list, the user is still logged in. It
                                                                    // reuses the editor from the token step, which
                                                                    // targets the same preferences file, so this commit
                                                                    // writes logged_in there.
                                                                    if(no_channel_selector) {

                                                                        final SharedPreferences.Editor finalEditor = editor;
                                                                        finalEditor.putBoolean("logged_in", true);
                                                                        finalEditor.commit();

                                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_welcome_android") + " " + logged_user.first_name + "!", Toast.LENGTH_LONG).show();

                                                                        Intent intent = new Intent(_context, MyActivity.class);
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }

                                                                } catch (JSONException pE) {

                                                                    // A channels reply that is not valid JSON keeps the
                                                                    // user on this screen with the translated
                                                                    // invalid-password message. logged_in stays
                                                                    // unwritten.
                                                                    pE.printStackTrace();
                                                                    Log.d("login_bug", "------------------------settings failed!!!--------------------------");
                                                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                            // Runs whether or not the channels reply was null,
                                                            // closing the loader shown before getAllChannels.
                                                            ConnectionManager.hideLoading();
                                                        }
                                                    });

                                                } catch (JSONException pE) {
                                                    // A settings reply that cannot be parsed stops the
                                                    // chain before channels are requested, shows the
                                                    // same translated error and leaves the user here.
                                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                            ConnectionManager.hideLoading();
                                        }
                                    });

                                } catch (JSONException pE) {
                                    pE.printStackTrace();
                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A null token reply shows the translated error, and the chain
                                // stops before settings are fetched.
                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                            }
                            ConnectionManager.hideLoading();
                        }
                    });
                }
            }
        });
        // Runs once loginWithFbLink returns. The loaders opened inside the callbacks above are
        // closed by their own hideLoading calls.
        ConnectionManager.hideLoading();
    }

    /**
     * Finishes sign-in after a Facebook registration and runs the same chain as
     * saveFBLoginResponse, with two differences. customer_id starts as an empty string, so a
     * missing id is written as that value instead of removing the key. The bearer is stored under
     * BearerToken in the main preferences file rather than the "cookieManager" file.
     */
    private void saveFBRegisterResponse(JSONObject userJson) {
        JSONObject profileJson;
        try {
            // As in the login path, a nested "profile" object is used when present; otherwise the
            // whole reply is taken as the profile.
            profileJson = userJson.getJSONObject("profile");
        } catch (JSONException pE) {
            profileJson = userJson;
            pE.printStackTrace();
        }

        NotificationUtils.saveParseAttributes(profileJson);

        ConnectionManager.getInstance(_context).setUserModel(new UserModel(activ, profileJson));
        UserModel logged_user = ConnectionManager.getInstance(_context).getUserModel();

        SharedPreferences sp = getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_m = sp.edit();
        editor_m.putString("_v", logged_user._v);
        editor_m.putString("birthday", logged_user.birthday);
        editor_m.putString("customer_no", logged_user.customer_no);
        editor_m.putString("email", logged_user.email);
        // As on the login path, the stored password comes from the on-screen field, whatever it
        // contains at this moment.
        editor_m.putString("password", password.getText().toString());
        editor_m.putString("first_name", logged_user.first_name);
        editor_m.putString("gender", logged_user.gender);
        editor_m.putString("job_title", logged_user.job_title);
        editor_m.putString("last_login_time", logged_user.last_login_time);
        editor_m.putString("last_name", logged_user.last_name);
        editor_m.putString("last_visit_time", logged_user.last_visit_time);
        editor_m.putString("preferred_locale", logged_user.preferred_locale);
        editor_m.putString("previous_login_time", logged_user.previous_login_time);
        editor_m.putString("previous_visit_time", logged_user.previous_visit_time);
        editor_m.commit();

        AccountUtils.setFacebookToken(activ, fbTokenString);

        String customer_id = "";
        try {
            customer_id = profileJson.getString("customer_id");
        } catch (JSONException pE) {
            pE.printStackTrace();
        }

        sp.edit().putString("customer_id", customer_id).commit();

        String bearer = null;
        try {
            bearer = userJson.getString("bearer");
        } catch (JSONException pE) {
            pE.printStackTrace();
        }

        // The bearer goes into the static MyActivity.BearerToken and into the main preferences
        // file, through the local sp opened above.
        MyActivity.BearerToken = bearer;
        SharedPreferences.Editor _editor = sp.edit();
        _editor.putString("BearerToken", bearer);
        _editor.commit();

        // Same linking call as the login path. It uses the customer_id read above and the bearer
        // from getBearerTokenWithPrefix, and hands a non-null reply to setUserGetToken.
        ConnectionManager.getInstance(activ).loginWithFbLink(activ, customer_id, ConnectionManager.getInstance(activ).getBearerTokenWithPrefix(), new OnPostExecute() {
            @Override
            public void onPostExecute(String pResponse)
            {
                if (pResponse != null)
                {
                    String device_id = AccountUtils.getUniqueId(activ);
                    String device_manufacturer = Build.MANUFACTURER;
                    String device_model_name = Build.MODEL;
                    ConnectionManager.showLoading(_context, true);
                    ConnectionManager.getInstance(_context).setUserGetToken(_context, pResponse, device_id, device_manufacturer, device_model_name, new OnPostExecute() {

                        @Override
                        public void onPostExecute(String pResponse)
                        {
                            if (pResponse != null)
                            {
                                String login_token = null;
                                try {
                                    SharedPreferences sp = getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    JSONObject jsonToken = new JSONObject(pResponse);
                                    login_token = jsonToken.optString("login_token");
                                    editor.putString("login_token", login_token);
                                    editor.commit();

                                    SharedPreferences _sp = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                    String _token = _sp.getString("login_token", "no login token");
                                    String _customer_no = _sp.getString("customer_no", "no customer_no");

                                    // отримати сет
                                    ConnectionManager.showLoading(activ, true);
                                    ConnectionManager.getInstance(activ).getImages(activ, _customer_no, _token, new OnPostExecute() {

                                        @Override
                                        public void onPostExecute(String pResponse) {
                                            if (pResponse != null) {

                                                Log.d("settings_get", "geting: " + pResponse);
                                                try {
                                                    JSONObject json = new JSONObject(pResponse);
                                                    final SettingsModel sm = new SettingsModel(json);

                                                    // отримати канали
                                                    ConnectionManager.showLoading(activ, true);
                                                    ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {
                                                        @Override
                                                        public void onPostExecute(String pResponse) {
                                                            if (pResponse != null) {

                                                                Log.d("all_channels", "Response from server is: "+pResponse);

                                                                try {
                                                                    JSONObject jArray = new JSONObject(pResponse);
                                                                    JSONArray channels = jArray.optJSONArray("channels");

                                                                    // дивимось скільки каналів і зберігаємо
                                                                    settingsChannelList = new ArrayList<SettingsChannelModel>();
                                                                    for (int i = 0; channels != null && i < channels.length(); i++) {

                                                                        //пушимо кожен канал в моделі в список
                                                                        settingsChannelList.add(new SettingsChannelModel(channels.optJSONObject(i)));
                                                                    }

                                                                    // дивимось на ід каналів

                                                                    Boolean no_channel_selector = true;
                                                                    for (SettingsChannelModel scM : activ.settingsChannelList) {
                                                                        if (sm.default_channel.equals(scM.id + "")) { //знаходимо канал який повернувся в сеті
                                                                            scM.isSelected = true; //і ставимо йому прапор
                                                                        }

                                                                        if(scM.isSelected == true) {
                                                                            no_channel_selector = false;

                                                                            activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).edit().putBoolean("logged_in", true).commit();

                                                                            Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_welcome_android") + " " + logged_user.first_name + "!", Toast.LENGTH_LONG).show();

                                                                            Intent intent = new Intent(_context, MyActivity.class);
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            startActivity(intent);
                                                                            finish();
                                                                        }
                                                                    }

                                                                    if(no_channel_selector) {

                                                                        final SharedPreferences.Editor finalEditor = editor;
                                                                        finalEditor.putBoolean("logged_in", true);
                                                                        finalEditor.commit();

                                                                        Toast.makeText(_context, TranslationHelper.getTranslationValueForLabel(activ, "label_welcome_android") + " " + logged_user.first_name + "!", Toast.LENGTH_LONG).show();

                                                                        Intent intent = new Intent(_context, MyActivity.class);
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }

                                                                } catch (JSONException pE) {

                                                                    pE.printStackTrace();
                                                                    Log.d("login_bug", "------------------------settings failed!!!--------------------------");
                                                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                            ConnectionManager.hideLoading();
                                                        }
                                                    });

                                                } catch (JSONException pE) {
                                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                            ConnectionManager.hideLoading();
                                        }
                                    });

                                } catch (JSONException pE) {
                                    pE.printStackTrace();
                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                            }
                            ConnectionManager.hideLoading();
                        }
                    });
                }
            }
        });

        // Runs once loginWithFbLink returns; the inner loaders are closed by their own callbacks.
        ConnectionManager.hideLoading();
    }

    /**
     * Shows the registration consent dialog. It has a close icon, translated title and text, a
     * terms sentence with links, a tappable checkbox area and a register button. Registration runs
     * only after the checkbox has been ticked in this same opening of the dialog.
     */
    private void showIAgreeDialog() {
        // Reset on every opening so a tick left over from a dismissed dialog cannot allow
        // registration.
        dialogChecked = false;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.registration_agree_dialog);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(TranslationHelper.getTranslationValueForLabel(this, "fb_registration_confirmation_header_title"));

        TextView tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
        tvDescription.setText(TranslationHelper.getTranslationValueForLabel(this, "fb_registration_confirmation_info_label"));

        TextView tvRegister = (TextView) dialog.findViewById(R.id.tvRegister);
        tvRegister.setText(TranslationHelper.getTranslationValueForLabel(this, "label_register"));

        TextView tvIAccept = (TextView) dialog.findViewById(R.id.tvIAccept);
        String label_register_terms_and_conditions = TranslationHelper.getTranslationValueForLabel(this, "label_register_terms_and_conditions");
        String label_privacy_partial = TranslationHelper.getTranslationValueForLabel(this, "label_privacy_partial");
        String label_terms_partial = TranslationHelper.getTranslationValueForLabel(this, "label_terms_partial");
        String privacy_policy_link = TranslationHelper.getTranslationValueForLabel(activ, "label_help_privacy_policy_url");
        String terms_and_conditions_link = TranslationHelper.getTranslationValueForLabel(activ, "label_help_general_terms_and_conditions_url");

        String formattedText = label_register_terms_and_conditions
                .replace(label_privacy_partial, "<a href='" + privacy_policy_link +"'>" + label_privacy_partial + "</a>")
                .replace(label_terms_partial, "<a href='" + terms_and_conditions_link +"'>" + label_terms_partial + "</a>");

        // Html.fromHtml turns the anchors into link spans. LinkMovementMethod makes them respond
        // to taps, and the link colour is set to black.
        tvIAccept.setText(Html.fromHtml(formattedText));
        tvIAccept.setClickable(true);
        tvIAccept.setLinksClickable(true);
        tvIAccept.setLinkTextColor(ContextCompat.getColor(this, R.color.black));

        Linkify.addLinks(tvIAccept, Linkify.WEB_URLS);
        tvIAccept.setMovementMethod(LinkMovementMethod.getInstance());


        RelativeLayout checked_state_container = (RelativeLayout) dialog.findViewById(R.id.checked_state_container);
        final ImageView ivCheckedState = (ImageView) dialog.findViewById(R.id.ivCheckedState);

        final RelativeLayout rlRegister = (RelativeLayout) dialog.findViewById(R.id.rlRegister);

        // Each tap flips dialogChecked and updates the views to match: a checked icon, a black
        // clickable button when ticked, and a gray non-clickable button when cleared.
        checked_state_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dialogChecked) {
                    ivCheckedState.setImageResource(R.drawable.checked);
                    rlRegister.setBackgroundColor(getResources().getColor(android.R.color.black));
                    rlRegister.setClickable(true);
                    dialogChecked = true;
                } else {
                    ivCheckedState.setImageResource(R.drawable.checked_not);
                    rlRegister.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    rlRegister.setClickable(false);
                    dialogChecked = false;
                }
            }
        });

        rlRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialogChecked test repeats the clickable state, so a click that still
                // arrives while unticked does nothing.
                if(dialogChecked) {
                    dialog.dismiss();
                    registerWithFbRequest();
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends the stored Facebook token to registerWithFB. Success continues in
     * saveFBRegisterResponse; OCAPI_AUTH_ERROR refreshes the JWT and saves that reply; any other
     * outcome shows a fixed failure toast.
     */
    private void registerWithFbRequest() {
        if(fbTokenString != null && !"".equals(fbTokenString)) {
            ConnectionManager.getInstance(activ).registerWithFB(activ, fbTokenString, new OnPostExecute() {
                @Override
                public void onPostExecute(String pResponse) {
                    try {
                        JSONObject userJson = new JSONObject(pResponse);
                        // Unlike the validation path, getBoolean throws when "success" is missing.
                        // Such a reply therefore lands in the catch and shows the failure toast.
                        if(userJson.getBoolean("success")) {
                            saveFBRegisterResponse(userJson);
                        }else{
                            String error = userJson.getString("error");
                            if("OCAPI_AUTH_ERROR".equals(error)){
                                ConnectionManager.getInstance(activ).getOrRefreshCustomerJWTTokenBySession(new OnPostExecute() {
                                    @Override
                                    public void onPostExecute(String pResponse) {
                                        JSONObject _userJson = null;
                                        try {
                                            _userJson = new JSONObject(pResponse);
                                        } catch (Exception pE) {
                                            pE.printStackTrace();
                                        }
                                        if (_userJson != null) {
                                            saveFBRegisterResponse(_userJson);
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(AccountLogin.this, "User registration failed. Please, try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AccountLogin.this, "User registration failed. Please, try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            Toast.makeText(this, "Facebook token not available. Please, try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One listener for both Facebook views, also triggered by the retry. It asks for the email,
     * public_profile and user_birthday read permissions, and the outcome comes back through
     * onActivityResult to the callback from initFacebook.
     */
    private final View.OnClickListener openFacebookLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager.getInstance().logInWithReadPermissions(
                    AccountLogin.this,
                    Arrays.asList("email", "public_profile", "user_birthday"));
        }
    };

    /**
     * Bound in set_view_props. The login button starts the email login, and the two text fields
     * feed the request, with password also saved by all three save paths.
     */
    private TextView login_button;
    public EditText user;
    public EditText password;

    /**
     * Wires the email login button and must run after set_view_props, which assigns login_button,
     * user and password. A tap sends the credentials to post_login. Its reply either shows an
     * error or becomes the stored user model, then the same token, settings and channels chain as
     * the Facebook path runs.
     */
    private void set_click_listeners() {
        sp = getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);

        login_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Attaches the push_up_in animation to the tapped view before the request starts.
                Animation animation = AnimationUtils.loadAnimation(_context, R.anim.push_up_in);
                arg0.setAnimation(animation);
                ConnectionManager.showLoading(_context, true);
                ConnectionManager.getInstance(_context).post_login(_context, user.getText().toString().trim(), password.getText().toString(), new OnPostExecute(){

                    // The reply is handled inside runOnUiThread, so the toasts, preference writes
                    // and startActivity calls below all run on the UI thread whatever thread
                    // delivers the reply.
                    @Override
                    public void onPostExecute(final String pResponse) {
                        ((AccountLogin) _context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject jobj = new JSONObject(pResponse);
                                    // A "fault" object in the reply means the credentials were
                                    // rejected, and only the translated invalid-password toast is
                                    // shown. Any other JSON is taken as the user profile itself,
                                    // with no "profile" nesting.
                                    if(jobj.optJSONObject("fault") != null) {
                                        jobj.optJSONObject("fault");
                                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                    } else {
                                        ConnectionManager.getInstance(_context).setUserModel(new UserModel(activ, jobj));
                                        UserModel logged_user = ConnectionManager.getInstance(_context).getUserModel();

                                        SharedPreferences sp = getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor_m = sp.edit();
                                        editor_m.putString("_v", logged_user._v);
                                        editor_m.putString("birthday", logged_user.birthday);
                                        editor_m.putString("customer_no", logged_user.customer_no);
                                        editor_m.putString("email", logged_user.email);
                                        editor_m.putString("password", password.getText().toString());
                                        editor_m.putString("first_name", logged_user.first_name);
                                        editor_m.putString("gender", logged_user.gender);
                                        editor_m.putString("job_title", logged_user.job_title);
                                        editor_m.putString("last_login_time", logged_user.last_login_time);
                                        editor_m.putString("last_name", logged_user.last_name);
                                        editor_m.putString("last_visit_time", logged_user.last_visit_time);
                                        editor_m.putString("preferred_locale", logged_user.preferred_locale);
                                        editor_m.putString("previous_login_time", logged_user.previous_login_time);
                                        editor_m.putString("previous_visit_time", logged_user.previous_visit_time);
                                        editor_m.commit();

                                        // Clears the stored Facebook token because this session
                                        // comes from email login; the Facebook paths store the SDK
                                        // token here instead.
                                        AccountUtils.setFacebookToken(activ, null);
                                        String device_id = AccountUtils.getUniqueId(activ);
                                        String device_manufacturer = Build.MANUFACTURER;
                                        String device_model_name = Build.MODEL;
                                        ConnectionManager.showLoading(_context, true);
                                        // Passes the outer post_login reply to setUserGetToken;
                                        // the Facebook paths pass the loginWithFbLink reply in
                                        // this position. The inner pResponse parameter then
                                        // shadows the outer one.
                                        ConnectionManager.getInstance(_context).setUserGetToken(_context, pResponse, device_id, device_manufacturer, device_model_name, new OnPostExecute() {

                                            @Override
                                            public void onPostExecute(String pResponse) {
                                                if (pResponse != null) {
                                                    String login_token = null;
                                                    try {
                                                        SharedPreferences sp = getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = sp.edit();
                                                        JSONObject jsonToken = new JSONObject(pResponse);
                                                        login_token = jsonToken.optString("login_token");
                                                        editor.putString("login_token", login_token);
                                                        editor.commit();

                                                        SharedPreferences _sp = activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                                        String _token = _sp.getString("login_token", "no login token");
                                                        String _customer_no = _sp.getString("customer_no", "no customer_no");

                                                        // отримати сет
                                                        ConnectionManager.showLoading(activ, true);
                                                        ConnectionManager.getInstance(activ).getImages(activ, _customer_no, _token, new OnPostExecute() {

                                                            @Override
                                                            public void onPostExecute(String pResponse) {
                                                                if (pResponse != null) {

                                                                    Log.d("settings_get", "geting: " + pResponse);
                                                                    try {
                                                                        JSONObject json = new JSONObject(pResponse);
                                                                        final SettingsModel sm = new SettingsModel(json);

                                                                        // отримати канали
                                                                        ConnectionManager.showLoading(activ, true);
                                                                        ConnectionManager.getInstance(activ).getAllChannels(activ, new OnPostExecute() {
                                                                            @Override
                                                                            public void onPostExecute(String pResponse) {
                                                                                if (pResponse != null) {

                                                                                    Log.d("all_channels", "Response from server is: "+pResponse);

                                                                                    try {
                                                                                        JSONObject jArray = new JSONObject(pResponse);
                                                                                        JSONArray channels = jArray.optJSONArray("channels");

                                                                                        // дивимось скільки каналів і зберігаємо
                                                                                        settingsChannelList = new ArrayList<SettingsChannelModel>();
                                                                                        for (int i = 0; channels != null && i < channels.length(); i++) {

                                                                                            //пушимо кожен канал в моделі в список
                                                                                            settingsChannelList.add(new SettingsChannelModel(channels.optJSONObject(i)));
                                                                                        }

                                                                                        // дивимось на ід каналів

                                                                                        Boolean no_channel_selector = true;
                                                                                        for (SettingsChannelModel scM : activ.settingsChannelList) {
                                                                                            if (sm.default_channel.equals(scM.id + "")) { //знаходимо канал який повернувся в сеті
                                                                                                scM.isSelected = true; //і ставимо йому прапор
                                                                                            }

                                                                                            // Same selection rule as the Facebook paths, but
                                                                                            // this branch opens MyActivity without showing the
                                                                                            // welcome toast.
                                                                                            if(scM.isSelected == true) {
                                                                                                no_channel_selector = false;

                                                                                                activ.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE).edit().putBoolean("logged_in", true).commit();


                                                                                                Intent intent = new Intent(_context, MyActivity.class);
                                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                                startActivity(intent);
                                                                                                finish();
                                                                                            }
                                                                                        }

                                                                                        // With no selected channel, the token step's editor
                                                                                        // writes logged_in and MyActivity opens, again with
                                                                                        // no welcome toast on this path.
                                                                                        if(no_channel_selector) {

                                                                                            final SharedPreferences.Editor finalEditor = editor;
                                                                                            finalEditor.putBoolean("logged_in", true);
                                                                                            finalEditor.commit();


                                                                                            Intent intent = new Intent(_context, MyActivity.class);
                                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            startActivity(intent);
                                                                                            finish();
                                                                                        }

                                                                                    } catch (JSONException pE) {

                                                                                        pE.printStackTrace();
                                                                                        Log.d("login_bug", "------------------------settings failed!!!--------------------------");
                                                                                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                                                    }
                                                                                }
                                                                                ConnectionManager.hideLoading();
                                                                            }
                                                                        });

                                                                    } catch (JSONException pE) {
                                                                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                                ConnectionManager.hideLoading();
                                                            }
                                                        });

                                                    } catch (JSONException pE) {
                                                        pE.printStackTrace();
                                                        Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(activ, TranslationHelper.getTranslationValueForLabel(activ, "error_dw_invalid_password_exception"), Toast.LENGTH_LONG).show();
                                                }
                                                ConnectionManager.hideLoading();
                                            }
                                        });


                                    }
                                    // Runs after setUserGetToken has been started. The finally
                                    // block calls hideLoading again on every path, including the
                                    // fault and exception branches.
                                    ConnectionManager.hideLoading();
                                } catch(Exception ex){
                                    // Any exception while handling the reply, such as a body that
                                    // is not JSON, is logged and shown as a fixed "Server error!"
                                    // toast.
                                    ex.printStackTrace();
                                    Log.e("WE_ACCOUNT_LOGIN_ERROR", ex.getMessage(), ex);
                                    Toast.makeText(activ, "Server error!", Toast.LENGTH_LONG).show();
                                } finally {
                                    ConnectionManager.hideLoading();
                                }
                            }
                        });

                    }

                });
            }
        });
    }

    /**
     * Binds the form views, applies the fonts, and fills the translated texts upper-cased with the
     * default locale. It also attaches the forgot-password and Facebook listeners. It passes activ
     * to TranslationHelper once, so onCreate must set activ before calling it.
     */
    private void set_view_props() {

        login_button = (TextView) findViewById(R.id.login_but);
        final TextView login_description = (TextView)findViewById(R.id.login_description);

        user = (EditText)findViewById(R.id.user);

        password = (EditText)findViewById(R.id.password);
        forgot_pass = (TextView)findViewById(R.id.forgot_pass);

        facebook_login_img = (ImageView) findViewById(R.id.facebook_login_img);

        facebook_login_txt = (TextView) findViewById(R.id.facebook_login_txt);
        facebook_login_txt.setText(TranslationHelper.getTranslationValueForLabel(activ, "fb_login_button"));
        SetFont.setFontGothamBook(this, facebook_login_txt);

        SetFont.setFontGothamBook(this, forgot_pass);
        SetFont.setFontFrankGothicXcmpr(this, login_description);
        SetFont.setFontGothamMedium(this, user);
        SetFont.setFontGothamMedium(this, password);
        SetFont.setFontGothamBold(this, login_button);

        // The button and the heading above the form use the same label_login translation.
        login_button.setText(TranslationHelper.getTranslationValueForLabel(this, "label_login").toUpperCase());
        login_description.setText(TranslationHelper.getTranslationValueForLabel(this, "label_login").toUpperCase());
        forgot_pass.setText(TranslationHelper.getTranslationValueForLabel(this, "label_forgot_password").toUpperCase());

        user.setHint(TranslationHelper.getTranslationValueForLabel(this, "label_email_address_placeholder").toUpperCase());
        password.setHint(TranslationHelper.getTranslationValueForLabel(this, "label_password_placeholder").toUpperCase());


        forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPassDialog();
            }
        });

        // The Facebook text and the Facebook image share the same listener, so either one starts
        // the SDK login.
        facebook_login_txt.setOnClickListener(openFacebookLogin);
        facebook_login_img.setOnClickListener(openFacebookLogin);
    }

    private void actionbar_hide() {
    }

    /**
     * Swaps the content of fragment_container for the given fragment and adds the swap to the back
     * stack. The four animations cover enter, exit, pop enter and pop exit, in that order.
     */
    public void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.addToBackStack(null);

        transaction.commit();

    }

    /**
     * Shows the forgot-password page in a WebView inside an AlertDialog, with a Close button. The
     * WebView is made focusable and given focus so fields on the page can take keyboard input.
     * JavaScript and DOM storage are enabled for the page.
     */
    private void showForgotPassDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        FixedWebView webV = new FixedWebView(this);
        webV.setFocusable(true);
        webV.setFocusableInTouchMode(true);
        webV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webV.loadUrl(ConnectionManager.forgotPasswordLink);
        // Returning true after loading the URL in the same view keeps every link navigation inside
        // the dialog rather than handing it to another app.
        webV.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
                pView.loadUrl(pUrl);
                return true;
            }
        });
        webV.getSettings().setJavaScriptEnabled(true);
        webV.getSettings().setDomStorageEnabled(true);
        webV.requestFocus(View.FOCUS_DOWN);
        alert.setView(webV);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the background bitmap from ResourcesHelper each time the screen resumes. A null
        // result keeps whatever background the layout already shows.
        Bitmap splashscrenImageBitmap = ResourcesHelper.getImageBitmap(this, "background-image-url");
        if(splashscrenImageBitmap != null){
            ((ImageView) findViewById(R.id.ivBackground)).setImageBitmap(splashscrenImageBitmap);
        }
    }

    /**
     * Forwarding here is what delivers Facebook login results. Without it, the callback registered
     * in initFacebook would never run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does not call super, so the back key always opens Intro with CLEAR_TOP and finishes this
     * screen, even while a fragment added by replaceFragment is on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(_context, Intro.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
