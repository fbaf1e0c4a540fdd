/*
 * Lays out rows of MyTextView labels from a list of strings and tracks which ones are selected, in
 * single- or multi-choice mode, following the same flow as ColorPicker. Callers set the
 * dimensions, mode, texts and initial selection, then call initialisePicker to rebuild the rows
 * and apply that selection. Taps come through onClick. getSelection, resetSelection and
 * setSelection work on the label list that the last initialisePicker built, and match labels by
 * their displayed text.
 */
package com.pelrino.app.utils.Pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TextPicker extends LinearLayout implements View.OnClickListener {

    //single or multiple selection modes
    public static int SINGLE_CHOICE_MODE = 12872348;
    public static int MULTI_CHOICE_MODE = 12872349;
    /**
     * Stays multi-choice until setPickerMode chooses otherwise.
     */
    private boolean multiChoice = true;

    //dimensions of Text Picker
    public int myMaxNumberOfItemsPerRow;
    public int myTextViewPadding;
    //String list with the texts to be displayed in the Text Picker
    List<String> myTextList = new ArrayList<String>();
    List<String> myInitialTextList = new ArrayList<String>();
    //List with all the text views on display
    List<MyTextView> myTextViewList = new ArrayList<MyTextView>();

    public TextPicker(Context context) {
        super(context);
        init();
    }

    public TextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * TextPadding becomes the margin on all four sides of each label, and each label's width and
     * height wrap its text.
     */
    public void setPickerDimensions(int maxNumberOfItemsPerRow, int TextPadding) {
        this.myMaxNumberOfItemsPerRow = maxNumberOfItemsPerRow;
        this.myTextViewPadding = TextPadding;
    }

    public void setPickerMode(int choiceMode) {
        // Any value other than the two constants selects single choice.
        if (choiceMode == SINGLE_CHOICE_MODE) {
            multiChoice = false;
        } else if (choiceMode == MULTI_CHOICE_MODE) {
            multiChoice = true;
        } else { //Default mode - Single choice
            multiChoice = false;
        }
    }

    public void setPickerTexts(List<String> texts) {
        this.myTextList = texts;
    }

    /**
     * Stores the strings to preselect; they take effect only at the next initialisePicker.
     */
    public void setInitialPickerSelectedColors(List<String> initialTexts) {
        this.myInitialTextList = initialTexts;
    }

    /**
     * myMaxNumberOfItemsPerRow must be positive first, because the row count divides by it. The
     * row count is recomputed on every loop test, but the text list does not change during the
     * build.
     */
    public void initialisePicker() {
        removeAllViews();
        myTextViewList = new ArrayList<MyTextView>();
        int TextPosition = 0;
        for (int i = 0; i < getNumberOfRowsEvenWithOffset(); i++) {
            LinearLayout ll = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            ll.setLayoutParams(params);
            for (int j = 0; j < myMaxNumberOfItemsPerRow; j++) {
                // When TextPosition passes the end of the list, get throws before the label is
                // added, so the last row holds only what is left. For example, 5 texts at 2 per
                // row give rows of 2, 2 and 1.
                try {
                    MyTextView textView = new MyTextView(getContext());
                    LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params1.setMargins(myTextViewPadding, myTextViewPadding, myTextViewPadding, myTextViewPadding);
                    textView.setText(myTextList.get(TextPosition));
                    textView.setLayoutParams(params1);
                    ll.addView(textView);
                    TextPosition++;
                    textView.setOnClickListener(this);
                    myTextViewList.add(textView);

                } catch (IndexOutOfBoundsException e) {
                }


            }
            this.addView(ll);

        }
        setSelection(myInitialTextList);

    }

    //Know how many identical length rows we'll need for the Text Picker
    private int getNumberOfRowsEvenWithOffset() {
        // This is ceiling division. For 5 texts at 2 per row, k is 2 and 4-5 is non-zero, so there
        // are 3 rows; 4 texts give exactly 2.
        int k = myTextList.size() / myMaxNumberOfItemsPerRow;
        if ((k * myMaxNumberOfItemsPerRow - myTextList.size()) != 0) {
            k++;
        }

        return k;
    }

    //when one of the textviews is pressed
    @Override
    public void onClick(View v) {
        MyTextView o = (MyTextView) v;
        boolean selectedStatusOfClickedCricle = o.getMyTextViewSelectedStatus();
        //if single choice mode
        if (multiChoice == false) {
            //if text view is not selected reset all the rest and click it
            if (selectedStatusOfClickedCricle == false) {
                resetIfMultiChoice();
                o.clickMyTextView();
            }
            //if text view already selected, de-select it and reset the rest
            else {
                resetIfMultiChoice();
                // The reset has already deselected this label, so the paired toggles cancel and a
                // second tap leaves nothing selected.
                o.clickMyTextView();
                o.clickMyTextView();
            }
        } else if (multiChoice == true) {//if multi choice mode
            //toggle only the clicked text view
            resetIfMultiChoice();
            // In multi-choice mode the reset call returns at once, so the other labels are left
            // untouched.
            o.clickMyTextView();
        }
    }

    //in single choice mode, deselects all the selected elements in myTextViewList
    private void resetIfMultiChoice() {
        if (multiChoice == false) {
            for (MyTextView mTV : myTextViewList) {
                if (mTV.getMyTextViewSelectedStatus() == true) {
                    mTV.clickMyTextView();
                }
            }
        }
    }

    /**
     * Toggles every selected label off, in either mode.
     */
    public void resetSelection() {
        for (MyTextView mTV : myTextViewList) {
            if (mTV.getMyTextViewSelectedStatus()) {
                if (mTV.getMyTextViewSelectedStatus() == true) {
                    mTV.clickMyTextView();
                }
            }
        }
    }

    /**
     * Collects the displayed text of each selected label, in layout order, into a new list.
     */
    public List<String> getSelection() {
        List<String> selectedTexts = new ArrayList<String>();
        for (MyTextView mTV : myTextViewList) {
            if (mTV.getMyTextViewSelectedStatus()) {
                selectedTexts.add(mTV.getText().toString());
            }
        }
        return selectedTexts;
    }

    /**
     * Each label is first deselected and then toggled once for each matching string, so a text
     * given twice ends deselected, and two labels with the same text both switch. The mode is not
     * checked here, so several labels may end selected in single-choice mode.
     */
    public void setSelection(List<String> texts) {

        for (MyTextView mTV : myTextViewList) {
            if (mTV.getMyTextViewSelectedStatus()) {
                mTV.clickMyTextView();
            }
            for (String text : texts) {
                if (mTV.getText().toString().equals(text)) {
                    mTV.clickMyTextView();
                }
            }
        }
    }
}
