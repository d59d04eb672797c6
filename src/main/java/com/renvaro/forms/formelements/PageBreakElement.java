/*
 * Marks a page break in the form layout. It identifies itself to layout code as the PageBreak
 * layout type, reads nothing from its XML definition, never takes focus and asks for zero height.
 * Its control is only held and released, and show and hide do nothing.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.PageBreakControl;
import com.renvaro.forms.rendering.ILayoutControlElement;
import com.renvaro.forms.rendering.LayoutControlType;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import org.w3c.dom.Element;

@FormElementType(name = "PageBreak")
public class PageBreakElement extends BaseFormElement implements ILayoutControlElement {
    private IFormControl _control;

    @Override
    public void loadFromXml(Element xmlElement) {
    }

    public PageBreakElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return PageBreakControl.class;
    }

    @Override
    public IFormControl getControl() {
        return _control;
    }

    @Override
    public void setControl(IFormControl iFormControl, FontSize fontSize) {
        // The control is stored without a type check and without any setup.
        _control = iFormControl;
    }

    @Override
    public void clearControl() {
        _control = null;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public LayoutControlType getLayoutType() {
        return LayoutControlType.PageBreak;
    }

    @Override
    public boolean canReceiveFocus() {
        return false;
    }

    /**
     * Zero height: the break takes no vertical space of its own in the layout.
     */
    public int getRequiredControlHeight() {
        return 0;
    }
}
