/*
 * Pairs a file name with a version string for SOAP exchange. The indexed property methods expose
 * two string slots, FileName at 0 and Version at 1, which the ksoap2 serializer walks from 0 up to
 * getPropertyCount. Unlike ReferenceUpdateFile, the property info sets no namespace, so each slot
 * keeps whatever namespace the PropertyInfo passed in already holds.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class VersionedFileName extends WcfSoapObject {
    public final static String MappingName = "VersionedFileName";

    private final static String FileNamePropertyName = "FileName";
    private final static String VersionPropertyName = "Version";

    private final static int _fileNameIndex = 0;
    private final static int _versionIndex = 1;

    private final static int _count = 2;

    private String _fileName;
    private String _version;

    public VersionedFileName() {
        super(MappingName);
    }

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String value) {
        _fileName = value;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String value) {
        _version = value;
    }

    @Override
    public Object getProperty(int propNumber) {

        switch (propNumber) {
            case _fileNameIndex:
                // Reads through the getters rather than the fields, so an override of getFileName
                // or getVersion also changes what is serialized.
                return getFileName();
            case _versionIndex:
                return getVersion();
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int propNumber, @SuppressWarnings ("rawtypes") Hashtable properties, PropertyInfo info) {

        switch (propNumber) {
            case _fileNameIndex:
                info.name = FileNamePropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                return;
            case _versionIndex:
                info.name = VersionPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int propNumber, Object value) {

        switch (propNumber) {
            case _fileNameIndex:
                // Casts rather than converting with toString, so a value that is not a String
                // throws ClassCastException. Null passes through the cast and clears the field.
                setFileName((String) value);
                return;
            case _versionIndex:
                setVersion((String) value);
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }
}
