package com.pelrino.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows of a vertical RecyclerView, as tall as the drawable's
 * intrinsic height and as wide as the list inside its padding. showFirstDivider adds one above the
 * first row, showLastDivider one below the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable mDivider;
	private boolean mShowFirstDivider;
	private boolean mShowLastDivider;

	public DividerItemDecoration(Context context, int resId, boolean showFirstDivider, boolean showLastDivider) {
		mDivider          = context.getResources().getDrawable(resId);
		mShowFirstDivider = showFirstDivider;
		mShowLastDivider  = showLastDivider;
	}

	/**
	 * Each row but the first makes room for the divider above it.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (position > 0 || (position == 0 && mShowFirstDivider)) {
			outRect.top = mDivider.getIntrinsicHeight();
		}
		if (mShowLastDivider && position == state.getItemCount() - 1) {
			outRect.bottom = mDivider.getIntrinsicHeight();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left  = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int height = mDivider.getIntrinsicHeight();

		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			if (position > 0 || (position == 0 && mShowFirstDivider)) {
				int bottom = child.getTop() - params.topMargin;
				mDivider.setBounds(left, bottom - height, right, bottom);
				mDivider.draw(c);
			}
			if (mShowLastDivider && position == state.getItemCount() - 1) {
				int top = child.getBottom() + params.bottomMargin;
				mDivider.setBounds(left, top, right, top + height);
				mDivider.draw(c);
			}
		}
	}
}
