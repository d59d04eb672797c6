package com.renvaro.business.tasks;

import java.util.Date;

/**
 * The class representing a task resource.
 *
 */
public class TaskResource {
    private String _name;
    private TaskResourceStatus _status;
    private int _percentDownloaded;
    private Date _lastAccessed;

    /**
     * A constructor that takes the required information and sets the TaskResourceStatus to TaskResourceStatus.NotDownloaded, PercentDownloaded to 0 and LastAccessed to now.
     * @param name
     */
    public TaskResource(String name){
        // A new resource starts as NotDownloaded, at 0 percent, with the time of construction as
        // its last access.
        _name = name;
        _status = TaskResourceStatus.NotDownloaded;
        _percentDownloaded = 0;
        _lastAccessed = new Date();
    }

    /**
     * A getter and setter for the resource name.
     */
    public String getName() { return _name; }
    public void setName(String value) { _name = value; }

    /**
     * A getter and setter for the resource status.
     */
    public TaskResourceStatus getStatus() { return _status; }
    public void setStatus(TaskResourceStatus value) { _status = value; }

    /**
     * A getter and setter for the percent downloaded.
     */
    public int getPercentDownloaded() { return _percentDownloaded; }
    /**
     * No range is enforced, so values outside 0 to 100 are stored as given.
     */
    public void setPercentDownloaded(int value) { _percentDownloaded = value; }

    /**
     * A getter and setter for last accessed date time.
     */
    public Date getLastAccessed() { return _lastAccessed; }
    /**
     * The Date object is stored and returned as the same reference, so changing it outside also
     * changes this resource.
     */
    public void setLastAccessed(Date value) { _lastAccessed = value; }

}
