/*
 * Lists TaskUpdateInfo items as a SOAP array. The three overrides give the base collection the
 * item class, the element name and the namespace, all taken from TaskUpdateInfo's constants. The
 * default container name is ArrayOfTaskUpdateInfo, and the second constructor lets callers pick
 * another.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class TaskUpdateInfoCollection extends WcfSoapObjectCollection<TaskUpdateInfo> {

	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return TaskUpdateInfo.class;
	}

	@Override
	protected String getItemName() {
		return TaskUpdateInfo.MappingName;
	}

	@Override
	protected String getItemNamespace() {
		return TaskUpdateInfo.Namespace;
	}
 
	static final String MappingName = "ArrayOfTaskUpdateInfo";
	public TaskUpdateInfoCollection() {
		super(MappingName);
	}

	public TaskUpdateInfoCollection(String mappingName) {
		super(mappingName);
	}
}
