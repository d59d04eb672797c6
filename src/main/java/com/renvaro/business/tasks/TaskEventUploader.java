/*
 * Uploads one task event's data to the server, either as a single send-event request or, when
 * block upload is on, as a run of blocks whose progress is saved as JSON to a single state file in
 * the messages directory so an interrupted upload resumes at the next unsent block. Callers get an
 * instance from get(TaskEvent), call upload(), then read getSucceeded, getCancelled, getCanRetry
 * and getException. The request in flight is kept in _commsRequest under _lockObject, so cancel()
 * can reach it while upload() runs and close() can release it.
 */
package com.renvaro.business.tasks;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.SendEventMessageCommsRequest;
import com.renvaro.business.comms.UploadTaskEventCommsRequest;
import com.renvaro.common.DateTimeUtility;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for Task Events that are being sent to the server.
 */
public class TaskEventUploader implements Closeable
{
    /**
     * The maximum number of data bytes to send in a single request.
     */
    private static final int _maxBlockLength = 32 * 1024;
    /**
     * Used to log the correct tag name to the event log
     */
    private static final String _tag = "TaskEventUploader";
    /**
     * Whether task events are uploaded in blocks (with the upload state saved to a file) or sent in one request.
     */
    private static boolean _isBlockUploadSupported = true;
    /**
     * Path to a file where the state of the upload in progress is stored.
     */
    private static File _filePath;
    /**
     * The path is built once and cached in a static field, so every instance shares one state
     * file; only one block upload's progress can be stored at a time, which is why get() checks
     * whose state it loaded.
     */
    private static File getFilePath()
    {
        if (_filePath == null)
        {
            _filePath = new File(TaskEventManager.getMessagesDirectory(), "upload.xml");
        }

        return _filePath;
    }

    /**
     * Kept only by the TaskEvent constructor; sendEvent() needs it to build its request, so an
     * instance made by load() has none.
     */
    private TaskEvent _taskEvent;

    /**
     * The record that the TaskEvent flowed from.
     */
    private UUID _localTaskId;
    public UUID getLocalTaskId()
    {
        return _localTaskId;
    }
    public void setLocalTaskId(final UUID value)
    {
        _localTaskId = value;
    }

    private UUID _taskId;
    public UUID getTaskId()
    {
        return _taskId;
    }
    public void setTaskId(final UUID value)
    {
        _taskId = value;
    }

    /**
     * The name of the message.
     */
    private String _messageName;
    public String getMessageName()
    {
        return _messageName;
    }
    public void setMessageName(final String value)
    {
        this._messageName = value;
    }

    /**
     * Flag indicating whether the message is a completion message or not.
     */
    private boolean _isCompletionEvent;
    public boolean getIsCompletionEvent()
    {
        return _isCompletionEvent;
    }
    public void setIsCompletionEvent(boolean completionEvent)
    {
        _isCompletionEvent = completionEvent;
    }

    /**
     * A task counts as scheduled only when it has a server task id that is not the empty UUID;
     * toString() uses this to pick which id to print.
     */
    public boolean getIsTaskScheduled()
    {
        return this._taskId != null && !UUIDUtility.Empty.equals(this._taskId);
    }

    /**
     * The unique identifier for the particular event being sent.
     */
    private UUID _eventId;
    public UUID getEventId()
    {
        return _eventId;
    }
    public void setEventId(final UUID value)
    {
        _eventId = value;
    }

    /**
     * The time when the message was sent.
     */
    private DateTime _sentAt;
    public DateTime getSentAt()
    {
        return _sentAt;
    }
    public void setSentAt(final DateTime value)
    {
        this._sentAt = value;
    }

    /**
     * Flag indicating whether the data being sent is compressed.
     */
    private boolean _isDataCompressed;
    public boolean getIsDataCompressed()
    {
        return _isDataCompressed;
    }
    public void setIsDataCompressed(boolean value)
    {
        _isDataCompressed = value;
    }

    /**
     * The task data. This will be an array of bytes and the value of the IsDataCompressed property determines if the
     * content needs to be uncompressed before usage
     */
    private byte[] _data;

