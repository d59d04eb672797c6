/*
 * Holds the image settings of a form element (the image, its alternate text, alignment, maximum
 * size and visibility), which are filled in through annotated setters keyed by XML name. Each
 * setter stores the value and reports it through onElementPropertyChanged under the matching
 * property name, so a subclass or the base class can react to it. Most setters report only when
 * the value actually changes.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.formelements.utils.HorizontalAlignment;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class ImageResourceFormElementBase extends BaseFormElement {
    /**
     * These are the names passed to onElementPropertyChanged. They differ from the xmlName strings
     * on the setters, which start in lower case.
     */
    public static final String PROPERTY_NAME_IMAGE = "Image";
    public static final String PROPERTY_NAME_ALTERNATE_TEXT = "AlternateText";
    public static final String PROPERTY_NAME_MAX_IMAGE_SIZE = "MaxImageSize";
    public static final String PROPERTY_NAME_IMG_ALIGNMENT = "ImageAlignment";


    /**
     * Both strings stay null and maxImageSize stays zero until their setters are called.
     */
    private String alternateText;
    private String image;
    private HorizontalAlignment imageAlignment;
    private int maxImageSize;
    private boolean visible;

    public ImageResourceFormElementBase(IFormItemContainer container) {
        super(container);
    }

    public String getAlternateText() {
        return alternateText;
    }

    @ElementPropertySetter(xmlName = "alternateText")
    public void setAlternateText(String alternateText) {
        if (!NullSafeComparison.isEqual(alternateText, this.alternateText)) {
            this.alternateText = alternateText;
            onElementPropertyChanged(PROPERTY_NAME_ALTERNATE_TEXT);
        }
    }

    public String getImage() {
        return image;
    }

    @ElementPropertySetter(xmlName = "image")
    public void setImage(String image) {
        if (!NullSafeComparison.isEqual(image, this.image)) {
            this.image = image;
            onElementPropertyChanged(PROPERTY_NAME_IMAGE);
        }
    }

    public HorizontalAlignment getImageAlignment() {
        return imageAlignment;
    }

    @ElementPropertySetter(xmlName = "imageAlignment")
    public void setImageAlignment(final String alignment)
    {
        // The alignment arrives as text. Any exception from valueOf, such as for a name with no
        // matching constant, leaves the alignment at Left instead. The change is reported on every
        // call, even when the alignment ends up unchanged.
        try
        {
            imageAlignment = HorizontalAlignment.valueOf(alignment);
        }
        catch (Exception e)
        {
            imageAlignment =  HorizontalAlignment.Left;
        }
        onElementPropertyChanged(PROPERTY_NAME_IMG_ALIGNMENT);
    }

    public int getMaxImageSize() {
        return maxImageSize;
    }

    @ElementPropertySetter(xmlName = "maxImageSize")
    public void setMaxImageSize(int maxImageSize) {
        if (maxImageSize != this.maxImageSize) {
            this.maxImageSize = maxImageSize;
            onElementPropertyChanged(PROPERTY_NAME_MAX_IMAGE_SIZE);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            onElementPropertyChanged("Visible");
        }
    }
}
