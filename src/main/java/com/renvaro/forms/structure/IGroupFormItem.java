/*
 * Contract for a repeating group form item: it holds an ordered list of item groups that can be
 * created, added and removed, tracks a selected item with change listeners, exposes template form
 * items and writes task data XML. TaskFormDataContainer casts a matching form item to this type
 * and applies changes through updateValues.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.common.INotifyCollectionChanged;
import com.renvaro.forms.listeners.SelectedItemChangedListener;

import java.util.List;

import org.w3c.dom.Element;

public interface IGroupFormItem extends INotifyCollectionChanged {
    void add(FormItemGroup formItemGroup);
    FormItemGroup createItemGroup();
    FormDataContainer getDataContainer();
    Group getGroup();
    String getGroupName();
    int getItemGroupCount();
    List<FormItemGroup> getItemGroups();
    String getName();
    FormItemGroup getSelectedItem();
    Element getTaskDataXml();
    Element getTaskDataXml(FormItemGroup formItemGroup, List<String> exclusions);
    List<FormItem> getTemplateFormItems();
    void registerSelectedItemChangedListener(SelectedItemChangedListener listener);
    void remove(FormItemGroup formItemGroup);
    void removeAllItemGroups();
    FormDataItem saveSelectedValue();
    void setGroupName(String name);
    void unregisterSelectedItemChangedListener(SelectedItemChangedListener listener);
    void updateValues(List<FormItemGroupChange> formItemGroupChange);
}
