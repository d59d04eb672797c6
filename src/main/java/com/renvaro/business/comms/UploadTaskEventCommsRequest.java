/*
 * Uploads one task event to the task queue service, one chunk of data at a time. The constructor
 * copies the event's metadata from a TaskEventUploader into one TaskEventDataBlock, and setData
 * overwrites that block's payload and offset, so each doAction sends whatever chunk was set last.
 * doAction chooses credentials in this order: the event's recorded user if a pass token is stored
 * for it, otherwise the logged-in user. It throws AuthenticationException when nobody is logged
 * in. A service fault with code 58000 is only logged, and any other service fault is logged and
 * passed to sendFailed.
 */
package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.tasks.TaskEventUploader;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskEventDataBlock;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

/**
 * A CommsRequest that uploads a TaskEvent
 */
public class UploadTaskEventCommsRequest extends CommsRequest {

    /**
     * Progress shown by getName; it starts at 0 and only setData changes it.
     */
    private int percentage = 0;
    /**
     * Shared by every chunk of this request: the constructor fills the metadata, and setData
     * replaces the data and offset.
     */
    private TaskEventDataBlock _taskEventDataBlock;

    /**
     * Constructor
     * 
     * @param uploader
     * @param lastUserName
     */
    public UploadTaskEventCommsRequest(final TaskEventUploader uploader,
            final String lastUserName) {
        super("", CommsDirection.Upload, 80);
        setConnectOnSend(true);

        _taskEventDataBlock = new TaskEventDataBlock();
        _taskEventDataBlock.setClientTaskId(uploader.getLocalTaskId());
        _taskEventDataBlock.setTaskId(uploader.getTaskId());
        _taskEventDataBlock.setEventId(uploader.getEventId());
        _taskEventDataBlock.setIsCompletionEvent(uploader
                .getIsCompletionEvent());
        _taskEventDataBlock
                .setIsDataCompressed(uploader.getIsDataCompressed());
        _taskEventDataBlock
                .setIsTaskScheduled(uploader.getIsTaskScheduled());
        _taskEventDataBlock.setMessageName(uploader.getMessageName());
        _taskEventDataBlock.setSentAt(uploader.getSentAt());
        // The user comes from lastUserName, not from the uploader; doAction compares it with the
        // logged-in user to choose credentials.
        _taskEventDataBlock.setUserName(lastUserName);
        // Records the uploader's byte count, which is separate from the length of the chunk that
        // setData copies in later.
        _taskEventDataBlock.setDataTransportSize(uploader.getBytesToSend());
        _taskEventDataBlock.setFormat(uploader.getDataFormat());
    }

    /**
     * returns a string description of this comms request
     */

    @Override
    public String getName() {
        // Formats the string resource with the current percentage, so the name changes as setData
        // moves through the data.
        return ApplicationBase.getGlobalContext().getString(
				R.string.business_sending_event, percentage);
    }

