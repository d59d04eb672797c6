package com.renvaro.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.renvaro.utilities.ResourceFileManager;

import java.io.FileNotFoundException;

public final class ResourceOrAssetFileRetriever
{
    private ResourceOrAssetFileRetriever()
    {

    }

    /**
     * Returns null when the image is unknown or its file name cannot be resolved. A file that
     * cannot be decoded yields a drawable with a null bitmap.
     */
    public static BitmapDrawable getImage(String resourceFileName, Context context)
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
        return null;
    }
}
