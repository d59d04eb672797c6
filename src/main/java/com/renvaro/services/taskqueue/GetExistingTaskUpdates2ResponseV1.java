/*
 * Alternative reply type for GetExistingTaskUpdates2 that reads the result as a
 * TaskUpdateInfoCollectionV1 through its own serializer. It uses the same response and result
 * element names as GetExistingTaskUpdates2Response. Which of the two classes decodes a reply
 * therefore depends on whose addMapping ran on the envelope.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetExistingTaskUpdates2ResponseV1 extends TaskUpdateResponseBase {
    public static final String MappingName = "GetExistingTaskUpdates2Response";
    public static final String ResultPropertyName = "GetExistingTaskUpdates2Result";

    private static TaskUpdateInfoCollectionSerializerV1 _serializer = new TaskUpdateInfoCollectionSerializerV1(ResultPropertyName);
    private final static int _resultIndex = 0;

    public GetExistingTaskUpdates2ResponseV1() {
        super(MappingName);
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetExistingTaskUpdates2ResponseV1.class);
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskUpdateInfoCollectionV1.class, _serializer);
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings ("rawtypes") Hashtable properties, PropertyInfo info) {

        // Overrides only the slot description, so index 0 is declared as
        // TaskUpdateInfoCollectionV1 to match the mapping above; any other index throws
        // IndexOutOfBoundsException.
        switch (index) {
            case _resultIndex:
                info.name = getResultPropertyName();
                info.type = TaskUpdateInfoCollectionV1.class;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    protected String getResultPropertyName() {
        return ResultPropertyName;
    }
}
