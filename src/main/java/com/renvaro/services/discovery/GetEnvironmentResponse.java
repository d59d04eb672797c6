/*
 * Receives the GetEnvironment reply as one string property named GetEnvironmentResult; addMapping
 * registers this class for the GetEnvironmentResponse element in the tempuri namespace.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetEnvironmentResponse extends WcfResponseBase {
    private static final String MappingName = "GetEnvironmentResponse";
    private static final String GetEnvironmentResultPropertyName = "GetEnvironmentResult";
    private static final int _count = 1;
    private String _environment;

    public GetEnvironmentResponse() {
        super("GetEnvironmentResponse");
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", "GetEnvironmentResponse", new GetEnvironmentResponse().getClass());
    }

    public String getEnvironment() {
        return this._environment;
    }

    /**
     * All three property methods ignore the index, relying on the count of 1, so any index reads
     * or writes the environment field.
     */
    @Override
    public Object getProperty(int index) {
        return this._environment;
    }

    @SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = GetEnvironmentResultPropertyName;
        info.type = PropertyInfo.STRING_CLASS;
    }

    @Override
    public void setProperty(int index, Object value) {
        // Null becomes an empty string and any other value is stored through toString, so once
        // this has run, getEnvironment does not return null.
        this._environment = value == null ? "" : value.toString();
    }

    @Override
    public int getPropertyCount() {
        return GetEnvironmentResponse._count;
    }
}
