/*
 * Contract for a node in the tree of form item containers: look up items, child containers, data
 * sources and branches by name or path, reach the parent, and tell whether this node is the root.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.datasources.IDataSource;

import java.util.List;

public interface IFormItemContainer {
    void addDataSource(String dataSourceName, IDataSource dataSource);

    void clearFormDataContainer();

    Branch findBranchFromPath(String path) throws IllegalArgumentException;

    IFormItemContainer findChildContainer(String childContainerName) throws IllegalStateException;

    IDataSource findDataSource(String dataSourceName);

    FormItem findFormItem(String formItemName);

    IFormItemContainer getContainer();

    List<FormItem> getFormItems();

    String getName();

    Branch getTrunk();

    boolean isRoot();

}
