/*
 * Checks AuthenticationOperationException.repackageAuthException: the new exception's cause is the
 * ServiceFaultException found inside nested AuthenticationOperationExceptions, its message is the
 * given text, and its summary joins that text and the fault's text with ": ". With no exception
 * there is no cause and the summary is the message alone.
 */
package com.renvaro.business.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renvaro.services.ServiceFault;
import com.renvaro.services.ServiceFaultException;

import org.junit.Test;

public class AuthenticationOperationExceptionTest {

    /**
     * A server fault reaches repackageAuthException wrapped twice (by the action and by the
     * credentials); the new exception carries the fault itself.
     */
    @Test
    public void repackageUnwrapsToTheServiceFault() {
        // Fault 54004 with its text; the text reappears after the colon in the summary.
        ServiceFaultException fault = new ServiceFaultException(new ServiceFault(54004, "Invalid user name or password"));
        AuthenticationOperationException wrapped = new AuthenticationOperationException(new AuthenticationOperationException(fault));

        AuthenticationOperationException repackaged = AuthenticationOperationException.repackageAuthException("Failed to get permissions", wrapped);

        assertSame(fault, repackaged.getCause());
        assertEquals("Failed to get permissions", repackaged.getMessage());
        assertEquals("Failed to get permissions: Invalid user name or password", repackaged.getSummaryText());
    }

    @Test
    public void repackageWithoutAnExceptionHasNoCause() {
        AuthenticationOperationException repackaged = AuthenticationOperationException.repackageAuthException("Failed to get expiry date", null);

        assertNull(repackaged.getCause());
        assertEquals("Failed to get expiry date", repackaged.getSummaryText());
    }
}
