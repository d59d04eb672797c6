package com.renvaro.business;

import static com.renvaro.android.extensions.ApplicationBase.getGlobalContext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletedEventListener;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletionDetails;
import com.renvaro.business.referenceupdate.ReferenceUpdateService;
import com.renvaro.common.Action1;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.Guard;
import com.renvaro.common.Pair;
import com.renvaro.common.StringUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to create, load and manage details of forms supported by the application.
 */
public class FormManager implements ReferenceUpdateCompletedEventListener,
    CredentialsStateChangedListener {

  /**
   * Tag used for Android log output from this class.
   */
  private static final String TAG = "FormManager";

  /**
   * Only createInstance and setTestInstance set this, so getInstance returns null until one of
   * them has run.
   */
  private static FormManager instance;
  private IFormManagementConfig configuration;

  /**
   * The file extension for form definition files.
   */
  private String formDefinitionFileExtension = ".htmlform";

  /**
   * A set of all the form types whose permission demands that they are always accessible.
   */
  private Set<String> permissionsExemptForms = new HashSet<String>();

  /**
   * Keyed by form type id string; each pair holds the details and the version taken from the file
   * name. Null means the cache must be rebuilt from the form files. Guarded by
   * formDetailsSyncLock.
   */
  private HashMap<String, Pair<FormDetails, String>> _formDetails = null;
  private final Object formDetailsSyncLock = new Object();

  private final FormSetChangeHandlerSupport formSetChangeListeners =
      new FormSetChangeHandlerSupport();

  /**
   * Creates the singleton instance.
   *
   * @param config The configuration which describes how form definitions should be loaded
   */
  public static void createInstance(IFormManagementConfig config) {
    instance = new FormManager(config);
  }

  /**
   * Replaces the singleton instance, for use in tests.
   *
   * @param instance the instance to use
   */
  public static void setTestInstance(FormManager instance) {
    FormManager.instance = instance;
  }

  /**
   * Get this singleton instance
   *
   * @return The instance
   */
  public static FormManager getInstance() {
    return instance;
  }

  /**
   * Create a new FormManager
   *
   * @param configuration The configuration which describes how forms should be loaded
   */
  public FormManager(IFormManagementConfig configuration) {
    // Every constructed instance registers itself with the authenticator, including ones never
    // made the singleton.
    this.configuration = configuration;
    // as credentials change we should change our form availability
    NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
  }

  /**
   * Registers for completion events of the given reference update service.
   */
  public void onReferenceUpdateServiceReady(ReferenceUpdateService updateService) {
    updateService.registerCompletedListener(this);
  }

  /**
   * Set the file extension used for form definition files. Defaults to .htmlform.
   *
   * @param formDefinitionFileExtension the formDefinitionFileExtension to set
   */
  public void setFormDefinitionFileExtension(String formDefinitionFileExtension) {
    this.formDefinitionFileExtension = formDefinitionFileExtension;
  }

  /**
   * Returns the file extension used for form definition files. (Default of .htmlform.)
   */
  public String getFormDefinitionFileExtension() {
    return formDefinitionFileExtension;
  }

  /**
   * Add a form type that should always be allowed to be used.
   *
   * @param formName name of the form to add permission for.
   */
  public void addPermissionsExemptForm(String formName) {
    this.permissionsExemptForms.add(formName);
  }

  /**
   * Returns true if there is a definition for a form with the given type Id.
   */
  public boolean doesFormDefinitionExist(UUID formTypeId) {
    // Uses the extension set on this manager, not the configuration's extension used by
    // getFormDefinitionFileName, so the two checks can look for different files.
    return ResourceFileManager.resourceExists(getUnversionedFormDefinitionFileName(formTypeId));
  }

  /**
   * Loads the cached form details.
   */
  public void initialise() {
    // Loads into the singleton, which may be a different object from this one.
    getInstance().loadPersistedFormDetails();
  }

  /**
   * Load the FormDefinition for a given type id.
   *
   * @param formTypeId the type Id for the Forms
   * @return the responding FormDefinition that was found
   * @throws UnknownFormException a form came across that was unknown
   * @throws XmlPullParserException issue parsing content into an XML object
   * @throws IOException issue reading content from the file
   */
  public IFormDefinition getFormDefinition(UUID formTypeId) throws UnknownFormException,
      XmlPullParserException, IOException {
    File loadFrom = getFormDefinitionFileName(formTypeId);
    return loadFormDefinition(loadFrom);
  }

  /**
   * Load a FormDefinition using a form name. This should only be used if it is not possible to use
   * the Form Type Id
   *
   * @return the responding FormDefinition that was found
   * @throws UnknownFormException a form came across that was unknown
   */
  public IFormDefinition getFormDefinition(String formName) throws UnknownFormException,
      XmlPullParserException, IOException {
    List<File> allFormDefs = getFormDefinitionFiles();
    return getFormDefinitionFromName(allFormDefs, formName);
  }

  /**
   * Returns the details of the form with the given name, or null if there is none.
   */
  public FormDetails getFormDetails(String formName) throws XmlPullParserException,
      UnknownFormException, IOException {
    for (FormDetails def : getAllFormDetails()) {
      if (def.getName().equals(formName)) {
        return def;
      }
    }
    return null;
  }

  /**
   * Returns the name of the form type with the given form type Id. If there is no such form type,
   * this will return a placeholder string.
   */
  public String getFormName(UUID formTypeId) throws UnknownFormException, XmlPullParserException,
      IOException {
    if (doesFormDefinitionExist(formTypeId)) {
      // Falls back to parsing the definition file when the cache is not built or lacks this id.
      Pair<FormDetails, String> cached = null;
      synchronized (formDetailsSyncLock) {
        if (_formDetails != null) {
          cached = _formDetails.get(formTypeId.toString());
        }
      }
      if (cached == null) {
        IFormDefinition def = getFormDefinition(formTypeId);
        return def.getName();
      } else {
        return cached.getFirst().getName();
      }
    } else {
      // hasPermission always refuses a form with this placeholder name.
      return getGlobalContext().getString(R.string.business_unknown_form_type);
    }
  }


  /**
   * Convert our hashmap to a list
   */
  private List<FormDetails> getDetailsAsList() {
    // Callers must ensure the cache is built; the returned list is new but holds the cached
    // FormDetails objects themselves.
    synchronized (formDetailsSyncLock) {
      List<FormDetails> formDetailsList = new ArrayList<>();
      for (Pair<FormDetails, String> def : _formDetails.values()) {
        formDetailsList.add(def.getFirst());
      }

      return formDetailsList;
    }
  }

  /**
   * Retrieves form name and form id for all forms.
   */
  public List<FormDetails> getAllFormDetails() throws XmlPullParserException, UnknownFormException,
      IOException {
    List<FormDetails> formDetailsList = new ArrayList<>();

    EventLog.addLogEntry(LogSeverity.Information, "*** getAllFormDetails: log 100 ***");
    synchronized (formDetailsSyncLock) {

      // create and populate our form details structure
      if (_formDetails == null) {
        // Building the map here is what marks the cache as loaded. The map starts empty, so every
        // file in the loop below goes through createDetailsFromFile.
        _formDetails = new HashMap<>();

        // tell listeners that the form set is about to change
        formSetChangeListeners.fireEventAsync(new DataEventObject<List<FormDetails>>(this, null));

        // An unreadable or missing resource directory gives an empty list, which leaves an empty
        // cache.
        List<File> allFormDefs = getFormDefinitionFiles();
        // used to determine if any items have been deleted from the cache
        List<String> loadedKeys = new ArrayList<>();

        for (File fName : allFormDefs) {

          String fileKey = getFormTypeIdFromFileName(fName);
          String filenameVersion = ResourceFileManager.getVersionFromVersionedFileName(
              fName.getName());
          // The key is recorded before parsing, so a file that fails to parse still keeps a
          // matching cache entry from being pruned.
          loadedKeys.add(fileKey);
          FormDetails detailsForThisFile;
          // Only XmlPullParserException is skipped per file. UnknownFormException, IOException, or
          // a bad id or version attribute propagates out and clears the map so it is rebuilt later.
          try {


            // see if our form detail already exist for this file
            // check to see if they are current if they do
            if (_formDetails.containsKey(fileKey.toString())) {
              Pair<FormDetails, String> existingDetails = _formDetails.get(fileKey);
              if (existingDetails.getSecond().equals(filenameVersion)) {
                detailsForThisFile = existingDetails.getFirst();
                detailsForThisFile.setCanAccess(hasPermission(detailsForThisFile.getName()));
              } else {
                detailsForThisFile =
                    createDetailsFromFile(fName, fileKey, filenameVersion);
              }

            } else {
              detailsForThisFile = createDetailsFromFile(fName, fileKey, filenameVersion);
            }

            formDetailsList.add(detailsForThisFile);
          } catch (XmlPullParserException xmlPullParserException) {
            //There is an issue with this form - move on using the rest of the forms
            Log.e(TAG, "Failed to load form: " + fName + " - will attempt remaining forms");
          } catch (Exception e) {
            // leave the cache unbuilt so the next call rebuilds it
            _formDetails = null;
            throw e;
          }
        }

        // remove old items from the cache that no longer exist
        Iterator<String> loadedIterator = _formDetails.keySet().iterator();
        while (loadedIterator.hasNext()) {
          String nextKey = loadedIterator.next();
          if (!loadedKeys.contains(nextKey)) {
            loadedIterator.remove();
          }
        }

        // commit the items to the cache
        persistFormDetails();

        // fire changes to any listeners
        formSetChangeListeners.fireEventAsync(
            new DataEventObject<List<FormDetails>>(this, getDetailsAsList()));
        // On a rebuild the result holds only files that parsed, in directory listing order; later
        // calls return every cached entry.
        return formDetailsList;
      } else {
        // convert our hashmap to a list
        return getDetailsAsList();
      }
    }
  }

  private FormDetails createDetailsFromFile(File fName, String fileKey,
      String filenameVersion) throws XmlPullParserException, UnknownFormException,
      IOException {
    // parse the form definition from the file
    XmlPullParser parser = extractFormDefinitionFromFile(fName);
    // The parser arrives positioned on the Form start tag, which createFormDetails relies on.
    FormDetails detailsForThisFile = createFormDetails(parser, filenameVersion, fName);
    // Java monitors are reentrant, so this does not block when the caller already holds the lock
    // in getAllFormDetails.
    synchronized (formDetailsSyncLock) {
      _formDetails.put(fileKey, new Pair<>(detailsForThisFile, filenameVersion));
    }
    return detailsForThisFile;
  }

  /**
   * Stores form name and form id list to the cache.
   */
  private void persistFormDetails() {
    SharedPreferences cachePreferences =
        getGlobalContext()
            .getSharedPreferences("appcache", getGlobalContext().MODE_PRIVATE);

    SharedPreferences.Editor preferenceEditor = cachePreferences.edit();
    synchronized (formDetailsSyncLock) {
      try {

        List<FormDetails> formDetailsList = new ArrayList<>(_formDetails.size());

        // convert our hashmap to a list
        for (Pair<FormDetails, String> def : _formDetails.values()) {
          formDetailsList.add(def.getFirst());
        }

        // flatten our form details to a jsonString
        String formDetailsJSON = FormDetails.toJSON(formDetailsList);
        preferenceEditor.putString("CachedFormDetails", formDetailsJSON);
        // commit writes synchronously. On a JSON error nothing is stored and the earlier value
        // stays.
        preferenceEditor.commit();
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      }
    }

    // form details have been refreshed for our permission and user if there
    // is a listener hand this out to them
    fireFormChangeListeners();

  }

  /**
   * Gets the form definition and form id list from the cache string
   */
  private void loadPersistedFormDetails() {
    SharedPreferences cachePreferences =
        getGlobalContext()
            .getSharedPreferences("appcache", Context.MODE_PRIVATE);
    // Read before the lock, so the merge below uses the value stored before getAllFormDetails
    // rewrites it.
    String formDetailsJSON = cachePreferences
        .getString("CachedFormDetails", null);

    synchronized (formDetailsSyncLock) {
      // An exception here is only printed, and the code continues.
      if (_formDetails == null) {
        try {
          // load all form details
          getAllFormDetails();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      // Stored entries replace freshly parsed ones only when the id and filename version match,
      // and their access is recomputed for the current user.
      if (formDetailsJSON != null && _formDetails != null) {
        try {
          // convert our JSON into a form detail array
          List<FormDetails> formDetails = FormDetails.fromJSONArray(formDetailsJSON);

          // convert our list to a hashmap
          for (FormDetails formDetail : formDetails) {
            Pair<FormDetails, String> parsed = _formDetails.get(formDetail.getId().toString());
            if (parsed != null && parsed.getSecond().equals(formDetail.getFilenameVersion())) {
              formDetail.setCanAccess(hasPermission(formDetail.getName()));
              _formDetails.put(formDetail.getId().toString(),
                  new Pair<FormDetails, String>(formDetail, formDetail.getFilenameVersion()));
            }
          }

          fireFormChangeListeners();

        } catch (JSONException e) {
          e.printStackTrace();
        } catch (JsonProcessingException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Hands the current form details out, so listeners receive onFormSetChanged.
   */
  private void fireFormChangeListeners() {
    final List<FormDetails> details = getDetailsAsList();

    // fire our change listener
    // this needs to be off the form manager thread
    // in the event that it actually got the lock
    // we cannot be included in the loop
    new Thread() {
      @Override
      public void run() {
        // Inside the anonymous Thread, this is the thread object, so the manager is named
        // explicitly as the event source.
        formSetChangeListeners.fireEventAsync(
            new DataEventObject<List<FormDetails>>(FormManager.this, details));

      }
    }.start();
  }

  /**
   * Obtain a list of all accessible forms
   *
   * @return A list of all forms
   * @throws UnknownFormException the form is not set up
   * @throws IOException issue reading content from the file
   * @throws XmlPullParserException issue parsing content into an XML object
   */
  public List<IFormDefinition> getAllFormDefinitions() throws UnknownFormException,
      XmlPullParserException, IOException {
    ArrayList<IFormDefinition> formsAccessible = new ArrayList<>();
    List<IFormDefinition> allForms = getAllExistingFormDefinitions();
    for (IFormDefinition formDef : allForms) {
      if (hasPermission(formDef)) {
        formsAccessible.add(formDef);
      }
    }

    return formsAccessible;
  }

  /**
   * Obtain a list of all accessible forms, running the given action on every form.
   *
   * @param changeCheck the action run on the details of each form
   * @return A list of all accessible forms
   * @throws UnknownFormException the form is not set up
   * @throws IOException issue reading content from the file
   * @throws XmlPullParserException issue parsing content from the XML into an object
   */
  public List<FormDetails> getAllFormDetails(Action1<FormDetails> changeCheck)
      throws XmlPullParserException, UnknownFormException,
      IOException {

    // The action runs on every form, including those the current user cannot access.
    Guard.argumentNotNull(changeCheck, "action");
    List<FormDetails> formsAccessible = new ArrayList<>();
    List<FormDetails> allForms = getAllFormDetails();
    for (FormDetails formDef : allForms) {
      if (formDef.getCanAccess()) {
        formsAccessible.add(formDef);
      }
      changeCheck.run(formDef);
    }

    return formsAccessible;
  }

  /**
   * Gets the number of forms in the forms directory This does not check the forms can be accessed by
   * the current user, it will include all forms.
   *
   * @return the number of form definition files
   */
  public int getFormCount() {
    File[] allForms = ResourceFileManager.getResourceDirectory()
        .listFiles(new WildcardFileFilter(getWildcardExtensionForFormFiles()));
    // listFiles returns null when the directory is missing or cannot be read, which counts as zero
    // forms.
    return allForms == null ? 0 : allForms.length;
  }

  /**
   * Obtain a list of all form definitions
   *
   * @return a list of all form definitions
   * @throws UnknownFormException the form is not set up
   * @throws IOException issue reading content from the file
   * @throws XmlPullParserException issue parsing content into an XML object
   */
  private List<IFormDefinition> getAllExistingFormDefinitions() throws UnknownFormException,
      XmlPullParserException, IOException {
    ArrayList<IFormDefinition> formDefinitions = new ArrayList<>();
    List<UUID> allFormTypeIds = getAllFormTypeIds();
    for (UUID formTypeId : allFormTypeIds) {
      formDefinitions.add(getFormDefinition(formTypeId));
    }

    return formDefinitions;
  }

  /**
   * Obtain the File name that will exist if an up to date form definition is downloaded.
   *
   * @param formTypeId the type Id of the form to return the filename of
   * @return the file name associated with this form type id
   * @throws UnknownFormException the form is not set up
   */
  public File getFormDefinitionFileName(UUID formTypeId) throws UnknownFormException {
    try {
      return ResourceFileManager.getResourceFileName(formTypeId.toString() +
                                                         configuration.getFormDefinitionFileExtension());
    } catch (FileNotFoundException e) {
      throw new UnknownFormException(getGlobalContext()
                                         .getString(R.string.business_form_definition_not_found, formTypeId));
    }
  }

  /**
   * Generate the name that a form definition file would have for a given type Id.
   *
   * @param formTypeId the Id for this form type
   * @return the name of the file that would be generated for the form def
   */
  private String getUnversionedFormDefinitionFileName(UUID formTypeId) {
    return formTypeId.toString() + formDefinitionFileExtension;
  }

  /**
   * Create a new FormDetails object. It will contain data from the XML given.
   */
  private FormDetails createFormDetails(XmlPullParser xmlForm, String filenameVersion, File fn)
      throws XmlPullParserException, IOException {
    FormDetails result = new FormDetails();
    // The id attribute must be a UUID string and version must be an integer; otherwise
    // IllegalArgumentException or NumberFormatException propagates.
    result.setId(UUID.fromString(xmlForm.getAttributeValue(null, "id")));
    result.setName(xmlForm.getAttributeValue(null, "name"));
    result.setNumericVersion(Integer.valueOf((xmlForm.getAttributeValue(null, "version"))));
    result.setCategory(xmlForm.getAttributeValue(null, "category"));
    // A missing attribute parses as false.
    result.setShowCreationDate(Boolean.parseBoolean(xmlForm.getAttributeValue(null,
        "showCreationDate")));

    result.setFilename(fn);

    // read the rest of the document, pulling the usage data out of the XML
    while (xmlForm.next() != XmlPullParser.END_DOCUMENT) {
      if (xmlForm.getEventType() == XmlPullParser.START_TAG) {
        if (xmlForm.getName().equals("Usage")) {
          result.setAllowUnscheduled(Boolean.valueOf(xmlForm.getAttributeValue(null, "unscheduled")));
        }
      }
    }

    // check to see if we can access this form
    result.setCanAccess(hasPermission(result.getName()));
    result.setFilenameVersion(filenameVersion);

    return result;
  }

  /**
   * Obtain the File name of the working copy of the given form definition.
   *
   * @param formTypeId The type Id of the form to return the filename of
   * @return The file associated with this form type id
   * @throws UnknownFormException The form is not set up
   */
  public File getWorkingFormDefinitionFileName(UUID formTypeId) throws UnknownFormException {
    try {
      return ResourceFileManager.
          getWorkingResourceFileName(getUnversionedFormDefinitionFileName(formTypeId));
    } catch (FileNotFoundException e) {
      throw new UnknownFormException(getGlobalContext()
                                         .getString(R.string.business_form_definition_not_found, formTypeId));
    }
  }

  /**
   * Load a form definition based on a given file name
   *
   * @throws UnknownFormException a form came across that was unknown
   * @throws IOException issue reading content from the file
   * @throws XmlPullParserException issue parsing the XML content into an object
   */
  private IFormDefinition loadFormDefinition(File fileName)
      throws XmlPullParserException, UnknownFormException, IOException {
    EventLog
        .addLogEntry(LogSeverity.Information, "Loading form definition for " + fileName);
    return configuration.loadFormDefinition(fileName);
  }

  /**
   * Find the form definition within a file and return a parser positioned on its Form element
   *
   * @param fileName the file we are extracting the form definition from
   * @throws XmlPullParserException error with the parsing of the XML
   * @throws UnknownFormException a form came across that was unknown
   */
  private XmlPullParser extractFormDefinitionFromFile(File fileName) throws XmlPullParserException,
      UnknownFormException {
    try {
      StringBuilder formDefinitionString = new StringBuilder();
      extractFormDefinitionFromFile(fileName, formDefinitionString);

      XmlPullParser parser = Xml.newPullParser();

      // The extracted text has no line breaks between lines, because they were appended directly.
      parser.setInput(new StringReader(formDefinitionString.toString()));
      parser.next();
      // Throws XmlPullParserException when the file had no Form line and the input is empty.
      parser.require(XmlPullParser.START_TAG, null, "Form");
      return parser;
    } catch (IOException e) {
      throw new UnknownFormException(getGlobalContext()
                                         .getString(R.string.business_error_loading_form_definition_from_file, fileName), e);
    }
  }

  /**
   * Copy the form definition part of a file into the string provided
   *
   * @param fileName the file we are extracting from
   * @param formDefinitionString The string to put the form definition into
   * @throws UnknownFormException a form came across that was unknown
   */
  private void extractFormDefinitionFromFile(File fileName, StringBuilder formDefinitionString)
      throws UnknownFormException {
    FileReader formFileReader = null;
    BufferedReader formFileBReader = null;

    try {
      formFileReader = new FileReader(fileName);
      formFileBReader = new BufferedReader(formFileReader);
      String line = formFileBReader.readLine();
      // The opening tag is matched after trimming, so an indented Form line is found.
      while (line != null && !line.trim().startsWith("<Form")) {
        line = formFileBReader.readLine();
      }

      if (line != null) {
        // line now contains the start of the definition
        formDefinitionString.append(line);
        line = formFileBReader.readLine();

        while (line != null) {
          formDefinitionString.append(line);
          // The closing tag is matched after trimming, so an indented closing tag also stops
          // copying; inner tags such as </FormItem> do not.
          if (line.trim().startsWith("</Form>")) {
            break;
          }
          line = formFileBReader.readLine();
        }
      }
    } catch (FileNotFoundException e) {
      // A missing file surfaces as UnknownFormException rather than FileNotFoundException.
      throw new UnknownFormException(getGlobalContext()
                                         .getString(R.string.business_error_loading_form_definition_from_file, fileName), e);
    } catch (IOException e) {
      throw new UnknownFormException(getGlobalContext()
                                         .getString(R.string.business_error_loading_form_definition_from_file, fileName), e);
    } finally {
      if (formFileBReader != null) {
        try {
          formFileBReader.close();
        } catch (Throwable t) {
        }
      }
      if (formFileReader != null) {
        try {
          formFileReader.close();
        } catch (Throwable t) {
        }
      }
    }
  }

  /**
   * Load a FormDefinition using a form name
   *
   * @return the responding FormDefinition that was found
   * @throws UnknownFormException a form came across that was unknown
   * @throws IOException issue reading content from the file
   * @throws XmlPullParserException issue parsing content into an XML object
   */
  private IFormDefinition getFormDefinitionFromName(List<File> allFormDefs, String formName)
      throws UnknownFormException, XmlPullParserException, IOException {
    BasicFormDefinition result;

    long time = System.currentTimeMillis();
    // compare each form to see it fits that name
    for (FormDetails fd : getAllFormDetails()) {
      if (formName.equals(fd.getName())) {

        Document fileDoc;
        StringBuilder fileBuilder = new StringBuilder();
        String line;

        // Opens the file recorded in the cached details, not one taken from the list passed in.
        BufferedReader reader = new BufferedReader(new FileReader(fd.getFilename()));
        try {
          while ((line = reader.readLine()) != null) {
            fileBuilder.append(line);
            // Reading stops at the first line containing a closing script tag. The Form element
            // must lie within the text read up to that point.
            if (line.contains("</script>")) { // this means we can quit because no more js!
              break;
            }
          }

          // Lines are joined without separators before searching for the element bounds.
          int start = fileBuilder.indexOf("<Form");
          if (start < 0) {
            throw new SAXException("No <Form element found");
          }
          String subStringFile = fileBuilder.substring(start);

          int end = subStringFile.indexOf("</Form>");
          // Adding 7, the length of the closing Form tag, keeps the closing tag. For example, with
          // end at 40 the substring is 0 to 47.
          String justXML = subStringFile.substring(0, end + 7);

          // factory is not thread safe
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(false);
          factory.setValidating(false);
          // A new factory and builder are made on each call.
          DocumentBuilder builder = factory.newDocumentBuilder();

          fileDoc = builder.parse(new InputSource(new StringReader(justXML)));

          if (StringUtility.compare(formName, formName, true) == 0) {
            result = new BasicFormDefinition();
            result.loadFromXml(fileDoc);
            return result;
          }
        } catch (ParserConfigurationException e) {
          throw new UnknownFormException(getGlobalContext()
                                             .getString(R.string.business_error_loading_form_definition_from_file, formName), e);
        } catch (SAXException e) {
          throw new UnknownFormException(getGlobalContext()
                                             .getString(R.string.business_error_loading_form_definition_from_file, formName), e);
        } catch (IOException e) {
          throw new UnknownFormException(getGlobalContext()
                                             .getString(R.string.business_error_loading_form_definition_from_file, formName), e);
        } finally {
          // Elapsed time counts from before the loop over cached details, so it includes
          // getAllFormDetails.
          long elapsed = System.currentTimeMillis() - time;
          EventLog.addLogEntry(LogSeverity.Information, "Time in getFormDefinitionFromName():  " + elapsed);
          reader.close();
        }

      }
    }

    // Reached when no cached form has exactly this name; the match is case sensitive.
    throw new UnknownFormException(getGlobalContext()
                                       .getString(R.string.business_form_type_unknown, formName));

  }

  /**
   * returns a string that can be used to search for form def files
   */
  private String getWildcardExtensionForFormFiles() {
    // For example, an extension of .htmlform gives the pattern *.htmlform.
    return "*" + configuration.getFormDefinitionFileExtension();
  }

  /**
   * Get a list of all Form definition files
   */
  private List<File> getFormDefinitionFiles() {
    // Get a list of the form definition files
    ArrayList<File> result = new ArrayList<>();
    File[] files = ResourceFileManager.getResourceDirectory()
        .listFiles(new WildcardFileFilter(getWildcardExtensionForFormFiles()));
    if (files != null) {
      for (File file : files) {
        result.add(file);
      }
    } else {
      Log.e(TAG, "Failed to find any form defs in directory: " + ResourceFileManager
          .getResourceDirectory());
    }
    return result;
  }

  /**
   * Get a list of the Form Type Ids available on the device
   */
  private List<UUID> getAllFormTypeIds() {
    // Get a list of the form definition files
    ArrayList<UUID> result = new ArrayList<UUID>();
    File[] files = ResourceFileManager.getResourceDirectory()
        .listFiles(new WildcardFileFilter(getWildcardExtensionForFormFiles()));
    if (files != null) {
      for (File file : files) {
        // UUID.fromString throws IllegalArgumentException for any matching file whose derived id
        // is not a UUID.
        result.add(UUID.fromString(getFormTypeIdFromFileName(file)));
      }
    } else {
      Log.e(TAG, "Failed to find any form defs in directory: " + ResourceFileManager
          .getResourceDirectory());
    }
    return result;
  }

  /**
   * Given the name of a form definition file return the form's type id.
   *
   * @param file the file to examine for the id of the form
   * @return the Id of the form
   */
  private String getFormTypeIdFromFileName(File file) {
    // Removes the extension, then everything from the last remaining dot. For example,
    // X.2.htmlform gives X.
    return StringUtility.substringBeforeLast(FileUtility.getNameWithoutExtension(file), ".");
  }

  /**
   * Check if there is permission for a form.
   */
  boolean hasPermission(IFormDefinition formDef) {
    return hasPermission(formDef.getName());
  }

  /**
   * Check if there is permission for a form.
   *
   * @param formName name of the form to check.
   */
  public boolean hasPermission(String formName) {

    // Exempt forms are checked first, so they are allowed even with no credentials.
    if (permissionsExemptForms.contains(formName)) {
      return true;
    } else if (formName.equals(
        getGlobalContext().getString(R.string.business_unknown_form_type))) {
      return false;
    } else {
      NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
      if (credentials == null) {

        // With no signed-in credentials only exempt forms are accessible.
        return false;
      } else {
        return credentials.hasPermission(UserPermissions.createAccessFormPermission(formName));
      }
    }
  }

  /**
   * Fired when the reference data has been updated.
   */
  @Override
  public void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails completionDetails) {

    // need to get off the reference update thread
    // return our forms on a different thread
    new Thread() {
      @Override
      public void run() {

        // force our forms to be out of date
        invalidateFormsCache();
        loadPersistedFormDetails();
      }
    }.start();
  }

  /**
   * Invalidate the form cache
   */
  public void invalidateFormsCache() {
    synchronized (formDetailsSyncLock) {
      // The stored copy is removed under the same lock, so a reload cannot see the old value.
      // commit is synchronous.
      _formDetails = null;
      SharedPreferences cachePreferences = getGlobalContext()
          .getSharedPreferences("appcache", getGlobalContext().MODE_PRIVATE);

      SharedPreferences.Editor preferenceEditor = cachePreferences.edit();
      preferenceEditor.remove("CachedFormDetails");
      preferenceEditor.commit();
    }

  }

  /**
   * Register a listener for changes to the set of forms
   *
   * @param handler the handler to register
   */
  public void registerFormSetChangeListener(FormSetChangeListener handler) {
    formSetChangeListeners.registerListener(handler);
  }

  /**
   * allows a previously registered listener for the set of forms to be unregistered.
   *
   * @param handler the handler to unregister
   */
  public void unregisterFormSetChangeListener(FormSetChangeListener handler) {
    formSetChangeListeners.unregisterListener(handler);
  }

  private void updateFormCachePermissions() {
    synchronized (formDetailsSyncLock) {
      // Does nothing until the cache has been built.
      if (_formDetails != null) {
        for (Pair<FormDetails, String> def : _formDetails.values()) {
          FormDetails formDetail = def.getFirst();
          formDetail.setCanAccess(hasPermission(formDetail.getName()));
        }

        // form details have been refreshed for our permission and user
        // if there is a listener hand this out to them
        fireFormChangeListeners();
      }
    }
  }

  /**
   * Recomputes access flags for cached forms whenever the credentials state changes.
   */
  @Override
  public void onCredentialsStateChanged(CredentialsState credentialsState) {

    // as our permissions change we should adjust our cache
    updateFormCachePermissions();
  }
}
