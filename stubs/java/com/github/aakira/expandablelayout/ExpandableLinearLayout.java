package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ExpandableLayout library, which no package registry serves: a LinearLayout
 * that collapse() hides and toggle() shows or hides, at once and without animation.
 */
public class ExpandableLinearLayout extends LinearLayout {

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void collapse() {
        setVisibility(View.GONE);
    }

    public void toggle() {
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Measures the section again after its content changed. */
    public void initLayout() {
        requestLayout();
    }
}
