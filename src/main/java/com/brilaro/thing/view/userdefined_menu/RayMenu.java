package com.brilaro.thing.view.userdefined_menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.brilaro.thing.R;

/**
 * The floating "+" button at the bottom right of the thing list. A tap shows or hides the items above it; a tap on an
 * item hides them again and runs the item's listener.
 */
public class RayMenu extends LinearLayout {

	private RayLayout mRayLayout;
	private View mHintView;

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The column sits at the right, above the button.
		setGravity(Gravity.RIGHT);
		inflate(context, R.layout.ray_menu, this);
		mRayLayout = (RayLayout) findViewById(R.id.item_layout);
		mHintView = findViewById(R.id.control_hint);
		View control = findViewById(R.id.control_layout);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFF1E88E5);
		control.setBackground(circle);
		control.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRayLayout.isExpanded()) {
					clearAinimation(mRayLayout);
					mHintView.startAnimation(reduction());
				} else {
					mRayLayout.setExpanded(true);
					mHintView.startAnimation(rotate(0, 45));
				}
			}
		});
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearAinimation(mRayLayout);
				mHintView.startAnimation(reduction());
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
		mRayLayout.addView(item, lp);
	}

	/** Removes every item. */
	public void deleteItem() {
		mRayLayout.removeAllViews();
	}

	public RayLayout getmRayLayout() {
		return mRayLayout;
	}

	/** Collapses the given item layout. */
	public void clearAinimation(RayLayout layout) {
		layout.setExpanded(false);
	}

	public View getmHintView() {
		return mHintView;
	}

	/** Turns the hint back from "x" to "+". */
	public Animation reduction() {
		return rotate(45, 0);
	}

	private Animation rotate(float from, float to) {
		Animation a = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(150);
		a.setFillAfter(true);
		return a;
	}
}