    /**
     * A value to indicate how the data is being sent to the server.
     */
    private TaskDataFormat _dataFormat;
    public TaskDataFormat getDataFormat()
    {
        return _dataFormat;
    }
    public void setDataFormat(final TaskDataFormat value)
    {
        this._dataFormat = value;
    }

    /**
     * The total number of bytes to send.
     */
    private int _bytesToSend;
    public int getBytesToSend()
    {
        return this._bytesToSend;
    }
    public void setBytesToSend(int value)
    {
        _bytesToSend = value;
    }

    /**
     * The size of the blocks to upload
     */
    private int _blockSize;
    public int getBlockSize()
    {
        return this._blockSize;
    }
    public void setBlockSize(int value)
    {
        _blockSize = value;
    }

    /**
     * The size of the final block
     */
    private int _finalBlockSize;
    public int getFinalBlockSize()
    {
        return this._finalBlockSize;
    }
    public void setFinalBlockSize(int value)
    {
        _finalBlockSize = value;
    }

    /**
     * The number of blocks to upload
     */
    private int _blockCount;
    public int getBlockCount()
    {
        return this._blockCount;
    }
    public void setBlockCount(int value)
    {
        _blockCount = value;
    }

    /**
     * The number of blocks uploaded successfully so far
     */
    private int _currentBlockIndex;
    public int getCurrentBlockIndex()
    {
        return this._currentBlockIndex;
    }
    public void setCurrentBlockIndex(int value)
    {
        _currentBlockIndex = value;
    }

    private boolean _closed = false;

    private boolean _succeeded;
    /**
     * A value indicating whether the event was submitted successfully to the service.
     *
     * @return bool.
     */
    public boolean getSucceeded()
    {
        return _succeeded;
    }

    private boolean _cancelled;
    /**
     * A value indicating cancelled or not.
     *
     * @return bool.
     */
    public boolean getCancelled()
    {
        return _cancelled;
    }

    private boolean _canRetry;
    /**
     * Whether the request can be retried if it failed.
     *
     * @return bool.
     */
    public boolean getCanRetry()
    {
        return _canRetry;
    }

    private Throwable _exception;
    /**
     * The exception thrown during submission to the service (if any).
     *
     * @return Throwable.
     */
    public Throwable getException()
    {
        return _exception;
    }

    private CommsRequest _commsRequest;
    /**
     * Guards every read and write of _commsRequest in sendEvent, uploadInBlocks and cancel.
     */
    private Object _lockObject = new Object();

    private String _userName;
    public String getUserName()
    {
        return _userName;
    }
    public void setUserName(String userName)
    {
        this._userName = userName;
    }

    /**
     * Creates a new instance of the TaskEventUploader class.
     */
    public TaskEventUploader()
    {
    }

    /**
     * Creates a new instance of the TaskEventUploader class.
     */
    private TaskEventUploader(TaskEvent taskEvent)
    {
        // _currentBlockIndex stays 0, so a new uploader starts at the first block.
        _taskEvent = taskEvent;
        setLocalTaskId(taskEvent.getLocalTaskId());
        setTaskId(taskEvent.getMessage().getTaskId());
        setMessageName(taskEvent.getMessage().getMessageName());
        setEventId(taskEvent.getEventId());
        setSentAt(taskEvent.getMessage().getSentAt());
        setIsDataCompressed(taskEvent.getMessage().getTaskData().getCompressed());
        _data = taskEvent.getMessage().getTaskData().getContent();
        setDataFormat(taskEvent.getMessage().getTaskData().getFormat());
        setBytesToSend(_data.length); // assume that the data will be fully sent
        setIsCompletionEvent(taskEvent.getIsCompletionEvent());
        setUserName(taskEvent.getUserName());

        // Block sizes are only needed for uploadInBlocks, so they are left at zero when block
        // upload is off.
        if (_isBlockUploadSupported)
        {
            calculateBlockSizes();
        }
    }

