package com.renvaro.android.extensions;

import android.app.Activity;
import android.view.WindowManager;

public class DialogUtils {

    /**
     * Activities can be made to look more like dialogs by calling this method.
     * @param activity activity to prepare
     */
    public static void prepareAsDialog(Activity activity){
        // Dims the content behind by half while the activity window itself stays fully opaque.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        activity.getWindow().setAttributes(params);
    }
}
