/*
 * Holds a captured signature as a form value, and saves and loads its mandatory flag through the
 * inherited property XML. The signature is created lazily on first read, replaced whole from a
 * form data item or a value object, and exposed as its string form. When a signature control
 * reports an update, the value-changed notification goes to a one-worker pool, so listeners run
 * away from the notifying thread and in submission order.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.Signature;
import com.renvaro.forms.controls.SignatureControl;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.SignatureValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignatureFormItem extends ValuedFormItem implements SignatureControl.ISignatureUpdatedCallback {
	
	/**
	 * Zero core threads, at most one worker and an unbounded queue. Tasks from onUpdated queue up
	 * and run one at a time, in submission order. With a keep-alive of zero, the worker ends as
	 * soon as the queue is empty, and a new one starts on the next submission.
	 */
	private ExecutorService _threadPool = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	
    public static final String FormItemType = "Signature";
    public static final String DisplayName = "Signature";      
    public static final String IsMandatoryPropertyName = "IsMandatory";    
    /**
     * Starts false, so a new item is optional until setMandatory or loadPropertyValue turns it on.
     */
    private boolean _isMandatory;
    /**
     * Null until getSignature first creates it or a setter replaces it. getValueObject checks it
     * for null directly rather than going through getSignature.
     */
    private Signature _signature;
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////////    
    
    public SignatureFormItem(String name, IFormItemContainer container) {
        super(name, container);                     
    }        
        
    //////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    ///////////////////////////////////////////////////////////////////////////// 
    
    public boolean isMandatory() {
        return _isMandatory;
    }       
    
    /**
    * Set If <c>true</c>users must supply a value for this item 
    */
    public void setMandatory(boolean value) {
        // Fires a property-changed event only on a real change, so loading or cloning an equal
        // flag raises no event.
        if (value != _isMandatory) {
            _isMandatory = value;
            onPropertyChanged(IsMandatoryPropertyName);
        }
    }
    
    public Signature getSignature() {
        // Lazy creation means getSignature never returns null, which isEmpty and getValueString
        // depend on.
        if (_signature == null) {
            _signature = new Signature();    
        }
        
        return _signature; 
    }
    
    public boolean isEmpty() {
    	return (getSignature().isEmpty());
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Override
    //
    //////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void setValue(FormDataItem formDataItem) {
    	// Data items flagged as updates are ignored. Otherwise the signature is rebuilt from the
    	// simple item's string, and no change events fire here.
    	if (!formDataItem.isUpdate()) {
    		SimpleFormDataItem sfdi = getSimpleFormDataItem(formDataItem);    		
    		_signature = new Signature(sfdi.getValue());
    	}
    }
    
    @Override
    protected String getValueString() {
    	// Goes through getSignature so an item that was never set gives the string of a fresh
    	// Signature instead of failing on null.
    	return getSignature().toString();			
    }
    
    @Override
    protected IFormItemValidator createValidator() {
        return new SignatureValidator(this);
    }

    @Override
    protected void loadPropertyValue(String nodeName, String value)
    {
        super.loadPropertyValue(nodeName, value);
        switch (nodeName) {
            // Only isMandatory is handled here; other node names get just the base handling above.
            // parseBoolean yields false for anything but a case-insensitive "true", including
            // null.
            case "isMandatory":
                setMandatory(Boolean.parseBoolean(value));
                break;
        }
    }
    
    @Override
    protected Element getPropertiesXml() {
        Element element = super.getPropertiesXml();

        Document doc = element.getOwnerDocument();

        // Written under the same node name that loadPropertyValue reads, so a save and reload keep
        // the flag.
        element.appendChild(getPropertyElement(doc, "isMandatory",Boolean.toString(isMandatory())));

        return element;
    }    
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Clone
    //
    //////////////////////////////////////////////////////////////////////////////
    
    @Override
    public FormItem clone() {
        SignatureFormItem clone = (SignatureFormItem)super.clone();
        // Only the mandatory flag is copied explicitly; the signature is not set on the clone
        // here.
        clone.setMandatory(isMandatory());        
        return clone;
    }
    
    
    @Override
    public Object getValueObject() {
        // Null and empty signatures both give "", so isValueEqualTo sees an unset item and a blank
        // one as equal.
        return _signature != null && !_signature.isEmpty() ? _signature.toString() : "";
    }

    @Override
    public void setValueObject(Object value) {
        // Replaces the signature with one built from the value's string form, raising no change
        // events. A null value throws NullPointerException.
        _signature = new Signature(value.toString());
    }

    @Override
    public Class getValueType() {
        return String.class;
    }

	@Override
	public void onUpdated() {
		// Runs onFormItemValueChanged on the pool's worker after this method returns. That worker
		// calls getValueObject, so listeners see the signature as it is when the task runs. Two
		// quick updates notify in order, because there is only one worker.
		_threadPool.execute(new Runnable() {			
			@Override
			public void run() {
				// Ensure that form item value changed handlers are not executed on the thread that notifies us
				onFormItemValueChanged();								
			}
		});
	}
	
    @Override
    public String getDisplayTypeName() {
        return DisplayName;
    }

    @Override
    public String getTypeName() {
        return FormItemType;
    }

    @Override
    public String getUnderlyingTypeName() {
        return "signature";
    }
    
    @Override
    public String toString() {
    	return FormItemType;
    }
}
