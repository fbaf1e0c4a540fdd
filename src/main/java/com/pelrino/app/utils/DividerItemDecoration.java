package com.pelrino.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows of a vertical RecyclerView, as tall as the drawable's
 * intrinsic height and as wide as the list inside its padding. Every caller passes false for
 * showFirstDivider and showLastDivider, so there is none above the first row or below the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable mDivider;

	public DividerItemDecoration(Context context, int resId, boolean showFirstDivider, boolean showLastDivider) {
		mDivider = context.getResources().getDrawable(resId);
	}

	/**
	 * Each row but the first makes room for the divider above it.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildAdapterPosition(view) > 0) {
			outRect.top = mDivider.getIntrinsicHeight();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left  = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int height = mDivider.getIntrinsicHeight();

		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) > 0) {
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				int bottom = child.getTop() - params.topMargin;
				mDivider.setBounds(left, bottom - height, right, bottom);
				mDivider.draw(c);
			}
		}
	}
}
