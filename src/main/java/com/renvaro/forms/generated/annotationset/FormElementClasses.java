/*
 * Builds a fresh HashSet of FormElementRecord entries on each call, each pairing a fully qualified
 * form element class name with a shorter name. Several shorter names are shared: "Combobox",
 * "RadioButtons" and "Listbox" each appear for two classes. Because it is a HashSet, iteration
 * order does not follow the order of the add calls.
 */
package com.renvaro.forms.generated.annotationset;

import com.renvaro.selfservice.forms.annotations.FormElementRecord;

import java.util.HashSet;
import java.util.Set;

public final class FormElementClasses {
    /**
     * Returns a new mutable set on every call, so a caller can change its copy without affecting
     * later calls. Whether all 29 records survive depends on how FormElementRecord defines
     * equality, since the set keeps only one of any equal entries.
     */
    public static final Set<FormElementRecord> getAnnotatedFormElements()
    {
        Set<FormElementRecord> set = new HashSet<FormElementRecord>();
        set.add(new FormElementRecord("com.renvaro.forms.formelements.EventButtonElement", "EventButton"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.BranchButtonElement", "BranchButton"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.ImageFormElement", "Image"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.DoorStepSchedulePickerElement", "DoorStepSchedulePicker"));
        // The shorter name "Combobox" is used here and again for OptionComboBoxElement, so it
        // alone does not identify one class.
        set.add(new FormElementRecord("com.renvaro.forms.formelements.DataBoundComboBoxElement", "Combobox"));
        // "RadioButtons" is shared with OptionsListRadioButtonElement on the next line.
        set.add(new FormElementRecord("com.renvaro.forms.formelements.MultiOptionListRadioButtonElement", "RadioButtons"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.OptionsListRadioButtonElement", "RadioButtons"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.GroupElement", "Group"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.LabelElement", "Label"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.PasswordBoxElement", "Passwordbox"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.LocationPickerFormElement", "LocationPicker"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.OptionComboBoxElement", "Combobox"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.DataTreeValuePickerElement", "DataTreePicker"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.DateTimePickerElement", "DateTimePicker"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.DatePickerElement", "DatePicker"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.IntegerBoxElement", "IntegerBox"));
        // "Listbox" is shared with DataBoundListBoxElement further down.
        set.add(new FormElementRecord("com.renvaro.forms.formelements.OptionsListBoxElement", "Listbox"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.TimePickerElement", "TimePicker"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.DataBoundListBoxElement", "Listbox"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.DecimalBoxElement", "DecimalBox"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.RequestButtonElement", "RequestButton"));
        // Unlike most entries, some shorter names contain a space, such as "Data Grid", "Call
        // Button" and "Image Resource".
        set.add(new FormElementRecord("com.renvaro.forms.formelements.GroupDataGridElement", "Data Grid"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.ColumnBreakElement", "ColumnBreak"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.CallButtonElement", "Call Button"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.ImageResourceFormElement", "Image Resource"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.SignatureFormElement", "Signature"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.SpacerFormElement", "Spacer"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.TextBoxElement", "Textbox"));
        set.add(new FormElementRecord("com.renvaro.forms.formelements.PageBreakElement", "PageBreak"));
        return set;
    }
}
