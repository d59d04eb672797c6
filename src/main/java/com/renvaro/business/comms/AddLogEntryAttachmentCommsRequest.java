/*
 * Upload request that attaches a named file's bytes to a log entry through the logging service.
 * doAction looks up the "Logging" address and builds a client with the current user's credentials.
 * It then sends the entry id, file name and data. Fault code 52000 is handled by deleting the
 * local file, and every other fault is reported through sendFailed as not retryable.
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
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFault;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LoggingServiceClient;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class AddLogEntryAttachmentCommsRequest extends CommsRequest {
    private String _logEntryId;
    private String _fileName;
    private byte[] _fileData;

    public AddLogEntryAttachmentCommsRequest(String logEntryId, String fileName, byte[] fileData) {
        super(ApplicationBase.getGlobalContext().getString(R.string.uploading_log_attachment), CommsDirection.Upload, CommsPriority.UploadLogAttachment);
        _logEntryId = logEntryId;
        _fileName = fileName;
        _fileData = fileData;
    }

    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        String url = ServiceLocator.Instance.getServiceAddress("Logging");
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        LoggingServiceClient client = new LoggingServiceClient(new URL(url), ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());

        try {
            // _logEntryId must be in UUID text form; otherwise UUID.fromString throws an unchecked
            // IllegalArgumentException, which leaves this method without reaching sendFailed.
            client.addLogEntryAttachment(UUID.fromString(_logEntryId), _fileName, _fileData);
        } catch (ServiceFaultException sfe) {
            ServiceFault fault = sfe.getFault();

            // For code 52000, sendFailed is not called; the file at _fileName is deleted if it
            // exists, so the request ends without a failure being reported.
            if (fault != null && fault.getErrorCode() == 52000) {
                File file = new File(_fileName);

                if (file.exists()) {
                    file.delete();
                }
            } else {
                // This covers every other code and a fault with no details (null); both are
                // reported as not retryable.
                sendFailed(sfe, false);
            }
        }
    }
}
