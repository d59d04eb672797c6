package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;

import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.structure.ValidationError;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of every control. It is not a View itself: it inflates a root view for the fragment's
 * activity and keeps the control's state (visibility, read-only, value-changed listeners).
 * Subclasses need a constructor taking a Fragment, because the renderer creates them by
 * reflection.
 */
public abstract class FormControl implements IFormControl {
    private Fragment fragment;
    private View rootView;

    /**
     * Whether the element wants this control visible.
     */
    private boolean visible = true;

    /**
     * Whether the page holding this control is showing. The root is visible only when both are
     * true, so hide() followed by setVisible(true) keeps it hidden until show().
     */
    private boolean shown;
    private boolean readOnly;

    /**
     * Listeners may be added or removed while an event is being fired, from any thread.
     */
    private Collection<FormControlValueChangedListener> valueChangedListeners = new CopyOnWriteArraySet<FormControlValueChangedListener>();

    protected FormControl(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Creates the control's views. The returned root is what the renderer adds to its panel.
     */
    protected abstract View inflateView(Activity activity);

    /**
     * The view that takes focus and is enabled or disabled for read-only.
     */
    protected abstract View getSignificantView();

    @Override
    public void initialise() {
        rootView = inflateView(getActivity());
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Null once the fragment is detached from its activity.
     */
    public Activity getActivity() {
        return fragment.getActivity();
    }

    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void show() {
        shown = true;
        setControlVisibility(visible);
    }

    @Override
    public void hide() {
        shown = false;
        setControlVisibility(false);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean newVisible) {
        visible = newVisible;
        if (shown) {
            setControlVisibility(newVisible);
        }
    }

    /**
     * Applies visibility to the views. GONE rather than INVISIBLE, so a hidden control takes no
     * space in the layout.
     */
    protected void setControlVisibility(boolean isVisible) {
        if (rootView != null) {
            rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean newReadOnly) {
        readOnly = newReadOnly;
        View view = getSignificantView();
        if (view != null) {
            view.setEnabled(!newReadOnly);
        }
    }

    public void focus() {
        getSignificantView().requestFocus();
    }

    public boolean hasFocus() {
        return getSignificantView().hasFocus();
    }

    /**
     * Shows or clears (null) a validation error. Controls without an error display ignore it.
     */
    public void setError(ValidationError error) {
    }

    public void addValueChangedListener(FormControlValueChangedListener listener) {
        valueChangedListeners.add(listener);
    }

    public void removeValueChangedListener(FormControlValueChangedListener listener) {
        valueChangedListeners.remove(listener);
    }

    /**
     * Tells the listeners on the calling thread.
     */
    protected void fireValueChangedEvent() {
        for (FormControlValueChangedListener listener : valueChangedListeners) {
            listener.onFormControlValueChanged(this);
        }
    }

    /**
     * Converts a length in density-independent units to pixels for this control's display.
     */
    protected float getScaledY(int y) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, rootView.getResources().getDisplayMetrics());
    }
}
