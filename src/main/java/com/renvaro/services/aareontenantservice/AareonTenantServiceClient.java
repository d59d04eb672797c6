/*
 * Gives Java callers typed access to a remote tenant SOAP service. Each operation wraps its
 * arguments in a request object, builds an envelope from it with createEnvelope, and passes the
 * envelope and the request's SOAP action to a public overload of the same name that makes the call
 * through the inherited invoke. Operations that return data first add their response type's
 * mapping to the envelope, then cast invoke's result to that type and return one of its fields.
 * Operations that return nothing add no mapping and ignore what invoke gives back. Connection
 * settings and credentials are given once, at construction, and never per call.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.List;

/**
 * Every operation declares the same six checked exceptions, so callers handle I/O, invalid
 * results, service faults, failed calls and an expired security token in the same way for each
 * call.
 */
public class AareonTenantServiceClient extends WcfClientBase implements IAareonTenantService {

    public AareonTenantServiceClient(URL url,
                                     boolean keepAliveHttps,
                                     String userName,
                                     String passToken) {
        // All four arguments go to the base class unchanged. No method here takes a URL or
        // credentials, so a different endpoint or user needs a new client instance.
        super(url, keepAliveHttps, userName, passToken);
    }

    /**
    *
    *        This method allows the user to search for tenants at a specific property.
    *
    */
    @Override
    public List<com.renvaro.services.aareontenantservice.TenantSearchResult> lookupTenantsAtProperty(com.renvaro.services.aareontenantservice.TenantSearchParameters searchParameters) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The request object holds the search parameters as its only payload, and it also supplies
        // the SOAP action string used on the last line.
        LookupTenantsAtPropertyRequest serviceRequest = new LookupTenantsAtPropertyRequest(searchParameters);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        // The response mapping must be added before the call. The overload below casts invoke's
        // result to LookupTenantsAtPropertyResponse, so a result of any other type fails with a
        // ClassCastException.
        LookupTenantsAtPropertyResponse.addMapping(envelope);
        return lookupTenantsAtProperty(envelope, serviceRequest.getSoapAction());
    }

    /**
     * This overload can be called with an envelope built elsewhere. That envelope needs the same
     * response mapping as the one the public overload adds, because the result is cast without a
     * check.
     */
    public List<com.renvaro.services.aareontenantservice.TenantSearchResult> lookupTenantsAtProperty(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        // The cast takes place before any field is read. A result of the wrong type therefore
        // fails here, not inside getTenantSearchResults.
        LookupTenantsAtPropertyResponse objectResult = (LookupTenantsAtPropertyResponse)invoke(callInfo);
        return objectResult.getTenantSearchResults();
    }

    /**
    *
    *        This method allows the registration of a new user.
    *
    */
    @Override
    public void registerUser(String tenantId,
                             String emailAddress,
                             String password) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The three strings are handed to the request as given, with no check for null or empty
        // values.
        RegisterUserRequest serviceRequest = new RegisterUserRequest(tenantId, emailAddress, password);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        // No response mapping is added because no result is read. Success is shown only by the
        // call returning without an exception.
        registerUser(envelope, serviceRequest.getSoapAction());
    }

    public void registerUser(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The value returned by invoke is discarded. This call is used instead of the
        // WcfServiceCallInfo form because no typed response is needed.
        invoke(envelope, soapAction);
    }

    /**
    *
    *        This method allows the user to authenticate themselves.
    *
    */
    @Override
    public void authenticate(String userID,
                             String password) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // Builds the request from the user ID and password; its SOAP action ends in
        // "/Authenticate".
        AuthenticateRequest serviceRequest = new AuthenticateRequest(userID, password);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        authenticate(envelope, serviceRequest.getSoapAction());
    }

    /**
     * Like the other void operations, this one passes only when invoke throws nothing. No token or
     * result is read back here.
     */
    public void authenticate(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        invoke(envelope, soapAction);
    }

    /**
    *
    *        This method allows the user to request a forgotten password.
    *
    */
    @Override
    public void forgotPassword(String userID) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The user ID is the only value sent. Nothing comes back, so the outcome can only be seen
        // as an exception or its absence.
        ForgotPasswordRequest serviceRequest = new ForgotPasswordRequest(userID);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        forgotPassword(envelope, serviceRequest.getSoapAction());
    }

    public void forgotPassword(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        invoke(envelope, soapAction);
    }

    /**
    *
    *        This method allows the user to change their password.
    *
    */
    @Override
    public void changePassword(String newPassword) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // Only the new password is sent. Any identification of the current user must come from the
        // envelope that createEnvelope builds, since no user ID is passed.
        ChangePasswordRequest serviceRequest = new ChangePasswordRequest(newPassword);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        changePassword(envelope, serviceRequest.getSoapAction());
    }

    public void changePassword(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        invoke(envelope, soapAction);
    }

    /**
    *
    *        This method provides the user with their own details.
    *
    */
    @Override
    public com.renvaro.services.aareontenantservice.TenantDetails getTenantDetails() throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The request takes no arguments. The call is fully defined by its SOAP action and by
        // whatever createEnvelope adds.
        GetTenantDetailsRequest serviceRequest = new GetTenantDetailsRequest();
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        // Without this mapping, the cast to GetTenantDetailsResponse in the overload below is not
        // supported.
        GetTenantDetailsResponse.addMapping(envelope);
        return getTenantDetails(envelope, serviceRequest.getSoapAction());
    }

    public com.renvaro.services.aareontenantservice.TenantDetails getTenantDetails(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        GetTenantDetailsResponse objectResult = (GetTenantDetailsResponse)invoke(callInfo);
        return objectResult.getTenantDetails();
    }

    /**
    *
    *        This method provides the user with their tenancies.
    *
    */
    @Override
    public List<com.renvaro.services.aareontenantservice.Tenancy> getTenancies() throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // Takes no arguments, like getTenantDetails. The returned list is the one held by the
        // response object, taken as is.
        GetTenanciesRequest serviceRequest = new GetTenanciesRequest();
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        // Added before sending so the overload below can cast the result to GetTenanciesResponse.
        GetTenanciesResponse.addMapping(envelope);
        return getTenancies(envelope, serviceRequest.getSoapAction());
    }

    public List<com.renvaro.services.aareontenantservice.Tenancy> getTenancies(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        GetTenanciesResponse objectResult = (GetTenanciesResponse)invoke(callInfo);
        return objectResult.getTenancies();
    }

    /**
    *
    *        This method provides the user with their Rent transactions.
    *
    */
    @Override
    public List<com.renvaro.services.aareontenantservice.RentTransaction> getRentTransactions(String tenancyReference) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The tenancy reference is the only filter sent. It is passed through unchanged, so an
        // empty or null reference goes to the service as it is.
        GetRentTransactionsRequest serviceRequest = new GetRentTransactionsRequest(tenancyReference);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        GetRentTransactionsResponse.addMapping(envelope);
        return getRentTransactions(envelope, serviceRequest.getSoapAction());
    }

    public List<com.renvaro.services.aareontenantservice.RentTransaction> getRentTransactions(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        GetRentTransactionsResponse objectResult = (GetRentTransactionsResponse)invoke(callInfo);
        return objectResult.getRentTransactions();
    }

    /**
    *
    *        This method allows the user to update their details.
    *
    */
    @Override
    public void updateTenantDetails(String email,
                                    String telephoneNumber) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // Both values are sent together in one request. There is no way here to send only one of
        // them.
        UpdateTenantDetailsRequest serviceRequest = new UpdateTenantDetailsRequest(email, telephoneNumber);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        updateTenantDetails(envelope, serviceRequest.getSoapAction());
    }

    public void updateTenantDetails(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        invoke(envelope, soapAction);
    }

    /**
    *
    *        This method allows the user to report a problem.
    *
    */
    @Override
    public String reportProblemAtProperty(String contactId,
                                          com.renvaro.services.aareontenantservice.RepairRequest repairRequest) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // Unlike the other void-style updates, this one returns data: the reference string read
        // from the response, so a response mapping is added first.
        ReportProblemAtPropertyRequest serviceRequest = new ReportProblemAtPropertyRequest(contactId, repairRequest);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        ReportProblemAtPropertyResponse.addMapping(envelope);
        return reportProblemAtProperty(envelope, serviceRequest.getSoapAction());
    }

    /**
     * Returns getReference() from the cast response, which is the one String field this operation
     * yields.
     */
    public String reportProblemAtProperty(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        ReportProblemAtPropertyResponse objectResult = (ReportProblemAtPropertyResponse)invoke(callInfo);
        return objectResult.getReference();
    }

    /**
    *
    *        This method allows the user to create a contact.
    *
    */
    @Override
    public void createContact(String tenancyID,
                              String message) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The tenancy ID and message are sent as given. The call returns nothing, so no response
        // mapping is needed.
        CreateContactRequest serviceRequest = new CreateContactRequest(tenancyID, message);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        createContact(envelope, serviceRequest.getSoapAction());
    }

    public void createContact(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        invoke(envelope, soapAction);
    }

    /**
    *
    *        This method lists the repair history for a property and tenancy.
    *
    */
    @Override
    public List<com.renvaro.services.aareontenantservice.Repair> getRepairHistory(String propertyReference,
                                                                                     String tenancyReference) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // Both references go into the request, and the result is the repair list read from
        // GetRepairHistoryResponse.
        GetRepairHistoryRequest serviceRequest = new GetRepairHistoryRequest(propertyReference, tenancyReference);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        GetRepairHistoryResponse.addMapping(envelope);
        return getRepairHistory(envelope, serviceRequest.getSoapAction());
    }

    public List<com.renvaro.services.aareontenantservice.Repair> getRepairHistory(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        GetRepairHistoryResponse objectResult = (GetRepairHistoryResponse)invoke(callInfo);
        return objectResult.getRepairs();
    }

    /**
    *
    *        This method allows the user to view the local repairs.
    *
    */
    @Override
    public List<com.renvaro.services.aareontenantservice.Repair> getLocalRepairs(String propertyReference) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // Takes only a property reference, unlike getRepairHistory, which also needs a tenancy
        // reference. Both return a list of Repair read through getRepairs.
        GetLocalRepairsRequest serviceRequest = new GetLocalRepairsRequest(propertyReference);
        WcfSoapEnvelope envelope = createEnvelope(serviceRequest);
        GetLocalRepairsResponse.addMapping(envelope);
        return getLocalRepairs(envelope, serviceRequest.getSoapAction());
    }

    public List<com.renvaro.services.aareontenantservice.Repair> getLocalRepairs(WcfSoapEnvelope envelope, String soapAction) throws java.io.IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        GetLocalRepairsResponse objectResult = (GetLocalRepairsResponse)invoke(callInfo);
        return objectResult.getRepairs();
    }


    /**
     * Package-private, so the request and data types in this package can read it. The same
     * namespace string is written out literally as the item namespace in AddressCollection,
     * AddressCollectionSerializer and ComplaintCollection.
     */
    static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
}
