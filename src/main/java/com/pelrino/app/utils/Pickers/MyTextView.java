/*
 * A text label with a selected look that can be toggled: black text on size_picker_bg when off,
 * and white text on size_picker_bg_selected when on. clickMyTextView flips the flag and swaps the
 * text colour and background. TextPicker drives these labels and reads the flag back.
 */
package com.pelrino.app.utils.Pickers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelrino.app.R;

public class MyTextView extends TextView {
    Boolean selected= false;

    public MyTextView(Context context) {
        super(context);
        init();
    }
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundDrawable(null);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.size_picker_bg));
        setTextColor(Color.parseColor("#000000"));
        setGravity(Gravity.CENTER);
        // setTextSize with a bare float uses scaled pixels, so this is 12sp.
        setTextSize(12f);
    }

    public void clickMyTextView(){
        if(selected)
            selected=false;
        else
            selected=true;
        textViewOnDraw();
    }
    /**
     * This is not an onDraw override. It only swaps the text colour and background, and those
     * setters refresh the view themselves.
     */
    private void textViewOnDraw() {

        if(selected) {
            setTextColor(Color.WHITE);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.size_picker_bg_selected));
        }
        else{
            setTextColor(Color.BLACK);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.size_picker_bg));
        }


    }
    public boolean getMyTextViewSelectedStatus(){
        return selected;
    }
}
