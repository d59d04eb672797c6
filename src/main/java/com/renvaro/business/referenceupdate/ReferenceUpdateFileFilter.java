package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.FileType;

/**
 * Decides from type and file extension whether a reference file is accepted or rejected.
 */
public abstract class ReferenceUpdateFileFilter {

    public abstract boolean isRejectFilter();
    public abstract boolean isAcceptFilter();

    public abstract boolean acceptsType(FileType type, String extension);
    public abstract boolean rejectsType(FileType type, String extension);
}
