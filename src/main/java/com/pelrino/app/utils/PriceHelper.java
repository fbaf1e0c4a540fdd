/*
 * Formats Double prices by splitting Double.toString at the decimal point and forcing the fraction
 * to exactly two digits. Short fractions are padded and long ones are cut without rounding. One
 * method returns the digits without a separator; the other writes the parts into up to three
 * TextViews.
 */
package com.pelrino.app.utils;

import android.widget.TextView;

public class PriceHelper {

	/**
	 * Example: 12.5 gives "12" and "5", padded to "50", so the result is "1250". 3.456 is cut to
	 * "45", giving "345".
	 */
	public static String convertPriceToStringWithNoDelimiter(Double price) {
		String[] parts = price.toString().split("\\.");
		String integer = parts[0].toString();
		String decimal = "";
		try {
			decimal = parts[1].toString();
		} catch(Exception ignore) {};
		if (decimal.length() == 1) {
			decimal += "0";
		}
		if (decimal.length() == 0) {
			decimal = "00";
		}
		if (decimal.length() > 2) {
			decimal = decimal.substring(0,2);
		}
		String result = integer + decimal;
		result = result.replace(".", "");
		return result;
	}
	
	public static void setPrice(TextView txtview_integer,
			TextView txtview_decimal, TextView txtview_currency, String currency, Double price) {
		
		String[] parts = price.toString().split("\\.");
		String integer = parts[0].toString();
		String decimal = "";
		try {
			decimal = parts[1].toString();
		} catch(Exception ignore) {};
		if (decimal.length() == 1) {
			decimal += "0";
		}
		if (decimal.length() == 0) {
			decimal = "00";
		}
		if (decimal.length() > 2) {
			decimal = decimal.substring(0,2);
		}
		
		// With no separate decimal view, the integer view shows the whole "integer.decimal" text.
		// A negative price gets the currency with no trailing space.
		if (txtview_decimal == null) {
			txtview_integer.setText(integer + "." + decimal);
			txtview_currency.setText(currency +" ");
			if(price<0.0){
				txtview_currency.setText("" + currency);
			}
		}
		else {
			txtview_integer.setText(integer);
			txtview_decimal.setText(decimal);
			txtview_currency.setText(currency + " ");
		}
	}
	
}
