/*
 * Declares the client contract for the tenant service. It covers authentication and password
 * calls, reads of tenancies, repairs, rent transactions and tenant details, and calls that
 * register users, report problems and update contact data. Every method declares the same six
 * checked exceptions, so callers handle I/O errors, invalid results, service faults, failed calls
 * and expired security tokens the same way. Parameters and results line up with this package's
 * request and response classes. For example, getRepairHistory takes the same propertyID and
 * rentAccNo pair as GetRepairHistoryRequest and returns the Repair list that
 * GetRepairHistoryResponse exposes.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.List;

public interface IAareonTenantService
{
    /**
     * Returns nothing. getTenancies and getTenantDetails take no arguments, so these signatures do
     * not say which tenant those calls cover.
     */
    void authenticate(String userName, String password) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    void changePassword(String newPassword) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    /**
     * Takes the same tenancy ID and message as the two properties of CreateContactRequest, and
     * returns nothing.
     */
    void createContact(String tenancyID, String message) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    void forgotPassword(String userID) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    /**
     * Returns the same Repair element type as getRepairHistory, but takes only a property ID, as
     * GetLocalRepairsRequest does.
     */
    List<Repair> getLocalRepairs(String propertyID) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    List<RentTransaction> getRentTransactions(String tenancyID) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    List<Repair> getRepairHistory(String propertyID, String rentAccNo) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    /**
     * Matches the parameterless GetTenanciesRequest. The list holds the Tenancy items that
     * GetTenanciesResponse yields.
     */
    List<Tenancy> getTenancies() throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    /**
     * Returns a single object rather than a list, in line with GetTenantDetailsResponse.
     */
    TenantDetails getTenantDetails() throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    List<TenantSearchResult> lookupTenantsAtProperty(TenantSearchParameters searchParameters) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    void registerUser(String tenantId, String emailAddress, String password) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    String reportProblemAtProperty(String propertyID, RepairRequest repairToReport) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    void updateTenantDetails(String emailAddress, String telephoneNumber) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
