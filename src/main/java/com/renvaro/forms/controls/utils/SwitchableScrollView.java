package com.renvaro.forms.controls.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that can stop scrolling while a child view takes a drag, for example a signature
 * stroke: between setUpDispatch and resetToNormalListViewBehavior it intercepts no touches, so the
 * move events reach the target view.
 */
public class SwitchableScrollView extends ScrollView {
    private View dispatchTarget;

    public SwitchableScrollView(Context context) {
        super(context);
    }

    public SwitchableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpDispatch(View target) {
        dispatchTarget = target;
    }

    public void resetToNormalListViewBehavior() {
        dispatchTarget = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dispatchTarget != null) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
