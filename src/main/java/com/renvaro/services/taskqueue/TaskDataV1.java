/*
 * A TaskData whose count of 4 ends serialization before Signature at index 4.
 */
package com.renvaro.services.taskqueue;

public class TaskDataV1 extends TaskData {

    private static final int _count = 4;

    @Override
    public int getPropertyCount() {
        return _count;
    }
}
