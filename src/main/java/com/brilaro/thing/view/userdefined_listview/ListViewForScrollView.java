package com.brilaro.thing.view.userdefined_listview;

import android.content.Context;
import android.util.AttributeSet;

import com.brilaro.thing.view.swipelistview.SwipeMenuListView;

/**
 * A swipe-menu list that shows all its rows at full height, for use inside a ScrollView.
 */
public class ListViewForScrollView extends SwipeMenuListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
