/*
 * Configures the generic collection serializer for UserMessage arrays: UserMessageCollection is
 * the container class, UserMessage the element class, and the element name is UserMessage. The
 * collection name and namespace are fixed at construction. With no arguments they are
 * ArrayOfUserMessage and MessagingServiceClient.MessagingNamespace, and the one-argument
 * constructor replaces only the name.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class UserMessageCollectionSerializer extends WcfSoapObjectCollectionSerializer<UserMessage> {
    private final String _collectionName;
    private final String _collectionNamespace;

    public UserMessageCollectionSerializer() {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName      = "ArrayOfUserMessage";
    }

    public UserMessageCollectionSerializer(String arrayName) {
        this._collectionNamespace = MessagingServiceClient.MessagingNamespace;
        this._collectionName      = arrayName;
    }

    public UserMessageCollectionSerializer(String ns, String arrayName) {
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
    protected Class<? extends WcfSoapObjectCollection<UserMessage>> getCollectionType() {
        return UserMessageCollection.class;
    }

    @Override
    protected String getItemNamespace() {
        // The item namespace stays MessagingServiceClient.MessagingNamespace even when the
        // three-argument constructor sets a different collection namespace.
        return MessagingServiceClient.MessagingNamespace;
    }

    @Override
    protected Class<UserMessage> getItemType() {
        return UserMessage.class;
    }

    @Override
    protected String getItemName() {
        return UserMessage.Name;
    }
}
