/*
 * Supplies the environment values a task reads. Shared-storage lookups come from the SharedStorage
 * singleton, and the user name and display name come from the authenticator's current credentials,
 * which are read again on every call rather than cached.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.SharedStorage;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.forms.ITaskEnvironment;

public class TaskEnvironment implements ITaskEnvironment {

    @Override
    public String getUserProperty(String key) {
        throw new IllegalAccessError("Method not implemented");
    }

    @Override
    public String getSharedStorageValue(String key) {
        return SharedStorage.Instance.GetValue(key);
    }

    @Override
    public String getUserName() {
        return NewAuthenticator.getInstance().getCurrentCredentials().getUserName();
    }

    @Override
    public String getUserDisplayName() {
        return NewAuthenticator.getInstance().getCurrentCredentials().getDisplayName();
    }

}
