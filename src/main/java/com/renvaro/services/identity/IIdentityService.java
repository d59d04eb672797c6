/*
 * Declares the identity service operations: sign-in, password change, reset and expiry, the
 * encryption key, and a user's record, permissions and properties. Each blocking method reports
 * transport errors as IOException and other failures through the checked service exceptions. Five
 * operations also have an Async form that hands its result, typed like the blocking return value,
 * to a ResponseReceiver. changePassword, resetPassword and getPasswordExpiryTime exist only in
 * blocking form.
 */
package com.renvaro.services.identity;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

public interface IIdentityService
{
	/**
	 * This is the only method that may throw NonRetryableAuthException on top of the shared
	 * exception set.
	 */
	public String authenticateUser(String userName, String password)
			throws IOException, InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException, NonRetryableAuthException;

	public void authenticateUserAsync(String userName, String password,
			ResponseReceiver<String> receiver);

	public void changePassword(String userName, String oldPassword,
			String newPassword) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;

	/**
	 * Returns the key as raw bytes; the Async form delivers the same byte array type to its
	 * receiver.
	 */
	byte[] getEncryptionKey() throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

	void getEncryptionKeyAsync(ResponseReceiver<byte[]> receiver);

	/**
	 * A null return value indicates no expiry time is set.
	 */
	public DateTime getPasswordExpiryTime(String userName)
			throws IOException, InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;

	public User getUser(String userName) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;

	public void getUserAsync(String userName, ResponseReceiver<User> receiver);

	/**
	 * The element types, Permission here and NameValuePair for properties, match the lists that
	 * the response classes hold after deserializing.
	 */
	public List<Permission> getUserPermissions(String userName)
	        throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;

	public void getUserPermissionsAsync(String userName,
			ResponseReceiver<List<Permission>> receiver);

	public List<NameValuePair> getUserProperties(String userName) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

	public void getUserPropertiesAsync(String userName, ResponseReceiver<List<NameValuePair>> receiver);

	public void resetPassword(String userName, String newPassword)
			throws IOException, InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException;
}
