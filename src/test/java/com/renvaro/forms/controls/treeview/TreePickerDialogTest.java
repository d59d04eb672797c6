/*
 * Shows a TreePickerDialog over a bare activity, with a DataTree read from a raw resource. The
 * dialog's list is clicked by position to go down, back up and across the tree. The callback given
 * to the constructor stores the chosen item in picked. Selecting an item does not call it; only
 * pressing OK does, after which the dialog is closed.
 */
package com.renvaro.forms.controls.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.renvaro.business.forms.datasources.DataTree;
import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.PlainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlainApplication.class)
public class TreePickerDialogTest {
    /**
     * Set only by the dialog's callback, so it stays null until an item is confirmed.
     */
    private DataTreeItem picked;

    @Test
    public void drillsDownAndBackUpAndHandsOnTheChosenItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TreePickerDialog dialog = new TreePickerDialog(activity, null, new DataTree(R.raw.test_treedata), null,
                item -> picked = item);
        dialog.show();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) dialog.findViewById(R.id.list_treeitems);

        // Areas > Bathroom > Toilet (a value with children of its own), then up, then Shower.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(0);
        // After two clicks the list shows Toilet's own children.
        assertEquals("Will not flush", list.getItemAtPosition(0));
        dialog.findViewById(R.id.button_up).performClick();
        // The up button returns to the level that lists Toilet first.
        assertEquals("Toilet", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(1);
        // Clicking an item only selects it; nothing reaches the callback yet.
        assertNull(picked);

        dialog.findViewById(R.id.button_ok).performClick();
        // The callback receives the selected item, whose value is checked here.
        assertEquals("BTH-SHW", picked.getValue());
        // Pressing OK also closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
