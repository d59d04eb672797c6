package com.renvaro.android.extensions;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ActivityBase with the list members of a ListActivity. The content view must hold a ListView with
 * the id @android:id/list.
 */
public class ListActivityBase extends ActivityBase {

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }
}
