/*
 * Client for a SOAP identity service. Each operation fills a request object and wraps it in an
 * envelope through createEnvelope. It then adds the matching response type's mapping to that
 * envelope and passes the envelope, with the request's SOAP action, to the inherited invoke or
 * invokeAsync. Synchronous calls unpack one field of the typed response, and the exceptions they
 * declare come from invoke. Asynchronous calls attach an anonymous processor whose two
 * processResponse overloads route to protected success and failure handlers; both handlers build a
 * WcfServiceCallResult with the call info's state and hand it to the caller's ResponseReceiver.
 */
package com.renvaro.services.identity;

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
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class IdentityServiceClient extends WcfClientBase implements IIdentityService
{
    /**
     * Package-visible namespace used by the data types in this package, such as NameValuePair and
     * its collection, when they describe their serialized properties and items.
     */
    static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";

    /**
     * All connection details and credentials go straight to WcfClientBase; apart from the
     * Namespace constant, this class declares no fields of its own.
     */
    public IdentityServiceClient(URL url, boolean keepAliveHttps, String userName, String passToken)
    {
        super(url,keepAliveHttps,userName,passToken);
    }

    /**
     * Sends the user name and password and returns the pass token from the response, or an empty
     * string when invoke yields no response. Only a ServiceFaultException whose fault carries
     * error code 54004 becomes a NonRetryableAuthException. Any other fault, including one with no
     * fault object, is rethrown unchanged, and the remaining exceptions pass straight through.
     */
    public String authenticateUser(String userName, String password)throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException, NonRetryableAuthException
    {
        try
        {
            final AuthenticateUserRequest requestObject = new AuthenticateUserRequest();
            
            requestObject.setUserName(userName);
            requestObject.setPassword(password);
            
            final WcfSoapEnvelope o=createEnvelope(requestObject);
            AuthenticateUserResponse.addMapping(o);
            
                return authenticateUser(o,requestObject.getSoapAction());
        }
        catch(ServiceFaultException ex)
        {
            // A fault exception may carry no fault object, and this check keeps getErrorCode from
            // being called on null in that case.
            if(ex.getFault()!=null)
            {
                if(ex.getFault().getErrorCode()==54004)
                {
                    throw new NonRetryableAuthException(ex);
                }
            }
            // Rethrowing the same instance keeps its type and stack trace, so callers catching
            // ServiceFaultException still see every fault except code 54004.
            throw ex;
            
        }
    }
    
    /**
     * Typed invoke for AuthenticateUserResponse. A null response maps to "" rather than null,
     * unlike getUser and getEncryptionKey, so callers test for an empty token, not for null.
     */
    private String authenticateUser(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final AuthenticateUserResponse rsp=invoke(new WcfServiceCallInfo<AuthenticateUserResponse>(envelope, soapAction));
        
        if(rsp==null) return "";
        
        return rsp.getPassToken();
    }
    
    /**
     * Asynchronous form of authenticateUser: the token or the failure is delivered to
     * responseReceiver instead of being returned. No fault-code translation happens on this path,
     * so a 54004 fault reaches the receiver as the original exception.
     */
    public void authenticateUserAsync(String userName, String password, final ResponseReceiver<String> responseReceiver)
    {
        final AuthenticateUserRequest requestObject = new AuthenticateUserRequest();
        
        requestObject.setUserName(userName);
        requestObject.setPassword(password);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        AuthenticateUserResponse.addMapping(o);
        
        authenticateUserAsync(o,requestObject.getSoapAction(),responseReceiver);
    }
    
    private void authenticateUserAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<String> responseReceiver)
    {
        // Built with the three-argument constructor and a null third argument. The processor set
        // next decides how the typed response or the exception becomes a receiver callback.
        final WcfServiceCallInfo callInfo=new WcfServiceCallInfo(envelope, soapAction, null);
        // The two processResponse overloads differ only in their second parameter: the typed
        // response on success and a Throwable on failure. Each one forwards to the protected
        // handler of the same kind.
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<AuthenticateUserResponse>()
        {
            public void processResponse(WcfServiceCallInfo<AuthenticateUserResponse> info, AuthenticateUserResponse response)
            {
                processAuthenticateUserSuccess(info,response,responseReceiver);
            }
            public void processResponse(WcfServiceCallInfo<AuthenticateUserResponse> info, Throwable exception)
            {
                processAuthenticateUserFailure(info, exception, responseReceiver);
            }
        });
        // The processor is attached before invokeAsync is called, so it is in place for whichever
        // outcome the call produces.
        invokeAsync(callInfo);
    }
    
    /**
     * Protected so a subclass can change how a successful reply is reported. It wraps
     * response.getPassToken() as a succeeded result and copies info.getState() into the user state
     * of the result.
     */
    protected void processAuthenticateUserSuccess(WcfServiceCallInfo<AuthenticateUserResponse> info, AuthenticateUserResponse response, ResponseReceiver<String> responseReceiver)
    {
        final WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setResult(response.getPassToken());
        result.setSucceeded(true);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    /**
     * Failure counterpart: the result holds the Throwable with succeeded set to false, no result
     * value is set, and the info's state is copied across as on success.
     */
    protected void processAuthenticateUserFailure(WcfServiceCallInfo<AuthenticateUserResponse> info, Throwable t, ResponseReceiver<java.lang.String> responseReceiver)
    {
        final WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setException(t);
        result.setSucceeded(false);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    /**
     * Returns the User from the response, or null when invoke returns no response, so callers must
     * check for null before using it.
     */
    public User getUser(String userName)throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetUserRequest requestObject = new GetUserRequest();
        
        
        requestObject.setUserName(userName);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetUserResponse.addMapping(o);
        
        return getUser(o,requestObject.getSoapAction());
    }
    
    private User getUser(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetUserResponse rsp=invoke(new WcfServiceCallInfo<GetUserResponse>(envelope, soapAction));
        
        if(rsp==null) return null;
        
        return rsp.getUser();
    }
    
    /**
     * Same request and envelope construction as getUser. The User, or the exception, reaches
     * responseReceiver through processGetUserSuccess or processGetUserFailure.
     */
    public void getUserAsync(String userName, final ResponseReceiver<User> responseReceiver)
    {
        final GetUserRequest requestObject = new GetUserRequest();
        
        
        requestObject.setUserName(userName);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetUserResponse.addMapping(o);
        
        getUserAsync(o,requestObject.getSoapAction(),responseReceiver);
    }
    
    private void getUserAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<User> responseReceiver)
    {
        final WcfServiceCallInfo callInfo=new WcfServiceCallInfo(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetUserResponse>()
        {
            public void processResponse(WcfServiceCallInfo<GetUserResponse> info, GetUserResponse response)
            {
                processGetUserSuccess(info,response,responseReceiver);
            }
            public void processResponse(WcfServiceCallInfo<GetUserResponse> info, Throwable exception)
            {
                processGetUserFailure(info, exception, responseReceiver);
            }
        });
        invokeAsync(callInfo);
    }
    
    /**
     * Packs response.getUser() into a succeeded result; the getter is the only part that differs
     * from the other success handlers in this class.
     */
    protected void processGetUserSuccess(WcfServiceCallInfo<GetUserResponse> info, GetUserResponse response, ResponseReceiver<User> responseReceiver)
    {
        final WcfServiceCallResult<User> result = new WcfServiceCallResult<User>();
        result.setResult(response.getUser());
        result.setSucceeded(true);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    protected void processGetUserFailure(WcfServiceCallInfo<GetUserResponse> info, Throwable t, ResponseReceiver<User> responseReceiver)
    {
        final WcfServiceCallResult<User> result = new WcfServiceCallResult<User>();
        result.setException(t);
        result.setSucceeded(false);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    /**
     * A missing response gives null rather than an empty list, so callers must check for null
     * before iterating over the permissions.
     */
    public List<Permission> getUserPermissions(String userName)throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetUserPermissionsRequest requestObject = new GetUserPermissionsRequest();
        
        
        requestObject.setUserName(userName);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetUserPermissionsResponse.addMapping(o);
        
        return getUserPermissions(o,requestObject.getSoapAction());
    }
    
    private List<Permission> getUserPermissions(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetUserPermissionsResponse rsp=invoke(new WcfServiceCallInfo<GetUserPermissionsResponse>(envelope, soapAction));
        
        if(rsp==null) return null;
        
        return rsp.getPermissions();
    }
    
    /**
     * The permission list, or the failure, is delivered through responseReceiver by the handlers
     * set up in the private overload below.
     */
    public void getUserPermissionsAsync(String userName, final ResponseReceiver<List<Permission>> responseReceiver)
    {
        final GetUserPermissionsRequest requestObject = new GetUserPermissionsRequest();
        
        
        requestObject.setUserName(userName);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetUserPermissionsResponse.addMapping(o);
        
        getUserPermissionsAsync(o,requestObject.getSoapAction(),responseReceiver);
    }
    
    private void getUserPermissionsAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<List<Permission>> responseReceiver)
    {
        final WcfServiceCallInfo callInfo=new WcfServiceCallInfo(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetUserPermissionsResponse>()
        {
            public void processResponse(WcfServiceCallInfo<GetUserPermissionsResponse> info, GetUserPermissionsResponse response)
            {
                processGetUserPermissionsSuccess(info,response,responseReceiver);
            }
            public void processResponse(WcfServiceCallInfo<GetUserPermissionsResponse> info, Throwable exception)
            {
                processGetUserPermissionsFailure(info, exception, responseReceiver);
            }
        });
        invokeAsync(callInfo);
    }
    
    protected void processGetUserPermissionsSuccess(WcfServiceCallInfo<GetUserPermissionsResponse> info, GetUserPermissionsResponse response, ResponseReceiver<List<Permission>> responseReceiver)
    {
        final WcfServiceCallResult<List<Permission>> result = new WcfServiceCallResult<List<Permission>>();
        result.setResult(response.getPermissions());
        result.setSucceeded(true);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    protected void processGetUserPermissionsFailure(WcfServiceCallInfo<GetUserPermissionsResponse> info, Throwable t, ResponseReceiver<List<Permission>> responseReceiver)
    {
        final WcfServiceCallResult<List<Permission>> result = new WcfServiceCallResult<List<Permission>>();
        result.setException(t);
        result.setSucceeded(false);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    public List<NameValuePair> getUserProperties(String userName)throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetUserPropertiesRequest requestObject = new GetUserPropertiesRequest();
        
        
        requestObject.setUserName(userName);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetUserPropertiesResponse.addMapping(o);
        
        return getUserProperties(o,requestObject.getSoapAction());
    }
    
    private List<NameValuePair> getUserProperties(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetUserPropertiesResponse rsp=invoke(new WcfServiceCallInfo<GetUserPropertiesResponse>(envelope, soapAction));
        
        // Unlike getUserPermissions, a missing response yields a new empty ArrayList. An empty
        // list from the service and no response at all therefore look the same to the caller.
        if(rsp==null) return new ArrayList<NameValuePair>();
        
        return rsp.getUserProperties();
    }
    
    public void getUserPropertiesAsync(String userName, final ResponseReceiver<List<NameValuePair>> responseReceiver)
    {
        final GetUserPropertiesRequest requestObject = new GetUserPropertiesRequest();
        
        
        requestObject.setUserName(userName);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetUserPropertiesResponse.addMapping(o);
        
        // Goes to the three-argument getUserProperties overload, which is the asynchronous
        // implementation even though it has no Async suffix. Overload resolution picks it by the
        // ResponseReceiver parameter.
        getUserProperties(o,requestObject.getSoapAction(),responseReceiver);
    }
    
    private void getUserProperties(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<List<NameValuePair>> responseReceiver)
    {
        final WcfServiceCallInfo callInfo=new WcfServiceCallInfo(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetUserPropertiesResponse>()
        {
            public void processResponse(WcfServiceCallInfo<GetUserPropertiesResponse> info, GetUserPropertiesResponse response)
            {
                processGetUserPropertiesSuccess(info,response,responseReceiver);
            }
            public void processResponse(WcfServiceCallInfo<GetUserPropertiesResponse> info, Throwable exception)
            {
                processGetUserPropertiesFailure(info, exception, responseReceiver);
            }
        });
        invokeAsync(callInfo);
    }
    
    /**
     * Packs response.getUserProperties() into a succeeded result with the info's state, then hands
     * it to the receiver.
     */
    protected void processGetUserPropertiesSuccess(WcfServiceCallInfo<GetUserPropertiesResponse> info, GetUserPropertiesResponse response, ResponseReceiver<List<NameValuePair>> responseReceiver)
    {
        final WcfServiceCallResult<List<NameValuePair>> result = new WcfServiceCallResult<List<NameValuePair>>();
        result.setResult(response.getUserProperties());
        result.setSucceeded(true);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    protected void processGetUserPropertiesFailure(WcfServiceCallInfo<GetUserPropertiesResponse> info, Throwable t, ResponseReceiver<List<NameValuePair>> responseReceiver)
    {
        final WcfServiceCallResult<List<NameValuePair>> result = new WcfServiceCallResult<List<NameValuePair>>();
        result.setException(t);
        result.setSucceeded(false);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    /**
     * The request has no fields to set before it is wrapped. Returns the key bytes from the
     * response, or null when invoke returns no response.
     */
    public byte[] getEncryptionKey()throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetEncryptionKeyRequest requestObject = new GetEncryptionKeyRequest();
        
        
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetEncryptionKeyResponse.addMapping(o);
        
        return getEncryptionKey(o,requestObject.getSoapAction());
    }
    
    private byte[] getEncryptionKey(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetEncryptionKeyResponse rsp=invoke(new WcfServiceCallInfo<GetEncryptionKeyResponse>(envelope, soapAction));
        
        if(rsp==null) return null;
        
        return rsp.getEncryptionKey();
    }
    
    /**
     * Takes no arguments besides the receiver, because the request carries no fields. The key
     * bytes or the exception arrive through the processor handlers.
     */
    public void getEncryptionKeyAsync(final ResponseReceiver<byte[]> responseReceiver)
    {
        final GetEncryptionKeyRequest requestObject = new GetEncryptionKeyRequest();
        
        
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetEncryptionKeyResponse.addMapping(o);
        
        getEncryptionKeyAsync(o,requestObject.getSoapAction(),responseReceiver);
    }
    
    private void getEncryptionKeyAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<byte[]> responseReceiver)
    {
        final WcfServiceCallInfo callInfo=new WcfServiceCallInfo(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetEncryptionKeyResponse>()
        {
            public void processResponse(WcfServiceCallInfo<GetEncryptionKeyResponse> info, GetEncryptionKeyResponse response)
            {
                processGetEncryptionKeySuccess(info,response,responseReceiver);
            }
            public void processResponse(WcfServiceCallInfo<GetEncryptionKeyResponse> info, Throwable exception)
            {
                processGetEncryptionKeyFailure(info, exception, responseReceiver);
            }
        });
        invokeAsync(callInfo);
    }
    
    /**
     * Passes the byte array from response.getEncryptionKey() to the receiver as the result of a
     * succeeded call.
     */
    protected void processGetEncryptionKeySuccess(WcfServiceCallInfo<GetEncryptionKeyResponse> info, GetEncryptionKeyResponse response, ResponseReceiver<byte[]> responseReceiver)
    {
        final WcfServiceCallResult<byte[]> result = new WcfServiceCallResult<byte[]>();
        result.setResult(response.getEncryptionKey());
        result.setSucceeded(true);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    protected void processGetEncryptionKeyFailure(WcfServiceCallInfo<GetEncryptionKeyResponse> info, Throwable t, ResponseReceiver<byte[]> responseReceiver)
    {
        final WcfServiceCallResult<byte[]> result = new WcfServiceCallResult<byte[]>();
        result.setException(t);
        result.setSucceeded(false);
        result.setUserState(info.getState());
        responseReceiver.receiveResponse(result);
    }
    
    /**
     * Sends the user name and the new password. Any response content is ignored, so the only sign
     * of success is that invoke returns without throwing.
     */
    public void resetPassword(String userName, String newPassword)throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final ResetPasswordRequest requestObject = new ResetPasswordRequest();
        
        
        requestObject.setUserName(userName);
        requestObject.setNewPassword(newPassword);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        ResetPasswordResponse.addMapping(o);
        
        resetPassword(o,requestObject.getSoapAction());
    }
    
    private void resetPassword(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        // The typed response from invoke is discarded.
        invoke(new WcfServiceCallInfo<ResetPasswordResponse>(envelope, soapAction));
    }
    
    
    
    /**
     * Sends the user name with the old and new passwords. As with resetPassword, the response is
     * discarded and failures surface only as exceptions.
     */
    public void changePassword(String userName, String oldPassword, String newPassword)throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final ChangePasswordRequest requestObject = new ChangePasswordRequest();
        
        
        requestObject.setUserName(userName);
        requestObject.setOldPassword(oldPassword);
        requestObject.setNewPassword(newPassword);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        ChangePasswordResponse.addMapping(o);
        
        changePassword(o,requestObject.getSoapAction());
    }
    
    
    /**
     * This overload is public, so a caller holding a prepared envelope and SOAP action can run
     * just the invoke step, without the request-building part above.
     */
    public void changePassword(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        invoke(new WcfServiceCallInfo<ChangePasswordResponse>(envelope, soapAction));
    }
    
    /**
     * Returns the password expiry time for the user as a Joda DateTime taken from the response.
     */
    public DateTime getPasswordExpiryTime(String userName)throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetPasswordExpiryTimeRequest requestObject = new GetPasswordExpiryTimeRequest();
        
        
        requestObject.setUserName(userName);
        
        final WcfSoapEnvelope o=createEnvelope(requestObject);
        GetPasswordExpiryTimeResponse.addMapping(o);
        
        return getPasswordExpiryTime(o,requestObject.getSoapAction());
    }
    
    
    public DateTime getPasswordExpiryTime(WcfSoapEnvelope envelope, String soapAction)  throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
    {
        final GetPasswordExpiryTimeResponse rsp=invoke(new WcfServiceCallInfo<GetPasswordExpiryTimeResponse>(envelope, soapAction));
        
        return rsp.getExpiryTime();
    }
}
