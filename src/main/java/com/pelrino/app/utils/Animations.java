/*
 * Gives a view press feedback: a touch listener paints its background with one colour when a
 * finger goes down and restores another colour on up, cancel or an outside touch, while leaving
 * the event to the view's own touch handling.
 */
package com.pelrino.app.utils;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

public class Animations {

    public static String DEBUG_TAG = "andu";

    //creeaza un handler pe obiectul trimis (view), care verica pozitia pentru fiecare event si schoimba culoare
    public static void setPressedColorFeedback(final View myView, final int DefaultColor, final int ChangeColor){

        // A View holds a single OnTouchListener, so this replaces any touch listener already set
        // on the view.
        myView.setOnTouchListener(new View.OnTouchListener() {
            int act;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getActionMasked drops the pointer-index bits, so secondary-pointer down and up
                // events fall through the switch with no colour change.
                act = MotionEventCompat.getActionMasked(event);
                switch (act){

                    case MotionEvent.ACTION_DOWN:
                        Log.d(DEBUG_TAG,"Action was DOWN");
                        v.setBackgroundColor(ChangeColor);
                        // Each branch returns false so the event still reaches the view's own
                        // handling, such as click listeners. Later events of the gesture reach
                        // this listener only if that handling accepts the down event, as a
                        // clickable view does.
                        return false;

                    case MotionEvent.ACTION_CANCEL:
                        Log.d(DEBUG_TAG,"Action was CANCEL");
                        v.setBackgroundColor(DefaultColor);
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        // Moving, even outside the view, keeps the pressed colour until an up or
                        // cancel arrives.
                        Log.d(DEBUG_TAG,"Action was MOVE");

                        return false;

                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d(DEBUG_TAG,"Movement occurred outside bounds of current screen element");
                        v.setBackgroundColor(DefaultColor);
                        return false;

                    case MotionEvent.ACTION_UP:
                        Log.d(DEBUG_TAG,"Action was UP");
                        v.setBackgroundColor(DefaultColor);
                        return false;


                }

                return false;
            }
        });

    }
}
