/*
 * Builds a ksoap2 HTTPS transport from a URL by splitting it into host, port and file, with a
 * default timeout of one minute, which is 60000 milliseconds.
 */
package com.renvaro.services;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.ksoap2.repackage.transport.HttpsTransportSE;

public class HttpsTransport extends HttpsTransportSE {
    public static final int SslPort = 443;

    static public final int DefaultTimeout = (int)TimeUnit.MINUTES.toMillis(1);

    public HttpsTransport(URL url) {
        this(url, DefaultTimeout);
    }

    public HttpsTransport(URL url, int timeout) {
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

    static private String extractFile(URL url) {
        return url.getFile();
    }
}
