/*
 * Form control that shows a fixed image, taken from a named resource or asset, or a placeholder
 * when no source is given. inflateView builds the layout and keeps its ImageView, and the setters
 * work on that view, so they must run after inflation.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.ResourceOrAssetFileRetriever;
import com.renvaro.forms.formelements.utils.HorizontalAlignment;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * Displays a static image loaded from a resource or asset file.
 */
public class ImageResourceControl extends FormControl {

    private ImageView imageView;
    private Activity activity;

    public ImageResourceControl(Fragment fragment) {
        super(fragment);
        activity = fragment.getActivity();
    }

    @Override
    protected View inflateView(Activity activity) {
        LinearLayout imageLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_image, null);
        this.imageView = (ImageView) imageLayout.findViewById(R.id.image);
        return imageLayout;
    }

    @Override
    protected View getSignificantView() {
        return imageView;
    }

    public void setAlternateText(String alternateText) {
        this.imageView.setContentDescription(alternateText);
    }

    public void setAlignment(HorizontalAlignment alignment) {
        // The root is the LinearLayout inflated in inflateView, so the alignment is applied to the
        // container that holds the image.
        alignment.setAlignmentOnLayout((LinearLayout) getRootView());
    }

    public void setImageSource(String imageSource) {
        Activity activity = getActivity();
        // Stops with a warning when the fragment has no usable activity, because both the
        // placeholder and the retriever need its resources.
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(
                    LogSeverity.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        // A null or empty source shows the placeholder; a name the retriever cannot find is only
        // logged, and whatever drawable was shown before stays.
        if (StringUtility.isNullOrEmpty(imageSource)) {
            this.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_placeholder));
        } else {
            Drawable image = ResourceOrAssetFileRetriever.getImage(imageSource, activity);

            if (image != null) {
                this.imageView.setImageDrawable(image);
            } else {
                Log.e("ImageResourceControl", "Asked for image of name '" + imageSource + "' but nothing found");
            }
        }
    }
}
