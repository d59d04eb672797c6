/*
 * Captures a signature in a SignatureView placed inside a frame whose height is set by rows, with
 * a background text and a clear button. When the signature area is touched down, the host's scroll
 * view is told to route dispatch to the signature view. On lift it is reset to normal list
 * behaviour. Lifting and clearing both notify the optional ISignatureUpdatedCallback. The setters
 * work on views found in inflateView, so they need inflation to have happened first.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.android.views.ISignatureViewTouchEvent;
import com.renvaro.android.views.SignatureView;
import com.renvaro.common.Signature;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.rendering.IFormRendererHost;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * This control allows for the capture of a signature.
 */
public class SignatureControl extends FormControl {
    /**
     * Height of one row in dp. setNumberOfRows multiplies it by the row count.
     */
    private static final int SIGNATURE_VIEW_ROW_HEIGHT = 50;
    private SignatureView signatureView;
    private FrameLayout sigFrame;
    private TextView backgroundText;
    /**
     * Optional listener. It may be null and is checked before every call.
     */
    private ISignatureUpdatedCallback _callback;

    public SignatureControl(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected View inflateView(Activity activity) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_signature, null);

        sigFrame = (FrameLayout) layout.findViewById(R.id.signature_frame);

        this.signatureView = (SignatureView) layout.findViewById(R.id.signature);
        this.signatureView.setSignatureViewTouchEvent(new ISignatureViewTouchEvent() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                // Only down and up are handled. Moves and any other actions pass through here
                // unchanged.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((IFormRendererHost) getFragment()).getScrollView().setUpDispatch(signatureView);
                    break;
                case MotionEvent.ACTION_UP:
                    ((IFormRendererHost) getFragment()).getScrollView().resetToNormalListViewBehavior();
                    if (_callback != null) {
                        _callback.onUpdated();
                    }
                }
            }
        });

        this.backgroundText = (TextView) layout.findViewById(R.id.text_background);

        Button clearButton = (Button) layout.findViewById(R.id.button_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing also notifies the callback, so listeners learn that the signature is
                // now empty.
                SignatureControl.this.signatureView.clear();
                if (_callback != null) {
                    _callback.onUpdated();
                }
            }
        });
        return layout;
    }

    @Override
    protected View getSignificantView() {
        return this.signatureView;
    }

    public void setSignature(Signature newValue) {
        this.signatureView.setSignature(newValue);
    }

    public void setNumberOfRows(int newValue) {
        Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(LogSeverity.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }
        // The row count is turned into dp and then into pixels. For example, 3 rows give 150 dp,
        // which is 300 px on a display with density 2.0. Only the frame's layout height is
        // changed.
        sigFrame.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIGNATURE_VIEW_ROW_HEIGHT
                * newValue, activity.getResources().getDisplayMetrics());
    }

    public void setBackgroundText(String newValue) {
        this.backgroundText.setText(newValue);
    }

    public void setTypeface(Typeface typeface) {
        backgroundText.setTypeface(typeface);
    }

    public void setUpdatedCallback(ISignatureUpdatedCallback callback) {
        _callback = callback;
    }

    public void setLargeDisplayRowCount(int rowCount) {
        // not implemented
    }

    public interface ISignatureUpdatedCallback {
        void onUpdated();
    }
}
