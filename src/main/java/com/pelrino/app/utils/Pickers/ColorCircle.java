/*
 * Draws a round colour swatch that can be toggled on and off. setColorCircleColor stores the
 * colour string, parses it into the fill paint, and picks a black or white contrast paint from its
 * brightness. onDraw paints a contrast ring, the filled disc, and a centre dot that stands out
 * only while selected. clickColorCircle flips the selected flag and requests a redraw, and the
 * pickers read the flag and the stored string back.
 */
package com.pelrino.app.utils.Pickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorCircle extends ImageView {
    Paint paint ;
    Paint blackandWhitePaint;
    Boolean selected= false;
    private String myColor;

    public ColorCircle(Context context) {
        super(context);
        init();
    }
    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ColorCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
        paint = new Paint();
        blackandWhitePaint = new Paint();
        setBackgroundDrawable(null);
        setImageDrawable(null);

    }


    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);
        // Width and height are halved with int division before the minimum is taken, so a 41 by 60
        // canvas gives radius 20.
        float radius = Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2);
        //draw black or white ring behind the color circle
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, blackandWhitePaint);
        // Drawn one pixel smaller on top of the contrast circle, so only a one-pixel ring of the
        // contrast colour stays visible.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius -1.0f, paint);
        if(selected) {
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius / 3, blackandWhitePaint);
        }
        else{
            // When unselected, the dot takes the fill colour and so blends into the disc.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius / 3, paint);
        }
    }
    public void setColorCircleColor(String color) {
        // getCircleColor gives the string even when it cannot be parsed; the catch below then
        // leaves both paints at their earlier values. Anti-aliasing and the redraw still happen.
        myColor = color;
        try {
            paint.setColor(Color.parseColor(color));
            blackandWhitePaint.setColor(chooseBlackOrWhiteStroke(color));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        paint.setAntiAlias(true);
        blackandWhitePaint.setAntiAlias(true);
        invalidate();
    }
    //pick between black and white stroke color
    private int chooseBlackOrWhiteStroke(String color) {
        // The three channels sum to at most 765, and a sum below 382 counts as dark and gets
        // white. #7F7F7F sums to 381 and gives white, while #808080 sums to 384 and gives black.
        int c =  Color.parseColor(color);
        if(Color.red(c) + Color.green(c) + Color.blue(c)<382){
            return Color.WHITE;
        }
        return Color.BLACK;

    }
    /**
     * Flips the flag and calls invalidate so onDraw shows or hides the centre dot. The pickers
     * call this both for taps and for resets.
     */
    public void clickColorCircle(){
        if(selected)
            selected=false;
        else
            selected=true;
        invalidate();
    }
    public boolean getColorCircleSelectedStatus(){
        return selected;
    }

    public String getCircleColor() {
        return myColor;
    }


}
