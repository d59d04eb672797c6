/*
 * Lets the user walk a tree of doorstep schedules one level at a time, optionally pick a location
 * for the chosen item, and confirm the result. All navigation goes through updateViewToNewLevel.
 * It stores the node and level, asks the datasource for that node's children at that level, and
 * picks a mode from the answer: a child list, a location list or a confirmation summary. List
 * clicks and the up button only change the mode, node, level or location, then call it again. OK
 * hands the chosen schedule and location value to the OnDoorstepSelectionListener; cancel closes
 * without calling it.
 */
package com.renvaro.forms.controls.doorstep;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.business.forms.datasources.DataList;
import com.renvaro.business.forms.datasources.DoorstepScheduleItem;
import com.renvaro.business.forms.datasources.DoorstepScheduleItemSet;
import com.renvaro.business.forms.datasources.DoorstepSchedules;
import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.ResourceOrAssetFileRetriever;

import java.util.List;

public class DoorstepPickerDialog extends Dialog {
	/**
	 * Background put on a tapped row just before the list is rebuilt; setListItems clears it again
	 * for each row it draws.
	 */
	private static final int SELECTION_COLOUR = 0xa0ff8000;

	/**
	 * List entry for setListItems. toString gives the label that the ArrayAdapter writes into the
	 * text view, and image, which may be null, fills the icon.
	 */
	private class ImageAndTitlePair {
		@Override
		public String toString() {
			return label;
		}

		private String label;
		private Drawable image;
	}

	private class SelectionHolder {
		public Integer value = null;
	}

	/**
	 * Which panel is shown. TREE lists children, LOCATION lists location names, and CONFIRMATION
	 * hides the list, shows the summary and enables OK.
	 */
	private enum SelectionMode {
		TREE, LOCATION, CONFIRMATION
	}

	/**
	 * 1-based level passed to getChildren and the display-name lookups; the up button is enabled
	 * only above 1.
	 */
	private int currentLevel = 1;
	private ListView listView;
	private Context context;

	private String title;
	/**
	 * Node whose children are listed, or in CONFIRMATION the item to return; starts as the value
	 * passed in, which may be null.
	 */
	private DoorstepScheduleItem selectedSchedule;
	/**
	 * Location picked in LOCATION mode. It is reset to null whenever a child list is shown or the
	 * up button steps back from the confirmation to the location list.
	 */
	private NameValuePair selectedLocation = null;
	private OnDoorstepSelectionListener callback;
	private DoorstepSchedules datasource;
	private SelectionMode currentMode = SelectionMode.TREE;

	/**
	 * Falls back to the default title resource when title is null. The layout is set here so the
	 * views looked up in onCreate already exist.
	 */
	public DoorstepPickerDialog(Context context, String title,
			DoorstepSchedules datasource,
			DoorstepScheduleItem selectedValue,
			OnDoorstepSelectionListener callback) {
		super(context);
		this.context = context;
		this.datasource = datasource;
		this.callback = callback;
		if (title == null) {
			final Resources resources = context.getResources();
			title = resources.getString(R.string.doorstep_default_dlg_title);
		}
		this.title = title;

		if (selectedValue != null) {
			this.selectedSchedule = selectedValue;
		}

		setTitle(title);
		setContentView(R.layout.element_doorstep_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stretches the dialog window to fill the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		listView = (ListView) this.findViewById(R.id.list_treeitems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The child list is fetched again with the same node and level that built the
				// rows, so position indexes the same set. The tapped child becomes the node one
				// level deeper; for example, row 2 at level 1 leads to that child at level 2.
				if (currentMode == SelectionMode.TREE) {
					view.setBackgroundColor(SELECTION_COLOUR);
					DoorstepScheduleItemSet t = datasource.getItems()
							.getChildren(selectedSchedule, currentLevel);
					updateViewToNewLevel(t.get(position), currentLevel + 1);
				}

				else if (currentMode == SelectionMode.LOCATION) {
					view.setBackgroundColor(SELECTION_COLOUR);
					// getLocationPairs reads the same data list as getLocationNames, so the row
					// position matches the pair. This node had no children and now has a location,
					// so re-entering the same node and level falls through to the confirmation.
					List<NameValuePair> nv = getLocationPairs(selectedSchedule);
					selectedLocation = nv.get(position);
					updateViewToNewLevel(selectedSchedule, currentLevel);
				}

				else if (currentMode == SelectionMode.CONFIRMATION) {
					// no action at this point
				}
			}
		});

