/*
 * A fragment whose view is one centred TextView repeating a given word; newInstance builds the
 * text, onSaveInstanceState stores it and onCreate restores it after recreation.
 */
package com.pelrino.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the TestFrag sample pager: its word repeated, centred. The text is kept across
 * recreation under KEY_CONTENT.
 */
public final class TestFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Shown as is when the fragment is created without newInstance and has no saved state.
     */
    private String mContent = "???";

    /**
     * The page shows content 20 times, separated by spaces.
     */
    public static TestFragment newInstance(String content) {
        TestFragment fragment = new TestFragment();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        // This drops the trailing space of the last append. For content "ab" the text is 20 copies
        // joined by 19 spaces, 59 characters in all.
        builder.deleteCharAt(builder.length() - 1);
        // The text is set on the instance, not in arguments, so only onSaveInstanceState carries
        // it across recreation.
        fragment.mContent = builder.toString();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state, the text from newInstance (or the default) is kept.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(mContent);
        // Text size 20 is in sp, the setTextSize default unit, while the padding of 20 is in
        // pixels.
        text.setTextSize(20);
        text.setPadding(20, 20, 20, 20);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.addView(text);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
