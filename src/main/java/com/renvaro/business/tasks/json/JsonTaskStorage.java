/*
 * Stores tasks as JSON text for ITaskStorage. It writes Task metadata into a flat JSON object and
 * reads it back into a TaskEditor. TaskWithData and WorkingTask serialisation is delegated to
 * those classes. It can also patch one property in a saved string, or rewrite the navigation
 * history inside the encrypted task file. Parsing goes through the ObjectMapper from
 * ApplicationBase.getJSONMapper() into org.json JSONObjects. Every library failure is rethrown as
 * a task-specific checked exception that keeps the original as its cause.
 */
package com.renvaro.business.tasks.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.INavigationHistory;
import com.renvaro.business.tasks.ITaskStorage;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskEditor;
import com.renvaro.business.tasks.TaskStatus;
import com.renvaro.business.tasks.WorkingTask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.common.DateTimeUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.taskqueue.TaskDataFormat;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTaskStorage implements ITaskStorage {

	/**
	 * These key names are shared by saveAsString(Task), loadTask and setNavigationHistory, so
	 * renaming one breaks reading data already saved; the task name uses the literal key "name"
	 * instead.
	 */
	private static final String _statusAttributeName = "status";
	private static final String _taskQueueIdAttributeName = "taskId";
	private static final String _formTypeIdAttributeName = "formTypeId";
	private static final String _userAttributeName = "userName";
	private static final String _userDisplayAttributeName = "userDisplayName";
	private static final String _createdAtAttributeName = "createdAt";
	private static final String _isScheduledAttributeName = "isScheduled";
	private static final String _isMandatoryAttributeName = "isMandatory";
	private static final String _navigationHistoryAttributeName = "navigationHistory";
	private static final String _flagsElementName = "flags";
	
	/**
	 * Parses the stored string, puts the new value under propertyName, and returns
	 * JSONObject.toString(); the key is added if absent, otherwise replaced. The value is always
	 * stored as a string, so replacing "status" must use a TaskStatus constant name or a later
	 * loadTask fails in valueOf.
	 */
	@Override
	public String replacePropertyValueForTask(String taskAsString, String propertyName, String replacementPropertyValue) throws FailedToSaveTaskException {
		try {
			ObjectMapper objectMapper = ApplicationBase.getJSONMapper();
			JSONObject jsonObject = objectMapper.readValue(taskAsString, JSONObject.class);

			jsonObject.put(propertyName, replacementPropertyValue);
			
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JsonParseException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JsonMappingException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a new JSON object holding only task metadata and flags. No navigationHistory key is
	 * written here; setNavigationHistory adds it to the task file separately.
	 */
	@Override
	public String saveAsString(Task task) throws FailedToSaveTaskException {
		try {
			JSONObject jsonObject = new JSONObject();
      
			jsonObject.put(_statusAttributeName, task.getStatus().toString());
			jsonObject.put(_userAttributeName, task.getUserName());
			jsonObject.put(_userDisplayAttributeName, task.getUserDisplayName());			
			jsonObject.put(_taskQueueIdAttributeName, task.getTaskQueueId().toString());
			// If the name exactly equals the business_form_definition_not_found resource formatted
			// with this task's formTypeId, an empty name is saved, so that generated text is never
			// persisted as the task's name.
			final String taskName = task.getName().equals(ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, task.getFormTypeId()))?"":task.getName();			
			jsonObject.put("name", taskName);
			jsonObject.put(_formTypeIdAttributeName, task.getFormTypeId());
			jsonObject.put(_isScheduledAttributeName, task.getIsScheduled());
			jsonObject.put(_isMandatoryAttributeName, task.getIsMandatory());			
			// This pattern must match the one loadTask passes to DateTimeUtility.fromJson; it has
			// no milliseconds, so a round trip keeps whole seconds only.
			jsonObject.put(_createdAtAttributeName, task.getCreatedAt().toString("yyyy/MM/dd HH:mm:ss"));

			// Each flag writes its own JSON, and the array keeps the flag order; loadTask rebuilds
			// each entry with the TaskFlag(JSONObject) constructor.
			JSONArray flagArray = new JSONArray();
			for (TaskFlag flag : task.getFlags()) {
				flagArray.put(flag.saveToJson());
			}
			jsonObject.put(_flagsElementName, flagArray);
						
			ObjectMapper objectMapper = ApplicationBase.getJSONMapper();
			return objectMapper.writeValueAsString(jsonObject);
	
		} catch (JsonMappingException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}
		
	}

	/**
	 * Delegates entirely to TaskWithData.saveToJsonString, the same as getTaskWithDataAsString.
	 */
	@Override
	public String saveAsString(TaskWithData taskWithData) throws FailedToSaveTaskException {
		try {
			String jsonString = taskWithData.saveToJsonString();
			return jsonString;
		} catch (JSONException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}
	}

	/**
	 * The keys status, taskId, formTypeId, userName, userDisplayName, name, createdAt, isScheduled
	 * and isMandatory are all required; a missing one makes a getter throw JSONException, which
	 * becomes FailedToLoadTaskException. Flags are optional.
	 */
	@Override
	public void loadTask(TaskEditor editor, String rawData) throws FailedToLoadTaskException {
		try {
			ObjectMapper objectMapper = ApplicationBase.getJSONMapper();
			JSONObject jsonObject = objectMapper.readValue(rawData, JSONObject.class);
			// An unknown status name makes valueOf throw IllegalArgumentException, which is
			// wrapped in FailedToLoadTaskException below.
			editor.setStatusInternal(TaskStatus.valueOf(jsonObject.getString(_statusAttributeName)));
			editor.setTaskQueueId(UUIDUtility.fromJson(jsonObject, _taskQueueIdAttributeName));
			editor.setFormTypeId(UUIDUtility.fromJson(jsonObject, _formTypeIdAttributeName));
			editor.setUserName(jsonObject.getString(_userAttributeName));
			editor.setUserDisplayName(jsonObject.getString(_userDisplayAttributeName));
			final String taskName = jsonObject.getString("name");
			editor.setName(taskName);
			editor.setCreatedAt(DateTimeUtility.fromJson(jsonObject, _createdAtAttributeName, "yyyy/MM/dd HH:mm:ss"));
			editor.setScheduled(jsonObject.getBoolean(_isScheduledAttributeName));
			editor.setMandatory(jsonObject.getBoolean(_isMandatoryAttributeName));
			// A missing or non-array flags value gives null and is skipped; non-object entries are
			// skipped one by one. Loaded flags are appended to the editor's existing list rather
			// than replacing it.
			JSONArray jsonFlags = jsonObject.optJSONArray(_flagsElementName);
			if (jsonFlags != null) {
				for (int flagIndex=0; flagIndex < jsonFlags.length(); flagIndex++) {
					JSONObject flagJsonObject = jsonFlags.optJSONObject(flagIndex);
					if (flagJsonObject != null) {
						editor.getFlags().add(new TaskFlag(flagJsonObject));
					}
				}
			}
			
			try {
				// optJSONObject returns null when the key is absent, as it is for data written
				// only by saveAsString(Task), so the history may wrap null. A storage failure here
				// is printed and does not fail the load.
				editor.setNavigationHistory(new JsonNavigationHistory(jsonObject.optJSONObject(_navigationHistoryAttributeName)));
			} catch (FailedToStoreNavigationHistoryException e) {
				e.printStackTrace();
			}
			
		} catch (JsonMappingException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Performs a read-modify-write on the encrypted task file: it decrypts the current JSON,
	 * replaces the navigationHistory key, and saves the whole object back. The file must already
	 * exist and hold valid JSON.
	 */
	@Override
	public void setNavigationHistory(Task task, INavigationHistory navigationHistory) throws FailedToStoreNavigationHistoryException  {
		try {
			// Only JsonNavigationHistory is accepted, such as one from
			// createEmptyNavigationHistory or loadTask. This exception is not among the catch
			// types below, so it propagates unchanged.
			if (!(navigationHistory instanceof JsonNavigationHistory)) { 
				throw new FailedToStoreNavigationHistoryException("Navigation history of unexpected type");
			} else {
			  JSONObject jsonData = ((JsonNavigationHistory) navigationHistory).getJSONData(); 
				File taskFilePath = task.getTaskFilePath();
				String currentData = EncryptedDataSerialiser.load(taskFilePath);
				
				ObjectMapper objectMapper = ApplicationBase.getJSONMapper();
				JSONObject jsonObject = objectMapper.readValue(currentData, JSONObject.class);				
				// If the wrapped object is null, org.json's put removes the key instead of storing
				// a null.
				jsonObject.put(_navigationHistoryAttributeName, jsonData);				
				
				String newData = objectMapper.writeValueAsString(jsonObject);
				EncryptedDataSerialiser.save(newData, taskFilePath);				
			}
		}  catch (JsonParseException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		}
	}
	
	/**
	 * Same delegation as saveAsString(TaskWithData), with the same exception wrapping.
	 */
	@Override
	public String getTaskWithDataAsString(TaskWithData task) throws FailedToSaveTaskException {
		try {
			return task.saveToJsonString();			
		} catch (JSONException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Parses rawData into a new TaskWithData, then overwrites the user name and display name with
	 * the currently authenticated credentials. Whatever loadFromJsonString set for those two
	 * fields is replaced by the logged-in user.
	 */
	@Override
	public TaskWithData loadTaskWithData(String rawData) throws FailedToLoadTaskException {
		try {
			TaskWithData task = new TaskWithData();			

			NewAuthenticator authenticator = NewAuthenticator.getInstance();
			NewUserCredentials credentials = authenticator.getCurrentCredentials();
			task.loadFromJsonString(rawData);
			task.setUserName(credentials.getUserName());
			task.setUserDisplayName(credentials.getDisplayName());

			return task;
		} catch (JsonParseException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JsonMappingException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Serialises with JSONObject.toString() directly instead of going through the ObjectMapper
	 * used by saveAsString(Task).
	 */
	@Override
	public String getWorkingTaskAsString(WorkingTask workingTask)  throws FailedToSaveTaskException {
		try {
			JSONObject jsonObject =  workingTask.saveToJson();			  
			return jsonObject.toString();	
		} catch (JSONException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}		
	}

	@Override
	public TaskDataFormat getTaskDataFormat() {
		return TaskDataFormat.Json;
	}

	@Override
	public INavigationHistory createEmptyNavigationHistory() {
		return new JsonNavigationHistory(new JSONObject());
	}
}
