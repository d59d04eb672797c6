package com.renvaro.forms.controls.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.utilities.ResourceFileManager;

import java.io.FileNotFoundException;
import java.util.Locale;

public final class ResourceOrAssetFileRetriever
{
    private ResourceOrAssetFileRetriever()
    {

    }

    /**
     * A downloaded resource image wins; otherwise the app's drawable or asset image of that name.
     * Returns null when the image is unknown or its file name cannot be resolved. A file that
     * cannot be decoded yields a drawable with a null bitmap.
     */
    public static Drawable getImage(String resourceFileName, Context context)
    {
        if(ResourceFileManager.imageExists(resourceFileName))
        {
            try
            {
                Bitmap bmpImage = BitmapFactory.decodeFile(ResourceFileManager.getImageResourceFileName(resourceFileName).getPath());
                return new BitmapDrawable(context.getResources(), bmpImage);
            }
            catch(FileNotFoundException e)
            {
                // ignore
            }
        }
        return ((ApplicationBase)context.getApplicationContext()).getImage(resourceFileName);
    }

    /**
     * The icon of a form, named "fico_" and the form name; null when there is none.
     */
    public static Drawable getFormIconImage(String formName, Context context)
    {
        return getImage("fico_" + toImageName(formName), context);
    }

    /**
     * The icon of a form category, named "cico_" and the category name; null when there is none.
     */
    public static Drawable getFormCategoryImage(String categoryName, Context context)
    {
        return getImage("cico_" + toImageName(categoryName), context);
    }

    /**
     * Lower case, with every character a drawable name cannot hold replaced by '_': "Report a
     * Repair" becomes "report_a_repair".
     */
    private static String toImageName(String name)
    {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }
}
