/*
 * Form control that fills an image slot from a camera photo, a gallery pick or either, and then
 * lets the user rotate or clear it. Button clicks start the camera or a chooser through the
 * hosting fragment, which is cast to IFormRendererHost. Results come back through
 * onActivityResult, and a missing camera permission comes back through onRequestPermissionsResult.
 * A returned image is decoded at a power-of-two subsample, stretched to the configured resolution
 * and turned by its EXIF orientation. setImage then stores it and refreshes the preview and the
 * rotate and delete buttons. Each user change to the image then fires a value-changed event.
 */
package com.renvaro.forms.controls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.DrawableAndColourUtils;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.rendering.IFormRendererHost;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageControl extends FormControl implements IFormControlWithActivityResult, IFormControlWithPermissionRequest {
    /**
     * Current picture, or null when the slot is empty; the rotate and delete buttons are enabled
     * only while it is non-null.
     */
    private Bitmap image;

    private ImageView imgView;
    private ImageButton captureBtn;
    private ImageButton rotateBtn;
    private ImageButton deleteBtn;

    /**
     * Request codes sent with the started activities and matched in onActivityResult to choose the
     * gallery or the camera handler.
     */
    private static final int PICK_IMAGE = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Name of the temporary camera output file in the app's external pictures directory; the
     * capture request and the camera result handler both build the same path from it.
     */
    private static final String IMAGE_FILE_NAME = "1stSelfServiceTouch_img.jpg";

    /**
     * Target width and height from setResolution, used both to choose the decode subsample and as
     * the final bitmap size, swapped for portrait images.
     */
    private int resolutionX;
    private int resolutionY;

    /**
     * Sources the capture button offers: with both set a chooser dialog is shown, with one set
     * that source opens directly, and with neither the button does nothing.
     */
    private boolean captureSingleImage;
    private boolean selectPhoto;

    /**
     * Activity passed to inflateView, used for the source dialog, resources and the package
     * manager; it is null until the view has been inflated.
     */
    private Activity activity;

    private String elementId;

    public ImageControl(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected View inflateView(Activity activity) {
        // Kept so that later clicks and setImage can reach resources and show dialogs without
        // asking the fragment again.
        this.activity = activity;
        LinearLayout imageInputLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_image_input, null);

        captureBtn = (ImageButton) imageInputLayout.findViewById(R.id.btn_take_photo);
        rotateBtn = (ImageButton) imageInputLayout.findViewById(R.id.btn_rotate);
        deleteBtn = (ImageButton) imageInputLayout.findViewById(R.id.btn_delete);
        imgView = (ImageView) imageInputLayout.findViewById(R.id.image);

        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTakePhoto(v);
            }
        });

        rotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRotatePhoto(v);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setImage so the camera placeholder shows and the rotate
                // and delete buttons are disabled again.
                setImage(null);
                fireValueChangedEvent();
            }
        });

        // Brings the rotate and delete buttons in line with the image, which is still null here,
        // so they start disabled.
        updateButtonStates();
        return imageInputLayout;
    }


    private void onClickTakePhoto(View v) {
        if (captureSingleImage && selectPhoto) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.photo_source_title);

            String[] items = {
                    this.activity.getResources().getString(R.string.photo_from_camera),
                    this.activity.getResources().getString(R.string.photo_from_gallery)};

            builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the camera entry, matching the order of the items array;
                            // any other choice opens the gallery.
                            if (which == 0) {
                                onClickTakePhotoFromCamera();
                            } else {
                                onClickGetPhotoFromGallery();
                            }
                        }
                    }
            );
            builder.show();
        } else if (captureSingleImage) {
            onClickTakePhotoFromCamera();
        } else if (selectPhoto) {
            onClickGetPhotoFromGallery();
        }
    }


    private void onClickRotatePhoto(View v) {
        // Turns the picture by 90 degrees on each tap, and the copy has its width and height
        // swapped, e.g. 640x480 becomes 480x640. The rotate button is only enabled while an image
        // is set, so this.image is non-null here.
        Matrix m = new Matrix();
        m.postRotate(90);

        setImage(
                Bitmap.createBitmap(
                        this.image,
                        0,
                        0,
                        this.image.getWidth(),
                        this.image.getHeight(),
                        m,
                        true)
        );
        fireValueChangedEvent();
    }

    private void onClickTakePhotoFromCamera() {
        // Installs a VM policy built with no checks set, replacing any VM-level StrictMode policy
        // before the capture intent is launched.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Without camera permission the host is asked to request it, and
        // onRequestPermissionsResult calls this method again once it is granted, so the capture
        // starts then.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ((IFormRendererHost) getFragment()).startPermissionRequest(this, new String[]{Manifest.permission.CAMERA});
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera writes to this file, and handleImageBackFromCamera rebuilds the same path
            // to read it back.
            File f = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + IMAGE_FILE_NAME);

            // getUriForFile needs a FileProvider registered with the package name plus ".provider"
            // as its authority, otherwise it throws; the content URI lets the camera app write
            // into the file.
            Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", f);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            ((IFormRendererHost) getFragment()).startActivityForResult(this, takePictureIntent,REQUEST_IMAGE_CAPTURE);
        }
    }

    private void onClickGetPhotoFromGallery() {
        // Asks for any image type through a chooser; if no activity can handle it, nothing is
        // started and the tap has no effect.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent getPhotoFromGalleryIntent = Intent.createChooser(intent, "Select Picture");
        ComponentName selectPhotoModuleInfo = getPhotoFromGalleryIntent
                .resolveActivity(activity.getPackageManager());
        if (selectPhotoModuleInfo != null) {
            ((IFormRendererHost) getFragment()).startActivityForResult(this, getPhotoFromGalleryIntent, PICK_IMAGE);
        }
    }

    private void updateButtonStates() {
        // Rotate and delete only make sense with a picture present, so both buttons share one
        // enabled flag and switch between the white and disabled backgrounds.
        boolean enabled = this.image != null;
        rotateBtn.setEnabled(enabled);
        deleteBtn.setEnabled(enabled);

        Drawable background = enabled ? this.activity.getResources().getDrawable(R.drawable.btn_white) : this.activity.getResources().getDrawable(R.drawable.btn_disabled);

        DrawableAndColourUtils.setBackgroundOnView(this.activity, rotateBtn, background);

        background = enabled ? this.activity.getResources().getDrawable(R.drawable.btn_white) : this.activity.getResources().getDrawable(R.drawable.btn_disabled);

        DrawableAndColourUtils.setBackgroundOnView(this.activity, deleteBtn, background);
    }

    @Override
    protected View getSignificantView() {
        return getRootView();
    }

    public void setCaptureMultipleImages(boolean captureMultipleImages) {
    }

    public void setThumbnailSize(String thumbnailSize) {
    }

    public void setCaptureSingleImage(boolean captureSingleImage) {
        this.captureSingleImage = captureSingleImage;
    }

    public void setSelectPhoto(boolean selectPhoto) {
        this.selectPhoto = selectPhoto;
    }

    /**
     * Needs inflateView to have run, since imgView and activity are used; null shows the camera
     * placeholder. It fires no value change itself, so the callers that act on user input do that.
     */
    public void setImage(Bitmap image) {
        this.image = image;
        if (this.image == null)
            imgView.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_camera));
        else
            imgView.setImageBitmap(image);

        updateButtonStates();
    }

    public Bitmap getImage() {
        return this.image;
    }

    /**
     * Expects "width x height" with single spaces around the x, e.g. "640 x 480" gives 640 and
     * 480; any other format throws from the array index or from parseInt.
     */
    public void setResolution(String resolution) {
        String[] values = resolution.split(" x ");
        this.resolutionX = Integer.parseInt(values[0]);
        this.resolutionY = Integer.parseInt(values[1]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed activities and unknown request codes are ignored, so the current
        // image stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE:
                    handleImageBackFromGallery(data);
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    handleImageBackFromCamera();
                    break;
            }
        }
    }


    private void handleImageBackFromGallery(Intent data) {
        // Decode errors are only printed to the stack trace, and the previous image stays in
        // place.
        Uri selectedImageURI = data.getData();
        try {
            updateImageWithFile(selectedImageURI);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleImageBackFromCamera() {
        // The temporary file is deleted only after a decode that did not throw; after an
        // IOException it stays on disk.
        File f = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + IMAGE_FILE_NAME);
        try {
            updateImageWithFile(f);
            f.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateImageWithFile(File f) throws FileNotFoundException, IOException {
        Activity activity = getActivity();
        // Gives up with a warning when the fragment has no usable activity, since the content
        // resolver comes from that activity.
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(
                    LogSeverity.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.fromFile(f))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int scale = 1;
        // Doubles the subsample while halving would still cover the target, so the decode never
        // falls below it. For a 4000x3000 file and 640x480: 2000x1500 passes, 1000x750 passes,
        // 500x375 fails, which gives scale 4 and a 1000x750 decode.
        while (options.outWidth / scale / 2 >= resolutionX
                && options.outHeight / scale / 2 >= resolutionY) {
            scale *= 2;
        }

        // Orientation comes from the file's EXIF tag; missing or other values leave rotateMatrix
        // null and the image unrotated.
        ExifInterface ei = new ExifInterface(f.getAbsolutePath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        Matrix rotateMatrix = null;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateMatrix = new Matrix();
                rotateMatrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateMatrix = new Matrix();
                rotateMatrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateMatrix = new Matrix();
                rotateMatrix.postRotate(270);
                break;
        }

        // Now we have our resizing and rotating options we can generate the bitmap
        options = new BitmapFactory.Options();
        // The second pass decodes the pixels with the subsample found above.
        options.inSampleSize = scale;
        Bitmap finalBitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.fromFile(f))) {
            finalBitmap = BitmapFactory.decodeStream(in, null, options);
        }

        // Scaling runs before rotation, so the portrait check in scaleImage sees the stored,
        // unrotated pixel layout.
        finalBitmap = scaleImage(finalBitmap, resolutionX, resolutionY);

        if (rotateMatrix != null) {
            finalBitmap = Bitmap.createBitmap(
                    finalBitmap,
                    0,
                    0,
                    finalBitmap.getWidth(),
                    finalBitmap.getHeight(),
                    rotateMatrix,
                    true);
        }
        setImage(finalBitmap);
        fireValueChangedEvent();
    }

    private void updateImageWithFile(Uri uri) throws FileNotFoundException, IOException {
        Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(
                    LogSeverity.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int scale = 1;
        while (options.outWidth / scale / 2 >= resolutionX
                && options.outHeight / scale / 2 >= resolutionY) {
            scale *= 2;
        }

        // On API 24 and up EXIF is read from a stream, so content URIs work. Before that, only a
        // URI whose path names an existing file gives EXIF, and otherwise no rotation is applied.
        ExifInterface ei;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                ei = new ExifInterface(in);
            }
        } else if (new File(uri.getPath()).exists()) {
            ei = new ExifInterface(uri.getPath());
        } else {
            ei = null;
        }

        Matrix rotateMatrix = null;
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(270);
                    break;
            }
        }
        // Now we have our resizing and rotating options we can generate the bitmap
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap finalBitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            finalBitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // A stream the decoder cannot read gives null; the current image is then left untouched
        // and no event fires.
        if (finalBitmap == null) {
            return;
        }

        finalBitmap = scaleImage(finalBitmap, resolutionX, resolutionY);

        if (rotateMatrix != null) {
            finalBitmap = Bitmap.createBitmap(
                    finalBitmap,
                    0,
                    0,
                    finalBitmap.getWidth(),
                    finalBitmap.getHeight(),
                    rotateMatrix,
                    true);
        }
        setImage(finalBitmap);
        fireValueChangedEvent();
    }

    private Bitmap scaleImage(Bitmap imageBitmap, int resolutionX, int resolutionY) {
        // A square or taller bitmap counts as portrait and swaps the target, so 640x480 becomes
        // 480x640. The bitmap is stretched to exactly that size without keeping its aspect ratio,
        // e.g. 1000x500 becomes 640x480.
        boolean portrait = imageBitmap.getWidth() <= imageBitmap.getHeight();
        if (portrait) {
            int i = resolutionX;
            resolutionX = resolutionY;
            resolutionY = i;
        }
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, resolutionX, resolutionY, true);
        return imageBitmap;
    }

    @Override
    public String getElementId() {
        return this.elementId;
    }

    /**
     * Sets the id of the form element this control belongs to, used to route activity results back to it.
     *
     * @param elementId - id of the form element
     */
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since only the camera permission is requested; a
        // denial or an empty result starts nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClickTakePhotoFromCamera();
        }
    }
}
