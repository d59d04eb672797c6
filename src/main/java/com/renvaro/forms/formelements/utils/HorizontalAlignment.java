package com.renvaro.forms.formelements.utils;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

/**
 * The horizontal alignment of child nodes within a layout.
 */
public enum HorizontalAlignment {

	/**
	 * Child nodes are left aligned.
	 */
	Left,
	/**
	 * Child nodes are right aligned.
	 */
	Right,
	/**
	 * Child nodes are centered.
	 */
	Center,;

	public void setAlignmentOnLayout(LinearLayout layout) {
		// The layout must already carry LinearLayout.LayoutParams, or the cast or field access
		// throws.
		LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
		// All horizontal bits are cleared first, so only one horizontal choice remains and any
		// vertical gravity is kept.
		layoutParams.gravity &= ~Gravity.LEFT;
		layoutParams.gravity &= ~Gravity.RIGHT;
		layoutParams.gravity &= ~Gravity.CENTER_HORIZONTAL;
		switch (this) {
		case Center:
			layoutParams.gravity |= Gravity.CENTER_HORIZONTAL;
			break;
		case Left:
			layoutParams.gravity |= Gravity.LEFT;
			break;
		case Right:
			layoutParams.gravity |= Gravity.RIGHT;
			break;
		}

		// Reassigning the params makes the layout pick up the changed gravity.
		layout.setLayoutParams(layoutParams);
	}
}
