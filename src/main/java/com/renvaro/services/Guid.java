/*
 * Holds a UUID as a SOAP primitive, built either from the text of a web method reply or from a
 * native UUID; null or empty text maps to UUIDUtility.Empty instead of failing.
 */
package com.renvaro.services;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;

import java.util.UUID;

public class Guid extends WcfSoapPrimitive<UUID> {
    private UUID _value;

    /* From data returned in web method call */
    public Guid(String namespace, String mappingName, String value) {
        super(namespace, mappingName, value);

        // Non-empty text that is not a valid UUID makes UUID.fromString throw
        // IllegalArgumentException.
        _value = (StringUtility.isNullOrEmpty(value))
                ? UUIDUtility.Empty
                : UUID.fromString(value);
    }

    /* From native UUID */
    public Guid(String namespace, String mappingName, UUID value) {
        super(namespace, mappingName, value.toString());

        _value = value;
    }

    @Override
    public String toString() {
        return _value.toString();
    }

    @Override
    protected UUID fromString(String value) {
        return (StringUtility.isNullOrEmpty(value))
                ? UUIDUtility.Empty
                : UUID.fromString(value);
    }
}
