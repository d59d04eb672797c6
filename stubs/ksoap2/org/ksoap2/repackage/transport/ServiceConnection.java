/*
 * Stand-in for org.ksoap2.repackage.transport.ServiceConnection, from the repackaged kSOAP 2
 * library the app was built with (no registry serves it). Written from the app's callers: the live
 * connection of a call, which another thread may disconnect.
 */
package org.ksoap2.repackage.transport;

import java.io.IOException;

public interface ServiceConnection
{
	void disconnect() throws IOException;
}
