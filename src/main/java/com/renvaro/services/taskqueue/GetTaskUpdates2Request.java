/*
 * Supplies only the GetTaskUpdates2 operation name to the shared task-update request base.
 */
package com.renvaro.services.taskqueue;

public class GetTaskUpdates2Request extends TaskUpdateRequestBase {
    private static final String MappingName = "GetTaskUpdates2";

    public GetTaskUpdates2Request() {
        super(MappingName);
    }

}
