package com.pelrino.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Signs the user in to Twitter and keeps the access token and secret in the "com.pelsavia.WE"
 * preferences. T4JTwitterFunctions reads them through the static helpers to post.
 */
public class BaseTwitterActivity extends AppCompatActivity {

	private static final String PREFS = "com.pelsavia.WE";
	private static final String ACCESS_TOKEN = "twitter_access_token";
	private static final String ACCESS_TOKEN_SECRET = "twitter_access_token_secret";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// STAND-IN for Twitter's OAuth sign-in (request token, authorisation in the browser,
		// callback, access token), a sign-in service that cannot be reached here. It stores a
		// fixed access token and secret in place of the ones Twitter would hand out, so
		// T4JTwitterFunctions.postToTwitter runs; the post itself goes to the replacement server.
		SharedPreferences.Editor edit = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		edit.putString(ACCESS_TOKEN, "stand-in-access-token");
		edit.putString(ACCESS_TOKEN_SECRET, "stand-in-access-token-secret");
		edit.commit();

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * True once an access token and secret are stored.
	 */
	public static boolean isConnected(Context context) {
		return getAccessToken(context) != null && getAccessTokenSecret(context) != null;
	}

	/**
	 * The stored access token, or null before sign-in.
	 */
	public static String getAccessToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ACCESS_TOKEN, null);
	}

	/**
	 * The stored access token secret, or null before sign-in.
	 */
	public static String getAccessTokenSecret(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ACCESS_TOKEN_SECRET, null);
	}
}
