package com.renvaro.services;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager based on X509TrustManager that loads trusted certificates from a specified keystore.
 */
class X509LocalStoreTrustManager implements X509TrustManager {
	private X509TrustManager _trustManager;


	/**
	 * Initialises an instance of the X509LocalStoreTrustManager using the keystore specified
	 * @param source_key_store Initialised KeyStore containing the certificates to be loaded.
	 */
	X509LocalStoreTrustManager(KeyStore source_key_store) throws SslTrustInitialisationException {
		try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust anchors come only from source_key_store, which must already be loaded; an
            // unloaded store fails here with KeyStoreException.
            factory.init(source_key_store);
            _trustManager = X509Utility.findDefaultTrustManager(factory);

			if (_trustManager == null) {
				throw new SslTrustInitialisationException("The default X509TrustManager could not be found");
			}
		} catch (GeneralSecurityException e) {
			throw new SslTrustInitialisationException("Error initialising the trust manager",e);
		}
	}

	/**
	 * Checks if the given client is trusted to some extent
	 * @param certChain Chain of certificates send by this client
	 * @param authType Authentication protocol employed by the connection.
	 * @throws CertificateException Error validating the certificate(s)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] certChain, String authType) throws CertificateException {
		// Pure delegation; there is no fallback to the default store in this class.
		_trustManager.checkClientTrusted(certChain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certChain, String authType) throws CertificateException {
		_trustManager.checkServerTrusted(certChain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return _trustManager.getAcceptedIssuers();
	}
}
