/*
 * Represents one reference-data file entry that is exchanged over SOAP, carrying a file name, a
 * file type and a version. The ksoap2 serializer reads and writes it through the indexed property
 * methods. getPropertyCount reports three slots, getPropertyInfo names each slot and types it as a
 * string, and getProperty and setProperty move values between the slots and the fields. The file
 * type is held as an enum but crosses the wire as its constant name. The parent directory is set
 * and read only locally and is never one of the serialized slots.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;

import java.io.File;
import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ReferenceUpdateFile extends WcfSoapObject {
    static final String Name = "ReferenceUpdateFile";
    /**
     * Every slot built in getPropertyInfo is qualified with this namespace, and the constructor
     * passes it with Name to the base class.
     */
    static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";

    private final static String FileNameProperty = "FileName";
    private final static String FileTypeProperty = "FileType";
    private final static String VersionProperty = "Version";

    /**
     * Slot indexes shared by getProperty, getPropertyInfo and setProperty. They must run 0 to 2
     * and stay in step with _count, because any index without a matching case throws
     * IndexOutOfBoundsException when the serializer walks the slots.
     */
    private final static int _fileNameIndex = 0;
    private final static int _fileTypeIndex = 1;
    private final static int _versionIndex = 2;

    private final static int _count = 3;

    private String _fileName;
    private FileType _fileType;
    private String _version;
    private File _parentDirectory;

    public ReferenceUpdateFile() {
        super(Namespace, Name);
    }

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public FileType getFileType() {
        return _fileType;
    }

    public void setFileType(FileType fileType) {
        _fileType = fileType;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    @Override
    public Object getProperty(int propNumber) {
        switch (propNumber) {
            case _fileNameIndex:
                return _fileName;
            case _fileTypeIndex:
                // Sends the constant's name, which is exactly the text FileType.valueOf accepts
                // back in setProperty, so a type survives a round trip; a null type goes out as
                // null.
                return _fileType == null ? null : _fileType.name();
            case _versionIndex:
                return _version;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _fileNameIndex:
                info.name = FileNameProperty;
                info.namespace = Namespace;
                info.type = PropertyInfo.STRING_CLASS;
                return;
            case _fileTypeIndex:
                info.name = FileTypeProperty;
                info.namespace = Namespace;
                info.type = PropertyInfo.STRING_CLASS;
                return;
            case _versionIndex:
                info.name = VersionProperty;
                info.namespace = Namespace;
                info.type = PropertyInfo.STRING_CLASS;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int propNumber, Object value) {
        switch (propNumber) {
            case _fileNameIndex:
                _fileName = value == null ? null : value.toString();
                return;
            case _fileTypeIndex:
                // valueOf needs an exact, case-sensitive constant name, so any other string throws
                // IllegalArgumentException; a null value leaves the type null.
                _fileType = value == null ? null : FileType.valueOf(value.toString());
                return;
            case _versionIndex:
                _version = value == null ? null : value.toString();
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    public File getParentDir() {
        return _parentDirectory;
    }

    public void setParentDir(File parentDirectory) {
        _parentDirectory = parentDirectory;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }
}
