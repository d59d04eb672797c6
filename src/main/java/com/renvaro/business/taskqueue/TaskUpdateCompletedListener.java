/*
 * Callback that receives the completion details when a task update finishes.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.DataEventObject;

public interface TaskUpdateCompletedListener {
    void onTaskUpdateCompleted(DataEventObject<TaskQueueCompletionDetails> e);
}
