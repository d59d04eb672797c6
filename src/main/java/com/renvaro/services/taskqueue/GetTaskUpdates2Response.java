/*
 * Response for GetTaskUpdates2 that gives the task-update response base its element names.
 * addMapping registers this class for the wrapper element. It also binds the GetTaskUpdates2Result
 * element to TaskUpdateInfoCollection through a custom serializer, which is created once and
 * shared as a static field.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

public class GetTaskUpdates2Response extends TaskUpdateResponseBase {
    public static final String MappingName = "GetTaskUpdates2Response";
    public static final String ResultPropertyName = "GetTaskUpdates2Result";

    private static TaskUpdateInfoCollectionSerializer _serializer = new TaskUpdateInfoCollectionSerializer(ResultPropertyName);

    public GetTaskUpdates2Response() {
        super(MappingName);
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetTaskUpdates2Response.class);
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskUpdateInfoCollection.class, _serializer);
    }

    @Override
    protected String getResultPropertyName() {
        return ResultPropertyName;
    }
}
