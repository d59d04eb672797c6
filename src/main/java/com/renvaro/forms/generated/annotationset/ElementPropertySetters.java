/*
 * Builds a fixed table of 114 records. Each record names an element class by its fully qualified
 * name, a setter method on that class, and a property name string. The only method creates and
 * fills a new HashSet on each call, so nothing is cached or shared between calls. Each caller gets
 * its own mutable set, and iteration follows hash order, not the order written here.
 */
package com.renvaro.forms.generated.annotationset;

import com.renvaro.selfservice.forms.annotations.ElementSetterRecord;

import java.util.HashSet;
import java.util.Set;

/**
 * Has only a static method and no fields, so there is no state to construct or share.
 */
public final class ElementPropertySetters {

    /**
     * Allocates all 114 records again on every call. The cost is the same each time, whatever the
     * caller does with the result.
     */
    public static final Set<ElementSetterRecord> getAnnotatedElementSetters() {
        // A HashSet drops entries its equality treats as duplicates and does not keep insertion
        // order, so nothing should rely on the order of the lines below.
        Set<ElementSetterRecord> setters = new HashSet<>();
        
        // In each record the first string is a class in com.renvaro.forms.formelements, the second
        // is a method name starting with set, and the third almost always equals that method name
        // with set removed and the first letter lowercased. For example, setShowAdd gives showAdd.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setShowAdd", "showAdd"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setExtraHeight", "extraHeight"));
        // readOnly is listed here for CaptionedFormElementBase and again for
        // SignatureFormElementBase and LocationPickerFormElementBase. A shared setter appears once
        // per class string; no record covers more than one class.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.CaptionedFormElementBase", "setReadOnly", "readOnly"));
        // LocationPickerFormElementBase has 23 records spread through the table, more than any
        // other class. ButtonFormElementBase and GroupFormElementBase have 12 each.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setCurrentLocationButtonText", "currentLocationButtonText"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.DataTreeValuePickerFormElementBase", "setCaptionOnSeparateLine", "captionOnSeparateLine"));
        // setVisible/visible is listed for eight classes: Label, GroupDataGrid, Group, Button,
        // Signature, Image, ImageResource and LocationPicker.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setVisible", "visible"));
        // DoorstepSchedulePickerFormElementBase has four records: groupItemPrefix,
        // doorStepFileName, group and caption. doorStepFileName shows that keys keep the inner
        // capitals of the method name.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.DoorstepSchedulePickerFormElementBase", "setGroupItemPrefix", "groupItemPrefix"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setPredefinedLocationButtonShowsMap", "predefinedLocationButtonShowsMap"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.SignatureFormElementBase", "setReadOnly", "readOnly"));
        // GroupFormElementBase and GroupDataGridFormElementBase share nine keys: showAdd,
        // showRemove, showEdit, visible, visibleRowCount, largeDisplayRowCount, filterValue,
        // filterFormItemName and isFilteringEnabled. Only the grid has clickOnceFormItem and
        // clickOnceEnabled. Only the group has itemDelimiter, singleLineDisplay and
        // displayFormItemNames.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setShowAdd", "showAdd"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setFontFamily", "fontFamily"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageFormElementBase", "setCaptureMultipleImages", "captureMultipleImages"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setFontFamily", "fontFamily"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setEnabled", "enabled"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageResourceFormElementBase", "setImageAlignment", "imageAlignment"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setVisibleRowCount", "visibleRowCount"));
        // CallButtonFormElementBase has two records, telephoneNumber and prompt.
        // RequestButtonFormElementBase uses promptText instead.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.CallButtonFormElementBase", "setTelephoneNumber", "telephoneNumber"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setLargeDisplayRowCount", "largeDisplayRowCount"));
        // numberOfRows is listed for SpacerFormElementBase and for SignatureFormElementBase.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.SpacerFormElementBase", "setNumberOfRows", "numberOfRows"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setLargeDisplay", "largeDisplay"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setImage", "image"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageResourceFormElementBase", "setAlternateText", "alternateText"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setBold", "bold"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setBold", "bold"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setItalic", "italic"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setFilterValue", "filterValue"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setLongitudeFormItemName", "longitudeFormItemName"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setLatitudeFormItemName", "latitudeFormItemName"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.DoorstepSchedulePickerFormElementBase", "setDoorStepFileName", "doorStepFileName"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setUnderline", "underline"));
        // RequestButtonFormElementBase has seven records: promptText, successColour, failedColour,
        // successText, failedText, autoSend and autoSendOnceOnly.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RequestButtonFormElementBase", "setPromptText", "promptText"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setCaptionWidth", "captionWidth"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RequestButtonFormElementBase", "setSuccessColour", "successColour"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setItemDelimiter", "itemDelimiter"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setNavigateUrl", "navigateUrl"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setShowPredefinedLocationButton", "showPredefinedLocationButton"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setShowRemove", "showRemove"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setFilterFormItemName", "filterFormItemName"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ListBoxFormElementBase", "setLargeDisplayRowCount", "largeDisplayRowCount"));
        // RadioButtonFormElementBase has six records: largeButtons, extraSpacing, startOnNewLine,
        // numberOfColumns, itemColours and usePushButtons.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RadioButtonFormElementBase", "setLargeButtons", "largeButtons"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setFilterValue", "filterValue"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setShowRemove", "showRemove"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RequestButtonFormElementBase", "setFailedColour", "failedColour"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setVisible", "visible"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setMarker", "marker"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setVisibleRowCount", "visibleRowCount"));
        // DateOrTimePickerFormElementBase has only this timeIncrement record.
        // BranchButtonFormElementBase likewise has only targetBranchName.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.DateOrTimePickerFormElementBase", "setTimeIncrement", "timeIncrement"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setClickOnceFormItem", "clickOnceFormItem"));
        // ImageFormElementBase has six records: captureMultipleImages, thumbnailSize,
        // captureSingleImage, resolution, selectPhoto and visible.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageFormElementBase", "setThumbnailSize", "thumbnailSize"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.BranchButtonFormElementBase", "setTargetBranchName", "targetBranchName"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageFormElementBase", "setCaptureSingleImage", "captureSingleImage"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setVisible", "visible"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setVisible", "visible"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RadioButtonFormElementBase", "setExtraSpacing", "extraSpacing"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.SignatureFormElementBase", "setNumberOfRows", "numberOfRows"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setLargeDisplayRowCount", "largeDisplayRowCount"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setLocationDescription", "locationDescription"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setAutoSize", "autoSize"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setReadOnly", "readOnly"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RadioButtonFormElementBase", "setStartOnNewLine", "startOnNewLine"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setShowEdit", "showEdit"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.DoorstepSchedulePickerFormElementBase", "setGroup", "group"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setImageAlignment", "imageAlignment"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.CallButtonFormElementBase", "setPrompt", "prompt"));
        // This record breaks the prefix rule. The method setPredefinedLocation1FormItemName maps
        // to predefinedLocationFormItem1: the digit moves to the end and Name is dropped. The
        // second predefined-location record follows the same pattern, so neither key can be
        // derived from its method name.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setPredefinedLocation1FormItemName", "predefinedLocationFormItem1"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.SignatureFormElementBase", "setVisible", "visible"));
        // Only set is stripped, so the key keeps its is prefix: setIsFilteringEnabled gives
        // isFilteringEnabled.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setIsFilteringEnabled", "isFilteringEnabled"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageFormElementBase", "setResolution", "resolution"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setColour", "colour"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageResourceFormElementBase", "setImage", "image"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RadioButtonFormElementBase", "setNumberOfColumns", "numberOfColumns"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setColour", "colour"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageFormElementBase", "setSelectPhoto", "selectPhoto"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setIsFilteringEnabled", "isFilteringEnabled"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.DataTreeValuePickerFormElementBase", "setPickerTitle", "pickerTitle"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setPredefinedLocationType", "predefinedLocationType"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RequestButtonFormElementBase", "setAutoSendOnceOnly", "autoSendOnceOnly"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.DoorstepSchedulePickerFormElementBase", "setCaption", "caption"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RadioButtonFormElementBase", "setItemColours", "itemColours"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setNavigateUrl", "navigateUrl"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setCaption", "caption"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setShowEdit", "showEdit"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setFilterFormItemName", "filterFormItemName"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RequestButtonFormElementBase", "setAutoSend", "autoSend"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.SignatureFormElementBase", "setLargeDisplayRowCount", "largeDisplayRowCount"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setSingleLineDisplay", "singleLineDisplay"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setPredefinedLocationButtonText", "predefinedLocationButtonText"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setPredefinedLocation2FormItemName", "predefinedLocationFormItem2"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setColour", "colour"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setCaption", "caption"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageFormElementBase", "setVisible", "visible"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RequestButtonFormElementBase", "setFailedText", "failedText"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageResourceFormElementBase", "setVisible", "visible"));
        // This record also breaks the prefix rule: setUsingPushButtons maps to usePushButtons, not
        // usingPushButtons.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RadioButtonFormElementBase", "setUsingPushButtons", "usePushButtons"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setButtonWidth", "buttonWidth"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setAlignment", "alignment"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupFormElementBase", "setDisplayFormItemNames", "displayFormItemNames"));
        // ListBoxFormElementBase has two records, visibleRowCount and largeDisplayRowCount, the
        // same keys the group classes use. TextBoxFormElementBase instead uses lineCount and
        // largeDisplayLineCount.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ListBoxFormElementBase", "setVisibleRowCount", "visibleRowCount"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.GroupDataGridFormElementBase", "setClickOnceEnabled", "clickOnceEnabled"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setCaption", "caption"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setUnderline", "underline"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.RequestButtonFormElementBase", "setSuccessText", "successText"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.TextBoxFormElementBase", "setLargeDisplayLineCount", "largeDisplayLineCount"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setShowCurrentLocationButton", "showCurrentLocationButton"));
        // This is the only record whose class does not end in FormElementBase. It has the shortest
        // key, id.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.FormElementDataObject", "setId", "id"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LabelFormElementBase", "setCaptionWidth", "captionWidth"));
        // ImageResourceFormElementBase has five records: imageAlignment, alternateText, image,
        // visible and maxImageSize. image and imageAlignment are also listed for
        // ButtonFormElementBase.
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ImageResourceFormElementBase", "setMaxImageSize", "maxImageSize"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setVisible", "visible"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.TextBoxFormElementBase", "setLineCount", "lineCount"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setCurrentLocationButtonShowsMap", "currentLocationButtonShowsMap"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.ButtonFormElementBase", "setMarker", "marker"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.SignatureFormElementBase", "setBackgroundText", "backgroundText"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setMarker", "marker"));
        setters.add(new ElementSetterRecord("com.renvaro.forms.formelements.LocationPickerFormElementBase", "setItalic", "italic"));
        // Since the set is built fresh on every call, the caller may keep or change it without
        // affecting later calls.
        return setters;
    }

}
