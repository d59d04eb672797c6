package com.renvaro.forms.controls.lists;

/**
 * One row of a multi-row list control: the text shown, the value stored, whether the row is
 * checked, and an optional colour name (null leaves the row's colour unchanged).
 */
public class ListItemData {
	private String name;
	private String value;
	private boolean checked = false;
	private String colour;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}
}
