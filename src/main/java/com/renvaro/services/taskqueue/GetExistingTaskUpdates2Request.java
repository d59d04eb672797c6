/*
 * Request for the GetExistingTaskUpdates2 operation, which passes its mapping name to the shared
 * task-update request base.
 */
package com.renvaro.services.taskqueue;

public class GetExistingTaskUpdates2Request extends TaskUpdateRequestBase {
    private static final String MappingName = "GetExistingTaskUpdates2";

    public GetExistingTaskUpdates2Request() {
        super(MappingName);
    }
}
