/*
 * Robolectric tests that feed MainActivity camera and gallery results and check the bitmap it
 * hands to SelectedImageActivity through Global. A fresh MainActivity is set up before each test.
 * photo writes a known two-colour JPEG, so size and orientation can be read back from the selected
 * bitmap, and idleUntil waits for the gallery path's callback. Permissions are granted or withheld
 * on the shadow application. Results arrive either through the shadow, matched to the recorded
 * request, or by calling onActivityResult with 111 for the camera and 222 for the gallery.
 */
package com.briviren.cameraeffect;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Camera shot, gallery pick and the storage permissions, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIntakeTest {
    /**
     * Read first, write second; assertArrayEquals below checks the request in this order.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private final Global app = (Global) RuntimeEnvironment.getApplication();
    /**
     * The file that the camera request names as its output and that the camera result is read
     * from.
     */
    private final File tempJpg = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Writes an 800x600 JPEG, left half red and right half blue, with an EXIF orientation (0: none). */
    private static File photo(File file, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Columns 400 to 800 are blue, so a pixel near the top left tells whether the image was
        // turned.
        canvas.drawRect(400, 0, 800, 600, blue);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // EXIF is written into the finished file, since Bitmap.compress writes none; an
        // orientation of 0 leaves the photo with no orientation tag.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Idles the main looper, in a bounded loop, until the image library's callback has run. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; a timeout returns quietly, so callers
        // must assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void assertOpensEditor(Intent started) {
        assertEquals(SelectedImageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cameraShotOpensTheEditorScaledAndTurned() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
        assertEquals(111, sent.requestCode);
        assertEquals(Uri.fromFile(tempJpg), sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // startActivityForResult also records the intent as started; taking it here leaves the
        // queue for the editor intent.
        shadowOf(activity).getNextStartedActivity();

        photo(tempJpg, ExifInterface.ORIENTATION_ROTATE_90);
        // The result matches the recorded request, so it arrives with request code 111 and no
        // data.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);

        assertOpensEditor(shadowOf(activity).getNextStartedActivity());
        assertEquals(300, app.getSelectedBitmap().getWidth());
        // The 800x600 photo comes back at half size, 400x300, and turned by 90 degrees it becomes
        // 300x400.
        assertEquals(400, app.getSelectedBitmap().getHeight());
    }

    @Test
    public void exifOrientationTurnsOnlyForTheThreeRotations() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // orientation, width, height, whether the top left corner is the photo's red half
        int[][] cases = {
                {0, 400, 300, 1},
                {ExifInterface.ORIENTATION_ROTATE_90, 300, 400, 1},
                {ExifInterface.ORIENTATION_ROTATE_180, 400, 300, 0},
                {ExifInterface.ORIENTATION_ROTATE_270, 300, 400, 0},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 400, 300, 1},
        };
        for (int[] c : cases) {
            photo(tempJpg, c[0]);
            // Called directly: request code 111 with no data reads tempJpg again, rewritten for
            // each case.
            activity.onActivityResult(111, Activity.RESULT_OK, null);
            Bitmap selected = app.getSelectedBitmap();
            String which = "orientation " + c[0];
            assertEquals(which, c[1], selected.getWidth());
            assertEquals(which, c[2], selected.getHeight());
            int corner = selected.getPixel(2, 2);
            // Turning by 90 brings the red bottom-left to the top left, while 180 brings the
            // bottom-right and 270 the top-right, both blue; a horizontal flip is expected to
            // leave the image as it is.
            assertEquals(which, c[3] == 1, Color.red(corner) > Color.blue(corner));
        }
    }

    @Test
    public void galleryPickOfAMediaStoreImageOpensTheEditor() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        activity.findViewById(R.id.galery).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(222, sent.requestCode);
        Intent pick = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Drained like the camera request above.
        shadowOf(activity).getNextStartedActivity();

        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A real media store row backed by the JPEG bytes, so the picked Uri resolves through the
        // content resolver.
        Uri content = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = activity.getContentResolver().openOutputStream(content)) {
            Files.copy(photo(tempJpg, 0).toPath(), out);
        }
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(content));

        // The gallery result completes in a callback, so the test waits until the editor intent
        // appears.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertOpensEditor(shadowOf(activity).getNextStartedActivity());
        Bitmap selected = app.getSelectedBitmap();
        // the picked photo, 4:3 with its red half at the left
        assertEquals(selected.getWidth() * 3, selected.getHeight() * 4);
        assertTrue(Color.red(selected.getPixel(2, 2)) > Color.blue(selected.getPixel(2, 2)));
    }

    @Test
    public void fileUrisResolveByPathAndAMissingFileOpensNothing() throws Exception {
        File missing = new File(Environment.getExternalStorageDirectory(), "gone.jpg");
        // A file: Uri gives its path back even though no file exists there.
        assertEquals(missing, ContentUriResolver.resolveFile(app, Uri.fromFile(missing)));

        shadowOf(app).grantPermissions(STORAGE);
        activity.onActivityResult(222, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        BooleanSupplier failureLogged = () -> ShadowLog.getLogsForTag(Global.logTag).stream()
                .anyMatch(log -> log.msg.startsWith("onActivityResult:"));
        idleUntil(failureLogged);
        assertTrue(failureLogged.getAsBoolean());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionsBothAreRequestedAndAGrantReplaysTheShot() throws Exception {
        photo(tempJpg, 0);
        // With no permissions granted, the result is not processed yet; both permissions are
        // requested under code 1.
        activity.onActivityResult(111, Activity.RESULT_OK, null);
        assertNull(app.getSelectedBitmap());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Clears the queue so the editor check below sees only what the grant starts.
        shadowOf(activity).clearNextStartedActivities();

        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{denied, denied});
        // A denial shows the top_dialog_4 text as a toast and still leaves no bitmap.
        assertEquals(activity.getString(R.string.top_dialog_4), ShadowToast.getTextOfLatestToast());
        assertNull(app.getSelectedBitmap());

        shadowOf(app).grantPermissions(STORAGE);
        int granted = PackageManager.PERMISSION_GRANTED;
        // The grant replays the stored camera result, so the editor opens with the 400-wide photo.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{granted, granted});
        assertOpensEditor(shadowOf(activity).getNextStartedActivity());
        assertEquals(400, app.getSelectedBitmap().getWidth());
    }

    @Test
    public void aDueRationaleOffersTheSettingsScreenOrClose() {
        // A due rationale for the read permission shows a dialog in place of the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.onActivityResult(111, Activity.RESULT_OK, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.top_dialog_1),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button toSettings = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.top_dialog_3), toSettings.getText().toString());
        toSettings.performClick();
        // The click is handled through the main looper, so the looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is the app's own details page, addressed by a package: Uri.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());

        activity.onActivityResult(111, Activity.RESULT_OK, null);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        Button close = second.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.top_dialog_2), close.getText().toString());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Close only dismisses the dialog: no settings screen and no permission request follow.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aCancelledResultIsDropped() {
        // RESULT_CANCELED is dropped before any permission check, so no request, no dialog and no
        // activity follow.
        activity.onActivityResult(111, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
