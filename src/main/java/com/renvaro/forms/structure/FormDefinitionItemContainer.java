/*
 * Adapts a FullFormDefinition to the FormItemContainer type, so the definition can act as the root
 * document container; root status, child container lookup, formula namespace and whether formulas
 * exist are all delegated to the wrapped definition. The copy constructor makes the new container
 * share the same definition object.
 */
package com.renvaro.forms.structure;

/**
 * A IFormItemContainer wrapper for a Form Definition. This is used to specify the root document container 
 */
public class FormDefinitionItemContainer extends FormItemContainer {
	private FullFormDefinition definition;

	public FormDefinitionItemContainer(FormDefinitionItemContainer itemContainer)
    {
    	super(itemContainer);
    	this.definition = itemContainer.definition;
    }

    public FormDefinitionItemContainer(FullFormDefinition formDefinition){
        super(null);
        this.definition = formDefinition;
    }

    public FullFormDefinition getFormDefinition(){
        return this.definition;
    }

    public boolean isRoot(){
        return this.definition.isRoot();
    }

    /**
     * Any IllegalStateException comes from the definition's own lookup; nothing is caught or added
     * here.
     */
    public IFormItemContainer findChildContainer(String boContainerName) throws IllegalStateException{
        return this.definition.findChildContainer(boContainerName);
    }

    public String getFormulaNameSpace() {
    	return this.definition.getFormulaNameSpace();
    }

    public boolean containsFormulas(){
		return this.definition.containsFormulas();
	}

    protected String getContainerName() {
    	return "";
    }
}