    @Override
    protected void doAction() throws IOException,
            SecurityTokenExpiredException, ServiceFaultException,
            RequestedServiceNotAvailableException,
            ServiceUnavailableException, TimeoutException,
            OperationCanceledException, InvalidResultException,
            MalformedURLException, AuthenticationException,
            ServiceCallFailedException, FaultException {

        // A service address that doesn't parse makes the URL constructor throw
        // MalformedURLException, which leaves doAction before anything is sent.
        URL url = new URL(
                ServiceLocator.Instance.getServiceAddress("Task Queue"));

        NewUserCredentials currentUserCredentials = NewAuthenticator
                .getInstance().getCurrentCredentials();
        // Nobody is logged in (the user logged out after the event was queued).
        if (currentUserCredentials == null) {
            // Nothing is sent, and the caller receives the exception.
            throw new AuthenticationException();
        }

        TaskQueueServiceClient client = null;

        // The event belongs to the logged-in user, so that user's current pass token is used.
        if (_taskEventDataBlock.getUserName().equals(
                currentUserCredentials.getUserName())) {
            client = new TaskQueueServiceClient(url,
                    ConfigSettings.KnownSettings.getKeepAliveHttps(),
                    currentUserCredentials.getUserName(),
                    currentUserCredentials.getPassToken());
        } else {
            // The event belongs to someone else, so the stored pass token for that user is looked
            // up.
            String passToken = NewAuthenticator
                    .getInstance().getPassTokenByUserName(
                            _taskEventDataBlock.getUserName());
            if (passToken != null) {
                client = new TaskQueueServiceClient(url,
                        ConfigSettings.KnownSettings.getKeepAliveHttps(),
                        _taskEventDataBlock.getUserName(), passToken);
            } else {
                // No token is stored for the event's user, so the event is sent under the
                // logged-in user and the switch is logged.
                EventLog
                        .addLogEntry(
                                LogSeverity.Information,
                                "Event has no user, sending with the current user: "
                                        + currentUserCredentials.getUserName());
                client = new TaskQueueServiceClient(url,
                        ConfigSettings.KnownSettings.getKeepAliveHttps(),
                        currentUserCredentials.getUserName(),
                        currentUserCredentials.getPassToken());
            }
        }

        // Only ServiceFaultException is handled here; other exceptions from the send propagate
        // through the throws clause.
        try {
            client.sendTaskEventData(_taskEventDataBlock);
        } catch (ServiceFaultException ex) {
            // A fault with code 58000 is logged as a warning and doAction returns normally,
            // without calling sendFailed.
            if (ex.getFault().getErrorCode() == 58000) { // task id not known
                EventLog
                        .addLogEntry(LogSeverity.Warning,
                                "Failed to send event for unknown task; error has been ignored");
            } else {
                EventLog.logException(ex,
                        "Failed to send event " + displayEventBlock());
                // CommsScheduler decides from the fault's error code whether the failure is passed
                // on as retryable.
                sendFailed(
                        ex,
                        CommsScheduler.isServiceFaultRetryable(ex.getFault()
                                .getErrorCode()));
            }
        }
    }

    /**
     * Builds the log text for a failed send; the two branches differ only in the words "scheduled"
     * and "unscheduled". The last two values are the chunk's offset and the length of its data.
     */
    private String displayEventBlock() {

        if (_taskEventDataBlock.getIsTaskScheduled())
            return String
                    .format("%1$s event (Id = %2$s) for scheduled task %3$s. Data offset/length: %4$d/%5$d",
                            _taskEventDataBlock.getMessageName(),
                            _taskEventDataBlock.getEventId(),
                            _taskEventDataBlock.getTaskId(),
                            _taskEventDataBlock.getOffset(),
                            _taskEventDataBlock.getData().length);
        else
            return String
                    .format("%1$s event (Id = %2$s) for unscheduled task %3$s. Data offset/length: %4$d/%5$d",
                            _taskEventDataBlock.getMessageName(),
                            _taskEventDataBlock.getEventId(),
                            _taskEventDataBlock.getTaskId(),
                            _taskEventDataBlock.getOffset(),
                            _taskEventDataBlock.getData().length);
    }

    /**
     * Copies length bytes of data, starting at offset, into the block. For example, with data 1000
     * bytes long, offset 250 and length 250, bytes 250 to 499 are copied and percentage becomes
     * 25.
     */
    public void setData(final byte[] data, final int offset, final int length) {
        if (_taskEventDataBlock.getData() == null
                || _taskEventDataBlock.getData().length != length) {
            // A new buffer is made only when the chunk length changes, so chunks of equal size
            // reuse one array.
            _taskEventDataBlock.setData(new byte[length]);
        }

        // Multiplying by 100.0 makes the division floating-point, and the cast truncates: offset
        // 333 in 1000 bytes gives 33. The value reflects where the chunk starts, so a last chunk
        // at offset 750 shows 75.
        percentage = (int) (offset * 100.0 / data.length);

        // System.arraycopy throws if offset + length is past the end of data.
        System.arraycopy(data, offset, _taskEventDataBlock.getData(), 0,
                length);
        // Stored with the chunk and shown in displayEventBlock.
        _taskEventDataBlock.setOffset(offset);
    }
}
