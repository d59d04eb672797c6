/*
 * Alternative response for GetTaskUpdates2 that registers the same wrapper and result element
 * names as GetTaskUpdates2Response. It binds the result to TaskUpdateInfoCollectionV1 and its V1
 * serializer instead. It also overrides getPropertyInfo so the declared result type matches that
 * V1 collection class.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetTaskUpdates2ResponseV1 extends TaskUpdateResponseBase {
    private static final int _resultIndex = 0;

    public static final String MappingName = "GetTaskUpdates2Response";
    public static final String ResultPropertyName = "GetTaskUpdates2Result";

    private static TaskUpdateInfoCollectionSerializerV1 _serializer = new TaskUpdateInfoCollectionSerializerV1(ResultPropertyName);

    public GetTaskUpdates2ResponseV1() {
        super(MappingName);
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        // Only the collection class and serializer differ from GetTaskUpdates2Response's
        // registration; the element names are identical.
        envelope.addMapping("http://tempuri.org/", MappingName, GetTaskUpdates2ResponseV1.class);
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskUpdateInfoCollectionV1.class, _serializer);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
        case _resultIndex:
            // Uses the overridable name, which resolves to GetTaskUpdates2Result here, paired with
            // the V1 collection type so the serializer's type agrees with the mapping above.
            info.name = getResultPropertyName();
            info.type = TaskUpdateInfoCollectionV1.class;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    protected String getResultPropertyName() {
        return ResultPropertyName;
    }
}
