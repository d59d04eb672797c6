/*
 * Keeps an editable task as a TaskWithData tree, loaded from or written to an encrypted
 * in-progress file named after the task id. Nested subtasks become child WorkingTask objects built
 * through the factory, each linked to its parent. A subtask never writes its own file: saveToFile
 * climbs to the root, so the whole tree is written as one document. Edits to a subtask are also
 * copied into each ancestor's nested copy, found by walking ids down from the top. Attachments
 * live in separate encrypted Base64 files next to the task file, and their ids are recorded in the
 * task data.
 */
package com.renvaro.business.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.FormManager;
import com.renvaro.business.R;
import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.ITask;
import com.renvaro.business.forms.ITaskEnvironment;
import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.dataitems.AttachmentTaskDataItem;
import com.renvaro.business.forms.dataitems.ImageDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItemContainer;
import com.renvaro.business.forms.dataitems.TaskGroupDataItem;
import com.renvaro.business.forms.dataitems.TaskItemGroup;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class WorkingTask implements ITask {
	/**
	 * Id used to name the in-progress file; for subtasks it is also the key used to find this task
	 * inside an ancestor's data.
	 */
	private UUID _id;
	private TaskWithData _taskWithData;
	private IFormDefinition _formDefinition;
	/**
	 * True only for the two constructors that parse a task from a string.
	 */
	private boolean _isNew;
	private WorkingTask _parent;
	private List<WorkingTask> _subTasks = new ArrayList<WorkingTask>();
	/**
	 * Decides whether saveToFile hands off to the parent, whereas getIsSubTask checks _parent
	 * instead.
	 */
	private boolean _isSubTask;
	private TaskCompletedEventListenerSupport _taskCompletedSupport = new TaskCompletedEventListenerSupport();

	/**
	 * Wraps data already in memory without touching disk, recursing through the factory so the
	 * whole subtask tree gets wrappers with this as parent.
	 */
	public WorkingTask(TaskWithData taskData, WorkingTask parent) {
		_id = taskData.getId();
		_isNew = false;
		_taskWithData = taskData;
		_parent = parent;
		_isSubTask = parent != null;

		for (TaskWithData subTask : taskData.getSubTasks())
			_subTasks.add(TaskManager.getWorkingTaskFactory().createWorkingTask(subTask, this));
	}

	/**
	 * Root task read back from its encrypted in-progress file; _parent stays null, so saves write
	 * this task's own file.
	 */
	public WorkingTask(Task task) throws GeneralSecurityException, FailedToLoadTaskException, AuthenticationException, IOException {
		_id = task.getTaskQueueId();
		_isNew = false;
		loadTaskData();

		for (TaskWithData subTask : _taskWithData.getSubTasks())
			_subTasks.add(TaskManager.getWorkingTaskFactory().createWorkingTask(subTask, this));
	}

	/**
	 * Builds a new root task from a serialised string and persists it at once.
	 */
	public WorkingTask(Task task, String taskData) throws FailedToLoadTaskException, FailedToSaveTaskException, GeneralSecurityException, IOException {
		_id = task.getTaskQueueId();
		createTaskData(taskData);

		for (TaskWithData subTask : _taskWithData.getSubTasks())
			_subTasks.add(TaskManager.getWorkingTaskFactory().createWorkingTask(subTask, this));

		// Must follow subtask creation, because the root-level call walks _subTasks to extract
		// their attachments too.
		populateAttachments(_taskWithData);
		
		_isNew = true;
		saveToFile();
		
		// Downloads are requested only after the file is saved, one per resource name the task
		// data lists.
		for (String resourceName : _taskWithData.getResourceNames()) {
			TaskResourceManager.Instance.processRequestDownload(resourceName, null);
		}
	}

	/**
	 * Creates a subtask from a serialised string; here the id comes from the parsed data rather
	 * than from a queue entry.
	 */
	public WorkingTask(WorkingTask parentTask, String taskData) throws FailedToLoadTaskException, FailedToSaveTaskException, GeneralSecurityException, IOException {
		createTaskData(taskData);
		_id = _taskWithData.getId();
		_isNew = true;
		_parent = parentTask;
		// Needs _taskWithData already set, because addSubTask inserts this task's data into the
		// parent and every ancestor.
		parentTask.addSubTask(this);
		// Must be set before saveToFile so the save goes to the root's file.
		_isSubTask = true;
		saveToFile();
	}

	/**
	 * Moves inline Base64 payloads out of attachment items into attachment files. This applies to
	 * each item that has no attachment id and non-empty data: images are decoded to a Bitmap and
	 * stored as PNG, and other items pass the Base64 text bytes on as is. Recurses into every
	 * group's item groups.
	 */
	private void populateAttachments(TaskDataItemContainer taskDataItemContainer) {
		if (taskDataItemContainer.getDataItems() != null) {
			for (TaskDataItem taskDataItem : taskDataItemContainer.getDataItems()) {
				if (taskDataItem instanceof AttachmentTaskDataItem) {
					AttachmentTaskDataItem attachmentTaskDataItem = (AttachmentTaskDataItem)taskDataItem;

					if (attachmentTaskDataItem.getAttachmentId() == null && !StringUtility.isNullOrEmpty(attachmentTaskDataItem.getBase64Data())) {
						try {
							byte[] byteArrayData = attachmentTaskDataItem.getBase64Data().getBytes();

							Attachment attachment;
							if (attachmentTaskDataItem instanceof ImageDataItem) {
								byte[] imageData = Base64.decode(byteArrayData, 0);
								Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
								attachment = addAttachment(bitmap);
							} else
								attachment = addAttachment(byteArrayData);

							// addAttachment(Bitmap) returns null on failure; the item then keeps
							// its inline data and no id.
							if (attachment == null)
								continue;

							// The inline data is cleared only after the file exists, so a failed
							// save leaves it in place.
							attachmentTaskDataItem.setBase64Data(null);
							attachmentTaskDataItem.setAttachmentId(attachment.getId());
						} catch (GeneralSecurityException ex) {
							ex.printStackTrace();
							//TODO Should we leave the data in the task if we can't create an attachment?	
						} catch (IOException ex) {
							ex.printStackTrace();
							//TODO Should we leave the data in the task if we can't create an attachment?
						}
					}
				}
			}
		}

		if (taskDataItemContainer.getGroups() != null) {
			for (TaskGroupDataItem taskGroupDataItem : taskDataItemContainer.getGroups()) {
				for (TaskItemGroup taskItemGroup : taskGroupDataItem.getItemGroups())
					populateAttachments(taskItemGroup);
			}
		}

		// The identity check means only a call on a task's own root data goes on into its
		// subtasks; recursion into groups does not. Each subtask then repeats this for its own
		// children.
		if (taskDataItemContainer == _taskWithData && getSubTasks() != null) {
			for (WorkingTask subTask : getSubTasks())
				subTask.populateAttachments(subTask._taskWithData);
		}
	}

	public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
		_taskCompletedSupport.registerListener(listener);
	}

	public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
		_taskCompletedSupport.unregisterListener(listener);
	}

	/**
	 * Replaces _taskWithData as a whole with the parsed result.
	 */
	private void createTaskData(String taskData) throws FailedToLoadTaskException {
		_taskWithData = TaskManager.getTaskStorageHandler().loadTaskWithData(taskData);
	}

	private void loadTaskData() throws FailedToLoadTaskException, GeneralSecurityException, IOException, AuthenticationException {
		String taskData = EncryptedDataSerialiser.load(getInProgressFilePath(_id));
		createTaskData(taskData);
	}

	/**
	 * Replaces the data with a new parse and pulls inline attachments out of it; it doesn't save.
	 */
	void update(String taskData) throws FailedToLoadTaskException {
		createTaskData(taskData);
		populateAttachments(_taskWithData);
	}

	/**
	 * Applies the JSON to this task, then to each ancestor's nested copy of it. Example for C
	 * under B under A: first B.data.getSubTask(C), then A.data.getSubTask(B).getSubTask(C). It
	 * then refreshes the child copies and saves through the root.
	 */
	public void save(JSONObject taskData) throws JSONException, IOException, GeneralSecurityException, FailedToSaveTaskException {
		_taskWithData.loadFromJson(taskData);

		if (_parent != null) {
			WorkingTask parent = _parent; //move through the tree upwards
			List<UUID> parentIdList = new ArrayList<UUID>(); //build reverse list of the ids (so when we loop through them, the top id is last)
			// Ids are inserted at the front, so the list always runs from the current ancestor's
			// child down to this task.
			parentIdList.add(0, getId());

			while (parent != null) {
				TaskWithData parentTwd = parent.getTaskWithData();

				for (UUID parentId : parentIdList) //now we have the list of parents, we can move down
					parentTwd = parentTwd.getSubTask(parentId);

				parentTwd.loadFromJson(taskData);

				parentIdList.add(0, parent.getId());
				parent = parent.getParent();
			}
		}

		//update subtasks too
		for (WorkingTask subTask : _subTasks) {
			// Removing first makes the child's current data replace any stale copy instead of
			// adding a duplicate.
			_taskWithData.removeSubTask(subTask.getId());
			_taskWithData.addSubTask(subTask.getTaskWithData());
		}

		saveToFile();
	}

	public void save() throws FailedToSaveTaskException, GeneralSecurityException, IOException, AuthenticationException {
		saveTaskData(false);
	}

	/**
	 * Attachment data is merged only on request, which complete and rollbackComplete make.
	 */
	protected void saveTaskData(boolean requestPopulateAttachments) throws FailedToSaveTaskException, IOException, GeneralSecurityException, AuthenticationException {
		if (requestPopulateAttachments)
			_taskWithData.mergeAttachmentData();

		saveToFile();
	}

	private void saveToFile() throws FailedToSaveTaskException, IOException, GeneralSecurityException {
		if (_isSubTask) {
			// Recurses up to the root, which serialises the whole tree including this subtask's
			// nested data.
			_parent.saveToFile();
			return;
		}

		String data = TaskManager.getTaskStorageHandler().getTaskWithDataAsString(_taskWithData);
		File filePath = getInProgressFilePath(_id);
		EncryptedDataSerialiser.save(data, filePath);
	}

	public JSONObject saveToJson() throws JSONException {
		return _taskWithData.saveToJson();
	}

	/**
	 * The time and form version are stamped before saving so the file holds them; listeners are
	 * told only after the save succeeds.
	 */
	public void complete() throws IOException, XmlPullParserException, UnknownFormException, FailedToSaveTaskException, GeneralSecurityException, AuthenticationException {
		_taskWithData.setCompletedAt(DateTime.now());
		_taskWithData.setFormVersion(getFormDefinition().getVersion());

		saveTaskData(true);

		if (_taskCompletedSupport.hasListeners())
			_taskCompletedSupport.fireEvent(new EventObject(this));
	}

	/**
	 * Clears only the completion time and saves again; checked failures come back as
	 * RuntimeException.
	 */
	public void rollbackComplete() {
		try {
			_taskWithData.setCompletedAt(null);
			saveTaskData(true);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	public void delete() {
		EventLog.addLogEntry(LogSeverity.Information, "Deleting working task ID " + _id);

		for (Attachment attachment : _taskWithData.getAttachments())
			attachment.delete();

		File file = getInProgressFilePath(_id);
		file.delete();
	}

	private static String getTaskFileName(UUID id) {
		return FileUtility.changeExtension(id.toString(), "task");
	}

	private static File getInProgressFilePath(UUID id) {
		return new File(TaskManager.getInProgressTasksDirectory(), getTaskFileName(id));
	}

	public WorkingTask getParent() {
		return _parent;
	}

	@Override
	public boolean getIsSubTask() {
		return _parent != null;
	}

	@Override
	public Attachment addAttachment(byte[] data) throws IOException, GeneralSecurityException {
		Attachment newAttachment = null;

		try {
			newAttachment = _taskWithData.addAttachment();
			String fileName = String.format("%1$s_%2$d.att", _id.toString(), newAttachment.getId());
			newAttachment.setFile(new File(TaskManager.getInProgressTasksDirectory(), fileName));
			saveAttachment(data, newAttachment.getFile());
			return newAttachment;
		} catch (IOException ex) {
			if (newAttachment != null)
				_taskWithData.removeAttachment(newAttachment.getId());

			throw ex;
		}
	}
	
	public Attachment addAttachment(OutputStream stream) {
		//todo implement .
		return null;
	}

	@Override
	public void deleteAttachment(int attachmentId) {
		Attachment attachment = _taskWithData.getAttachment(attachmentId);
		_taskWithData.removeAttachment(attachmentId);
		File file = attachment.getFile();
		if (file != null)
			file.delete();
	}

	public File getAttachmentFile(int attachmentId) {
		Attachment attachment = _taskWithData.getAttachment(attachmentId);
		return attachment.getFile();
	}

	/**
	 * Flag 0 is Android's default Base64 encoding; the encoded text is then encrypted to the file.
	 */
	private void saveAttachment(byte[] data, File file) throws IOException, GeneralSecurityException {
		String attachmentData = Base64.encodeToString(data, 0);
		EncryptedDataSerialiser.save(attachmentData, file);
	}

	@Override
	public DateTime getCreatedAt() {
		return _taskWithData.getCreatedAt();
	}

	@Override
	public ITaskEnvironment getEnvironment() {
		// Returns a new environment instance on each call.
		return new TaskEnvironment();
	}

	@Override
	public IFormDefinition getFormDefinition() throws UnknownFormException, XmlPullParserException, IOException {
		if (_formDefinition == null)
			_formDefinition = FormManager.getInstance().getFormDefinition(getFormTypeId());

		return _formDefinition;
	}
	
	public void setFormDefinition(IFormDefinition formDefinition) {
		_formDefinition = formDefinition;
	}

	@Override
	public UUID getFormTypeId() {
		return _taskWithData.getFormTypeId();
	}
	
	@Override
	public String getFormTypeName() { 
		return _taskWithData.getFormTypeName();
	}

	@Override
	public UUID getId() {
		return _id;
	}
	
	@Override
	public boolean getIsScheduled() {
		return _taskWithData.getIsScheduled();
	}
	
	@Override
	public boolean isMandatory() {
		return _taskWithData.isMandatory();
	}
	
	@Override
	public String getUserName() {
		return _taskWithData.getUserName();
	}

	public boolean getIsNew() {
		return _isNew;
	}

	/**
	 * Joins the display values of the form's name fields in order, with single spaces, and skips
	 * fields not found. For example, "Ann" and "Lee" give "Ann Lee". An unscheduled task with no
	 * name gets the localised default; a scheduled one may return "".
	 */
	String buildTaskName() throws UnknownFormException, XmlPullParserException, IOException {
		Collection<String> fieldNames = getFormDefinition().getNameFields();
		String taskName = "";

		if (fieldNames != null) {
			StringBuilder taskNameBuilder = new StringBuilder();

			for (String fieldName : fieldNames) {
				TaskDataItem taskDataItem = _taskWithData.findItem(fieldName);

				if (taskDataItem != null)
					taskNameBuilder.append(taskDataItem.getDisplayValue()).append(" ");
			}

			// Cuts off the trailing space left by the last append.
			taskName = taskNameBuilder.length() > 0 ? taskNameBuilder.substring(0, taskNameBuilder.length() - 1) : taskNameBuilder.toString();

			taskName = taskName.trim();
		}
		
		boolean isScheduled = getIsScheduled();
		
		if (!isScheduled && StringUtility.isNullOrEmpty(taskName))
			taskName = ApplicationBase.getGlobalContext().getString(R.string.business_unscheduled_task);
		
		return taskName;
	}

	public UUID getTaskWithDataId() {
		return _taskWithData.getId();
	}

	public TaskWithData getTaskWithData() {
		return _taskWithData;
	}

	public List<WorkingTask> getSubTasks() {
		return _subTasks;
	}

	/**
	 * Adds the child to this task, then walks up the ancestors as save(JSONObject) does, putting
	 * the child's data into each ancestor's nested copy of this task; it does not save.
	 */
	public void addSubTask(WorkingTask workingTask) {
		//add it to our list of sub tasks
		_subTasks.add(workingTask);
		//add it to our task with data linked to this task
		_taskWithData.addSubTask(workingTask.getTaskWithData());

		if (_parent != null) { //if we have a parent
			WorkingTask parent = _parent; //move through the tree upwards
			List<UUID> parentIdList = new ArrayList<UUID>(); //build reverse list of the ids (so when we loop through them, the top id is last)
			parentIdList.add(0, getId());

			while (parent != null) {
				TaskWithData parentTwd = parent.getTaskWithData();

				for (UUID parentId : parentIdList) //now we have the list of parents, we can move down
					parentTwd = parentTwd.getSubTask(parentId);

				parentTwd.removeSubTask(workingTask.getTaskWithDataId()); //in case it already exists
				parentTwd.addSubTask(workingTask.getTaskWithData());

				parentIdList.add(0, parent.getId());
				parent = parent.getParent();
			}
		}
	}

	public void removeSubTask(WorkingTask workingTask) {
		// Changes only this task's own list and data, and does not save.
		_subTasks.remove(workingTask);
		_taskWithData.removeSubTask(workingTask.getId());
	}

	public void updateData(JSONObject data) throws JSONException {
		_taskWithData.updateFromJson(data);
	}

	@Override
	public Element createTaskXml(Element element) {
		Document document;
		try {
			document = element.getOwnerDocument();
			Element elementTask =document.createElement("Task");
			elementTask.appendChild(element);
			
			elementTask.setAttribute("id",_taskWithData.getId().toString());
			elementTask.setAttribute("userName",getUserName());
			elementTask.setAttribute("formTypeId",getFormTypeId().toString());
			elementTask.setAttribute("formTypeName", getFormTypeName());
			elementTask.setAttribute("isScheduled", Boolean.toString(getIsScheduled()));
			elementTask.setAttribute("createdAt", getCreatedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
			elementTask.setAttribute("formVersion", Integer.toString(getFormDefinition().getVersion()));
			// parentTaskId is written only when this task has a parent.
			if (getParent()!=null) //Set the parent id
			{
				elementTask.setAttribute("parentTaskId", _parent.getId().toString());
			}
			
			return elementTask;
		} catch (UnknownFormException ex) {
			throw new RuntimeException(ex);
		} catch (XmlPullParserException ex) {
			throw new RuntimeException(ex);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Re-encodes the image as PNG and stores it through addAttachment(byte[]); it returns null if
	 * that fails, which populateAttachments relies on.
	 */
	public Attachment addAttachment(Bitmap image) {
		Attachment newItem = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();


		try {
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] data = baos.toByteArray();
			newItem = addAttachment(data);

		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			//TODO Should we leave the image on the task if we couldn't create the data for the attachment?	
		} catch (IOException e) {
			e.printStackTrace();
			//TODO Should we leave the image on the task if we couldn't create the data for the attachment?	
		}

		return newItem;
	}

	@Override
	public Attachment getAttachment(int id) {
		return _taskWithData.getAttachment(id);
	}
	
	protected boolean isNew() {
		return _isNew;
	}

	public Collection<TaskFlag> getFlags() {
		return _taskWithData.getFlags();
	}
}
