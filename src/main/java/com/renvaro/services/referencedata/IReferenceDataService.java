/*
 * Declares three reference-data operations: fetching updates for a platform and file list,
 * fetching an item, and fetching a range of an item's data. Each has a blocking form that throws
 * on I/O, SOAP fault, failed call, invalid result or expired security token. Each also has an
 * async counterpart that declares no checked exceptions and takes a ResponseReceiver typed to the
 * same result.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface IReferenceDataService {

	public abstract Collection<ManifestItem> getReferenceUpdates(
			String platform,
			List<ReferenceUpdateFile> files) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;

	public abstract byte[] getItem(String itemId) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;

	/**
	 * The receiver is typed to byte[], the same result type that getItem returns directly.
	 */
	public abstract void getItemAsync(String itemId,
			ResponseReceiver<byte[]> callback);

	public abstract void getReferenceUpdatesAsync(String platform,
			List<ReferenceUpdateFile> files,
			ResponseReceiver<Collection<ManifestItem>> receiver);

	public abstract byte[] getItemData(String itemId, int offset,
			int blockSize) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;

	public abstract void getItemDataAsync(String itemId,
			int offset, int blockSize,
			ResponseReceiver<byte[]> callback);

}
