/*
 * Configures the generic collection serializer for UserMessageStatus arrays:
 * UserMessageStatusCollection is the container class, UserMessageStatus the element class, and the
 * element name is UserMessageStatus. The collection name and namespace are fixed at construction.
 * With no arguments they are ArrayOfUserMessageStatus and
 * MessagingServiceClient.MessagingNamespace, and the one-argument constructor replaces only the
 * name.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class UserMessageStatusCollectionSerializer extends WcfSoapObjectCollectionSerializer<UserMessageStatus> {
    private final String _collectionName;
    private final String _collectionNamespace;

    public UserMessageStatusCollectionSerializer() {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName      = "ArrayOfUserMessageStatus";
    }

    public UserMessageStatusCollectionSerializer(String arrayName) {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName      = arrayName;
    }

    public UserMessageStatusCollectionSerializer(String ns, String arrayName) {
        this._collectionNamespace = ns;
        this._collectionName      = arrayName;
    }

    @Override
    protected String getCollectionNamespace() {
        return this._collectionNamespace;
    }

    @Override
    protected String getCollectionName() {
        return this._collectionName;
    }

    @Override
    protected Class<? extends WcfSoapObjectCollection<UserMessageStatus>> getCollectionType() {
        // Returns UserMessageStatusCollection, not UserMessageStatusArray, even though both use
        // the name ArrayOfUserMessageStatus by default.
        return UserMessageStatusCollection.class;
    }

    @Override
    protected String getItemNamespace() {
        return MessagingServiceClient.MessagingNamespace;
    }

    @Override
    protected Class<UserMessageStatus> getItemType() {
        return UserMessageStatus.class;
    }

    @Override
    protected String getItemName() {
        return UserMessageStatus.Name;
    }
}
