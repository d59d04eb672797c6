package com.renvaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renvaro.server.StandInServer;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's trust store (res/raw/firsttouchkeystore) installed for every HttpsURLConnection, as the
 * app does at start-up, with Play services' ProviderInstaller answered by its stand-in
 * (stubs/robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class X509UtilityTest
{
	@After
	public void stopServer()
	{
		StandInServer.stop();
	}

	@Test
	public void httpsReachesTheBackEndOnlyOnceTheTrustStoreIsInstalled() throws Exception
	{
		StandInServer.start(0);
		// The JVM's own trust, as before start-up: the back end's certificate is in the app's store only.
		HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
		try
		{
			open().getResponseCode();
			fail("the back end was trusted without the app's trust store");
		}
		catch (SSLHandshakeException expected)
		{
		}

		X509Utility.initialiseTrustManager(RuntimeEnvironment.getApplication());

		// The server answers (a GET is refused there); an untrusted certificate would throw instead.
		assertEquals(405, open().getResponseCode());
	}

	private static HttpsURLConnection open() throws Exception
	{
		return (HttpsURLConnection) new URL(StandInServer.getDiscoveryUrl()).openConnection();
	}
}
