/*
 * Posts a status update through Twitter4J, using the given consumer key and secret plus the user
 * access tokens stored by BaseTwitterActivity. The REST base URL comes from the currently selected
 * server entry. The network call runs on a new thread, and the outcome is delivered to the handler
 * on the activity's UI thread.
 */
package com.pelrino.app.utils;

import android.app.Activity;
import android.content.Context;

import com.pelrino.app.BaseTwitterActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class T4JTwitterFunctions {
	
	public static abstract class TwitterPostResponse {
		/**
		 * Receives true after the status was posted and false on a TwitterException or when no
		 * user is connected.
		 */
		public abstract void OnResult(Boolean success);
	}
	
	public static void postToTwitter(final Context context, final Activity activity, 
			String TW_CONSUMER_KEY, 
			String TW_CONSUMER_SECRET, 
			final String message, 
			final TwitterPostResponse handler) {
		
		// Without a connected account the handler is called at once on the caller's thread and no
		// thread is started.
		if (!BaseTwitterActivity.isConnected(context)) {
			handler.OnResult(false);
			return;
		}
		
		
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TW_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TW_CONSUMER_SECRET);
		String access_token        = BaseTwitterActivity.getAccessToken(context);
		String secret_access_token = BaseTwitterActivity.getAccessTokenSecret(context);
		builder.setOAuthAccessToken(access_token);
		builder.setOAuthAccessTokenSecret(secret_access_token);
		// The base URL comes from the serverModelList entry at the index getSelectedServer returns
		// for this context.
		builder.setRestBaseURL(ChangeWeServer.serverModelList.get(ChangeWeServer.getSelectedServer(context)).getTwitterRestBaseUrl());
		Configuration configuration = builder.build();
		
		final Twitter twitter = new TwitterFactory(configuration).getInstance();
	    Thread thread = new Thread(new Runnable(){
	        @Override
	        public void run() {
	            try {
	            	// Only TwitterException is caught, so any other exception ends the thread
	            	// without the handler being called.
	            	twitter.updateStatus(message);
			        final boolean success = true;
			        activity.runOnUiThread(new Runnable() {
						public void run() {
							handler.OnResult(success);
						}
			        });
	            } catch (TwitterException e) {
				    final boolean success = false;
	            	e.printStackTrace();
				    activity.runOnUiThread(new Runnable() {
						public void run() {
							handler.OnResult(success);
						}
				    });
	            }
	        }
	    });
	    thread.start();

	}
}
