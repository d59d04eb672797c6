/*
 * Fixed set of address kinds; nothing in this file links it to Address's string Type field.
 */
package com.renvaro.services.aareontenantservice;

public enum AddressType {
    Client,
    Property,
    Correspondence,
    NextOfKin,
    Employer,
    Other
}
