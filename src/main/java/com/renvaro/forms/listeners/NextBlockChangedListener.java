/*
 * Callback that receives a block name when the next block changes.
 */
package com.renvaro.forms.listeners;

public interface NextBlockChangedListener
{
	public void onNextBlockChanged(String blockName);
}
