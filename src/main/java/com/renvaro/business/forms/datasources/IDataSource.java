/*
 * Declares no members; DoorstepSchedules implements it, so it serves only as a shared type.
 */
package com.renvaro.business.forms.datasources;

public interface IDataSource 
{
}
