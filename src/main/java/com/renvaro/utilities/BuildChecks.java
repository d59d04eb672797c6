package com.renvaro.utilities;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;

/**
 * Build type checks.
 */
public final class BuildChecks {

    private BuildChecks() {
    }

    /**
     * True when the installed application is debuggable. The application context holds the answer,
     * so the given context is not consulted.
     */
    public static boolean isDebugVersion(Context context) {
        return ApplicationBase.isDebuggable();
    }
}
