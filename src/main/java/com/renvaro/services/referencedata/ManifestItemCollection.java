/*
 * Wraps a list of ManifestItem objects as an ArrayOfManifestItem element in the tempuri namespace,
 * while its items keep ManifestItem's own name and namespace. The second constructor and
 * addMapping take a collection name, so the same type can be used under another element name.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class ManifestItemCollection extends WcfSoapObjectCollection<ManifestItem>
{
	private static final String _name = "ArrayOfManifestItem";
	private static final String _namespace = "http://tempuri.org/";

	public ManifestItemCollection()
	{
		super(_namespace, _name);
	}

	public ManifestItemCollection(String name)
	{
		super(_namespace, name);
	}

	@Override
	protected Class<? extends WcfSoapObject> getItemType()
	{
		return ManifestItem.class;
	}

	final static void addMapping(WcfSoapEnvelope envelope, String collectionName)
	{
		envelope.addMapping(_namespace, collectionName, ManifestItemCollection.class);
	}

	@Override
	protected String getItemName()
	{
		return ManifestItem.Name;
	}

	@Override
	protected String getItemNamespace()
	{
		return ManifestItem.Namespace;
	}
}
