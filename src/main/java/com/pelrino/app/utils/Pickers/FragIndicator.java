/*
 * Shows a vertical column of FragIndicatorBall views with one of them marked as current.
 * setDimensionsAndTakeoff stores the sizes, the count and the current index, removes the existing
 * children, and rebuilds the column. It can therefore be called again to move the marker or to
 * change the count.
 */
package com.pelrino.app.utils.Pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FragIndicator extends LinearLayout {

    private int myBallRadius;
    private int myBallPadding;
    private int mySizeList;
    private int myInitPosition;

    public FragIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIndicator();
    }

    public FragIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIndicator();
    }

    public FragIndicator(Context context) {
        super(context);
        initIndicator();
    }

    private void initIndicator() {
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * An initPosition outside 0 to sizeList-1 leaves every ball unselected, and a sizeList of 0 or
     * less leaves the column empty.
     */
    public void setDimensionsAndTakeoff(int ballRadius, int ballPadding, int sizeList, int initPosition) {
        removeAllViews();
        this.myBallRadius = ballRadius;
        this.myBallPadding = ballPadding;
        this.mySizeList = sizeList;
        this.myInitPosition = initPosition;
        startIndicating();
    }

    private void startIndicating() {
        for (int i = 0; i < mySizeList; i++) {
            try {
                FragIndicatorBall ball = new FragIndicatorBall(getContext());
                // The ballRadius value is used as both the width and the height of each ball view,
                // and ballPadding is used as the margin on all four sides.
                LayoutParams params = new LayoutParams(myBallRadius, myBallRadius);
                params.setMargins(myBallPadding, myBallPadding, myBallPadding, myBallPadding);
                ball.setBallSelectedStatus(false);
                ball.setLayoutParams(params);
                this.addView(ball);
                if(i ==myInitPosition) {
                    ball.setBallSelectedStatus(true);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }


}
