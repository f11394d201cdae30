package com.zs.yytMobile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯标题：单行文字过长时自动滚动。
 * The view always reports itself focused, so the marquee runs without the title taking focus.
 */
public class FlowTextView extends TextView {

	public FlowTextView(Context context) {
		super(context);
		init();
	}

	public FlowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
