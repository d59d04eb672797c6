package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.FileType;

/**
 * Decides from type and file name whether a reference file is accepted or rejected.
 */
public abstract class ReferenceUpdateFileFilter {

    public abstract boolean isRejectFilter();
    public abstract boolean isAcceptFilter();

    public abstract boolean acceptsType(FileType type, String fileName);
    public abstract boolean rejectsType(FileType requestedFileType, String fileNameToCheck);
}
