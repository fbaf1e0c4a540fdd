/*
 * Builds a two-thumb range slider over a numeric range. applyBackGrounds adds a band container and
 * two thumb images, then wires the layout and touch listeners. setRange stores the numeric bounds,
 * and initMinMax places the thumbs on the first layout pass. The thumbs' x positions are the
 * shared state: each drag moves one thumb, has the DoubleSliderClipper repaint the band between
 * the two x values, and runs the matching callback. getMinValue and getMaxValue map those x values
 * back to numbers. Call applyBackGrounds first, then setRange, then initMinMax, all before the
 * first layout pass.
 */
package com.pelrino.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

public class DoubleSlider extends RelativeLayout {

	// attributes
	private Context mContext;
	private Drawable mBackBackground;
	private int sliderWidthOffset;
	private static final int SLIDER_HEIGHT = 50;
	
	// temp
	private DoubleSliderClipper centerLayout;
	/**
	 * Half the width of each thumb, refreshed on every layout pass; the value getters subtract
	 * both from the slider width to get the usable track width.
	 */
	private int leftOffsetToAdd, rightOffsetToAdd;
	/**
	 * initial_middleX and initial_middleX2 hold each thumb's x as read on the latest layout pass.
	 */
	private float initial_middleX, initial_middleX2, origin_of_systemX2;
	private float origin_of_systemX = 0;
	private ImageViewInited iv_left, iv_right;
	private Bitmap mBmpResized;
	private DoubleSlider mDoubleSlider;
	private int mViewWidth, mViewHeight;
	
	/**
	 * Callbacks run after every accepted move of the left (rMin) or right (rMax) thumb; while one
	 * is null, nothing runs for that thumb.
	 */
	private Runnable rMin, rMax;
	
	private boolean origin_of_system_set = false;
	private boolean origin_of_system_set2 = false;
	private int i = 0;
	
	float last_known_left_position = -999; 
	float last_know_right_position = -999;
	/**
	 * One-shot guards so initMinMax's listeners place each thumb only on the first layout pass;
	 * without them every later layout would snap a dragged thumb back to its starting value.
	 */
	private Boolean init_min_max_set1 = false;
	private Boolean init_min_max_set2 = false;
	
	/**
	 * Bounds set by setRange; while both are 0 the range difference is zero, so the getters return
	 * 0 as long as the track width is nonzero.
	 */
	private double mMinRange = 0;
	private double mMaxRange = 0;
	
	/**
	 * ImageView with one extra float, set by initMinMax at the same time as the thumb's starting
	 * x.
	 */
	private class ImageViewInited extends ImageView {
		private float initialX;

		public float getInitialX() {
			return initialX;
		}

		public void setInitialX(float initialX) {
			this.initialX = initialX;
		}

		public ImageViewInited(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public ImageViewInited(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ImageViewInited(Context context) {
			super(context);
		}
	}

	public DoubleSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		init();
	}

	public DoubleSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		init();
	}

	public DoubleSlider(Context context) {
		super(context);
		mContext = context;
		
		init();
	}
	
	/**
	 * The anonymous listeners below use this reference to read the slider's own width.
	 */
	private void init() {
		mDoubleSlider = this;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mViewWidth = canvas.getWidth();
		mViewHeight = canvas.getHeight();
	}
	
