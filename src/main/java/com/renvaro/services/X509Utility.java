package com.renvaro.services;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public final class X509Utility {
	private X509Utility() {

	}

    @SuppressWarnings("FieldCanBeLocal")
    private static final String _trustStoreType = "BKS";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String _sslProtocol = "TLSv1.2";
	
	/**
	 * Returns the first X509TrustManager in the factory's order, or null when there is none;
	 * callers treat null as an error.
	 */
	static X509TrustManager findDefaultTrustManager(final TrustManagerFactory factory) {
	    // Return the first X509TrustManager the factory provides
	    TrustManager[] trustManagers = factory.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                return (X509TrustManager)trustManagers[i];
            }
        }
        return null;
    }

    private static final String TAG = "X509Utility";

    /**
     * Initialises the X509DynamicTrustManager used locally, taking in the keystore specified,
     * and installs it as the default for HttpsURLConnection.
     * @param context Context used for the application
     * @throws SslTrustInitialisationException Error initialising a TLS connection.
     */
    public static void initialiseTrustManager(final Context context) throws SslTrustInitialisationException {
        Log.i(TAG, "*** initialiseTrustManager: log 100 ***");
        // Loading and building the trust manager come first, so their failures throw before any
        // process-wide setting is changed.
        KeyStore trustStore = loadTrustStore(context);
        Log.i(TAG, "*** initialiseTrustManager: log 101 ***");
        X509DynamicTrustManager customTrustManager = new X509DynamicTrustManager(trustStore);
        Log.i(TAG, "*** initialiseTrustManager: log 102 ***");
        TrustManager[] trustManagers = new TrustManager[] { customTrustManager };
        Log.i(TAG, "*** initialiseTrustManager: log 200 ***");
        try {
            // Ensure the security provider is up to date via Google Play services
            ProviderInstaller.installIfNeeded(context);
            SSLContext sslContext = SSLContext.getInstance(_sslProtocol);
            // With null key managers no client certificate is presented; a null SecureRandom
            // selects the default source.
            sslContext.init(null, trustManagers, null);
            Log.i(TAG, "*** initialiseTrustManager: log 300 ***");
            // Update for HttpsURLConnection
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(
                    new BrowserCompatHostnameVerifier());
        } catch (GeneralSecurityException ex) {
            throw new SslTrustInitialisationException("An error occurred initialising the trust manager", ex);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ex) {
            throw new SslTrustInitialisationException("An error occurred with Google Play Services", ex);
        }
        // Reached only when the provider install and both defaults succeeded.
        Log.i(TAG, "*** initialiseTrustManager: log 400 ***");
    }

    /**
	 * Initialises a KeyStore to load certificates from
     * @param context Context
	 * @return A copy of the keystore
	 * @throws SslTrustInitialisationException 
	 */
	private static KeyStore loadTrustStore(final Context context) throws SslTrustInitialisationException {
		// Load the trust store
		try {
			// The BKS keystore type must be supported by an installed security provider, otherwise
			// this throws.
			KeyStore trustStore = KeyStore.getInstance(_trustStoreType);
			InputStream resourceStream = context.getResources().openRawResource(
					R.raw.firsttouchkeystore);
			try {
				String password = context.getString(R.string._keystorekey);
				//noinspection ConstantConditions
				trustStore.load(resourceStream, password.toCharArray());
			} finally {
				// The resource stream is closed whether or not the load succeeds.
				resourceStream.close();
			}
			return trustStore;
		} catch (Throwable t) {
			// Throwable also catches Errors and a missing resource, so every failure arrives as
			// SslTrustInitialisationException.
			throw new SslTrustInitialisationException("An error occurred while loading the trust store", t);
		}
	}
}
