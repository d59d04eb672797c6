/*
 * Implemented by controls that need the form renderer handed to them.
 */
package com.renvaro.forms.rendering;

public interface IRendererAwareControl {
    public void setRenderer(IFormRenderer renderer);
}
