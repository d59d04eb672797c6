package com.renvaro.selfservice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renvaro.business.FormManager;
import com.renvaro.business.tasks.Task;
import com.renvaro.forms.controls.gmaps.SelectLocationActivity;
import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;
import com.renvaro.shadows.ShadowGoogleMap;
import com.renvaro.shadows.ShadowMapFragment;
import com.renvaro.shadows.ShadowSupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static com.renvaro.selfservice.FormScreens.next;
import static com.renvaro.selfservice.FormScreens.previous;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device controls in a running form, from sign-in against the stand-in: alice's scheduled repair report has the
 * location picker and the photo on its second page; the household survey's declaration has the signature.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlsJobTest {

    private ViewerActivity viewer;

    @Before
    public void signIn() throws Exception {
        SignedIn.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        // FileProvider reads the folders it serves once a process, and each test has folders of its own.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        viewer = SignedIn.signIn("alice", "Rainbow42");
    }

    // Home is the home position the scheduled report came with, Here the device's fix, and a tap on the map opens the
    // map screen whose dragged marker sets the place; the completed report carries it.
    @Test
    public void locationPickerTakesHomeHereAndThePlacePickedOnTheMap() {
        openRepairPhotoAndLocationPage();
        LocationManager locations = (LocationManager) viewer.getSystemService(Context.LOCATION_SERVICE);

        // The page opens on the home position the server gave, then asks the device where it is.
        SignedIn.waitFor("the home position", () -> new LatLng(51.60, -0.20).equals(marked()));
        deliverFix(locations, 51.5072, -0.1276);
        SignedIn.waitFor("the device's position", () -> new LatLng(51.5072, -0.1276).equals(marked()));
        view("My address").performClick();
        SignedIn.waitFor("the home position again", () -> new LatLng(51.60, -0.20).equals(marked()));
        // Here takes the device's position again: a fix under 30 seconds old is used as it is.
        view("Here").performClick();
        SignedIn.waitFor("the device's position again", () -> new LatLng(51.5072, -0.1276).equals(marked()));

        // A tap on the map opens the map screen on the held place; the marker dragged there is the new place.
        previewMap().tap();
        ShadowActivity.IntentForResult opened = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(SelectLocationActivity.class.getName(), opened.intent.getComponent().getClassName());
        SelectLocationActivity mapScreen = Robolectric.buildActivity(SelectLocationActivity.class, opened.intent).setup().get();
        SignedIn.waitFor("the map", () -> mapOf(mapScreen) != null && !shownMap(mapScreen).getMarkers().isEmpty());
        Marker marker = shownMap(mapScreen).getMarkers().get(0);
        assertEquals(new LatLng(51.5072, -0.1276), marker.getPosition());
        shownMap(mapScreen).dragMarker(marker, new LatLng(51.5101, -0.1340));
        shadowOf(mapScreen).clickMenuItem(R.id.menu_select);
        shadowOf(viewer).receiveResult(opened.intent, shadowOf(mapScreen).getResultCode(), shadowOf(mapScreen).getResultIntent());
        SignedIn.waitFor("the picked place", () -> new LatLng(51.5101, -0.1340).equals(marked()));

        Map<String, String> sent = completeRepair();
        assertEquals(51.5101, Double.parseDouble(sent.get("Latitude")), 1e-9);
        assertEquals(-0.134, Double.parseDouble(sent.get("Longitude")), 1e-9);
    }

    // The photo comes from the camera through the FileProvider, is turned and deleted, another is picked from the
    // gallery; the completed report carries it as its attachment.
    @Test
    public void photoIsTakenRotatedDeletedPickedAndUploadedWithTheReport() throws Exception {
        openRepairPhotoAndLocationPage();
        ImageView image = (ImageView) viewer.findViewById(R.id.image);

        chooseSource(0);
        ShadowActivity.IntentForResult camera = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(viewer.getPackageName() + ".provider", output.getAuthority());
        // The camera app writes its picture where it was told: the file the provider's address stands for.
        assertEquals("/pictures/1stSelfServiceTouch_img.jpg", output.getPath());
        File taken = new File(viewer.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "1stSelfServiceTouch_img.jpg");
        try (OutputStream out = new FileOutputStream(taken)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(viewer).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(640, shownBitmap(image).getWidth());
        viewer.findViewById(R.id.btn_rotate).performClick();
        assertEquals(480, shownBitmap(image).getWidth());
        viewer.findViewById(R.id.btn_delete).performClick();
        assertFalse(viewer.findViewById(R.id.btn_rotate).isEnabled());

        // The system's chooser offers the gallery, which hands back a portrait picture.
        shadowOf(viewer.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "ChooserActivity"));
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(viewer.getPackageManager()).addIntentFilterForActivity(new ComponentName("android", "ChooserActivity"), chooser);
        chooseSource(1);
        ShadowActivity.IntentForResult gallery = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picked = new File(viewer.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(viewer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(480, shownBitmap(image).getWidth());

        byte[] sent = Base64.decode(completeRepair().get("Photo"), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
    }

    // The declaration's signature takes strokes; cleared, the mandatory signature is missing and the branch refuses
    // to end; signed again, the completed survey carries it.
    @Test
    public void signatureIsDrawnClearedDrawnAgainAndCompletedWithTheSurvey() {
        openScheduled("Household Survey", "Surveys");
        SignedIn.waitFor("the form", () -> view("Adults") != null);
        for (int page = 1; page < 4; page++) {
            view(viewer.getString(R.string.task_next)).performClick();
        }
        SignedIn.waitFor("the last page", () -> view("Sign the declaration") != null);
        view("Sign the declaration").performClick();
        SignedIn.waitFor("the declaration", () -> view("Sign here") != null);

        View pad = viewer.findViewById(R.id.signature);
        SignedIn.waitFor("the pad laid out", () -> pad.getWidth() > 0 && pad.getHeight() > 0);
        stroke(pad, 10, 20, 120, 60);
        view("Clear").performClick();
        view(viewer.getString(R.string.task_done)).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("Signature"));
        refused.dismiss();
        stroke(pad, 15, 70, 150, 30);
        view(viewer.getString(R.string.task_done)).performClick();
        SignedIn.waitFor("the end of the survey", () -> view(viewer.getString(R.string.task_finish)) != null);
        view(viewer.getString(R.string.task_finish)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();

        ServerState state = StandInServer.getState();
        SignedIn.waitFor("the completed survey at the server", () -> !state.getCompletedTasks().isEmpty());
        String signature = state.getCompletedTasks().get(0).getDataItems().get("Signature");
        assertNotNull(signature);
        assertTrue(Base64.decode(signature, Base64.DEFAULT).length > 0);
    }

    /** A finger drawn across the pad from one point to another. */
    private static void stroke(View pad, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void chooseSource(int which) {
        viewer.findViewById(R.id.btn_take_photo).performClick();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(source).clickOnItem(which);
    }

    private static Bitmap shownBitmap(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void openRepairPhotoAndLocationPage() {
        openScheduled("Report a Repair", "Repairs");
        SignedIn.waitFor("the form", () -> view("Type of fault") != null);
        // Page 1: the fault from the tree picker; the description came from the server.
        View spinner = next(view("Type of fault"));
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        SignedIn.waitFor("the fault picker", () -> viewer.getFragmentManager().findFragmentByTag("tree_dialog") != null);
        Dialog picker = ((DialogFragment) viewer.getFragmentManager().findFragmentByTag("tree_dialog")).getDialog();
        ListView faults = (ListView) picker.findViewById(R.id.list_treeitems);
        shadowOf(faults).performItemClick(position(faults, "Plumbing"));
        shadowOf(faults).performItemClick(position(faults, "Dripping tap"));
        picker.findViewById(R.id.button_ok).performClick();
        view(viewer.getString(R.string.task_next)).performClick();
        SignedIn.waitFor("the photo and location page", () -> view("Where is it?") != null);
    }

    private static int position(ListView list, String item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }

    /** Page 3, then Finish and OK; returns the data items the server received. */
    private Map<String, String> completeRepair() {
        view(viewer.getString(R.string.task_next)).performClick();
        SignedIn.waitFor("the last page", () -> view("Morning") != null);
        previous(view("Morning")).performClick();
        view(viewer.getString(R.string.task_finish)).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ServerState state = StandInServer.getState();
        SignedIn.waitFor("the completed report at the server", () -> !state.getCompletedTasks().isEmpty());
        assertEquals("Report a Repair", state.getCompletedTasks().get(0).getFormName());
        return state.getCompletedTasks().get(0).getDataItems();
    }

    private static void deliverFix(LocationManager locations, double latitude, double longitude) {
        SignedIn.waitFor("a request for the device's position",
                () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    /** Opens the task the server scheduled for the form, once the task and its form are on the device. */
    private void openScheduled(String formName, String category) {
        SignedIn.waitFor("the scheduled task and its form", () -> task(formName) != null && hasForm(formName));
        viewer.openTask(formName, category, null);
    }

    private static boolean hasForm(String formName) {
        try {
            return FormManager.getInstance().getFormDefinition(formName) != null;
        } catch (Exception ex) {
            return false;
        }
    }

    private static Task task(String formName) {
        for (Task task : ((Application) Application.getGlobalContext()).getTaskManager().getTaskList()) {
            if (formName.equals(task.getFormTypeName())) {
                return task;
            }
        }
        return null;
    }

    /** The map on the form's page. */
    private ShadowGoogleMap previewMap() {
        TaskFragment task = (TaskFragment) viewer.getFragmentManager().findFragmentById(R.id.fragment_container);
        MapFragment preview = (MapFragment) task.getChildFragmentManager().findFragmentById(R.id.clickable_map_fragment);
        return Shadow.extract(((ShadowMapFragment) Shadow.extract(preview)).getMap());
    }

    /** Where the marker on the form's map stands, or null. */
    private LatLng marked() {
        return previewMap().getMarkers().isEmpty() ? null : previewMap().getMarkers().get(0).getPosition();
    }

    private static GoogleMap mapOf(SelectLocationActivity activity) {
        return ((ShadowSupportMapFragment) Shadow.extract(activity.getSupportFragmentManager()
                .findFragmentById(R.id.select_location_map))).getMap();
    }

    private static ShadowGoogleMap shownMap(SelectLocationActivity activity) {
        return Shadow.extract(mapOf(activity));
    }

    /** The view on screen whose text matches, or null. */
    private View view(String text) {
        return SignedIn.findText(viewer.getWindow().getDecorView(), text);
    }
}
