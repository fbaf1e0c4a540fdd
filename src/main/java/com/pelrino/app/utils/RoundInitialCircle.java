/*
 * ImageView that draws a fixed 19 dp colour dot on a backdrop disk three quarters of that radius.
 * The backdrop is white for dark colours and #282828 for light ones. A colour is light when its
 * red, green and blue sum exceeds 382. The coloured disk is slightly smaller than the backdrop, so
 * a thin ring of backdrop shows around it.
 */
package com.pelrino.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

public class RoundInitialCircle extends ImageView{

	private String outer_color;
	public Paint paint;
	private int dp;

	public RoundInitialCircle(Context context, String outer_color) {
        super(context);
        
        this.paint       = new Paint();
        // Fixed at 19 dp for every instance; the constructor takes no size.
        this.dp          = 19;
        this.outer_color = outer_color;
    }

	@Override
	protected void onDraw(Canvas canvas) {
        // An invalid colour is replaced in the field itself, so later draws use white without
        // logging again.
        try {
        	Color.parseColor(outer_color);
        } catch (IllegalArgumentException e) {
        	Log.d("color_parse_test", "FAILED! Made color default white!");
        	outer_color = "#ffffff";
			e.printStackTrace();
        }

    	int rgb_color = 	Color.red(Color.parseColor(outer_color)) + 
    					    Color.green(Color.parseColor(outer_color)) + 
    					    Color.blue(Color.parseColor(outer_color));
		// Example: "#c0c0c0" sums to 576, above 382, so it gets the dark backdrop. "#404040" sums
		// to 192 and gets the white one.
		if (rgb_color <= 382) {
			
	        Resources r = getResources();
	        
			float radius = TypedValue.applyDimension(
			    TypedValue.COMPLEX_UNIT_DIP, 
			    this.dp, 
			    r.getDisplayMetrics()
			);		
			
            super.onDraw(canvas);

            int w = this.getWidth();
            int h = this.getHeight();       
    		      
            Paint backPaint = new Paint();
            
            backPaint.setColor(Color.parseColor("#ffffff"));
            backPaint.setAntiAlias(true);
            // On a density-2 screen the radius is 38 px, so the backdrop radius is 38 - 9.5 =
            // 28.5, truncated to 28.
            canvas.drawCircle(w / 2, h / 2, (int)(radius-(radius/4)), backPaint);
            
            
    		
            
            this.paint.setColor(Color.parseColor(outer_color));
    		this.paint.setAntiAlias(true);
            // The colour disk subtracts a twentieth of the full radius from the truncated backdrop
            // radius. With 38 px that is 28 - 1.9 = 26.1, so 26, leaving a ring of about 2 px.
            canvas.drawCircle(w / 2, h / 2, (int)((int)(radius-(radius/4))-(radius/20)), this.paint);
        }
		// Above 382 counts as light.
		if (rgb_color > 382) {
			
	        Resources r = getResources();
	        
			float radius = TypedValue.applyDimension(
			    TypedValue.COMPLEX_UNIT_DIP, 
			    this.dp, 
			    r.getDisplayMetrics()
			);		
			
            super.onDraw(canvas);

            int w = this.getWidth();
            int h = this.getHeight();       
    		      
            Paint backPaint = new Paint();
            
            backPaint.setColor(Color.parseColor("#282828"));
            backPaint.setAntiAlias(true);
            canvas.drawCircle(w / 2, h / 2, (int)(radius-(radius/4)), backPaint);
            
            
    		
            
            this.paint.setColor(Color.parseColor(outer_color));
    		this.paint.setAntiAlias(true);
            canvas.drawCircle(w / 2, h / 2, (int)((int)(radius-(radius/4))-(radius/20)), this.paint);
        }
	}

}
