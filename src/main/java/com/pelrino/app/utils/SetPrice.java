/*
 * Holds one static price setter whose body is empty, so calls leave the TextView unchanged.
 */
package com.pelrino.app.utils;

import android.widget.TextView;

public class SetPrice {

	public static void setPrice(TextView price){
		
	}
}
