package com.pelrino.app.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports itself as a text editor, so its input fields get the soft keyboard when
 * it is the view of an AlertDialog (AccountLogin's forgot-password dialog).
 */
public class FixedWebView extends WebView {

	public FixedWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}
}