    /**
     * Gets a new instance of a TaskEventUploader, which either loads an existing upload event, or adds a new one (if there
     * is no data in memory to send).
     *
     * @param taskEvent The task event.
     * @return A new instance of TaskEventUploader.
     */
    public static TaskEventUploader get(TaskEvent taskEvent)
    {
        // Reuses saved progress only when the state file exists, loads, and belongs to the same
        // local task id and message name; every other case starts a fresh uploader at block 0, and
        // in block mode saves it at once so the file names the event now in progress.
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("++get(TaskEvent: MessageName=%1$s)", taskEvent.getMessage().getMappingName()));
        TaskEventUploader ret = null;
        if (_isBlockUploadSupported)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Upload in blocks is supported");
            if (getFilePath().exists())
            {
                try
                {
                    EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("Loading from existing file: %1$s", getFilePath()));
                    ret = load(getFilePath());
                    // The saved state holds no payload, so the content is always taken from the
                    // event passed in.
                    ret._data = taskEvent.getMessage().getTaskData().getContent(); // refresh content every time
                    if (ret.getBytesToSend() != ret._data.length)
                    {
                        EventLog.addLogEntry(_tag, LogSeverity.Warning, "Size of data in file differs from stated size, expected: " + ret.getBytesToSend() + ", actual: " + ret._data.length);
                        // Sizes are recomputed from the real length, but the saved block index is
                        // kept, so resuming continues from that index under the new block layout.
                        ret.setBytesToSend(ret._data.length);
                        ret.calculateBlockSizes();
                    }
                    // The name match ignores case; a mismatch means the file holds another event's
                    // progress, which the fresh state then overwrites.
                    if (!ret.getLocalTaskId().equals(taskEvent.getLocalTaskId()) ||
                        (StringUtility.compare(ret.getMessageName(), taskEvent.getMessage().getMessageName(), true) != 0))
                    {
                        EventLog.addLogEntry(_tag, LogSeverity.Error, String.format("Unexpected Task Event Upload. Expected %1$s.%2$s, actual was %3$s.%4$s", taskEvent.getLocalTaskId(), taskEvent.getMessage().getMessageName(), ret.getLocalTaskId(), ret.getMessageName()));
                        ret = new TaskEventUploader(taskEvent);
                        ret.save();
                    }
                }
                catch (Exception ex)
                {
                    EventLog.logException(_tag, ex, "Error loading TaskEventUploader");
                    ret = new TaskEventUploader(taskEvent);
                    ret.save();
                }
            }
            else
            {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, "Creating new TaskEventUploader");
                ret = new TaskEventUploader(taskEvent);
                ret.save();
            }
        }
        else
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Upload in blocks is not supported");
            // Nothing is saved here because the single-request path keeps no progress on disk.
            ret = new TaskEventUploader(taskEvent);
        }
        return ret;
    }

    /**
     * Loads the saved upload state from the given file.
     */
    private static TaskEventUploader load(File filePath) throws IOException, JSONException
    {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("Loading task event from file %1$s", filePath.getAbsolutePath()));
        // The whole file is read as text and parsed with the application's shared JSON mapper
        // before the fields are read.
        String s = FileUtility.readAllText(filePath);
        JSONObject j = ApplicationBase.getJSONMapper().readValue(s, JSONObject.class);
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("File content: %1$s", s));
        TaskEventUploader result = loadFromJson(j);

        return result;
    }

    private static TaskEventUploader loadFromJson(JSONObject j)
    {
        // Key names and the SentAt pattern must match saveToJson exactly; optInt and optBoolean
        // fall back to 0 and false for missing keys, so a truncated file yields zero block counts
        // rather than an error.
        TaskEventUploader result = new TaskEventUploader();
        result.setBlockCount(j.optInt("BlockCount"));
        result.setBlockSize(j.optInt("BlockSize"));
        result.setBytesToSend(j.optInt("BytesToSend"));
        result.setCurrentBlockIndex(j.optInt("CurrentBlockIndex"));
        result.setDataFormat(TaskDataFormat.valueOf(j.optString("DataFormat")));
        result.setEventId(UUIDUtility.fromJson(j, "EventId"));
        result.setFinalBlockSize(j.optInt("FinalBlockSize"));
        result.setIsCompletionEvent(j.optBoolean("IsCompletionEvent"));
        result.setIsDataCompressed(j.optBoolean("IsDataCompressed"));
        result.setLocalTaskId(UUIDUtility.fromJson(j, "LocalTaskId"));
        result.setMessageName(j.isNull("MessageName") ? null : j.optString("MessageName"));
        result.setSentAt(DateTimeUtility.fromJson(j, "SentAt", "yyyy/MM/dd HH:mm:ss"));
        result.setTaskId(UUIDUtility.fromJson(j, "TaskId"));
        result.setUserName(j.optString("UserName"));

        return result;
    }

    /**
     * Method to calculate block sizes based upon _maxBlockLength
     */
    private void calculateBlockSizes()
    {
        // Splits the payload into blocks of at most _maxBlockLength bytes. For 70000 bytes: 70000
        // / 32768 = 2 with 4464 left over, so count becomes 3, block size 70000 / 3 = 23333 and
        // the final block 70000 - 23333 * 2 = 23334. An exact multiple such as 65536 gives 2
        // blocks of 32768; zero bytes gives 0 blocks, so uploadInBlocks sends nothing and reports
        // success.
        _blockCount = _bytesToSend / _maxBlockLength;
        if (_bytesToSend % _maxBlockLength > 0)
        {
            _blockCount++;
            _blockSize = _bytesToSend / _blockCount;
            _finalBlockSize = _bytesToSend - (_blockSize * (_blockCount - 1));
        }
        else
        {
            _finalBlockSize = _blockSize = _maxBlockLength;
        }
    }

    /**
     * Must run after get() has set up the data; the same switch decides here and in get() whether
     * progress is kept on disk.
     */
    public void upload()
    {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++upload()");
        if (_isBlockUploadSupported)
        {
            uploadInBlocks();
        }
        else
        {
            sendEvent();
        }
    }

    /**
     * The request is built by the task event itself. Its outcome flags are copied straight after
     * send returns, and the finally block closes it even when send throws.
     */
    private void sendEvent()
    {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++sendEvent()");
        try
        {
            SendEventMessageCommsRequest request;
            // Publishing the request under the lock lets cancel() see it before it is sent.
            synchronized (_lockObject) // block to allow _commsRequest to write out
            {
                request = _taskEvent.createCommsRequest();
                _commsRequest = request;
            }
            CommsScheduler.Instance.send(request);

            _exception = request.getException();
            _canRetry = request.getCanRetry();
            _cancelled = request.getCancelled();
            _succeeded = request.getSucceeded();
        }
        finally
        {
            synchronized (_lockObject)
            {
                if (_commsRequest != null)
                {
                    _commsRequest.close();
                    _commsRequest = null;
                }
            }
        }
    }
    /**
     * Sends the task event update with the specified parameters.
     */
    private void uploadInBlocks()
    {
        // Sends blocks from _currentBlockIndex up to _blockCount on one reused request, saving
        // progress after each confirmed block. Success is decided in the finally block by whether
        // the index reached the count, not by the last request's result.
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++uploadInBlocks()");
        try
        {
            UploadTaskEventCommsRequest request;
            synchronized (_lockObject) // block to allow _commsRequest to write out
            {
                request = new UploadTaskEventCommsRequest(this, getUserName());
                _commsRequest = request;
            }

            // Cleared so a repeated call cannot report an earlier success when this run stops
            // early.
            _succeeded = false;

            for (; _currentBlockIndex < _blockCount; )
            {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("Uploading block %1$d of %2$d", _currentBlockIndex, _blockCount));
                // The offset is index times the regular block size, and only the last block uses
                // the final size. With the 70000-byte example, block 2 starts at 46666 and sends
                // 23334 bytes, ending exactly at 70000.
                request.setData(_data, _currentBlockIndex * _blockSize, (_currentBlockIndex < _blockCount - 1) ? _blockSize : _finalBlockSize);
                CommsScheduler.Instance.send(request);
                if (request.getSucceeded())
                {
                    EventLog.addLogEntry(_tag, LogSeverity.Trace, "Upload of block succeeded");
                    // Update and save
                    ++_currentBlockIndex;
                    // Saving after each block means a restart resends at most the block that was
                    // in flight.
                    save();
                }
                else if (request.getCancelled())
                {
                    EventLog.addLogEntry(_tag, LogSeverity.Trace, "Upload of block cancelled");
                    // The index is not advanced and the state file is kept, so a later get()
                    // resumes from this block.
                    _cancelled = true;
                    break;
                }
                else
                {
                    _canRetry = request.getCanRetry();
                    _exception = request.getException();
                    // A handled fault has already moved the index, so the loop runs again from
                    // there. Clearing _exception hides the handled fault from getException().
                    if (handleServiceFaults())
                    {
                        if (_exception != null)
                        {
                            EventLog.logException(_tag, LogSeverity.Warning, _exception, "Failed to upload block due to handled exception: " + (_canRetry ? "retrying" : "not retrying"));
                        }
                        else
                        {
                            EventLog.addLogEntry(_tag, LogSeverity.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (_canRetry ? "retrying" : "not retrying"));
                        }
                        _exception = null;
                    }
                    else
                    {
                        if (_exception != null)
                        {
                            EventLog.logException(_tag, LogSeverity.Warning, _exception, "Failed to upload block due to unhandled exception: " + (_canRetry ? "retrying" : "not retrying"));
                        }
                        else
                        {
                            EventLog.addLogEntry(_tag, LogSeverity.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (_canRetry ? "retrying" : "not retrying"));
                        }
                        // For an unhandled failure, _exception and _canRetry stay set for the
                        // caller to decide on a retry; the state file remains so a retry resumes
                        // here.
                        break;
                    }
                }
            }
        }
        finally
        {
            synchronized (_lockObject)
            {
                if (_commsRequest != null)
                {
                    _commsRequest.close();
                    _commsRequest = null;
                }
            }

            // Reached both when every block was sent and when a handled fault moved the index to
            // the end; the state file is deleted only then.
            if (_currentBlockIndex == _blockCount)
            {
                _succeeded = true;
                delete();
            }
        }
    }

    /**
     * Returns true when the fault's error code is one it knows how to recover from, after
     * adjusting _currentBlockIndex so the upload loop can carry on. Any other error code or
     * non-fault exception returns false, which makes the loop stop.
     */
    private boolean handleServiceFaults()
    {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++handleServiceFaults()");
        boolean ableToHandleFault = true;

        if (_exception instanceof ServiceFaultException)
        {
            ServiceFaultException serviceFaultException = (ServiceFaultException) _exception;
            if (serviceFaultException.getFault().getErrorCode() == 58011)
            {
                // Step back one block and save the state so the upload resumes from there
                EventLog.logException(serviceFaultException);
                // Stepping back one block makes the next loop pass resend the previous block, and
                // saving keeps that position if the app stops first.
                _currentBlockIndex--;
                save();
            }
            else if (serviceFaultException.getFault().getErrorCode() == 58000)
            {
                // Log the error but mark the event as uploaded
                EventLog.addLogEntry(LogSeverity.Warning, "Failed to send task event data because task was unknown; error has been ignored");
                // Setting the index to the count ends the loop and makes the finally block treat
                // the upload as succeeded and remove the state file.
                _currentBlockIndex = _blockCount;
            }
            else if (serviceFaultException.getFault().getErrorCode() == 58003)
            {
                EventLog.addLogEntry(LogSeverity.Warning, "The task event has already been received");
                _currentBlockIndex = _blockCount;
                // Also ends the loop as a success; the state file is removed here as well as in
                // the finally block.
                delete();
            }
            else
            {
                ableToHandleFault = false;
            }
        }
        else
        {
            ableToHandleFault = false;
        }
        return ableToHandleFault;
    }

    private void delete()
    {
        // The result of File.delete() is ignored, so a file that could not be removed will be
        // found by the next get().
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++delete()");
        // Delete file
        getFilePath().delete();
    }

    private void save()
    {
        // Write failures are logged, not thrown, so the upload goes on even when progress could
        // not be persisted; a later restart would then resume from an older saved index.
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++save()");
        try
        {
            String s = saveToJson();

            if (!getFilePath().exists())
            {
                // The file is created first when missing, then its whole text is replaced with the
                // new state.
                getFilePath().createNewFile();
            }

            FileUtility.writeAllText(getFilePath(), s);
        }
        catch (Exception ex)
        {
            EventLog.logException(ex, ApplicationBase.getGlobalContext().getString(R.string.business_error_saving_event_update, toString()));
        }
    }

    private String saveToJson() throws JSONException, JsonProcessingException
    {
        // A null LocalTaskId, TaskId, SentAt or DataFormat makes this throw, which save() catches
        // and logs.
        JSONObject result = new JSONObject();
        result.put("BlockCount", getBlockCount());
        result.put("BlockSize", getBlockSize());
        result.put("BytesToSend", getBytesToSend());
        result.put("CurrentBlockIndex", getCurrentBlockIndex());
        result.put("DataFormat", getDataFormat().name());
        result.put("EventId", getEventId());
        result.put("FinalBlockSize", getFinalBlockSize());
        result.put("IsCompletionEvent", getIsCompletionEvent());
        result.put("IsDataCompressed", getIsDataCompressed());
        result.put("LocalTaskId", getLocalTaskId().toString());
        result.put("MessageName", getMessageName());
        result.put("SentAt", getSentAt().toString("yyyy/MM/dd HH:mm:ss"));
        result.put("TaskId", getTaskId().toString());
        result.put("UserName", getUserName());

        // Pretty-printed through the same mapper that load() uses to read it back.
        return ApplicationBase.getJSONMapper().writerWithDefaultPrettyPrinter().writeValueAsString(result);
    }

    @Override
    public boolean equals(Object other)
    {
        // Two uploaders are equal when they share a local task id and message name, compared
        // case-sensitively here, unlike the case-insensitive check in get().
        boolean ret = false;

        if (other != null && other instanceof TaskEventUploader)
        {
            TaskEventUploader tse = (TaskEventUploader) other;

            if (tse != null && this.getLocalTaskId().equals(tse.getLocalTaskId()))
            {
                if (tse.getMessageName() != null && tse.getMessageName().equals(this.getMessageName()))
                {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so equal uploaders hash alike; a null message
        // name throws here.
        return this.getLocalTaskId().hashCode() ^ this.getMessageName().hashCode();
    }

    public void cancel()
    {
        // Only has an effect while a request is in flight; once sendEvent or uploadInBlocks clears
        // _commsRequest, cancelling does nothing.
        synchronized (_lockObject)
        {
            if (_commsRequest != null)
            {
                _commsRequest.cancel();
            }
        }
    }

    /**
     * Returns a string that represents the current object.
     *
     * @return A string that represents the current object.
     */
    @Override
    public String toString()
    {
        String ret = null;
        // Scheduled events are identified by the server task id and unscheduled ones by the local
        // task id; save() puts this text in its error message.
        if (getIsTaskScheduled())
        {
            ret = String.format("%1$s event (Id = %2$s) for scheduled task %3$s", this._messageName, this._eventId.toString(), this._taskId.toString());
        }
        else
            ret = String.format("%1$s event (Id = %2$s) for unscheduled task %3$s", this._messageName, this._eventId.toString(), this._localTaskId.toString());

        return ret;
    }

    @Override
    public void close() throws IOException
    {
        // Closing twice does nothing the second time. Unlike cancel(), this reads _commsRequest
        // without taking the lock.
        if (!_closed)
        {
            if (_commsRequest != null)
            {
                _commsRequest.close();
                _commsRequest = null;
            }
            _closed = true;
        }
    }
}
