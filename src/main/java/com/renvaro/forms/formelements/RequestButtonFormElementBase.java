/*
 * Holds the settings shared by request-style buttons on top of ButtonFormElementBase: colours and
 * texts for the success and failed outcomes, a prompt text, and two auto-send flags. Each string
 * setter stores its value and calls onElementPropertyChanged with its public property-name
 * constant, but only when the value actually changes. A subclass that overrides that hook can
 * therefore react to one named property at a time. Each setter carries an ElementPropertySetter
 * annotation naming its xmlName.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class RequestButtonFormElementBase
    extends ButtonFormElementBase
{
    protected RequestButtonFormElementBase(final IFormItemContainer container){
        super(container);
    }

    /**
     * This name is passed to onElementPropertyChanged, and an overriding subclass compares against
     * it to detect colour changes.
     */
    public static final String SuccessColourPropertyName = "SuccessColour";

    private String _successColour;

    public String getSuccessColour() {
        return _successColour;
    }

    @ElementPropertySetter(xmlName = "successColour")
    public void setSuccessColour(final String value) {
        // The comparison goes through NullSafeComparison, so null can be stored and compared
        // without a special case. Setting the same value twice raises only one notification.
        if(!NullSafeComparison.isEqual(value, _successColour)) {
            _successColour = value;
            onElementPropertyChanged(SuccessColourPropertyName);
        }
    }

    public static final String FailedColourPropertyName = "FailedColour";

    private String _failedColour;

    public String getFailedColour() {
        return _failedColour;
    }

    @ElementPropertySetter(xmlName = "failedColour")
    public void setFailedColour(final String value) {
        if(!NullSafeComparison.isEqual(value, _failedColour)){
            _failedColour = value;
            onElementPropertyChanged(FailedColourPropertyName);
        }
    }

    public static final String SuccessTextPropertyName = "SuccessText";

    private String _successText;

    public String getSuccessText() {
        return _successText;
    }

    @ElementPropertySetter(xmlName = "successText")
    public void setSuccessText(final String value) {
        if(!NullSafeComparison.isEqual(value, _successText)){
            _successText = value;
            onElementPropertyChanged(SuccessTextPropertyName);
        }
    }

    public static final String PromptTextPropertyName = "PromptText";

    private String _promptText;

    public String getPromptText() {
        return _promptText;
    }

    @ElementPropertySetter(xmlName = "promptText")
    public void setPromptText(final String value) {
        if(!NullSafeComparison.isEqual(value, _promptText)){
            _promptText = value;
            onElementPropertyChanged(PromptTextPropertyName);
        }
    }

    public static final String FailedTextPropertyName = "FailedText";

    private String _failedText;

    public String getFailedText() {
        return _failedText;
    }

    @ElementPropertySetter(xmlName = "failedText")
    public void setFailedText(final String value) {
        if(!NullSafeComparison.isEqual(value, _failedText)){
            _failedText = value;
            onElementPropertyChanged(FailedTextPropertyName);
        }
    }

    /**
     * The two auto-send flags have no property-name constants.
     */
    private boolean _autoSend;

    public boolean isAutoSend() {
        return _autoSend;
    }

    @ElementPropertySetter(xmlName = "autoSend")
    public void setAutoSend(final boolean autoSend) {
        // Unlike the string setters, this setter stores the flag without calling
        // onElementPropertyChanged, so no property-changed notification is raised.
        _autoSend = autoSend;
    }

    private boolean _autoSendOnceOnly;

    public boolean isAutoSendOnceOnly() {
        return _autoSendOnceOnly;
    }

    @ElementPropertySetter(xmlName = "autoSendOnceOnly")
    public void setAutoSendOnceOnly(final boolean autoSendOnceOnly) {
        // This setter also stores its flag silently, with no notification.
        _autoSendOnceOnly = autoSendOnceOnly;
    }
}
