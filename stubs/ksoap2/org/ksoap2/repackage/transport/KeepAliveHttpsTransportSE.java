/*
 * Stand-in for org.ksoap2.repackage.transport.KeepAliveHttpsTransportSE, from the repackaged kSOAP 2
 * library the app was built with (no registry serves it). Written from the app's callers: the same
 * as HttpsTransportSE, but without Connection: close, so HttpsURLConnection may reuse the
 * connection.
 */
package org.ksoap2.repackage.transport;

public class KeepAliveHttpsTransportSE extends HttpsTransportSE
{
	public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout)
	{
		super(host, port, file, timeout);
	}

	@Override
	protected boolean isKeepAlive()
	{
		return true;
	}
}
