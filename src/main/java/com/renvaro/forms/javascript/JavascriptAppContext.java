package com.renvaro.forms.javascript;

import android.content.Context;

/**
 * Represents an application context for the javascript evaluator.
 */
public class JavascriptAppContext {

    /**
     * All four fields are set only in the constructor and have no setters, so a context keeps the
     * same providers for its whole life.
     */
    private Context context;
    private IUserPropertiesProvider propertiesProvider;
    private IUserInfoProvider userInfoProvider;
    private ITaskEnvironmentProvider taskEnvironmentProvider;


    /**
     * Creates a new JavascriptAppContext.
     *
     * @param context The actual application context.
     */
    public JavascriptAppContext(Context context, IUserPropertiesProvider userProperties, IUserInfoProvider userInfo, ITaskEnvironmentProvider taskEnvironmentProvider ) {
        // Arguments are stored as given with no null checks, and the getters return exactly what
        // was passed, including null.
        this.context = context;
        this.propertiesProvider = userProperties;
        this.userInfoProvider = userInfo;
        this.taskEnvironmentProvider = taskEnvironmentProvider;
    }

    /**
     * Gets the class that can provide user-properties.
     *
     * @return The IUserPropertiesProvider used to retrieve user-properties.
     */
    public IUserPropertiesProvider getPropertiesProvider() {
        return propertiesProvider;
    }

    /**
     * Gets the class that can give information about the user.
     *
     * @return The IUserInfoProvider used to retrieve information about the user.
     */
    public IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    /**
     * Gets the class that can give information about the task environment.
     *
     * @return The ITaskEnvironmentProvider used to retrieve information about the environment.
     */
    public ITaskEnvironmentProvider getTaskEnvironmentProvider() {
        return taskEnvironmentProvider;
    }

    /**
     * Retrieves the application context.
     *
     * @return The application context.
     */
    public Context getContext() {
        // Returns the Context as passed. Nothing converts it to the application context.
        return context;
    }

}
