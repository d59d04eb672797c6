/*
 * Builds a keep-alive ksoap2 HTTPS transport from a URL in the same way as the plain one: host and
 * path come from the URL, the port defaults to 443, and the timeout defaults to 60000
 * milliseconds.
 */
package com.renvaro.services;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.ksoap2.repackage.transport.KeepAliveHttpsTransportSE;

public class KeepAliveHttpsTransport extends KeepAliveHttpsTransportSE {
    public static final int SslPort = 443;

    static public final int DefaultTimeout = (int)TimeUnit.MINUTES.toMillis(1);

    public KeepAliveHttpsTransport(URL url) {
        this(url, DefaultTimeout);
    }

    public KeepAliveHttpsTransport(URL url, int timeout) {
        super(extractHost(url), extractPort(url), extractFile(url), timeout);
    }

    static private String extractHost(URL url) {
        return url.getHost();
    }

    static private int extractPort(URL url) {
        int rc = url.getPort();

        return (rc >= 0)
            ? rc
            : SslPort;
    }

    /**
     * URL.getFile keeps any query, so /svc.svc?wsdl is passed whole.
     */
    static private String extractFile(URL url) {
        return url.getFile();
    }
}
