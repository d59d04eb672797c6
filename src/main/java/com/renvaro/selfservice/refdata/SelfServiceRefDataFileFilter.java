/*
 * Accept-only filter for reference data. Database files are always accepted, and resource files
 * only when their extension, compared case-insensitively, is one of six form, image, list or XML
 * types. Every other type is refused, and rejectsType never rejects anything.
 */
package com.renvaro.selfservice.refdata;

import com.renvaro.business.referenceupdate.ReferenceUpdateFileFilter;
import com.renvaro.services.referencedata.FileType;

import java.util.Locale;

public class SelfServiceRefDataFileFilter extends ReferenceUpdateFileFilter
{
    @Override
    public boolean isRejectFilter()
    {
        return false;
    }

    @Override
    public boolean isAcceptFilter()
    {
        return true;
    }

    /**
     * Kept lower case to match the lower-cased extension.
     */
    private static final String[] REF_DATA_RESOURCE_TYPES =
            { ".form", ".png", ".jpeg", ".jpg", ".list", ".xml" };

    @Override
    public boolean acceptsType(FileType type, String extension)
    {
        // Lower-casing with a fixed English locale keeps the comparison stable on devices whose
        // default locale lower-cases letters differently. For example, ".JPG" becomes ".jpg" and
        // is accepted.
        String extensionLower = extension.toLowerCase(Locale.ENGLISH);
        if (type == FileType.Resource)
        {
            for (String refDataResourceType : REF_DATA_RESOURCE_TYPES)
            {
                if (refDataResourceType.equals(extensionLower))
                {

                    return true;
                }
            }
        }
        else if (type == FileType.Database)
        {

            return true;
        }

        return false;
    }

    @Override
    public boolean rejectsType(FileType type, String extension)
    {
        return false;
    }

}
