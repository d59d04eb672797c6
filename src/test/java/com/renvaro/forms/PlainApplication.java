package com.renvaro.forms;

import com.renvaro.android.extensions.ApplicationBase;

/**
 * The form engine needs ApplicationBase's global context, not the app's start-up work.
 */
public class PlainApplication extends ApplicationBase {
    @Override
    public int getSmallNotificationIcon() {
        return 0;
    }

    @Override
    public String getAssetImagesPath() {
        return "images";
    }

    @Override
    public Class<?> getDrawableResourcesClass() {
        return null;
    }
}
