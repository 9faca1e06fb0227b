/*
 * Lets a list row report and change its checked state through the view's activated flag, so a
 * background that reacts to activation shows checked rows; toggle flips that flag.
 */
package com.talvovex.sidecuts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * The row of exclude_list_item: its checked state is shown as the activated state.
 */
public class CheckableLayout extends LinearLayout implements Checkable {

	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return isActivated();
	}

	public void setChecked(boolean checked) {
		setActivated(checked);
	}

	public void toggle() {
		setChecked(!isChecked());
	}
}
