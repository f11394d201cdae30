/*
 * A TextView styled as a rounded red badge with white bold text. The constructor styles it and
 * attaches it to the target through applyTo. applyLayoutParams picks the gravity and margins from
 * badgePosition, and setBadgePosition runs it again. show and hide only toggle visibility; the
 * text is set with the inherited setText.
 */
package com.zs.yytMobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标控件角上的小圆形数字。
 * The target is moved into a FrameLayout that takes its place (and its layout params) in the
 * parent, and the badge is laid over it. The badge starts hidden.
 */
public class BadgeView extends TextView {

	/** 右上角 */
	private static final int POSITION_TOP_RIGHT = 1;
	/** 上方，文字的右侧（适合较宽的按钮） */
	private static final int POSITION_TOP_CENTER_RIGHT = 2;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private GradientDrawable badgeBackground;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		badgeBackground = new GradientDrawable();
		badgeBackground.setShape(GradientDrawable.RECTANGLE);
		// A 10 dp radius on a view at least 14 dp tall rounds the ends fully: a circle for one
		// digit, a pill for longer text.
		badgeBackground.setCornerRadius(dipToPixels(10));
		badgeBackground.setColor(Color.RED);
		setBackgroundDrawable(badgeBackground);

		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int paddingH = dipToPixels(4);
		setPadding(paddingH, 0, paddingH, 0);
		setMinWidth(dipToPixels(14));
		setMinHeight(dipToPixels(14));
		setVisibility(View.GONE);

		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		// A target with no ViewGroup parent yet is left alone, so the badge stays out of any
		// layout and show has no visible effect.
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		FrameLayout container = new FrameLayout(getContext());
		// Index and layout params are read before removeView, so the container takes the target's
		// exact slot and sizing, including e.g. a LinearLayout weight.
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		group.removeView(target);
		group.addView(container, index, lp);
		// The target fills the container, and the badge is added after it so it draws on top.
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		applyLayoutParams();
		group.invalidate();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = dipToPixels(2);
		switch (badgePosition) {
		case POSITION_TOP_CENTER_RIGHT:
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			// Gravity centres the badge, and the 32 dp left margin shifts it right past the middle
			// of the target.
			lp.leftMargin = dipToPixels(32);
			lp.topMargin = margin;
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.rightMargin = margin;
			lp.topMargin = margin;
			break;
		}
		setLayoutParams(lp);
	}

	/** 设置角标位置：1 右上角，2 上方居中偏右 */
	public void setBadgePosition(int layoutPosition) {
		// Any value other than 2 falls back to the top-right placement.
		this.badgePosition = layoutPosition;
		applyLayoutParams();
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		badgeBackground.setColor(badgeColor);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
