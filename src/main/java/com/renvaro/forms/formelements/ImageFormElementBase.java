/*
 * Holds the image capture settings shared by image form elements: thumbnail size, resolution,
 * visibility and three capture-mode flags. Each setter stores a new value only when it differs
 * from the current one, then calls onElementPropertyChanged with a property name. This lets a
 * subclass push the change onto a live control.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

/**
 * Base class for image form elements, holding the image capture properties.
 */
public abstract class ImageFormElementBase extends BaseFormElement {

	/**
	 * ImageFormElement matches these first two names in its change handler to update an attached
	 * ImageControl.
	 */
	public static final String ThumbnailSizePropertyName = "ThumbnailSize";
	public static final String ResolutionPropertyName = "Resolution";
	public static final String CaptureSingleImagePropertyName = "CaptureSingleImage";
	public static final String CaptureMultipleImagesPropertyName = "CaptureMultipleImages";
	public static final String SelectPhotoPropertyName = "SelectPhoto";

	private String _thumbnailSize;
	private String _resolution;
	/**
	 * The constructor sets no defaults, so visibility and the capture flags start false and both
	 * strings start null.
	 */
	private boolean _visible;
	private boolean _captureSingleImage;
	private boolean _captureMultipleImages;
	private boolean _selectPhoto;

	public ImageFormElementBase(IFormItemContainer container) {
		super(container);
	}

	public String getThumbnailSize() {
		return _thumbnailSize;
	}

	@ElementPropertySetter(xmlName = "thumbnailSize")
	public void setThumbnailSize(String value) {
		if (value != _thumbnailSize) {
			_thumbnailSize = value;
			// The value is stored before the notification, so a handler calling getThumbnailSize
			// already sees the new size.
			onElementPropertyChanged(ThumbnailSizePropertyName);
		}
	}

	public String getResolution() {
		return _resolution;
	}

	@ElementPropertySetter(xmlName = "resolution")
	public void setResolution(String value) {
		if (value != _resolution) {
			_resolution = value;
			onElementPropertyChanged(ResolutionPropertyName);
		}
	}

	public boolean isVisible() {
		return _visible;
	}

	@ElementPropertySetter(xmlName = "visible")
	public void setVisible(boolean value) {
		if (value != _visible) {
			_visible = value;
			onElementPropertyChanged("Visible");
		}
	}

	public boolean isCaptureSingleImage() {
		return _captureSingleImage;
	}

	@ElementPropertySetter(xmlName = "captureSingleImage")
	public void setCaptureSingleImage(boolean value) {
		// ImageFormElement copies this flag to its control only in prepareControl; its change
		// handler reacts just to thumbnail size and resolution.
		if (value != _captureSingleImage) {
			_captureSingleImage = value;
			onElementPropertyChanged(CaptureSingleImagePropertyName);
		}
	}

	public boolean isCaptureMultipleImages() {
		return _captureMultipleImages;
	}

	@ElementPropertySetter(xmlName = "captureMultipleImages")
	public void setCaptureMultipleImages(boolean value) {
		if (value != _captureMultipleImages) {
			_captureMultipleImages = value;
			onElementPropertyChanged(CaptureMultipleImagesPropertyName);
		}
	}

	public boolean isSelectPhoto() {
		return _selectPhoto;
	}

	@ElementPropertySetter(xmlName = "selectPhoto")
	public void setSelectPhoto(boolean value) {
		if (value != _selectPhoto) {
			_selectPhoto = value;
			onElementPropertyChanged(SelectPhotoPropertyName);
		}
	}

}
