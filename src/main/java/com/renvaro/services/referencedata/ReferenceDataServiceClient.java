/*
 * Calls a reference data service over SOAP, using the inherited envelope and invoke methods for
 * each remote operation. Every operation follows the same path: a public method builds the request
 * object from its arguments, wraps it with createEnvelope and registers the matching response type
 * on that envelope. A private overload of the same name then invokes the call and unwraps one
 * field of the response. Blocking variants return that field, or null when invoke returns null,
 * and let the declared exceptions pass through. Async variants attach a processor whose two
 * callbacks turn either the response or the error into a WcfServiceCallResult and hand it to the
 * caller's ResponseReceiver.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfServiceCallResponseProcessor;
import com.renvaro.services.WcfServiceCallResult;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

public class ReferenceDataServiceClient extends WcfClientBase implements IReferenceDataService
{
	/**
	 * The connection details and credentials are passed unchanged to the base class.
	 */
	public ReferenceDataServiceClient(URL url, boolean keepAliveHttps, String userName, String passToken)
	{
		super(url, keepAliveHttps, userName, passToken);
	}

	@Override
	public List<ManifestItem> getReferenceUpdates(String platform, List<ReferenceUpdateFile> filesOnDevice) throws IOException,
			InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		// The device's current files are wrapped in a ReferenceUpdateFileArray, the form the
		// request carries alongside the platform name.
		GetReferenceUpdatesRequest request = new GetReferenceUpdatesRequest();
		request.setPlatform(platform);
		request.setFilesOnDevice(new ReferenceUpdateFileArray(filesOnDevice));

		WcfSoapEnvelope envelope = createEnvelope(request);
		// Registers the response type on this envelope before the call; every operation below does
		// the same for its own response type.
		GetReferenceUpdatesResponse.addMapping(envelope);
		// The SOAP action is taken from the request object, so request and action always match.
		return getReferenceUpdates(envelope, request.getSoapAction());
	}

	private List<ManifestItem> getReferenceUpdates(WcfSoapEnvelope envelope, String soapAction) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		// invoke either returns the parsed response or throws one of the declared exceptions; a
		// null response becomes a null list rather than an empty one, so callers must check for
		// null.
		GetReferenceUpdatesResponse result = invoke(new WcfServiceCallInfo<GetReferenceUpdatesResponse>(envelope, soapAction));
		if(result == null)
		{
			return null;
		}
		return result.getManifestItems();
	}

	@Override
	public void getReferenceUpdatesAsync(String platform, List<ReferenceUpdateFile> filesOnDevice,
			final ResponseReceiver<Collection<ManifestItem>> callback)
	{
		// Builds exactly the same request and envelope as the blocking getReferenceUpdates, so a
		// change to one should be made to the other.
		GetReferenceUpdatesRequest request = new GetReferenceUpdatesRequest();
		request.setPlatform(platform);
		request.setFilesOnDevice(new ReferenceUpdateFileArray(filesOnDevice));

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetReferenceUpdatesResponse.addMapping(envelope);
		getReferenceUpdatesAsync(envelope, request.getSoapAction(), callback);
	}

	private void getReferenceUpdatesAsync(WcfSoapEnvelope envelope, String soapAction,
			final ResponseReceiver<Collection<ManifestItem>> callback)
	{
		// The third constructor argument is null; whatever callInfo.getState() later yields is
		// copied into the result as its user state.
		WcfServiceCallInfo<GetReferenceUpdatesResponse> serviceCallInfo = new WcfServiceCallInfo<GetReferenceUpdatesResponse>(envelope,
				soapAction, null);
		// The processor must handle both overloads of processResponse: the first receives the
		// parsed response and the second the error. Each forwards to a protected method, so a
		// subclass can change how results are built.
		serviceCallInfo.setProcessor(new WcfServiceCallResponseProcessor<GetReferenceUpdatesResponse>()
				{
					@Override
					public void processResponse(final WcfServiceCallInfo<GetReferenceUpdatesResponse> callInfo,
							GetReferenceUpdatesResponse response)
					{
						processGetReferenceUpdatesSuccess(callInfo, response, callback);
					}

					@Override
					public void processResponse(final WcfServiceCallInfo<GetReferenceUpdatesResponse> callInfo, Throwable exception)
					{
						processGetReferenceUpdatesFailure(callInfo, exception, callback);
					}
				});
		// The callback is reached only through the processor set above, never through a return
		// value of this method.
		invokeAsync(serviceCallInfo);
	}

	protected void processGetReferenceUpdatesSuccess(final WcfServiceCallInfo<GetReferenceUpdatesResponse> callInfo,
			GetReferenceUpdatesResponse response, ResponseReceiver<Collection<ManifestItem>> callback)
	{
		// Packs the manifest list from the response, a true success flag and the call's state into
		// one result, then passes it to the receiver.
		WcfServiceCallResult<Collection<ManifestItem>> callResult = new WcfServiceCallResult<Collection<ManifestItem>>();
		callResult.setResult(response.getManifestItems());
		callResult.setSucceeded(true);
		callResult.setUserState(callInfo.getState());
		callback.receiveResponse(callResult);
	}

	protected void processGetReferenceUpdatesFailure(final WcfServiceCallInfo<GetReferenceUpdatesResponse> callInfo,
			Throwable exception, ResponseReceiver<Collection<ManifestItem>> callback)
	{
		// A failure result carries only the error, a false success flag and the call's state; no
		// result value is set.
		WcfServiceCallResult<Collection<ManifestItem>> callResult = new WcfServiceCallResult<Collection<ManifestItem>>();
		callResult.setException(exception);
		callResult.setSucceeded(false);
		callResult.setUserState(callInfo.getState());
		callback.receiveResponse(callResult);
	}

	public byte[] getReferenceUpdatesArchive(List<ManifestItem> requestedFiles) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		// Asks for one archive of the requested files. The list is copied into a
		// ManifestItemCollection, the collection type the request carries, and the reply's item
		// data is returned as raw bytes.
		GetReferenceUpdatesArchiveRequest request = new GetReferenceUpdatesArchiveRequest();

		ManifestItemCollection requestedFilesCollection = new ManifestItemCollection();
		requestedFilesCollection.addAll(requestedFiles);
		request.setRequestedFiles(requestedFilesCollection);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetReferenceUpdatesArchiveResponse.addMapping(envelope);
		return getReferenceUpdatesArchive(envelope, request.getSoapAction());
	}

	private byte[] getReferenceUpdatesArchive(WcfSoapEnvelope envelope, String soapAction) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		// As with the other blocking calls, a null response yields null rather than an empty
		// array.
		GetReferenceUpdatesArchiveResponse result = invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveResponse>(envelope,
				soapAction));
		if(result == null)
		{
			return null;
		}
		return result.getItemData();
	}

	/**
	 * Sets fileOffset and numberOfBytes on the request unchanged. For example, a caller reading in
	 * 4096-byte steps would pass offsets 0, 4096, 8192 and so on, with 4096 bytes each time.
	 */
	public byte[] getReferenceUpdatesArchiveData(List<ManifestItem> requestedFiles, int fileOffset, int numberOfBytes) throws IOException,
			InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		GetReferenceUpdatesArchiveDataRequest request = new GetReferenceUpdatesArchiveDataRequest();

		ManifestItemCollection requestedFilesCollection = new ManifestItemCollection();
		requestedFilesCollection.addAll(requestedFiles);
		request.setRequestedFiles(requestedFilesCollection);
		request.setNumberOfBytes(numberOfBytes);
		request.setFileOffset(fileOffset);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetReferenceUpdatesArchiveDataResponse.addMapping(envelope);
		return getReferenceUpdatesArchiveData(envelope, request.getSoapAction());
	}

	private byte[] getReferenceUpdatesArchiveData(WcfSoapEnvelope envelope, String soapAction)
			throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException
	{
		GetReferenceUpdatesArchiveDataResponse result = invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveDataResponse>(envelope,
				soapAction));
		if(result == null)
		{
			return null;
		}
		return result.getItemData();
	}

	/**
	 * Works like getReferenceUpdatesArchiveData, but names the archive by archiveDataHash instead
	 * of by a list of files.
	 */
	public byte[] getReferenceUpdatesArchiveManifestData(String archiveDataHash, int fileOffset, int numberOfBytes) throws IOException,
			InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		GetReferenceUpdatesArchiveManifestDataRequest request = new GetReferenceUpdatesArchiveManifestDataRequest();
		request.setArchiveDataHash(archiveDataHash);
		request.setNumberOfBytes(numberOfBytes);
		request.setFileOffset(fileOffset);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetReferenceUpdatesArchiveManifestDataResponse.addMapping(envelope);
		return getReferenceUpdatesArchiveManifestData(envelope, request.getSoapAction());
	}

	private byte[] getReferenceUpdatesArchiveManifestData(WcfSoapEnvelope envelope, String soapAction)
			throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException
	{
		GetReferenceUpdatesArchiveManifestDataResponse result = invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveManifestDataResponse>(
				envelope, soapAction));
		if(result == null)
		{
			return null;
		}
		return result.getItemData();
	}

	/**
	 * Returns a single ManifestItem for the requested files, taken from the response's manifest
	 * field, or null when invoke returns null.
	 */
	public ManifestItem getReferenceUpdatesArchiveManifest(List<ManifestItem> requestedFiles) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		GetReferenceUpdatesArchiveManifestRequest request = new GetReferenceUpdatesArchiveManifestRequest();

		ManifestItemCollection requestedFilesCollection = new ManifestItemCollection();
		requestedFilesCollection.addAll(requestedFiles);
		request.setRequestedFiles(requestedFilesCollection);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetReferenceUpdatesArchiveManifestResponse.addMapping(envelope);
		return getReferenceUpdatesArchiveManifest(envelope, request.getSoapAction());
	}

	private ManifestItem getReferenceUpdatesArchiveManifest(WcfSoapEnvelope envelope, String soapAction)
			throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException
	{
		GetReferenceUpdatesArchiveManifestResponse result = invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveManifestResponse>(envelope,
				soapAction));
		if(result == null)
		{
			return null;
		}
		return result.getManifestResponse();
	}

	@Override
	public byte[] getItem(String fileName) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException,
			FaultException, SecurityTokenExpiredException
	{
		// The file name is sent as the request's resource file name, and the whole item comes back
		// as one byte array.
		GetItemRequest request = new GetItemRequest();
		request.setResourceFileName(fileName);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetItemResponse.addMapping(envelope);
		return getItem(envelope, request.getSoapAction());
	}

	private byte[] getItem(WcfSoapEnvelope envelope, String soapAction)
			throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException
	{
		GetItemResponse result = invoke(new WcfServiceCallInfo<GetItemResponse>(envelope, soapAction));
		if(result == null)
		{
			return null;
		}
		return result.getItemData();
	}

	@Override
	public void getItemAsync(String fileName, final ResponseReceiver<byte[]> callback)
	{
		// Uses the same request and envelope as the blocking getItem, but delivers the outcome to
		// callback instead of returning it.
		GetItemRequest request = new GetItemRequest();
		request.setResourceFileName(fileName);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetItemResponse.addMapping(envelope);
		getItemAsync(envelope, request.getSoapAction(), callback);
	}

	private void getItemAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<byte[]> callback)
	{
		// Follows the same pattern as getReferenceUpdatesAsync: a null third argument, then a
		// processor forwarding to the two protected handlers.
		WcfServiceCallInfo<GetItemResponse> serviceCallInfo = new WcfServiceCallInfo<GetItemResponse>(envelope, soapAction, null);
		serviceCallInfo.setProcessor(new WcfServiceCallResponseProcessor<GetItemResponse>()
		{
			@Override
			public void processResponse(final WcfServiceCallInfo<GetItemResponse> callInfo, GetItemResponse response)
			{
				processGetItemSuccess(callInfo, response, callback);
			}

			@Override
			public void processResponse(final WcfServiceCallInfo<GetItemResponse> callInfo, Throwable exception)
			{
				processGetItemFailure(callInfo, exception, callback);
			}
		});
		invokeAsync(serviceCallInfo);
	}

	/**
	 * Wraps the item bytes, a true success flag and the call's state in one result for the
	 * receiver.
	 */
	protected void processGetItemSuccess(final WcfServiceCallInfo<GetItemResponse> callInfo, GetItemResponse response,
			ResponseReceiver<byte[]> callback)
	{
		WcfServiceCallResult<byte[]> callResult = new WcfServiceCallResult<byte[]>();
		callResult.setResult(response.getItemData());
		callResult.setSucceeded(true);
		callResult.setUserState(callInfo.getState());
		callback.receiveResponse(callResult);
	}

	/**
	 * A failure result carries the error and the call's state, with the success flag false and no
	 * byte data.
	 */
	protected void processGetItemFailure(final WcfServiceCallInfo<GetItemResponse> callInfo, Throwable exception,
			ResponseReceiver<byte[]> callback)
	{
		WcfServiceCallResult<byte[]> callResult = new WcfServiceCallResult<byte[]>();
		callResult.setException(exception);
		callResult.setSucceeded(false);
		callResult.setUserState(callInfo.getState());
		callback.receiveResponse(callResult);
	}

	@Override
	public byte[] getItemData(String fileName, int fileOffset, int numberOfBytes) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		// Requests numberOfBytes bytes of one file, starting at fileOffset. Here the name goes
		// into the request's item name, not the resource file name that getItem uses.
		GetItemDataRequest request = new GetItemDataRequest();
		request.setItemName(fileName);
		request.setFileOffset(fileOffset);
		request.setNumberOfBytes(numberOfBytes);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetItemDataResponse.addMapping(envelope);
		return getItemData(envelope, request.getSoapAction());
	}

	private byte[] getItemData(WcfSoapEnvelope envelope, String soapAction)
			throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException
	{
		GetItemDataResponse result = invoke(new WcfServiceCallInfo<GetItemDataResponse>(envelope, soapAction));
		if(result == null)
		{
			return null;
		}
		return result.getItemData();
	}

	@Override
	public void getItemDataAsync(String fileName, int fileOffset, int numberOfBytes, final ResponseReceiver<byte[]> callback)
	{
		// Builds the same ranged request as getItemData; the three setters must stay in step with
		// it so both paths ask for the same range.
		GetItemDataRequest request = new GetItemDataRequest();
		request.setItemName(fileName);
		request.setFileOffset(fileOffset);
		request.setNumberOfBytes(numberOfBytes);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetItemDataResponse.addMapping(envelope);
		getItemDataAsync(envelope, request.getSoapAction(), callback);
	}

	private void getItemDataAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<byte[]> callback)
	{
		// Follows the same pattern as getItemAsync: a null third argument, a processor forwarding
		// to the two protected handlers, then invokeAsync.
		WcfServiceCallInfo<GetItemDataResponse> serviceCallInfo = new WcfServiceCallInfo<GetItemDataResponse>(envelope, soapAction,
				null);
		serviceCallInfo.setProcessor(new WcfServiceCallResponseProcessor<GetItemDataResponse>()
				{
					@Override
					public void processResponse(final WcfServiceCallInfo<GetItemDataResponse> callInfo, GetItemDataResponse response)
					{
						processGetItemDataSuccess(callInfo, response, callback);
					}

					@Override
					public void processResponse(final WcfServiceCallInfo<GetItemDataResponse> callInfo, Throwable exception)
					{
						processGetItemDataFailure(callInfo, exception, callback);
					}
				});
		invokeAsync(serviceCallInfo);
	}

	/**
	 * Has the same shape as the other success handlers: the response bytes, a true success flag
	 * and the call's state go into one result.
	 */
	protected void processGetItemDataSuccess(final WcfServiceCallInfo<GetItemDataResponse> callInfo, GetItemDataResponse response,
			ResponseReceiver<byte[]> callback)
	{
		WcfServiceCallResult<byte[]> callResult = new WcfServiceCallResult<byte[]>();
		callResult.setResult(response.getItemData());
		callResult.setSucceeded(true);
		callResult.setUserState(callInfo.getState());
		callback.receiveResponse(callResult);
	}

	/**
	 * Failure counterpart for ranged reads, holding the error, a false success flag and the call's
	 * state.
	 */
	protected void processGetItemDataFailure(final WcfServiceCallInfo<GetItemDataResponse> callInfo, Throwable exception,
			ResponseReceiver<byte[]> callback)
	{
		WcfServiceCallResult<byte[]> callResult = new WcfServiceCallResult<byte[]>();
		callResult.setException(exception);
		callResult.setSucceeded(false);
		callResult.setUserState(callInfo.getState());
		callback.receiveResponse(callResult);
	}
}
