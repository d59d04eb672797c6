/*
 * Holds the metadata of one form, including its id, names, category, versions, file and four
 * flags, and converts it to and from an Android Parcel and a JSON string. The parcel constructor
 * and writeToParcel must read and write the same fields in the same order. The JSON methods use
 * the same key names in both directions, and lists are stored as arrays of those JSON strings. The
 * display name takes part in neither format, so it is lost on a round trip. The Yes/No getters
 * turn flags into localized text for display.
 */
package com.renvaro.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.UUIDUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormDetails implements Parcelable, Serializable {
    /**
     * Kept non-null by the default constructor and setId, since writeToParcel and toJSON rely on
     * it.
     */
    private UUID _id;
    private String _name;
    private String filenameVersion;
    private File filename;
    private String _displayName;
    private boolean _canAccess;
    private int numericVersion;
    private boolean _hasFormula;
    private boolean _allowUnscheduled;
    private boolean showCreationDate;
    private String _category;

    /**
     * Android builds instances from a parcel through this field; it hands the parcel to the parcel
     * constructor.
     */
    public static final Creator<FormDetails> CREATOR = new Creator<FormDetails>() {
        @Override
        public FormDetails createFromParcel(Parcel in) {
            return new FormDetails(in);
        }

        @Override
        public FormDetails[] newArray(int size) {
            return new FormDetails[size];
        }
    };

    /**
     * Every flag but showCreationDate starts false, and the name, category and filename start
     * null.
     */
    public FormDetails() {
        _id = UUIDUtility.Empty;
        showCreationDate = true;
    }

    /**
     * Used by CREATOR to rebuild an instance sent through a parcel.
     */
    public FormDetails(Parcel in) {

        // IDs should never be Null, so we make the first thing we write it.
        // Makes it easier when reading it back again.
        // If we ever need support for the ID being optional, the simplest would be to make the first
        // written variable an int who's value is non-zero if we have an ID and zero is we don't
        //
        _id = UUID.fromString(in.readString());
        // Field order here must track writeToParcel exactly, since a parcel carries no field
        // names.
        _name = in.readString();
        _category = in.readString();

        // The array length must equal the four written by writeToParcel, and the slots keep the
        // same meaning: access, unscheduled, formula, creation date.
        boolean[] flags = new boolean[4];

        in.readBooleanArray(flags);

        _canAccess = flags[0];
        _allowUnscheduled = flags[1];
        _hasFormula = flags[2];
        showCreationDate = flags[3];

        numericVersion = in.readInt();
        filenameVersion = in.readString();
        filename = new File(in.readString());
    }

    public UUID getId() {
        return _id;
    }

    public void setId(UUID id) {
        // Null becomes the empty UUID, so writeToParcel can always call toString on the id.
        _id = (id == null ? UUIDUtility.Empty : id);
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public int getNumericVersion() {
        return numericVersion;
    }

    public void setNumericVersion(int numericVersion) {
        this.numericVersion = numericVersion;
    }

    public void setFilenameVersion(String filenameVersion) {
        this.filenameVersion = filenameVersion;
    }

    public String getFilenameVersion() {
        return filenameVersion;
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        _category = category;
    }

    public boolean getHasFormula() {
        return _hasFormula;
    }

    public void setHasFormula(boolean hasFormula) {
        _hasFormula = hasFormula;
    }

    public boolean getAllowUnscheduled() {
        return _allowUnscheduled;
    }

    public void setAllowUnscheduled(boolean allowUnscheduled) {
        _allowUnscheduled = allowUnscheduled;
    }

    public void setShowCreationDate(boolean showCreationDate) {
        this.showCreationDate = showCreationDate;
    }

    public boolean getShowCreationDate() {
        return showCreationDate;
    }

    public boolean getCanAccess() {
        return _canAccess;
    }

    public void setCanAccess(boolean canAccess) {
        _canAccess = canAccess;
    }

    public String getHasFormulaYesNo() {
        // Reads the shared yes and no strings through the application's global context, so the
        // text follows the device language.
        return ApplicationBase.getGlobalContext().getString(getHasFormula() ? R.string.yes : R.string.no);
    }

    public String getAllowUnscheduledYesNo() {
        return ApplicationBase.getGlobalContext().getString(getAllowUnscheduled() ? R.string.yes : R.string.no);
    }

    public String getCanAccessYesNo() {
        return ApplicationBase.getGlobalContext().getString(getCanAccess() ? R.string.yes : R.string.no);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // IDs should never be Null, so we make the first thing we write it.
        // Makes it easier when reading it back again.
        // If we ever need support for the ID being optional, the simplest would be to make the first
        // written variable an int who's value is non-zero if we have an ID and zero is we don't
        //
        out.writeString(_id.toString());
        out.writeString(_name);
        out.writeString(_category);

        boolean[] flagsArr = new boolean[4];

        flagsArr[0] = _canAccess;
        flagsArr[1] = _allowUnscheduled;
        flagsArr[2] = _hasFormula;
        flagsArr[3] = showCreationDate;

        out.writeBooleanArray(flagsArr);

        out.writeInt(numericVersion);
        out.writeString(filenameVersion);

        // The filename must be set before writing, as must the id; both are converted with
        // toString.
        out.writeString(filename.toString());
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    public String toJSON() throws JSONException, JsonProcessingException {
        JSONObject value = new JSONObject();
        ObjectMapper objectMapper = ApplicationBase.getJSONMapper();

        // Keys here must match those read in fromJSONString; a key missing on read makes getString
        // or getBoolean throw JSONException.
        value.put("id", _id);
        value.put("name", _name);
        value.put("category", _category);
        value.put("canAccess", _canAccess);
        value.put("allowUnscheduled", _allowUnscheduled);
        value.put("hasFormula", _hasFormula);
        value.put("numericVersion", numericVersion);
        value.put("filenameVersion", filenameVersion);
        value.put("showCreationDate", showCreationDate);
        value.put("filename", filename.toString());

        // The JSONObject is turned into text by the application's shared Jackson mapper, not by
        // its own toString.
        return objectMapper.writeValueAsString(value);
    }

    public static String toJSON(List<FormDetails> formDetailsList) throws JSONException, JsonProcessingException {
        ObjectMapper objectMapper = ApplicationBase.getJSONMapper();
        JSONArray jsonArray = new JSONArray();

        for (FormDetails formDetails : formDetailsList) {
            // Each element is the JSON text of one form, stored as a string, which is why
            // fromJSONArray reads elements with getString.
            jsonArray.put(formDetails.toJSON());
        }

        return objectMapper.writeValueAsString(jsonArray);
    }

    public static FormDetails fromJSONString(String json) throws JSONException, JsonProcessingException, IOException {
        FormDetails formDetails = new FormDetails();

        ObjectMapper mapper = ApplicationBase.getJSONMapper();

        // Parsed back into a JSONObject by the same shared mapper that toJSON writes with.
        JSONObject value = mapper.readValue(json, JSONObject.class);

        formDetails._id = UUID.fromString(value.getString("id"));
        formDetails._name = value.getString("name");
        formDetails._category = value.getString("category");
        formDetails._canAccess = value.getBoolean("canAccess");
        formDetails._allowUnscheduled = value.getBoolean("allowUnscheduled");
        formDetails._hasFormula = value.getBoolean("hasFormula");
        formDetails.numericVersion = value.getInt("numericVersion");
        formDetails.filenameVersion = value.getString("filenameVersion");
        formDetails.filename = new File(value.getString("filename"));
        // Read last here though written earlier; order does not matter for keyed JSON.
        formDetails.showCreationDate = value.getBoolean("showCreationDate");

        return formDetails;
    }

    public static List<FormDetails> fromJSONArray(String jsonArrayString) throws JSONException, JsonProcessingException, IOException {
        ObjectMapper objectMapper = ApplicationBase.getJSONMapper();
        JSONArray jsonArray = objectMapper.readValue(jsonArrayString, JSONArray.class);

        // An empty array yields an empty list; any element that fails to parse aborts the whole
        // call with its exception.
        List<FormDetails> formDetailsList = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            FormDetails formDetails = fromJSONString(jsonArray.getString(i));
            formDetailsList.add(formDetails);
        }

        return formDetailsList;
    }

    public void setFilename(File filename) {
        this.filename = filename;
    }

    public File getFilename() {
        return filename;
    }
}
