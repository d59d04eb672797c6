package com.renvaro.forms.structure;

/** 
 The action to perform on the group.

*/
public enum FormItemGroupAction
{
//#region "Properties and Built-in Events"
    /** 
     Add the group.
    
    */
    Add,
    /** 
     Update the group with the values.
    
    */
    Update,
    /** 
     Remove the group.
    */
    Remove
//#endregion "Properties and Built-in Events"
}
