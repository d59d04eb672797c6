// Stand-in for the app's back-end services (no registry serves them): the identity service of the
// stand-in server (sign-in, pass tokens, user profile, permissions, properties, passwords).
package com.renvaro.server;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;

final class IdentityEndpoint extends Endpoint
{
	private static final String Identity = DataContracts + "Identity";

	private final SecureRandom _random = new SecureRandom();

	IdentityEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Identity", "IdentityService.svc");
	}

	@Override
	Security getSecurity(String operation)
	{
		// The app signs in with a client that has no pass token yet.
		return operation.equals("AuthenticateUser") ? Security.None : Security.Required;
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		synchronized (_state)
		{
			switch (request.getOperation())
			{
				case "AuthenticateUser":
					reply.value("AuthenticateUserResult", authenticate(request.required("userName"), request.text("password")));
					break;
				case "GetUser":
					getUser(_state.findUser(request.required("userName")), reply);
					break;
				case "GetUserPermissions":
					reply.start("GetUserPermissionsResult");
					for (ServerState.Permission permission : existingUser(request.required("userName")).permissions)
					{
						reply.start(Identity, "Permission");
						reply.value("Action", permission.action);
						reply.value("DisplayName", permission.displayName);
						reply.value("ExternalName", permission.externalName);
						reply.value("Resource", permission.resource);
						reply.end();
					}
					reply.end();
					break;
				case "GetUserProperties":
					reply.start("GetUserPropertiesResult");
					for (Map.Entry<String, String> property : existingUser(request.required("userName")).properties.entrySet())
					{
						reply.start(Identity, "NameValuePair");
						reply.value("Name", property.getKey());
						reply.value("Value", property.getValue());
						reply.end();
					}
					reply.end();
					break;
				case "GetEncryptionKey":
					reply.bytes("GetEncryptionKeyResult", existingUser(request.getUserName()).encryptionKey);
					break;
				case "ChangePassword":
					changePassword(request.required("userName"), request.text("oldPassword"), request.text("newPassword"));
					break;
				case "GetPasswordExpiryTime":
					reply.value("GetPasswordExpiryTimeResult", isoTime(existingUser(request.required("userName")).passwordExpiresAt));
					break;
				default:
					throw SoapFaultException.actionNotSupported(request.getSoapAction());
			}
		}
	}

	private String authenticate(String userName, String password) throws SoapFaultException
	{
		ServerState.User user = _state.findUser(userName);
		if (user == null || password == null || !user.password.equals(password))
		{
			throw SoapFaultException.service(SoapFaultException.InvalidCredentials, "The user name or password is incorrect.");
		}
		if (user.lockedOut)
		{
			throw SoapFaultException.service(SoapFaultException.AccountLockedOut, "The account is locked out.");
		}
		byte[] bytes = new byte[24];
		_random.nextBytes(bytes);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		_state.passTokens.put(token, new ServerState.PassToken(user.name,
				Instant.now().plus(Duration.ofMinutes(_state.passTokenLifetimeMinutes))));
		return token;
	}

	private static void getUser(ServerState.User user, XmlWriter reply)
	{
		if (user == null)
		{
			reply.nil("GetUserResult");
			return;
		}
		reply.start("GetUserResult");
		reply.value(Identity, "DisplayName", user.displayName);
		reply.value(Identity, "UserName", user.name);
		// The app's User contract cannot take the properties as an array (it casts them to
		// NameValuePair[]), and it reads them through GetUserProperties.
		reply.nil(Identity, "Properties");
		reply.end();
	}

	private ServerState.User existingUser(String userName) throws SoapFaultException
	{
		ServerState.User user = _state.findUser(userName);
		if (user == null)
		{
			throw SoapFaultException.service(SoapFaultException.InvalidCredentials, "The user '" + userName + "' is unknown.");
		}
		return user;
	}

	private void changePassword(String userName, String oldPassword, String newPassword) throws SoapFaultException
	{
		ServerState.User user = existingUser(userName);
		if (oldPassword == null || !user.password.equals(oldPassword))
		{
			throw SoapFaultException.service(SoapFaultException.InvalidCredentials, "The current password is incorrect.");
		}
		String problem = _state.passwordProblem(newPassword, user.password);
		if (problem != null)
		{
			throw SoapFaultException.service(SoapFaultException.PasswordRejected, problem);
		}
		user.password = newPassword;
		user.passwordExpiresAt = Instant.now().plus(Duration.ofDays(_state.passwordLifetimeDays));
	}
}
