/*
 * Lays out rows of ColorCircle views built from a list of colour strings and tracks which ones are
 * selected, in single- or multi-choice mode. Callers set the dimensions, mode, colours and initial
 * selection, then call initialisePicker, which rebuilds the rows and applies the initial
 * selection; the setters alone change nothing on screen. Taps arrive in onClick, which in
 * single-choice mode clears every circle before toggling the tapped one. getSelection,
 * resetSelection and setSelection all work over the circle list that the last initialisePicker
 * built.
 */
package com.pelrino.app.utils.Pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPicker extends LinearLayout implements View.OnClickListener {

    //single or multiple selection modes
    public  static int SINGLE_CHOICE_MODE = 12872348;
    public  static int MULTI_CHOICE_MODE = 12872349;
    /**
     * Stays multi-choice until setPickerMode is called.
     */
    private boolean multiChoice=true;

    //dimensions of Color Picker
    public int myMaxNumberOfItemsPerRow;
    public int myCircleRadius;
    public int myCirclePadding;
    //String list with the colors to be displayed in the Color Picker
    public List<String> myColorList=new ArrayList<String>();
    List<String> myInitialColorList =new ArrayList<String>();
    //List with all the Color Circles objects on display
    List<ColorCircle> myColorCircleList = new ArrayList<ColorCircle>();

    public ColorPicker(Context context) {
        super(context);
        init();
    }
    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() { }

    public void setPickerDimensions(int maxNumberOfItemsPerRow, int circleRadius, int circlePadding){
        this.myMaxNumberOfItemsPerRow = maxNumberOfItemsPerRow;
        this.myCircleRadius = circleRadius;
        this.myCirclePadding = circlePadding;

    }
    public void setPickerMode(int choiceMode){
        // The constants are compared by value, and any other value falls back to single choice.
        if(choiceMode==SINGLE_CHOICE_MODE){
            multiChoice = false;
        }
        else if(choiceMode==MULTI_CHOICE_MODE){
            multiChoice= true;
        }
        else{ //Default mode - Single choice
            multiChoice =false;
        }
    }

    public void setPickerColors(List<String> colors){
        // Keeps the caller's list itself rather than a copy; it is read only when initialisePicker
        // runs.
        this.myColorList = colors;
    }
    public void setInitialPickerSelectedColors(List<String> initialColors){
        this.myInitialColorList = initialColors;
    }

    /**
     * myMaxNumberOfItemsPerRow must be above zero before this runs, because the row count divides
     * by it.
     */
    public void initialisePicker(){
        removeAllViews();
        myColorCircleList = new ArrayList<ColorCircle>();
        int colorPosition= 0;
        for(int i=0; i<getNumberOfRowsEvenWithOffset(); i++){
            LinearLayout ll = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER;
            ll.setLayoutParams(params);
            for(int j=0; j<myMaxNumberOfItemsPerRow; j++){
                // Once colorPosition passes the end of the list, get throws before the circle is
                // coloured or added, and the catch drops it. This leaves the last row short: 7
                // colours at 3 per row give rows of 3, 3 and 1.
                try {
                    ColorCircle circle = new ColorCircle(getContext());
                    LayoutParams params1 = new LayoutParams(myCircleRadius, myCircleRadius);
                    params1.setMargins(myCirclePadding, myCirclePadding, myCirclePadding, myCirclePadding);
                    circle.setColorCircleColor(myColorList.get(colorPosition));
                    circle.setLayoutParams(params1);
                    ll.addView(circle);
                    colorPosition++;
                    circle.setOnClickListener(this);
                    myColorCircleList.add(circle);

                }catch(IndexOutOfBoundsException e){}


            }
            this.addView(ll);

        }
        // Runs after every circle exists, so the initial strings can be matched against them.
        setSelection(myInitialColorList);

    }
    //Know how many identical length rows we'll need for the Color Picker
    private int getNumberOfRowsEvenWithOffset(){
        // Rounds the row count up. For 7 colours at 3 per row, k is 2 and 2*3-7 is -1, which is
        // non-zero, so there are 3 rows. For 6 colours there are exactly 2 rows, and an empty list
        // gives 0.
        int k= myColorList.size()/myMaxNumberOfItemsPerRow;
        if((k*myMaxNumberOfItemsPerRow-myColorList.size())!=0){
            k++;
        }

        return k;
    }
    //when one of the color circles is pressed
    @Override
    public void onClick(View v) {
        ColorCircle o =(ColorCircle)v;
        boolean selectedStatusOfClickedCricle = o.getColorCircleSelectedStatus();
        //if single choice mode
        if(multiChoice==false){
            //if circle is not selected reset all the rest and click it
            if(selectedStatusOfClickedCricle==false){
                resetIfMultiChoice();
                o.clickColorCircle();
            }
            //if circle already selected, de-select it and reset the rest
            else {
                resetIfMultiChoice();
                // The reset has already deselected this circle as well, so these two toggles
                // cancel and the circle ends deselected.
                o.clickColorCircle();
                o.clickColorCircle();
            }
        }
        else if (multiChoice==true){//if multi choice mode
            //toggle only the clicked circle
            resetIfMultiChoice();
            // resetIfMultiChoice returns without doing anything in this branch, because it checks
            // multiChoice itself.
            o.clickColorCircle();
        }
    }

    //in single choice mode, deselects all the selected elements in myColorCircleList
    private void resetIfMultiChoice(){
        if(multiChoice==false){
            for(ColorCircle circle: myColorCircleList){
                if(circle.getColorCircleSelectedStatus()==true){
                    circle.clickColorCircle();
                }
            }
        }
    }

    /**
     * Returns a new list of the stored strings of selected circles, in layout order. It is empty
     * before initialisePicker.
     */
    public List<String> getSelection(){
        List<String> selectedColors= new ArrayList<String>();
        for(ColorCircle circle: myColorCircleList){
            if(circle.getColorCircleSelectedStatus()){
                selectedColors.add(circle.getCircleColor());
            }
        }
        return selectedColors;
    }
    public void resetSelection(){
        // Turns every selected circle off in either mode, and leaves the layout as it is.
        for(ColorCircle circle: myColorCircleList){
            if(circle.getColorCircleSelectedStatus()){
                if(circle.getColorCircleSelectedStatus()== true){
                    circle.clickColorCircle();
                }
            }
        }
    }

    /**
     * Each circle is first deselected and then toggled once for each equal string in colors, so a
     * colour listed twice ends deselected. Matching is exact string equality, so #ff0000 does not
     * match #FF0000. The mode is not checked here, so several circles can end selected in
     * single-choice mode.
     */
    public void setSelection(List<String> colors) {
        for(ColorCircle circle: myColorCircleList){
            if(circle.getColorCircleSelectedStatus()){
               circle.clickColorCircle();
            }
            for(String color: colors){
                if(circle.getCircleColor().equals(color)){
                    circle.clickColorCircle();
                }
            }
        }
    }

}
