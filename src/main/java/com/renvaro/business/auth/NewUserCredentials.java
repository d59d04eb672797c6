package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Build;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.CredentialsState;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.LocationTrackerService;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.UserPermissions;
import com.renvaro.business.UserPermissionsChangedHandlerSupport;
import com.renvaro.business.UserPermissionsChangedListener;
import com.renvaro.business.UserPropertiesChangedHandlerSupport;
import com.renvaro.business.UserPropertiesChangedListener;
import com.renvaro.business.UserPropertyCollection;
import com.renvaro.business.auth.actions.GetEncryptionAction;
import com.renvaro.business.auth.actions.GetPasswordExpiryDateAction;
import com.renvaro.business.auth.actions.GetPermissionsAction;
import com.renvaro.business.auth.actions.GetPropertiesAction;
import com.renvaro.business.auth.actions.IdentityServiceActionCaller;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.ByteArrayStringConverter;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.QualifiedUserName;
import com.renvaro.common.StringUtility;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.services.identity.Permission;
import com.renvaro.services.identity.User;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserCredentials
{

    private static final String TAG;

	private static final String JSON_KEY_ACTION = "action";
	private static final String JSON_KEY_RESOURCE = "resource";
	
	private static UserPermissionsChangedHandlerSupport userPermissionsChangedListeners;
	private static UserPropertiesChangedHandlerSupport userPropertiesChangedListeners;

	static {
		TAG = "NewUserCredentials";
		userPermissionsChangedListeners = new UserPermissionsChangedHandlerSupport();
		userPropertiesChangedListeners = new UserPropertiesChangedHandlerSupport();
	}

	private Account account;

	private String displayName;
	private QualifiedUserName qualifiedUsername;

	private volatile byte[] dataKey;
	private volatile byte[] encryptedDataKey;
	private byte[] passwordDerivedKey;

	private volatile CredentialsState lastAuthState = CredentialsState.Unknown;
	private volatile AuthenticationOperationException lastFailure = null;

	private volatile DateTime passwordExpiryTime = null;
	private volatile List<Permission> userPermissions = new ArrayList<>();
	private volatile UserPropertyCollection userProperties = new UserPropertyCollection();
	
	private volatile CredentialReadinessListener readyListener = null;

	private AccountManager accMgr;//using to index user  specific data

	private IdentityServiceActionCaller serviceCaller = new IdentityServiceActionCaller();

    /** Private constructor to avoid clients constructing outside
     * of the factory methods.  Must be initialised with an
     * existing account and its password.
     *
     * @param creds              An existing account to base this set on.
     * @param populateFromServer Whether the data is fetched from the server right away.
     * @param password           The password for the account.
     * @param listener           Notified once the credentials are ready or failed to load.
     * @throws AuthenticationOperationException
     * @see createCredentialsFromExistingAccount
     */
	private NewUserCredentials(
			Account creds,
			boolean populateFromServer,
			String password,
			CredentialReadinessListener listener) throws AuthenticationOperationException{


		accMgr = AccountManager.get(ApplicationBase.getGlobalContext());

		readyListener = listener;
		account = creds;
		try {
			// This stores the password in the AccountManager and derives passwordDerivedKey before
			// any key is loaded. dataKey is still null here, so nothing is re-encrypted. A
			// GeneralSecurityException is only printed, which leaves passwordDerivedKey null, and
			// decryptDataKey then derives it again.
			updatePassword(password);
		}catch (GeneralSecurityException ex){
			ex.printStackTrace();
		}
		if(populateFromServer) {
            //it's a fresh account, which is not yet locally persisted
			try {
				// Must set this up for account details
				qualifiedUsername = new QualifiedUserName(accMgr.getUserData(account, "qualifiedUserName"));
				displayName = accMgr.getUserData(account, "displayName");

				getDataFromServer();
				persistDataToManager();
				lastAuthState = CredentialsState.Valid;
				lastFailure = null;
				fireReadyListener(true);
			} catch (AuthenticationOperationException aoe) {
				lastAuthState = CredentialsState.Local;
				lastFailure = aoe;
				fireReadyListener(false);
			}
		}else{
            //it's an account that's previously been loaded - return quickly from locally persisted data, but set off a call to throw away details and load in again
			getDataFromManager();

			// The constructor returns before this thread finishes, so callers see the locally
			// cached data first. The fields set here are written from this thread while other
			// threads may be reading them. The ready listener is fired from here, not from the
			// constructor.
			new Thread(){
				@Override
				public void run() {
					try {
						EventLog.addLogEntry(TAG, LogSeverity.Trace, "Starting new thread to validate/update cached user data");
						getDataFromServer();
						persistDataToManager();
						lastAuthState = CredentialsState.Valid;
						lastFailure = null;
						fireReadyListener(true);
					} catch (AuthenticationOperationException aoe) {
						lastAuthState = isCredentialsRejected(aoe) ? CredentialsState.Invalid : CredentialsState.Local;
						lastFailure = aoe;
						fireReadyListener(false);
					} catch (Exception ex){
						ex.printStackTrace();
						Throwable ex2 = ex.getCause();
						// Only a ServiceFaultException wrapped as the cause is inspected; any
						// other failure falls back to local data.
						if(ex2 != null && ex2 instanceof ServiceFaultException){
							int eId = ((ServiceFaultException) ex2).getFault().getErrorCode();
							// Error code 54004 marks the credentials Invalid; any other service
							// fault leaves them Local.
							if(eId == 54004){
								//Service rejected the credentials, so they can't be used
								lastAuthState = CredentialsState.Invalid;
								fireReadyListener(false);
							}else{
								//Service returned a different error, fall back to local data
								lastAuthState = CredentialsState.Local;
								fireReadyListener(false);
							}
						}else{
							//Any other failure falls back to local data
							lastAuthState = CredentialsState.Local;
							fireReadyListener(false);
						}
					}

				}
			}.start();
		}
	}

	public static void registerUserPermissionsChangedListener(UserPermissionsChangedListener listener){
		userPermissionsChangedListeners.registerListener(listener);
	}

	public static void unregisterUserPermissionsChangedListener(UserPermissionsChangedListener listener){
		userPermissionsChangedListeners.unregisterListener(listener);
	}

    public static void registerUserPropertiesChangedListener(UserPropertiesChangedListener listener){
        userPropertiesChangedListeners.registerListener(listener);
    }

    public static void unregisterUserPropertiesChangedListener(UserPropertiesChangedListener listener){
        userPropertiesChangedListeners.unregisterListener(listener);
    }

    private static boolean isCredentialsRejected(Throwable ex){
        for(Throwable t = ex.getCause(); t != null; t = t.getCause()){
            if(t instanceof ServiceFaultException){
                return ((ServiceFaultException) t).getFault().getErrorCode() == 54004;
            }
        }
        return false;
    }

	/** Creates a {@link NewUserCredentials} from a login result.
	 *
	 * If an account already exists for the user it is reused, otherwise a new
	 * account is created.
	 */
	public static NewUserCredentials createCredentialsFromLogin(UserLoginResult login, CredentialReadinessListener listener) throws AuthenticationOperationException{
		AccountManager accMgr = AccountManager.get(ApplicationBase.getGlobalContext());

		AndroidAccountManagement utils = NewAuthenticator.getInstance().getAccountManagementUtils();

		// An existing account is reused. The login's pass token is stored on it first, because its
		// background refresh starts at once and must not use the previous (possibly expired) token.
		Account acct = utils.getExistingAccount(login.getUserName());

		if (acct != null) {
			accMgr.setAuthToken(acct, acct.type, login.getPassToken());
			return createCredentialsFromExistingAccount(acct, login.getPassword(), listener);
		}

		// The user data is written before the constructor runs because the constructor reads
		// qualifiedUserName and displayName back from the account.
		acct = utils.createNewAccount(login.getPassToken(), login.getUserName(), login.getPassword());
		//account is created, persist details for next time
		accMgr.setUserData(acct, "qualifiedUserName", login.getUserName().toString());
		accMgr.setUserData(acct, "displayName", login.getDisplayName());
		//Set the hash algorithm being used to SHA-256 for this installation.
		accMgr.setUserData(acct, "com.renvaro.UserCredentials.hashAlgorithm", "SHA-256");

		return new NewUserCredentials(acct, true, login.getPassword(), listener);
	}

    /** Creates a {@link NewUserCredentials} with a stored username
     * and a given password.
     *
     * If no account is deemed to exist, this method returns null.
     */
	public static NewUserCredentials createCredentialsFromStoredUsername(String username, String password, CredentialReadinessListener listener) throws AuthenticationOperationException {
        AndroidAccountManagement utils = NewAuthenticator.getInstance().getAccountManagementUtils();

        Account acct = utils.getExistingAccount(username);

        if (acct == null) {
            // A missing account yields null rather than an exception, so callers must check for
            // it.
            return null;
        }

        return createCredentialsFromExistingAccount(acct, password, listener);
    }

	/**
	 * This path always builds from the locally cached data first and refreshes from the server in
	 * the background.
	 */
	public static NewUserCredentials createCredentialsFromExistingAccount(Account acct, String password, CredentialReadinessListener listener) throws AuthenticationOperationException{
		return new NewUserCredentials(acct, false, password, listener);
	}

	/**
	 * The callback runs on its own thread, so it never runs on the thread that built or refreshed
	 * the credentials. The listener is captured before readyListener is cleared, so only the first
	 * call reaches it and any later call does nothing.
	 */
	private void fireReadyListener(final boolean loadSuccess){
		final CredentialReadinessListener listener = readyListener;
		if(listener == null){
			return;
		}

		new Thread(){
			@Override
			public void run() {
				if(loadSuccess) {
					listener.onCredentialsReady(NewUserCredentials.this);
				}else{
					listener.onCredentialsLoadFailure(NewUserCredentials.this);
				}
			}
		}.start();
		// The listener is cleared right after the callback thread starts, so a later call finds it
		// null.
		readyListener = null;

	}
	private void getDataFromManager() {
		// Must set this up for account details
		qualifiedUsername = new QualifiedUserName(accMgr.getUserData(account, "qualifiedUserName"));
		displayName = accMgr.getUserData(account, "displayName");//could use the loacal username instead

		// Need to get the encrypted DATA key.  When account was first stored, it
        // maybe taken from the account manager, or it may be null to indicate that
        // we _need_ to query the service first.
        String encryptedKeyString = accMgr.getUserData(account, "com.renvaro.UserCredentials.encryptedDataKey");

        // A null or empty stored value leaves encryptedDataKey null. decryptDataKey then leaves
        // dataKey unset, and isEncryptionKeyAvailable stays false until the server supplies a key.
        if (StringUtility.isNullOrEmpty(encryptedKeyString)) {
            encryptedDataKey = null;
        } else {
            encryptedDataKey = ByteArrayStringConverter.toByteArray(encryptedKeyString);
        }

		try {
			decryptDataKey();
		} catch (GeneralSecurityException e) {
            // If there security exception, assume we have to then go and get them.
            EventLog.logException(TAG, LogSeverity.Error, e, "Error loading credentials");

            // Only the encrypted copy is dropped; dataKey keeps whatever value it had.
            encryptedDataKey = null;
        }

		loadUserPermissionsFromAccountManager();

		loadUserPropertiesFromAccountManager();
	}

	/**
	 * The four calls run in this order and stop at the first failure. A failed call throws, and
	 * the later calls are not tried. The expiry notification is considered only after all four
	 * succeed.
	 */
	private void getDataFromServer() throws AuthenticationOperationException{
		GetEncryptionAction setEncAction = new GetEncryptionAction(this);
		if (!serviceCaller.performActionWithRetryStrategy(setEncAction)) {
			//throw repackaged issue
			throw AuthenticationOperationException.repackageAuthException("Failed to get encryption key", serviceCaller.getLastException());
		}

		GetPermissionsAction getPermAction = new GetPermissionsAction(this);
		if (!serviceCaller.performActionWithRetryStrategy(getPermAction)) {
			throw AuthenticationOperationException.repackageAuthException("Failed to get permissions", serviceCaller.getLastException());
		}

		GetPropertiesAction getPropAction = new GetPropertiesAction(this);
		if (!serviceCaller.performActionWithRetryStrategy(getPropAction)) {
			throw AuthenticationOperationException.repackageAuthException("Failed to get properties", serviceCaller.getLastException());
		}

		GetPasswordExpiryDateAction getPasswordAction = new GetPasswordExpiryDateAction(this);
		if (!serviceCaller.performActionWithRetryStrategy(getPasswordAction)) {
			throw AuthenticationOperationException.repackageAuthException("Failed to get expiry date", serviceCaller.getLastException());
		}

		NewAuthenticator.getInstance().considerPasswordExpiryNotification();
	}


	/**
	 * The key is encrypted with the password currently held by the AccountManager, so
	 * updatePassword must have stored it first.
	 */
	private void persistDataToManager() throws AuthenticationOperationException{

		//Encrypt the new datakey into this string
		String preConfEncKey = null;
		try {
			String hashAlgorithm = !StringUtility.isNullOrEmpty(accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm") : "SHA-1";
			preConfEncKey = EncryptionUtils.encryptKeyToString(hashAlgorithm, accMgr.getPassword(account), dataKey);
		}catch(GeneralSecurityException ex){
			throw new AuthenticationOperationException(ex, "Couldn't get encrypted key");
		}

		// Store details in cache
		accMgr.setUserData(account, "qualifiedUserName", getQualifiedUserName().toString());
		accMgr.setUserData(account, "displayName", getDisplayName());
		accMgr.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", preConfEncKey);
		try {
			saveUserPermissions();
			saveUserProperties();
		} catch (JSONException ex) {
			throw new AuthenticationOperationException(ex, "Couldn't persist JSON content");
		}
	}

	/**
	 * Gets the underlying username for this set of credentials.
	 */
	public String getUserName() {
		return account.name;
	}

	/**
	 * Returns the auth token or pass token for the underlying user.
	 */
	public String getPassToken() {
		try {
			EventLog.addLogEntry(TAG, LogSeverity.Trace, "Call to blockingGetAuthToken");
			// The last argument, true, lets the AccountManager raise a notification if
			// authentication fails. This call blocks and must not run on the main thread. Any
			// exception is only printed, and the method then returns null.
			String out = accMgr.blockingGetAuthToken(account,account.type, true);
			EventLog.addLogEntry(TAG, LogSeverity.Trace, "Completed call to blockingGetAuthToken");
			return out;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	protected Account getAccount() {
		return account;
	}

	/**
	 * Gets the display name for this users credentials.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Gets the QualifiedUserName for the credentials.
	 */
	public QualifiedUserName getQualifiedUserName() {
		return qualifiedUsername;
	}

	/**
	 * Indicates if the encryption key has been obtained for the user.
	 */
	public boolean isEncryptionKeyAvailable() {
		return dataKey != null;
	}

	/**
	 * Query whether user has a permission assigned to them.
	 * <p/>
	 * Returns true if a <c>Permission</c> matching that supplied is held by this user.
	 * If not found, checks for <c>AdministerSystem</c>, which acts a wildcard.
	 * <p/>
	 * For resources prefixed with "Form-" if not found then <c>AccessAllForms</c> is tested
	 * as an additional wildcard.
	 */
	public boolean hasPermission(Permission p) {
		// contains() relies on Permission.equals. The form wildcard is checked before
		// AdministerSystem. For example, Access on "Form-Jobs" is granted when the user holds
		// either that exact permission, AccessAllForms or AdministerSystem.
		boolean blnHasPermission = userPermissions.contains(p);

		if (!blnHasPermission && "Access".equals(p.getAction())
				&& p.getResource().startsWith("Form-")) {
			blnHasPermission = userPermissions.contains(UserPermissions.AccessAllForms);
		}

		// If the AdministerSystem permission itself is being checked, contains() has already
		// answered, so the lookup is skipped.
		if (!blnHasPermission && !p.equals(UserPermissions.AdministerSystem)) {
			blnHasPermission = userPermissions.contains(UserPermissions.AdministerSystem);
		}

		return blnHasPermission;
	}

	/**
	 * Returns a cryptographic decryptor for the users encryption data key.
	 * @throws GeneralSecurityException
	 */
	public Cipher getDataDecryptor() throws GeneralSecurityException {
		if (dataKey == null) {
			throw new EncryptionUnavailableException("Data decryption is not available");
		}

		return EncryptionUtils.createCipher(dataKey, Cipher.DECRYPT_MODE);
	}

	/**
	 * Returns a cryptographic encryptor for the users encryption data key.
	 */
	public Cipher getDataEncryptor() throws GeneralSecurityException {
		if (dataKey == null) {
			throw new EncryptionUnavailableException("Data encryption is not available");
		}

		return EncryptionUtils.createCipher(dataKey, Cipher.ENCRYPT_MODE);
	}

	/**
	 * Returns user properties for user, retrieved from any previous
	 * authentication.
	 */
	public UserPropertyCollection getUserProperties() {
		return userProperties;
	}

	/**
	 * Encrypts the datakey using the current password hash algorithm.
	 */
	private void encryptDataKey() throws GeneralSecurityException {
		if (passwordDerivedKey == null) {
			passwordDerivedKey = getKeyFromPassword();
		}

		encryptedDataKey = EncryptionUtils.encryptKey(passwordDerivedKey, dataKey);
	}

	/**
	 * Decrypts the datakey using the password stored for the account.
	 */
	private void decryptDataKey() throws GeneralSecurityException {
		if (passwordDerivedKey == null) {
			passwordDerivedKey = getKeyFromPassword();
			// If no password key can be derived, dataKey is left as it was.
			if (passwordDerivedKey == null) return;
		}

		// With no encrypted key there is nothing to decrypt, so dataKey is left unchanged.
		if (encryptedDataKey != null) {
			Cipher c = EncryptionUtils.createCipher(passwordDerivedKey,
					Cipher.DECRYPT_MODE);

			dataKey = c.doFinal(encryptedDataKey);
		}
	}

	/**
	 * Derives the password key from the password using the supplied hashing algo,
	 * using the default algo if required.
	 */
	private byte[] getKeyFromPassword() throws GeneralSecurityException {
		String algo = !StringUtility.isNullOrEmpty(accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm") : "SHA-1";

		return EncryptionUtils.getKeyFromPassword(algo, accMgr.getPassword(account));
	}

	private IdentityServiceClient getIdentityService() throws AuthenticationOperationException {
		try {
			// A new client is built on every call, carrying the pass token current at that moment.
			URL endpoint = new URL(ServiceLocator.Instance.getServiceAddress("Identity"));

			IdentityServiceClient service = new IdentityServiceClient(endpoint, ConfigSettings.KnownSettings.getKeepAliveHttps(),
					getUserName(), getPassToken());
			return service;
		} catch (Exception ex) {
			throw new AuthenticationOperationException(ex, "Failed to obtain Identity Service client");
		}
	}

	/**
	 * Retrieves properties for a user from the server.  Throws an IllegalStateException if
	 * this user hasn't been successfully authenticated against the server first.
	 */
	public void refreshProperties() throws IllegalStateException {
		// peekAuthToken reads only the cached token and makes no network call. Null means no token
		// has been stored for this account type.
		if (accMgr.peekAuthToken(account, account.type) == null) {
			throw new IllegalStateException("Cannot refresh user properties until authentication has taken place");
		}

		GetPropertiesAction setPropAction = new GetPropertiesAction(this);
		// A failed refresh saves nothing and throws nothing. The caller only sees that the
		// properties did not change.
		if (serviceCaller.performActionWithRetryStrategy(setPropAction)) {
			saveCredentials();
		}
	}

	/**
	 * Retrieves user properties from the server
	 */
	public void getUserPropertiesFromService() throws AuthenticationOperationException {
		EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user properties");
		List<NameValuePair> newProps = null;
		try {
			newProps = getIdentityService().getUserProperties(getUserName());
		} catch (Exception ex) {
			throw new AuthenticationOperationException(ex);
		}
		if (newProps != null) {
			for (NameValuePair newProp : newProps) {
				userProperties.setPropertyValue(newProp);
			}	
		}
		fireUserPropertyListeners();
		updateLocationTracker();
	}
    /**
	 * Loads the encryption key from the server
	 */
	public void getEncryptionKeyFromServer() throws AuthenticationOperationException {

		EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting encryption key");
		byte[] newKey = null;

		try {
			newKey = getIdentityService().getEncryptionKey();
		} catch (Exception ex) {
			throw new AuthenticationOperationException(ex);
		}

		// The key is re-encrypted and stored only when it differs from the one in memory. If
		// saving fails, the failure is only logged. The new key is still used in memory while the
		// stored copy stays as it was.
		if (dataKey == null || !Arrays.equals(dataKey, newKey)) {
			dataKey = newKey;

			//Data key has changed for some reason - save it.
			String hashAlgo = !StringUtility.isNullOrEmpty(accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm") : "SHA-1";

			try {
				accMgr.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", EncryptionUtils
						.encryptKeyToString(hashAlgo, accMgr.getPassword(account), newKey));
			} catch (Exception ex) {
				EventLog.logException(TAG, LogSeverity.Warning, ex, "Unable to save encryption key");
			}

			// From here on dataKey is the authoritative copy, and the old encrypted form would
			// describe a different key.
			encryptedDataKey = null; //no longer required
		}
	}

	/**
	 * Loads the permissions for the user from the server
	 */
	public void getPermissionsFromServer() throws AuthenticationOperationException {
		EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user permissions");

		List<Permission> permissions = null;
		try {
			permissions = getIdentityService().getUserPermissions(getUserName());
		} catch (Exception ex) {
			throw new AuthenticationOperationException(ex);
		}

		// A null result keeps the previous permission list and fires no event.
		if (permissions != null) {
			userPermissions = permissions;

			if (userPermissionsChangedListeners != null) {
				userPermissionsChangedListeners.fireEventAsync(new DataEventObject<>(new Object(), permissions));
			}
		}
	}

	/**
	 * Obtains the users username and Display name from the server
	 */
	protected void getUsernameFromServer() throws AuthenticationOperationException {
		EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user details");
		User tempUser = null;
		try {
			tempUser = getIdentityService().getUser(getUserName());
		} catch (Exception ex) {
			throw new AuthenticationOperationException(ex);
		}
		displayName = tempUser.getDisplayName();
		qualifiedUsername = new QualifiedUserName(tempUser.getUserName());
	}

	/**
	 * Saves the current credentials behind encryption
	 */
	private void saveCredentials() {
		EventLog.addLogEntry(TAG, LogSeverity.Trace, "Saving user profile");
		try {
			// The encrypted key is updated only in memory here. The stored copy is written by
			// persistDataToManager, getEncryptionKeyFromServer and updatePassword.
			encryptDataKey();

			saveUserProperties();

			saveUserPermissions();
		} catch (JSONException ex) {
			EventLog.logException(TAG, ex, "Unable to save user profile");
		} catch (GeneralSecurityException ex) {
			EventLog.logException(TAG, ex, "Unable to save user profile");
		}
	}

	private void saveUserProperties() throws JSONException {
		JSONArray jsonUserProps = userProperties.saveToJSON();

		accMgr.setUserData(account, "com.renvaro.UserCredentials.properties", jsonUserProps.toString());
	}

	private void loadUserPropertiesFromAccountManager() {
		String jsonAsString = accMgr.getUserData(account, "com.renvaro.UserCredentials.properties");

		if (!StringUtility.isNullOrEmpty(jsonAsString)) {
			try {
				loadUserPropertiesFromJSONString(jsonAsString);
			} catch (Exception ex) {
				EventLog.logException(TAG, ex);

				// Clear the user properties, lets hope they are put back in the future
				userProperties = new UserPropertyCollection();
				// The empty value makes the next load skip parsing, because isNullOrEmpty then
				// short-circuits.
				accMgr.setUserData(account, "com.renvaro.UserCredentials.properties", "");
			}
		}
		fireUserPropertyListeners();
		updateLocationTracker();
	}

	private void loadUserPropertiesFromJSONString(String jsonAsString) throws JSONException, JsonParseException, JsonMappingException, IOException {
		JSONArray jsonTemp = ApplicationBase.getJSONMapper().readValue(jsonAsString, JSONArray.class);
		// The collection is replaced rather than merged. Listeners fire here and again in
		// loadUserPropertiesFromAccountManager, so a successful load notifies them twice.
		userProperties = new UserPropertyCollection();
		userProperties.loadFromJSON(jsonTemp);
		fireUserPropertyListeners();
	}

	private void fireUserPropertyListeners(){
		userPropertiesChangedListeners.fireEventAsync(new DataEventObject<>(new Object(), userProperties));

	}

	/* [
	{ action: x, resource: y },
	{ action: x, resource: y },
	...
	] */
	private void saveUserPermissions() throws JSONException {
		JSONArray jsonPermissions = new JSONArray();

		for (Permission p : userPermissions) {
			JSONObject permission = new JSONObject();
			permission.put(JSON_KEY_ACTION, p.getAction());
			permission.put(JSON_KEY_RESOURCE, p.getResource());

			jsonPermissions.put(permission);
		}

		accMgr.setUserData(account, "com.renvaro.UserCredentials.permissions", jsonPermissions.toString());
	}

	private void loadUserPermissionsFromAccountManager() {
		String jsonAsString = accMgr.getUserData(account, "com.renvaro.UserCredentials.permissions");

		if (!StringUtility.isNullOrEmpty(jsonAsString)) {
			try {
				loadUserPermissionsFromJSON(jsonAsString);
			} catch (Exception ex) {
				EventLog.logException(TAG, ex);

				// This removes any entries appended before the parse failed.
				userPermissions.clear();
				accMgr.setUserData(account, "com.renvaro.UserCredentials.permissions", "");
			}
		}
	}

	private void loadUserPermissionsFromJSON(String jsonAsString) throws JSONException, JsonParseException, JsonMappingException, IOException {
		JSONArray jsonTemp = ApplicationBase.getJSONMapper().readValue(jsonAsString, JSONArray.class);

		// Entries are appended to the existing list. This is called only on a freshly constructed
		// object whose list starts empty.
		for (int i = 0; i < jsonTemp.length(); i++) {
			userPermissions.add(createPermission(jsonTemp.getJSONObject(i)));
		}
	}

	private Permission createPermission(JSONObject obj) throws JSONException {
		Permission permission = new Permission();
		permission.setAction(obj.getString(JSON_KEY_ACTION));
		permission.setResource(obj.getString(JSON_KEY_RESOURCE));

		return permission;
	}

	public void updateLocationTracker(){
		// Tracking runs only when GPSEnabled exists, has a value and is true. In every other case
		// the service is stopped.
		if(getUserProperties().getBooleanUserProperty("GPSEnabled") != null &&
                getUserProperties().getBooleanUserProperty("GPSEnabled").hasValue() &&
                getUserProperties().getBooleanUserProperty("GPSEnabled").getValue()) {
			// From API 26 onward a background app must use startForegroundService. The service
			// must then promote itself to the foreground promptly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ApplicationBase.getGlobalContext().startForegroundService(
						new Intent(ApplicationBase.getGlobalContext(), LocationTrackerService.class)
								.putExtra("GPSPollFrequency", getUserProperties().getUserProperty("GPSPollFrequency"))
								.putExtra("GPSBatchSize", getUserProperties().getUserProperty("GPSBatchSize"))
				);
			}else{
				ApplicationBase.getGlobalContext().startService(
						new Intent(ApplicationBase.getGlobalContext(), LocationTrackerService.class)
								.putExtra("GPSPollFrequency", getUserProperties().getUserProperty("GPSPollFrequency"))
								.putExtra("GPSBatchSize", getUserProperties().getUserProperty("GPSBatchSize"))
				);
			}
			// The broadcast is also sent when the service is already running, so a running service
			// picks up the new poll frequency and batch size.
			ApplicationBase.getGlobalContext().sendBroadcast(new Intent("com.renvaro.business.LocationTrackerService.UPDATE_ATTRIBUTES")
					.putExtra("GPSPollFrequency", getUserProperties().getUserProperty("GPSPollFrequency"))
					.putExtra("GPSBatchSize", getUserProperties().getUserProperty("GPSBatchSize"))
			);
		}else{
			ApplicationBase.getGlobalContext().stopService(new Intent(ApplicationBase.getGlobalContext(), LocationTrackerService.class));
		}

	}

	public void updatePassword(String newPass) throws GeneralSecurityException{
		accMgr.setPassword(account, newPass);

		//Change to a different hash if needed
		passwordDerivedKey = getKeyFromPassword();

		//Data key needs changing if there is one already set up for this user, user key is not ready otherwise.
		if(dataKey != null){
			try {
				// Uses the same SHA-1 default as getKeyFromPassword, so the stored key matches the
				// derived one.
				String hashAlgo = !StringUtility.isNullOrEmpty(accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm") : "SHA-1";

				accMgr.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", EncryptionUtils
						.encryptKeyToString(hashAlgo, newPass, dataKey));
			} catch (Exception ex) {
				EventLog.logException(TAG, LogSeverity.Warning, ex, "Unable to save the encryption key");
			}
			// The key is now stored under the new password, and the old encrypted form no longer
			// applies.
			encryptedDataKey = null; //no longer required
		}
	}

	public void updateTokenManually(String newToken){
		String tokenType = NewAuthenticator.getInstance().getAuthenticationConfig().getAuthTokenType();
		if(newToken != null){
			accMgr.setAuthToken(account, tokenType, newToken);
		}else{
			// A null token invalidates the current one. That token is fetched through a blocking
			// call and may itself be null.
			accMgr.invalidateAuthToken(tokenType, getPassToken());
		}

	}

	public CredentialsState getLastAuthResult(){
		return lastAuthState;
	}

	public AuthenticationOperationException getLastFailure(){
		return lastFailure;
	}

	public void getPasswordExpiryDateFromServer() throws AuthenticationOperationException {
		EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user password expiry date");
		DateTime expiryDate = null;
		try {
			expiryDate = getIdentityService().getPasswordExpiryTime(getUserName());
		} catch (Exception ex) {
			throw new AuthenticationOperationException(ex);
		}

		// The stored expiry is overwritten even when the server returns null.
		passwordExpiryTime = expiryDate;
	}

	public DateTime getPasswordExpiryDate(){
		return passwordExpiryTime;
	}

	/**
	 * Always returns true as this will be the only set of credentials in use on
	 * the android device.
	 */
	public boolean isLastUser() {
		// Always true, whatever the account holds.
		return true;
	}

	public interface CredentialReadinessListener{
		public void onCredentialsReady(NewUserCredentials creds);
		public void onCredentialsLoadFailure(NewUserCredentials creds);
	}
}
