/*
 * Keeps one formula's output current. On construction it registers with each form item that
 * FormulaRunner's getSubscriptionList reports for the formula and container, then runs the formula
 * once. After that, any value change, group collection change or group selection change leads to
 * evaluate, which hands the formula, target, container and this object to FormulaRunner.run. Every
 * subscription is recorded in one of two sets so that cleanup can unregister it. Until cleanup is
 * called, the subscribed items keep this object as a listener.
 */
package com.renvaro.forms.formula;

import android.util.Log;

import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.NotifyCollectionChangedEventObject;
import com.renvaro.forms.formitems.utils.GroupSelectedItemSubscriptionValueChangedListener;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.listeners.SelectedItemChangedListener;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IGroupFormItem;
import com.renvaro.forms.structure.IValuedFormItem;

import java.util.HashSet;
import java.util.Set;

public class RuntimeFormula implements FormItemValueChangedListener,
        CollectionChangedListener, GroupSelectedItemSubscriptionValueChangedListener, SelectedItemChangedListener {

    private static final String TAG = "RuntimeFormula";
    /**
     * Items this instance registered with as a value listener. Only cleanup reads it, to
     * unregister each one.
     */
    private Set<IValuedFormItem> valueSubscriptions = new HashSet<IValuedFormItem>();
    /**
     * Groups this instance registered with for both collection and selected-item events.
     * Membership here is also the duplicate guard in subscribeGroupChanged.
     */
    private Set<IGroupFormItem> groupSubscriptions = new HashSet<IGroupFormItem>();
    private Formula formula;
    private IFormulaTarget target;
    private FormDataContainer container;

    /**
     * The fields must be set before the loop and the first evaluate, because evaluate reads
     * formula, target and container.
     */
    protected RuntimeFormula(Formula formula, IFormulaTarget target, FormDataContainer container) {
        this.formula = formula;
        this.target = target;
        this.container = container;

        // If the list names an item more than once, subscribeFormItemChanged ignores the repeats.
        for (IValuedFormItem subscription : FormulaRunner.getInstance().getSubscriptionList(formula,
                container)) {
            this.subscribeFormItemChanged(subscription);
        }

        // Runs once up front so the target is set before any change arrives. The run receives this
        // object, so it happens after the initial subscriptions exist.
        this.evaluate();
    }

    public IFormulaTarget getTarget() {
        return this.target;
    }

    public FormDataContainer getContainer() {
        return this.container;
    }

    /**
     * The name argument is not used; this only forwards to the single-argument overload.
     */
    public void subscribeFormItemChanged(IValuedFormItem subjectFormItem, String name) {
        this.subscribeFormItemChanged(subjectFormItem);
    }

    /**
     * The duplicate check asks the item whether this listener is already registered, rather than
     * checking valueSubscriptions. A second call for the same item therefore changes nothing.
     */
    public void subscribeFormItemChanged(IValuedFormItem formItem) {
        if (!formItem.formItemValueChangedListenerExists(this)) {
            formItem.registerFormItemValueChangedListener(this);
            this.valueSubscriptions.add(formItem);
        }
    }

    /**
     * The name argument is not used. Both listeners are registered together so that cleanup can
     * remove both. The local set, not the item, decides whether a group is new.
     */
    public void subscribeGroupChanged(IGroupFormItem subjectFormItem, String name) {
        if (!this.groupSubscriptions.contains(subjectFormItem)) {
            subjectFormItem.registerCollectionChangedListener(this);
            subjectFormItem.registerSelectedItemChangedListener(this);
            this.groupSubscriptions.add(subjectFormItem);
        }
    }

    /**
     * Convenience overload that passes the group's own name.
     */
    public void subscribeGroupChanged(IGroupFormItem groupFormItem) {
        this.subscribeGroupChanged(groupFormItem, groupFormItem.getName());
    }

    public void onGroupSelectedItemSubscriptionValueChanged() {
        this.evaluate();
    }

    /**
     * Every callback below funnels into this method, so each event causes one full run. Passing
     * this lets FormulaRunner call the subscribe methods during the run.
     */
    public void evaluate() {
        FormulaRunner.getInstance().run(this.formula, this.target, this.container, this);
    }

    @Override
    public void onCollectionChanged(NotifyCollectionChangedEventObject e) {
        this.evaluate();
    }

    @Override
    public void onFormItemValueChanged(FormItem subjectFormItem, Object newValue) {
        this.evaluate();
    }

    @Override
    public void onSelectedItemChanged() {
        this.evaluate();
    }

    /**
     * Unregisters every recorded subscription and then empties both sets, so a second call only
     * logs zero counts.
     */
    public void cleanup() {
        // Counts are logged before the sets are cleared further down, so they show how many
        // subscriptions are being removed.
        Log.i(TAG, "RuntimeFormula::cleanup() on " + this.hashCode()
                + "; due to remove " + this.groupSubscriptions.size() + " group and "
                + this.valueSubscriptions.size() + " value subscriptions");

        for (IGroupFormItem groupFormItem : this.groupSubscriptions) {
            groupFormItem.unregisterCollectionChangedListener(this);
            groupFormItem.unregisterSelectedItemChangedListener(this);
        }

        for (IValuedFormItem valuedFormItem : this.valueSubscriptions) {
            valuedFormItem.unregisterFormItemValueChangedListener(this);
        }

        // The sets are cleared only after both loops finish, because removing from a HashSet while
        // a for-each iterates it throws ConcurrentModificationException.
        this.groupSubscriptions.clear();
        this.valueSubscriptions.clear();
    }
}
