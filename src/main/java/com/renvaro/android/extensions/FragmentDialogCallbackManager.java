/*
 * Keeps pending dialog callbacks keyed by a random UUID and holds each one only by weak reference,
 * so a registered activity or fragment can still be collected. DialogHelper registers a callback
 * with addCallback and stores the UUID in the dialog's arguments. When a button is clicked, the
 * dialog calls onDialogResult with that UUID, which delivers the result once and drops the entry.
 * Every list access locks on the list itself.
 */
package com.renvaro.android.extensions;

import android.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"Convert2Lambda", "unused"})
public class FragmentDialogCallbackManager {
    private static class FragmentDialogCallbackDefinition {
        private WeakReference<FragmentDialogCallbackIfc> callbackRef;
        private UUID requestID;

        public FragmentDialogCallbackDefinition(FragmentDialogCallbackIfc callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.requestID = UUID.randomUUID();
        }
    }

    private static final List<FragmentDialogCallbackDefinition> pendingCallbacks = new ArrayList<>();

    public static UUID addCallback(FragmentDialogCallbackIfc callback) {
        synchronized (pendingCallbacks) {
            FragmentDialogCallbackDefinition def = new FragmentDialogCallbackDefinition(callback);
            pendingCallbacks.add(def);
            // Each registration also prunes entries whose targets were collected, so abandoned
            // dialogs do not make the list grow.
            manageCallbacks();
            return def.requestID;
        }
    }

    private static void manageCallbacks() {
        synchronized (pendingCallbacks) {
            for (Iterator<FragmentDialogCallbackDefinition> i = pendingCallbacks.iterator(); i.hasNext(); ) {
                FragmentDialogCallbackDefinition item = i.next();
                if (item.callbackRef.get() == null) {
                    i.remove();
                }
            }
        }
    }

    public static void onDialogResult(DialogFragment dialogFragment, int tag, UUID uuid, boolean result) {
        List<FragmentDialogCallbackDefinition> callbacks = new ArrayList<>();
        synchronized (pendingCallbacks) {
            // Delivers from a copy, so callbacks run without the lock and may register new dialogs
            // without disturbing this loop.
            callbacks.addAll(pendingCallbacks);
        }
        for (FragmentDialogCallbackDefinition cbdef : callbacks) {
            FragmentDialogCallbackIfc callback = cbdef.callbackRef.get();
            if (cbdef.requestID.equals(uuid)) {
                // If the target was collected the result is dropped, but the entry is still
                // removed below.
                if (callback != null) {
                    if (result == true) {
                        callback.onDialogFragmentPositiveResult(dialogFragment, tag);
                    } else {
                        callback.onDialogFragmentNegativeResult(dialogFragment, tag);
                    }
                }
                synchronized (pendingCallbacks) {
                    // Removing the entry after delivery makes each UUID fire at most once.
                    pendingCallbacks.remove(cbdef);
                }
            }
        }
    }

}