		(this.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						String nv;

						// The listener gets the location's value, not its displayed name, or null
						// when no location was picked; the dialog closes after the callback
						// returns.
						nv = (selectedLocation == null) ? null
								: selectedLocation.getValue();

						callback.onDoorstepItemSelected(selectedSchedule, nv);
						DoorstepPickerDialog.this.dismiss();
					}
				});

		(this.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancel closes the dialog without calling the listener.
						DoorstepPickerDialog.this.dismiss();
					}
				});

		ImageButton b = this.findViewById(R.id.button_up);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickUpButton(v);
			}
		});

		// Draws the first panel from the initial node at level 1.
		updateViewToNewLevel(selectedSchedule, currentLevel);
	}

	/**
	 * From a confirmation whose node needs a location, clears the choice and goes back to the
	 * location list at the same level. Every other case returns to TREE and asks for the same
	 * node's children one level up; for example, level 3 becomes level 2.
	 */
	public void onClickUpButton(View v) {
		if (currentMode == SelectionMode.CONFIRMATION) {
			if (selectedSchedule.isLocationRequired()) {
				currentMode = SelectionMode.LOCATION;
				selectedLocation = null;
				updateViewToNewLevel(selectedSchedule, currentLevel);
				return;
			}

			else {
				currentMode = SelectionMode.TREE;
			}
		}

		else if (currentMode == SelectionMode.LOCATION) {
			currentMode = SelectionMode.TREE;
		}

		updateViewToNewLevel(selectedSchedule, currentLevel - 1);
	}

	private void updateViewToNewLevel(DoorstepScheduleItem node, int level) {
		final TextView title = this.findViewById(R.id.text_title);
		final View doorstepView = this.findViewById(R.id.doorstep_list_view);
		final View confirmationView = this
				.findViewById(R.id.doorstep_confirmation_view);

		// Node and level are stored first, because the branches and the title below read the
		// fields, not the arguments.
		currentLevel = level;
		selectedSchedule = node;
		ListView lv = (ListView) this.findViewById(R.id.list_treeitems);
		View okButton = this.findViewById(R.id.button_ok);
		ImageButton upButton = this.findViewById(R.id.button_up);

		upButton.setEnabled(currentLevel > 1);

		DoorstepScheduleItemSet nodes = datasource.getItems().getChildren(
				selectedSchedule, currentLevel);

		// A non-null child set means the node can still be expanded, so a list is shown and OK
		// stays disabled until no children remain.
		if (nodes != null) {
			currentMode = SelectionMode.TREE;
			selectedLocation = null;
			// Labels and image names are taken for the given level; a null or empty image name
			// leaves the row without an icon.
			ImageAndTitlePair items[] = new ImageAndTitlePair[nodes.size()];
			int i = 0;
			for (DoorstepScheduleItem n : nodes) {
				final ImageAndTitlePair image = new ImageAndTitlePair();
				image.label = n.getDisplayName(level);
				String tag = n.getDisplayImageName(level);
				image.image = StringUtility.isNullOrEmpty(tag) ? null
						: ResourceOrAssetFileRetriever.getImage(tag,
                                getOwnerActivity());
				items[i++] = image;
			}

			okButton.setEnabled(false);
			setListItems(context, lv, items);
		}

		else if (selectedSchedule.isLocationRequired()
				&& selectedLocation == null) {
			// Reached only when there are no children and the node needs a location that is not
			// yet picked. The rows carry names only, and the click handler uses the row position
			// to pick the pair.
			currentMode = SelectionMode.LOCATION;
			String names[] = getLocationNames(selectedSchedule);

			final ImageAndTitlePair items[] = new ImageAndTitlePair[names.length];
			int i = 0;
			for (String name : names) {
				ImageAndTitlePair image = new ImageAndTitlePair();
				image.label = name;
				image.image = null;
				items[i++] = image;
			}

			setListItems(context, lv, items);
			okButton.setEnabled(false);
		}

		else {
			// No children and no pending location, so the summary is shown.
			currentMode = SelectionMode.CONFIRMATION;

			final TextView level1 = this
					.findViewById(R.id.doorstep_level1);
			final TextView level2 = this
					.findViewById(R.id.doorstep_level2);
			final TextView level3 = this
					.findViewById(R.id.doorstep_level3);
			final TextView level4 = this
					.findViewById(R.id.doorstep_level4);
			final TextView level5 = this
					.findViewById(R.id.doorstep_level5);

			final ImageView level1Img = this
					.findViewById(R.id.doorstep_level1_img);
			final ImageView level2Img = this
					.findViewById(R.id.doorstep_level2_img);
			final ImageView level3Img = this
					.findViewById(R.id.doorstep_level3_img);
			final ImageView level4Img = this
					.findViewById(R.id.doorstep_level4_img);
			final ImageView level5Img = this
					.findViewById(R.id.doorstep_level5_img);
			final TextView location = this
					.findViewById(R.id.doorstep_location);
			final View locationRow = this
					.findViewById(R.id.doorstep_location_row);

			final View level1Row = this
					.findViewById(R.id.doorstep_level1_row);
			final View level2Row = this
					.findViewById(R.id.doorstep_level2_row);
			final View level3Row = this
					.findViewById(R.id.doorstep_level3_row);
			final View level4Row = this
					.findViewById(R.id.doorstep_level4_row);
			final View level5Row = this
					.findViewById(R.id.doorstep_level5_row);

			// Rows 1 to deepestLevel are shown with that level's text and image, and the rest are
			// hidden. For example, deepestLevel 3 shows rows 1 to 3 and hides 4 and 5; 0 or less
			// hides all five.
			int deepestLevel = selectedSchedule.getDeepestLevel();

			if (deepestLevel >= 1) {
				level1Row.setVisibility(View.VISIBLE);
				level1.setText(selectedSchedule.getLevel1());
				setDrawable(level1Img, selectedSchedule.getLevel1Image());
			}

			else {
				level1Row.setVisibility(View.GONE);
			}

			if (deepestLevel >= 2) {
				level2Row.setVisibility(View.VISIBLE);
				level2.setText(selectedSchedule.getLevel2());
				setDrawable(level2Img, selectedSchedule.getLevel2Image());
			}

			else {
				level2Row.setVisibility(View.GONE);
			}

			if (deepestLevel >= 3) {
				level3Row.setVisibility(View.VISIBLE);
				level3.setText(selectedSchedule.getLevel3());
				setDrawable(level3Img, selectedSchedule.getLevel3Image());
			}

			else {
				level3Row.setVisibility(View.GONE);
			}

			if (deepestLevel >= 4) {
				level4Row.setVisibility(View.VISIBLE);
				level4.setText(selectedSchedule.getLevel4());
				setDrawable(level4Img, selectedSchedule.getLevel4Image());
			}

			else {
				level4Row.setVisibility(View.GONE);
			}

			if (deepestLevel >= 5) {
				level5Row.setVisibility(View.VISIBLE);
				level5.setText(selectedSchedule.getLevel5());
				setDrawable(level5Img, selectedSchedule.getLevel5Image());
			}

			else {
				level5Row.setVisibility(View.GONE);
			}

			// The location row appears only when a location was picked.
			locationRow
					.setVisibility((selectedLocation == null) ? View.GONE
							: View.VISIBLE);

			if (selectedLocation != null) {
				location.setText(selectedLocation.getName());
			}

			okButton.setEnabled(true);
		}

		// The list panel and the summary panel are always opposite in visibility.
		doorstepView
				.setVisibility(currentMode == SelectionMode.CONFIRMATION ? View.GONE
						: View.VISIBLE);
		confirmationView
				.setVisibility(currentMode == SelectionMode.CONFIRMATION ? View.VISIBLE
						: View.GONE);

		if (currentMode == SelectionMode.LOCATION) {
			title.setText(R.string.doorstep_select_location);
		}

		else if (currentMode == SelectionMode.CONFIRMATION) {
			title.setText(R.string.doorstep_confirmation);
		}

		else {
			// In TREE mode the top level shows the dialog's own title. Deeper levels show the
			// node's full display name for currentLevel - 1; for example, level 3 uses 2.
			if (selectedSchedule == null || currentLevel == 1) {
				title.setText(this.title);
			}

			else {
				title.setText(selectedSchedule.getFullDisplayName(currentLevel - 1));
			}
		}
	}

	/**
	 * A null or empty tag clears the image; otherwise the image is loaded through
	 * ResourceOrAssetFileRetriever using the owner activity.
	 */
	private void setDrawable(ImageView img, String imageTag) {
		if (StringUtility.isNullOrEmpty(imageTag)) {
			img.setImageDrawable(null);
		}

		else {
			img.setImageDrawable(ResourceOrAssetFileRetriever.getImage(imageTag,
                    getOwnerActivity()));
		}
	}

	/**
	 * Builds a fresh DataList from the node's location data on each call; its item order must
	 * match getLocationNames so that row positions line up.
	 */
	private List<NameValuePair> getLocationPairs(DoorstepScheduleItem node) {
		DataList list = new DataList(node.getLocationDataList());
		return list.getItems();
	}

	/**
	 * Extracts just the display names, in list order, for the location rows.
	 */
	private String[] getLocationNames(DoorstepScheduleItem node) {
		DataList dataList = new DataList(node.getLocationDataList());
        List<NameValuePair> pairs = dataList.getItems();
		String names[] = new String[pairs.size()];
		for (int i = 0; i < pairs.size(); i++) {
			names[i] = pairs.get(i).getName();
		}

		return names;
	}

	/**
	 * Replaces the list's adapter with one backed by the given array, so the old rows and their
	 * highlight disappear.
	 */
	@SuppressWarnings("unchecked")
	static void setListItems(
			Context context,
			AdapterView<ListAdapter> listView,
			ImageAndTitlePair[] treeNodes) {
		final ArrayAdapter<ImageAndTitlePair> adapter = new ArrayAdapter<ImageAndTitlePair>(
				context, R.layout.list_item_with_image,
				android.R.id.text1, treeNodes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View view = super
						.getView(position, convertView, parent);

				// A recycled row may still carry SELECTION_COLOUR from a tap, so each row is reset
				// to transparent.
				view.setBackgroundColor(Color.TRANSPARENT);

				// Sets or clears the icon, because a recycled view may still hold the previous
				// row's image.
				ImageAndTitlePair item = getItem(position);
				((ImageView) view.findViewById(android.R.id.icon))
						.setImageDrawable(item.image);

				return view;
			}
		};

		listView.setAdapter(adapter);
	}
}
