/*
 * Reply to GetExistingTaskUpdates2, whose result element holds a TaskUpdateInfoCollection.
 * addMapping registers the response element and binds the result element to the collection class,
 * using one static serializer built for that element name. getResultPropertyName gives the base
 * class the same name, so the mapping and the slot name match.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

public class GetExistingTaskUpdates2Response extends TaskUpdateResponseBase {
    public static final String MappingName = "GetExistingTaskUpdates2Response";
    public static final String ResultPropertyName = "GetExistingTaskUpdates2Result";
    private static TaskUpdateInfoCollectionSerializer _serializer = new TaskUpdateInfoCollectionSerializer(ResultPropertyName);

    public GetExistingTaskUpdates2Response() {
        super(MappingName);
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetExistingTaskUpdates2Response.class);
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskUpdateInfoCollection.class, _serializer);
    }

    @Override
    protected String getResultPropertyName() {
        return ResultPropertyName;
    }
}
