/*
 * A button that, when clicked, asks its renderer to move to the child branch named by branchName.
 */
package com.renvaro.forms.controls;

import android.app.Fragment;

import com.renvaro.forms.rendering.IFormRenderer;
import com.renvaro.forms.rendering.IRendererAwareControl;

public class BranchButtonControl extends ButtonControl implements IRendererAwareControl
{
    private String branchName;
    private IFormRenderer renderer;

    public BranchButtonControl(Fragment parentFragment)
    {
	super(parentFragment);
    }

    public String getBranchName()
    {
	return branchName;
    }

    public void setBranchName(String branchName)
    {
	this.branchName = branchName;
    }

    @Override
    protected void onButtonClicked()
    {
	// Without a renderer the click skips navigation. In either case the base handling runs after
	// navigation; it hides the keyboard and notifies listeners.
	if (renderer != null)
	{
	    renderer.gotoChildBranch(getBranchName());
	}
	super.onButtonClicked();
    }

    @Override
    public void setRenderer(IFormRenderer renderer)
    {
	this.renderer = renderer;
    }
}
