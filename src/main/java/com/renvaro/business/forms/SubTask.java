/*
 * Links to a child task by id, optionally carrying the child's full data, and converts that link
 * to and from JSON.
 */
package com.renvaro.business.forms;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SubTask {
    private UUID _id;

    public UUID getId() {
        return _id;
    }

    public void setId(UUID value) {
        _id = value;
    }

    public TaskWithData getTask() {
        return _task;
    }

    private TaskWithData _task;

    public SubTask(TaskWithData task) {
        // The id is copied from the task once; a later setId call can make it differ from the
        // task's own id.
        _id = task.getId();
        _task = task;
    }

    public SubTask() {
    }

    JSONObject saveToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // _id must be set, or toString throws. A missing task is written as JSON null, so the task
        // key is always present.
        jsonObject.put(TaskJsonNames.Id, _id.toString());
        if (_task == null) {
            jsonObject.put(TaskJsonNames.Task, (JSONObject) null);
        } else {
            jsonObject.put(TaskJsonNames.Task, _task.saveToJson());
        }
        return jsonObject;
    }

    void loadFromJson(JSONObject jsonObject) throws JSONException {
        _id = UUID.fromString(jsonObject.getString(TaskJsonNames.Id));
        // optJSONObject gives null for a JSON null or absent task, leaving _task as it was. A
        // missing id makes getString throw first.
        JSONObject jsonObjectTask = jsonObject.optJSONObject(TaskJsonNames.Task);
        if (jsonObjectTask != null) {
            _task = new TaskWithData();
            _task.loadFromJson(jsonObjectTask);
        }
    }
}
