/*
 * Shows the test layout and sets up its DoubleSlider with the launcher icon for both thumbs, a
 * 0..300 range and starting values 100 and 200.
 */
package com.pelrino.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestACtivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_activity);
		DoubleSlider sa = (DoubleSlider)findViewById(R.id.m_double_slider);
		sa.applyBackGrounds(getResources().getDrawable(R.drawable.ic_launcher), getResources().getDrawable(R.drawable.ic_launcher));
		// setRange comes before initMinMax, so the range is stored when the layout listeners place
		// the thumbs.
		sa.setRange(0, 300);
		sa.initMinMax(100,200);
	}

}
