/*
 * Applies typefaces bundled under the assets "Fonts" folder to a TextView. Each call loads a fresh
 * Typeface from the asset file. If the named asset is missing, Typeface.createFromAsset throws a
 * RuntimeException.
 */
package com.pelrino.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class SetFont {

	public static void setFontGothamBook(Context c,TextView t){
		// Asset paths are relative to the assets root and must match the file name exactly,
		// including case.
		Typeface myFont = Typeface.createFromAsset(c.getAssets(),"Fonts/gotham_book_2.ttf");
		t.setTypeface(myFont);
	}
	public static void setFontFrankGothicXcmpr(Context c,TextView t){
		Typeface myFont = Typeface.createFromAsset(c.getAssets(),"Fonts/itc-franklin-gothic-lt-book-extra-compressed.ttf");
		t.setTypeface(myFont);
	}
	public static void setFontFrankGothicDemi(Context c,TextView t){
		Typeface myFont = Typeface.createFromAsset(c.getAssets(),"Fonts/itc-franklin-gothic-lt-demi-condensed.ttf");
		t.setTypeface(myFont);
	}
	public static void setFontGothamMedium(Context c,TextView t){
		Typeface myFont = Typeface.createFromAsset(c.getAssets(),"Fonts/gotham_medium_2.ttf");
		t.setTypeface(myFont);
	}
	public static void setFontGothamBold(Context c,TextView t){
		Typeface myFont = Typeface.createFromAsset(c.getAssets(),"Fonts/gotham_bold_2.ttf");
		t.setTypeface(myFont);
	}
	
}
