package com.renvaro.android.extensions;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base AppCompat activity: reports its life cycle to the ApplicationBase hooks and gives code and
 * hosted fragments one shared DialogHelper.
 */
public class ActivityBase extends AppCompatActivity implements FirstTouchActivity {

    private DialogHelper _dialogHelper;

    /**
     * The created hook runs before super.onCreate, unlike the others, which run after the matching
     * super call (as in FragmentActivityBase).
     */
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

    /**
     * Dialog results reach this activity only if it implements FragmentDialogCallbackIfc.
     */
    @Override
    public DialogHelper getDialogHelper() {
        if (_dialogHelper == null) {
            _dialogHelper = new DialogHelper(this);
        }
        return _dialogHelper;
    }

    @Override
    public ActionBarHelper getActionBarHelper() {
        return new ActionBarHelper();
    }
}
