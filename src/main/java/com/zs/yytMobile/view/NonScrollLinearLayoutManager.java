package com.zs.yytMobile.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose list never scrolls by itself: the page around it scrolls instead.
 */
public class NonScrollLinearLayoutManager extends LinearLayoutManager {

	public NonScrollLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}

	@Override
	public boolean canScrollHorizontally() {
		return false;
	}
}
