package com.renvaro.forms.controls.treeview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaro.business.forms.datasources.DataTree;
import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.business.forms.datasources.DataTreeItemSet;
import com.renvaro.formcontrols.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a data tree one set per list. Tapping an item marks it as the choice when it has a value,
 * and opens its children when it has some; the up button returns to the set holding the current
 * one. OK is enabled once an item with a value has been chosen.
 */
public class TreePickerDialog extends Dialog {
	private String title;
	private DataTreeItemSet currentSet;
	private DataTreeItem chosenItem;
	private OnTreeSelectionListener callback;

	/**
	 * With a selected item the dialog opens on the set holding it, otherwise on the root.
	 */
	public TreePickerDialog(Context context, String title,
			DataTree datasource,
			DataTreeItem selectedValue,
			OnTreeSelectionListener callback) {
		super(context);
		this.callback = callback;
		// A null title falls back to the tree's own name.
		this.title = (title == null) ? datasource.getName() : title;
		this.chosenItem = selectedValue;
		this.currentSet = (selectedValue == null) ? datasource.getRoot() : selectedValue.getParent();

		setTitle(this.title);
		setContentView(R.layout.element_tree_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		ListView listView = (ListView) findViewById(R.id.list_treeitems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemTapped(currentSet.get(position));
			}
		});

		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onTreeItemSelected(chosenItem);
				TreePickerDialog.this.dismiss();
			}
		});

		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TreePickerDialog.this.dismiss();
			}
		});

		findViewById(R.id.button_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSet(currentSet.getParent().getParent());
			}
		});

		showSet(currentSet);
	}

	private void onItemTapped(DataTreeItem item) {
		if (item.hasValue()) {
			chosenItem = item;
		}
		if (item.hasChildren()) {
			showSet(item.getChildItems());
		} else {
			showSet(currentSet);
		}
	}

	/**
	 * Lists the set's item names, checking the chosen item if it is among them. A tree with no
	 * items has a null root and shows an empty list.
	 */
	private void showSet(DataTreeItemSet set) {
		currentSet = set;

		List<String> names = new ArrayList<String>();
		if (set != null) {
			for (DataTreeItem item : set) {
				names.add(item.getName());
			}
		}
		ListView listView = (ListView) findViewById(R.id.list_treeitems);
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_single_choice, names));

		boolean atTop = (set == null || set.isRoot());
		if (set != null) {
			int chosenPosition = set.indexOf(chosenItem);
			if (chosenPosition >= 0) {
				listView.setItemChecked(chosenPosition, true);
			}
		}

		// The title shows the item whose children are listed, or the dialog title at the top.
		TextView titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(atTop ? title : set.getParent().getName());

		findViewById(R.id.button_up).setEnabled(!atTop);
		findViewById(R.id.button_ok).setEnabled(chosenItem != null);
	}
}
