/*
 * Builds and manages the view for one selectable entry in a multi-row list, keeping a list item's
 * checked state and colour in step with an on-screen compound button. The display mode picks the
 * layout: a radio button or checkbox with a separate label, or a toggle button that carries the
 * text itself. A click hides the soft keyboard and hands the row to a click listener. Through
 * updateDataFromView and updateViewFromData, state moves in either direction.
 */
package com.renvaro.forms.controls.lists;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.DrawableAndColourUtils;
import com.renvaro.forms.utils.ColourConverter;

/**
 * Component for display of a single row's element within a multi-row component.
 */
public class MultiRowSubView {

	public static enum RadioDisplayMode {
		LIST_SINGLE, LIST_MULTI, BUTTONS
	}

	private ListItemData data;
	private View rootView;
	private RadioDisplayMode mode;
	private TextView labelView;
	private Activity activity;

	/**
	 * Held as the common base of radio button, checkbox and toggle button, so checking, enabling
	 * and click handling work the same in every mode.
	 */
	private CompoundButton button;

	public MultiRowSubView(Activity activity, ListItemData data, RadioDisplayMode mode,
			final MultiRowClickListener clickListener) {
		this.data = data;
		this.activity = activity;
		this.mode = mode;
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (mode == RadioDisplayMode.LIST_SINGLE) {
			// Only the two list modes look up a label; in button mode labelView stays null, so
			// later code checks the mode before touching it.
			this.rootView = (LinearLayout) inflater.inflate(R.layout.subelement_row_radiobtn, null);
			this.button = (RadioButton) this.rootView.findViewById(R.id.button);
			this.labelView = (TextView) this.rootView.findViewById(R.id.label);
		} else if (mode == RadioDisplayMode.LIST_MULTI) {
			this.rootView = (LinearLayout) inflater.inflate(R.layout.subelement_row_checkbox, null);
			this.button = (CheckBox) this.rootView.findViewById(R.id.button);
			this.labelView = (TextView) this.rootView.findViewById(R.id.label);
		} else if (mode == RadioDisplayMode.BUTTONS) {
			this.rootView = (LinearLayout) inflater.inflate(R.layout.subelement_row_button, null);
			this.button = (ToggleButton) this.rootView.findViewById(R.id.button);
		}

		// Text
		if (mode == RadioDisplayMode.BUTTONS) {
			// Setting the on and off text to the name keeps the caption unchanged when the toggle
			// flips.
			ToggleButton btn = (ToggleButton) this.button;
			btn.setText(data.getName());
			btn.setTextOn(data.getName());
			btn.setTextOff(data.getName());
		} else {
			this.labelView.setText(data.getName());
		}

		// Interaction
		this.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hide the keyboard if any
				try {
					// Any failure while hiding the keyboard is swallowed so the click still
					// reaches the listener.
					View view = activity.getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						view.clearFocus();
					}
				} catch (Exception e) {
					// Ignore
				}

				clickListener.onRowClicked(MultiRowSubView.this);
			}
		});

		// Pushes the item's initial checked state and colour into the newly built view.
		this.updateViewFromData();
	}

	public ListItemData getData() {
		return this.data;
	}

	public View getView() {
		return this.rootView;
	}

	public CompoundButton getButton() {
		return this.button;
	}

	/**
	 * Update the underlying data from the view
	 */
	public void updateDataFromView() {
		ListItemData data = this.getData();
		// Only the checked state flows back; name and colour are never read from the view.
		data.setChecked(button.isChecked());
	}

	/**
	 * Update the view from the data
	 */
	public void updateViewFromData() {
		ListItemData data = this.getData();
		// Checked state
		this.button.setChecked(data.isChecked());

		// Colours
		String colour = data.getColour();
		// A null colour leaves whatever colour the view already shows, so clearing an item's
		// colour does not repaint it.
		if (colour != null) {
			if (this.mode == RadioDisplayMode.BUTTONS) {
				// Change the background for the button
				DrawableAndColourUtils.setBackgroundOnButton(this.activity, this.button, colour);
			} else {
				// Just change the text colour
				labelView.setTextColor(ColourConverter.getColour(activity, data.getColour()));
			}
		}
	}
	
	/**
	 * Set the read-only flag which will disable or enable the component.
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly){
		// Read-only disables the button, which also stops its click listener from firing.
		this.button.setEnabled(!readOnly);
	}
}
