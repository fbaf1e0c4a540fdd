/*
 * Draws one dot of the FragIndicator. Unselected, it is a small solid black dot; selected, it is a
 * larger white dot with a one-pixel black edge. setBallSelectedStatus switches the inner paint
 * between black and white and requests a redraw. onDraw always paints a black circle first and
 * then the inner paint one pixel smaller on top of it.
 */
package com.pelrino.app.utils.Pickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FragIndicatorBall extends ImageView {
    Paint paint;
    Paint blackandWhitePaint;
    public Boolean status=false;

    public FragIndicatorBall(Context context) {
        super(context);
        init();
    }

    public FragIndicatorBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FragIndicatorBall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        blackandWhitePaint = new Paint();
        blackandWhitePaint.setColor(Color.BLACK);
        setBackgroundDrawable(null);
        setImageDrawable(null);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 60-pixel square view the radius is 30. A selected ball then draws circles of 25
        // and 24, and an unselected one draws 15 and 14.
        float radius = Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2);
        //if true, draw a bigger white ball with a thin black outline for the fragment indicator.
        if(status) {

            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius / 2 + radius / 3, paint);
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius / 2 + radius / 3 - 1.0f, blackandWhitePaint);
        }
        else{
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius / 2, paint);
            // Both paints are black in this state, so the inner circle fills the ring and the dot
            // looks solid.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius / 2 - 1.0f, blackandWhitePaint);
        }
    }

    /**
     * A null argument is stored and then throws NullPointerException when the if below unboxes it.
     */
    public void setBallSelectedStatus(Boolean status) {
        paint.setAntiAlias(true);
        blackandWhitePaint.setAntiAlias(true);
        this.status = status;
        if(status){
            blackandWhitePaint.setColor(Color.WHITE);
        }
        else{
            blackandWhitePaint.setColor(Color.BLACK);
        }
        invalidate();
    }
}
