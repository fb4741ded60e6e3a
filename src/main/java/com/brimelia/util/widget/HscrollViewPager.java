/*
 * A ViewPager that counts any nested ViewPager or HorizontalScrollView as scrollable, so
 * horizontal drags starting over one are left to that child instead of paging.
 */
package com.brimelia.util.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HscrollViewPager extends ViewPager{
	public static final  String LOG_TAG = HscrollViewPager.class.getSimpleName();
	
	public HscrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(isInEditMode()){
	
		}
		
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	// let nested horizontally scrollable views take the scroll instead of this pager
	if(v!=this&&((v instanceof ViewPager)||v instanceof HorizontalScrollView)){
		
		// True whatever the direction, even when the child is already at its edge, so the pager
		// never pages from a drag that starts over such a child.
		return true;
	}
	return super.canScroll(v, checkV, dx, x, y);
	
	}
}