	/**
	 * Must run before initMinMax, which uses the thumbs and band created here; the shared lp
	 * object is later edited by the layout listeners to inset the band.
	 */
	public void applyBackGrounds(final Drawable normalBack, Drawable clippedBack) {
		final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// transparent container that draws the selected range
		centerLayout = new DoubleSliderClipper(mContext);
		// Fully transparent, so only what the clipper itself draws for the selected band is
		// visible.
		centerLayout.setBackgroundColor(Color.parseColor("#00000000"));
		lp.addRule(CENTER_VERTICAL);
		centerLayout.setLayoutParams(lp);
		
		ImageView mBackgroundClipped = new ImageView(mContext);
		// The inner image is 40 px tall and stretched with FIT_XY across the full width; no
		// drawable is set on it here.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 40);
		mBackgroundClipped.setLayoutParams(rllp);
		mBackgroundClipped.setScaleType(ImageView.ScaleType.FIT_XY);
		
		centerLayout.addView(mBackgroundClipped);
		
		this.addView(centerLayout);
		
		// The left thumb shows normalBack at the parent's left edge, and the right thumb shows
		// clippedBack at its right edge; both are vertically centred.
		iv_left = new ImageViewInited(mContext);
		iv_left.setImageDrawable(normalBack);
		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rllp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iv_left.setLayoutParams(rllp1);
		
		this.addView(iv_left);
		
		
		iv_right = new ImageViewInited(mContext);
		iv_right.setImageDrawable(clippedBack);
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_right.setLayoutParams(rllp2);
		this.addView(iv_right);
		
		// LEFT GLOBAL
		iv_left.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Global layout listeners fire on every layout pass of the tree, not once, so the
				// half-width is refreshed each time and the band is re-clipped to the current
				// thumb positions.
				leftOffsetToAdd = iv_left.getWidth() / 2;
				initial_middleX = iv_left.getX();
				// Insets the band's left edge by half the left thumb's width; the right listener
				// does the same on the right.
				lp.leftMargin = leftOffsetToAdd;
				
				centerLayout.setClip((int)iv_left.getX(), (int)iv_right.getX());
			}
			
		});
		
		// RIGHT GLOBAL
		iv_right.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				rightOffsetToAdd = iv_right.getWidth() / 2;
				initial_middleX2 = iv_right.getX();
				lp.rightMargin = rightOffsetToAdd;
				centerLayout.setClip((int)iv_left.getX(), (int)iv_right.getX());
			}
			
		});

		// LEFT BAR TOUCH
		iv_left.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int action = MotionEventCompat.getActionMasked(event);
				
				switch (action ) {
				case MotionEvent.ACTION_DOWN:
					
					// Consuming DOWN is needed, because returning false here would stop this thumb
					// from receiving the MOVE and UP events of the gesture.
					return true;
				case MotionEvent.ACTION_UP:
					
					Log.d("slider_val", "minvalue is " + getMinValue());
					
					return true;
				case MotionEvent.ACTION_MOVE:
					// event.getX() is relative to the thumb, so adding the thumb's x gives the
					// pointer's x in slider coordinates; a thumb at 100 touched 30 px inside gives
					// 130.
					float xpoz = iv_left.getX() + event.getX();
					
					// The new x is the pointer minus one thumb width, so these checks keep the
					// left thumb's x between 0 and the right thumb's x; a rejected move returns
					// false and leaves the thumb in place.
					if(xpoz > iv_right.getX() + (iv_left.getWidth())) { return false; }
					if(xpoz < 0 + (iv_left.getWidth())) { return false; }
					
					// move 1:1 to mouse pointer
					iv_left.setX(xpoz - (float)(iv_left.getWidth() / 1));
					// After the thumb's right edge is put under the pointer, the band is redrawn
					// between the two thumb x values before the callback runs, so the callback
					// sees the updated getMinValue.
					centerLayout.setClip((int)iv_left.getX(), (int)iv_right.getX());
					if (rMin != null) {
						rMin.run();
					}
					return true;				
				default:
					break;
				}
				
				// Other actions, such as CANCEL, are not consumed.
				return false;
			}
			
		});
		
		// RIGHT BAR TOUCH
		iv_right.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int action = MotionEventCompat.getActionMasked(event);
				
				switch (action ) {
				case MotionEvent.ACTION_DOWN:
					
					return true;
				case MotionEvent.ACTION_UP:
					
					Log.d("slider_val", "maxvalue is " + getMaxValue());
					
					return true;
				case MotionEvent.ACTION_MOVE:
					float xpoz = iv_right.getX() + event.getX();
					
					// Keeps the new x, which is the pointer minus the thumb width, at or above the
					// left thumb's x.
					if(iv_left.getX() > xpoz - (iv_right.getWidth())) { return false; }
					// Right limit: with slider width 500 and a 40 px thumb (half 20), pointers
					// past 500 - 34 + 40 = 506 are rejected, so the thumb's x can reach at most
					// 466.
					if(xpoz > ((mDoubleSlider.getWidth() - (rightOffsetToAdd*1.7) + iv_right.getWidth()))) { return false; }
					iv_right.setX(xpoz - (float)(iv_right.getWidth() / 1));
					centerLayout.setClip((int)iv_left.getX(), (int)iv_right.getX());

					if (rMax != null) {
						rMax.run();
					}
					return true;				
				default:
					break;
				}
				
				return false;
			}
			
		});	
	}
	
	/**
	 * Needs applyBackGrounds to have created the thumbs, and setRange to have stored the bounds
	 * before layout. The listeners added here sit beside the ones from applyBackGrounds, and the
	 * guards make them act only once.
	 */
	public void initMinMax(final double minRange, final double maxRange) {

		iv_left.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(!init_min_max_set1) {
					init_min_max_set1 = true;

					// absolute position. The right thumb's listeners run after this one, so its
					// offset is taken from its width here.
					final int trackWidth = mDoubleSlider.getWidth() - leftOffsetToAdd - iv_right.getWidth() / 2;
					// x = (minRange - mMinRange) * track / (mMaxRange - mMinRange). For range 0..300 and min
					// 100, that is 100*460/300 ≈ 153.3. A range of one price puts it at the start.
					iv_left.setX(mMaxRange > mMinRange ? (float)((minRange - mMinRange)*trackWidth/(mMaxRange - mMinRange)) : 0f);
					// For range 0..300, min 100 and a 460 px track, this stores 460*100/300 ≈
					// 153.3.
					iv_left.setInitialX((float)(trackWidth*minRange/mMaxRange));
				}
			}
			
		});
		
		iv_right.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(!init_min_max_set2) {
					init_min_max_set2 = true;
					// absolute position
					final int trackWidth = mDoubleSlider.getWidth() - leftOffsetToAdd - rightOffsetToAdd;
					// Like the left thumb, this x is shifted by mMinRange. For max 200, it
					// is 200*460/300 ≈ 306.7. A range of one price puts it at the end.
					iv_right.setX(mMaxRange > mMinRange ? (float)((maxRange - mMinRange)*trackWidth/(mMaxRange - mMinRange)) : (float)trackWidth);
					// For the same example with max 200, this stores 460*200/300 ≈ 306.7.
					iv_right.setInitialX((float)(trackWidth*maxRange/mMaxRange));
				}
			}
			
		});
	
	}
	
	// set min max range (not minmax value)
	public void setRange(double minValue, double maxValue) {
		// Only stores the bounds and moves no thumb, so it has to run before the first layout pass
		// for initMinMax's listeners to use it.
		mMaxRange = maxValue;
		mMinRange = minValue;
	}
	
	public double getMinValue() {
		// Inverse of initMinMax's mapping: an x of 0 gives mMinRange, and an x equal to the track
		// width gives mMaxRange; range 0..300, track 460 and x 153.3 return about 100.
		final int maxRange = getWidth() - leftOffsetToAdd - rightOffsetToAdd;
		
		return mMinRange + (iv_left.getX() * (mMaxRange - mMinRange) / maxRange);
	}

	public double getMaxValue() {
		final int maxRange = getWidth() - leftOffsetToAdd - rightOffsetToAdd;
		
		// The same mapping for the right thumb; x 306.7 on that track returns about 200.
		return mMinRange + iv_right.getX() * (mMaxRange - mMinRange) / maxRange;
	}

	/**
	 * Replaces any earlier callback, and passing null stops the calls.
	 */
	public void executeRunnableWhenMinPriceChanged(Runnable r) {
		rMin = r;
	}
	public void executeRunnableWhenMaxPriceChanged(Runnable r) {
		rMax = r;
	}
	
}
