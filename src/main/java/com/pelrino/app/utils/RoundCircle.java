/*
 * ImageView that paints a filled circle of the given dp radius, centred on the view, in
 * outer_color. When the colour's red, green and blue sum exceeds 382, it is treated as light and
 * drawn inside a dark #282828 circle, leaving a dark border. A view made with the single-argument
 * constructor keeps dp at -99. onDraw then skips everything, including the ImageView's own
 * drawing.
 */
package com.pelrino.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.ImageView;

public class RoundCircle extends ImageView{

	
	public Boolean is_selected = false;
	public String outer_color;
	public Paint paint;
	/**
	 * -99 marks "no circle configured"; onDraw draws nothing while it holds.
	 */
	private int dp = -99;

	public RoundCircle(Context context) {
        super(context);
        
        dp = -99;
    }
	
	public RoundCircle(Context context, String outer_color, int dp) {
        super(context);
        
        this.outer_color = outer_color;
        this.paint       = new Paint();
        this.dp          = dp;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		 
		if(dp != -99){
		int rgb_color = 0;
        // Sum of RGB components decides whether a dark border is drawn
        try {
			
        	// Example: "#808080" sums to 128*3 = 384, above 382, so it is drawn with the dark
        	// border. "#7f7f7f" sums to 381 and is drawn plain.
        	rgb_color = (	Color.red(Color.parseColor(outer_color)) + 
        					Color.green(Color.parseColor(outer_color)) + 
        					Color.blue(Color.parseColor(outer_color))
        				);
		} catch (Exception e) {
			// An unparsable colour is forced to 381, so the plain path is taken. There the second
			// parse fails as well and the paint falls back to white.
			rgb_color = 381;			
		}
        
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
    		      
            try {
    			paint.setColor(Color.parseColor(outer_color));
			} catch (Exception e) {
				e.printStackTrace();
				paint.setColor(Color.WHITE);
			}
			paint.setAntiAlias(true);
			
            // The radius is converted from dp to pixels, so 10 dp on a density-2 screen draws a 20
            // px circle.
            canvas.drawCircle(w / 2, h / 2, (int)radius, paint);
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
    		      
            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.parseColor("#282828"));
            backgroundPaint.setAntiAlias(true);
            canvas.drawCircle(w / 2, h / 2, (int)radius, backgroundPaint);
          
            
            this.paint.setColor(Color.parseColor(outer_color));
    		this.paint.setAntiAlias(true);
            // The coloured circle is 7/8 of the radius. With a 20 px radius it is 17 px after
            // truncation, leaving a dark ring about 3 px wide.
            canvas.drawCircle(w / 2, h / 2, (int)(radius-(radius/8)), this.paint);
        }
	}
		
	}

		
	}
