package com.renvaro.services;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that combines a default trust manager with a local trust
 * manager, the latter of which is loaded with the keystore specified.
 *
 */
class X509DynamicTrustManager implements X509TrustManager {

	private static final boolean DEBUG_PERFORMANCE_ENHANCE = false;
	private X509TrustManager _defaultTrustManager;
	private X509TrustManager _localTrustManager;
	private X509Certificate[] _acceptedIssuers;

	/**
	* Initialises an instance of the X509DynamicTrustManager using the
	* X509LocalStoreTrustManager using source_key_store and augmenting with the
	* default trust manager to give a combined set of issuers / certificates.
	 * @param source_key_store Initialised KeyStore containing the certificates to be loaded.
	 */
	public X509DynamicTrustManager(KeyStore source_key_store) throws SslTrustInitialisationException {
		// Initialise the default trust manager
		loadDefaultTrustManager();

		// Initialise the local trust manager
		createLocalTrustManager(source_key_store);

		// Now combine!
		List<X509Certificate> allIssuers = new ArrayList<X509Certificate>();
		// Default issuers come first, then local ones, and duplicates are kept. The array is built
		// once here and is not refreshed.
		loadAcceptedIssuers(allIssuers, _defaultTrustManager);
		loadAcceptedIssuers(allIssuers, _localTrustManager);
		_acceptedIssuers = allIssuers.toArray(new X509Certificate[allIssuers.size()]);
	}

	private void loadAcceptedIssuers(List<X509Certificate> allIssuers, X509TrustManager trustManager) {
		X509Certificate[] trustManagerIssuers = trustManager.getAcceptedIssuers();
		for (X509Certificate trustManagerIssuer: trustManagerIssuers) {
			allIssuers.add(trustManagerIssuer);
		}

	}

	private void loadDefaultTrustManager() throws SslTrustInitialisationException {
		try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            _defaultTrustManager = X509Utility.findDefaultTrustManager(factory);
			// The factory may offer no X509TrustManager; this is treated as a setup failure.
			if (_defaultTrustManager == null) {
				throw new SslTrustInitialisationException("The default X509TrustManager could not be found");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new SslTrustInitialisationException("Error initialising the trust manager",e);
		} catch (KeyStoreException e) {
			throw new SslTrustInitialisationException("Error initialising the trust manager",e);
		}
	}


	private void createLocalTrustManager(KeyStore source_key_store) throws SslTrustInitialisationException {
	_localTrustManager = new X509LocalStoreTrustManager(source_key_store);
	}


	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // The local store is consulted only when the default rejects the chain, and only the
            // local store's exception reaches the caller. Non-CertificateException errors from the
            // default propagate with no fallback.
            _defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            _localTrustManager.checkClientTrusted(chain, authType);
        }
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Fall back to the local store when the device's default trust store rejects the chain
        try {
            // Same order as checkClientTrusted: the default exception is discarded and the local
            // verdict is final.
            _defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            _localTrustManager.checkServerTrusted(chain, authType);
        }
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns the internal array itself, so changes made by a caller are seen by later
		// callers.
		return _acceptedIssuers;
	}

}
