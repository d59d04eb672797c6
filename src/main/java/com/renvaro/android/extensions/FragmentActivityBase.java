/*
 * Activity base that reports its create, resume, pause and destroy events to the ApplicationBase
 * hooks. The application object must be an ApplicationBase subclass, or the casts fail.
 */
package com.renvaro.android.extensions;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

@SuppressWarnings("unused")
public class FragmentActivityBase extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((ApplicationBase) this.getApplicationContext()).onFTActivityCreated(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ApplicationBase) this.getApplicationContext()).onFTActivityDestroyed(this);
    }
}
