package com.pelrino.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView that draws a number over the centre of its image, in white 18sp bold text. Its
 * one user calls writeNumber as soon as the view is inflated, before any draw.
 */
public class ImageViewWithText extends ImageView {

	private String number;
	private Paint paint;

	public ImageViewWithText(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP,
			18,
			getResources().getDisplayMetrics()
		));
	}

	/**
	 * Shows n over the image from the next draw on.
	 */
	public void writeNumber(int n) {
		number = Integer.toString(n);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The baseline is set so the text's middle sits on the view's middle.
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(number, getWidth() / 2f, y, paint);
	}
}
