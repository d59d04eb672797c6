/*
 * Adds telephone number and prompt settings, read from XML, to button elements. Unlike the other
 * button setters, these store the value without calling onElementPropertyChanged.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

/**
 * Base class for all the form elements which support telephone calls
 */
public abstract class CallButtonFormElementBase extends ButtonFormElementBase {
    public static final String PromptPropertyName = "Prompt";
    public static final String TelephoneNumberPropertyName = "TelephoneNumber";

    private boolean prompt;

    private String telephoneNumber;

    protected CallButtonFormElementBase(IFormItemContainer container) {
        super(container);
    }

    public boolean isPrompt() {
        return prompt;
    }

    @ElementPropertySetter(xmlName = "prompt")
    public void setPrompt(boolean prompt) {
        this.prompt = prompt;
    }

    /**
     * CallButtonElement reads this at click time, so a new number takes effect on the next click
     * without any notification.
     */
    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    @ElementPropertySetter(xmlName = "telephoneNumber")
    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }
}
