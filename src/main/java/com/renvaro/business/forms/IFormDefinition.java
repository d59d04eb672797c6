/*
 * Read-only view of a form definition: its identity, version, name fields and key fields.
 */
package com.renvaro.business.forms;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface IFormDefinition {

    UUID getId();

    String getName();

    int getVersion();

    Collection<String> getNameFields();

    List<KeyField> getKeyFields();
}
