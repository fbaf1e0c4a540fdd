/*
 * Draws the slider's selected band. setClip stores a start and end x and requests a redraw. onDraw
 * fills that span with a light rectangle and overlays diagonal lines whose count grows with the
 * span's share of the canvas width.
 */
package com.pelrino.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class DoubleSliderClipper extends RelativeLayout {

	/**
	 * The canvas width is recorded once, on the first draw after setClip has been called.
	 */
	Boolean canvas_width_set = false;
	int mXPozStart = 0;
	int mXPozEnd=0;
	float canvas_width = 0;
	
	Path mPathToClip = null;
	private Paint fillPaint;

	private Paint linePaint;
	
	private void init() {
		fillPaint = new Paint();
		linePaint = new Paint();
	}
	
	public DoubleSliderClipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DoubleSliderClipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DoubleSliderClipper(Context context) {
		super(context);
		init();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The paint colours and anti-aliasing are set again on every draw.
		linePaint.setColor(Color.parseColor("#cccccc"));
		linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		fillPaint.setColor(Color.parseColor("#f6f5f5"));
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		if(mPathToClip != null) {
			Log.d("slider", "onDraw + mPathClip called");
			if (!canvas_width_set) {
				canvas_width = canvas.getWidth();
				canvas_width_set = true;
			}
		}
	
		canvas.drawRect(mXPozStart, 0, mXPozEnd, canvas.getHeight(), fillPaint);
	
		
		
		// draw lines
		
		float maxwidth = (float)canvas.getWidth();	
		
		if (mXPozEnd - mXPozStart > 0) {
			// The count is span*50/width, truncated: a 200 px span on a 400 px canvas gives 25
			// sections of 8 px, and a span under a fiftieth of the width gives 0 and draws no
			// lines.
			int total_sections = (int)(((mXPozEnd-mXPozStart) * 50) / maxwidth);
			
			if (total_sections > 0) {		
			float section_width = (float)((mXPozEnd-mXPozStart) / total_sections);
			float previous_offset = 0;
			if (total_sections > 0) {
				for (int i = 0; i < total_sections; i++ ) {
					// Each line runs from the top of a section's left edge to the bottom of its
					// right edge, which gives a diagonal hatch.
					canvas.drawLine(mXPozStart+previous_offset, 0, mXPozStart+previous_offset+section_width, getHeight(), linePaint);
					previous_offset += section_width;
				}
			}
			
			}
		}
		
		super.onDraw(canvas);
	}

	public void setClip(int mXPozStart, int mXPozEnd) {
		this.mXPozStart = mXPozStart;
		this.mXPozEnd = mXPozEnd;
		// The new Path is only a non-null marker checked in onDraw; the two ints carry the
		// geometry.
		mPathToClip = new Path();
		
		invalidate();
	}
	
}
