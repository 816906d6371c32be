/*
 * Robolectric tests with native graphics for SelectedImageActivity, SaveDoneActivity and the touch
 * handling of CustomImageVIew. Helpers build raw MotionEvents on a private clock and send them
 * through dispatchTouchEvent. Assertions read back the view's image matrix, so every expected
 * value is a scale or a translation in that matrix. openDoneScreen saves through the editor first,
 * because the done screen shows the file named by the editor's savedFile.
 */
package com.briviren.cameraeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import extra2020.MyCommon.MyCommon2020;

/** The editor, the done screen and the zoomable image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Tolerance for the float matrix values, which come out of scale and translate arithmetic.
     */
    private static final float DELTA = 0.001f;
    private final Global app = (Global) RuntimeEnvironment.getApplication();
    /**
     * Event clock in milliseconds, shared by all the gestures of one test.
     */
    private long time = 0;

    private SelectedImageActivity openEditor(int width, int height) {
        // The editor reads the bitmap from Global in onCreate, so it must be set before setup.
        app.setSelectedBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return Robolectric.buildActivity(SelectedImageActivity.class).setup().get();
    }

    private SaveDoneActivity openDoneScreen(int width, int height) {
        // save only records the start of SaveDoneActivity, so that activity is built here by hand.
        openEditor(width, height).save(null);
        return Robolectric.buildActivity(SaveDoneActivity.class).setup().get();
    }

    /** A touch event of one or two fingers at the given x, y pairs; each gesture starts a second after the last. */
    private MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += action == MotionEvent.ACTION_DOWN ? 1000 : 10;
        // downTime stays 0 for every event; the arguments after the coordinates set meta state 0,
        // buttons 0, x and y precision 1, device 0, edge flags 0, the touchscreen source and flags
        // 0.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so shifting 1 there gives the
     * pointer-down and pointer-up actions for the second finger, index 1.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers on a horizontal line through y, starting spanStart apart and moving to each later span. */
    private void pinch(View view, float centerX, float y, float spanStart, float... spans) {
        // The first finger goes down alone at the left end of the starting span, then the second
        // joins at the right end; each later move keeps both fingers symmetric about centerX.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, centerX - spanStart / 2, y));
        view.dispatchTouchEvent(touch(SECOND_DOWN, centerX - spanStart / 2, y, centerX + spanStart / 2, y));
        for (float span : spans) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, centerX - span / 2, y, centerX + span / 2, y));
        }
    }

    private void lift(View view, float... xy) {
        // The pointer-up event carries both fingers, the way Android reports it; the final up
        // carries only the first pair.
        view.dispatchTouchEvent(touch(SECOND_UP, xy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, xy[0], xy[1]));
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        // This first move repeats the start point, so all the displacement arrives in the second
        // move.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, fromX, fromY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    private static float value(View image, int index) {
        // The nine matrix values in row order; MSCALE_X, MTRANS_X and MTRANS_Y are indexes 0, 2
        // and 5.
        float[] values = new float[9];
        ((CustomImageVIew) image).getImageMatrix().getValues(values);
        return values[index];
    }

    @Test
    public void editorShowsTheBitmapAndSavesEachTimeANewJpeg() {
        SelectedImageActivity editor = openEditor(400, 300);
        assertSame(editor, app.selectedImageActivity);
        CustomImageVIew image = editor.findViewById(R.id.imageview_edit);
        // The view shows the very bitmap object held by Global, not a copy.
        assertSame(app.getSelectedBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        editor.save(null);
        File first = editor.savedFile;
        assertEquals(SaveDoneActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        editor.save(null);
        // createTempFile gives the second save its own name, so the two files differ and both
        // remain.
        assertNotEquals(first, editor.savedFile);
        for (File file : new File[]{first, editor.savedFile}) {
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
            assertEquals(400, BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
    }

    @Test
    public void doneScreenShowsTheSavedFileSharesItAndGoesBack() {
        SaveDoneActivity done = openDoneScreen(400, 300);
        View image = done.findViewById(R.id.imageview_res);
        assertEquals(400, ((BitmapDrawable) ((CustomImageVIew) image).getDrawable()).getBitmap().getWidth());

        done.share_new(null);
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream is the file: Uri of the editor's last save, reached through Global.
        assertEquals(Uri.fromFile(app.selectedImageActivity.savedFile), share.getParcelableExtra(Intent.EXTRA_STREAM));

        done.back(null);
        assertTrue(done.isFinishing());
    }

    @Test
    public void goHomeFinishesBothScreensAndMainShowsOneInterstitial() {
        SaveDoneActivity done = openDoneScreen(40, 30);
        done.goHome(null);
        assertTrue(app.selectedImageActivity.isFinishing());
        assertTrue(done.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Starting main after goHome logs one interstitial; a pause and resume adds none and
        // leaves toShowAdmob false.
        assertEquals(1, interstitials());
        main.pause().resume();
        assertEquals(1, interstitials());
        assertFalse(MyCommon2020.toShowAdmob);
    }

    private static long interstitials() {
        return ShadowLog.getLogsForTag(Global.logTag).stream().filter(log -> log.msg.contains("interstitial")).count();
    }

    @Test
    public void doneScreenImageDragsWithinItsLimitsAndPinchesAboutTheMidpoint() {
        // Without the editor (after a process restart) the done screen opens empty and a drag does nothing.
        View image = Robolectric.buildActivity(SaveDoneActivity.class).setup().get().findViewById(R.id.imageview_res);
        // The test passes as long as this drag throws nothing; there is no image matrix worth
        // checking here.
        drag(image, 100, 100, 130, 150);

        image = openDoneScreen(100, 80).findViewById(R.id.imageview_res);
        int width = image.getWidth();
        int height = image.getHeight();
        // Touches start from the fitted image on screen.
        float fit = value(image, Matrix.MSCALE_X);
        float x = value(image, Matrix.MTRANS_X);
        float y = value(image, Matrix.MTRANS_Y);

        pinch(image, 160, 100, 200, 400);
        assertEquals(2 * fit, value(image, Matrix.MSCALE_X), DELTA);
        // Pinching by k about a point p moves a translation t to p - k(p - t); for example, t = 10
        // doubled about p = 160 gives 160 - 300 = -140.
        assertEquals(160 - 2 * (160 - x), value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(100 - 2 * (100 - y), value(image, Matrix.MTRANS_Y), DELTA);
        // The lift coordinates are where the last move left the fingers: 160 minus and plus 200.
        lift(image, -40, 100, 360, 100);

        // Fingers that start under 10 px apart make no pinch: the move drags instead.
        pinch(image, 100, 100, 5, 300);
        // The span went from 5 to 300, yet the scale stays at the 2x fit of the earlier pinch.
        assertEquals(2 * fit, value(image, Matrix.MSCALE_X), DELTA);
        lift(image, -50, 100, 250, 100);

        // Larger than the view, the image can be dragged to each of its edges.
        drag(image, 100, 100, 5000, 5000);
        // At 2x fit the drawn image is 200 * fit by 160 * fit; a far drag right and down stops
        // with its left and top edges on the view's edges.
        assertEquals(0, value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(0, value(image, Matrix.MTRANS_Y), DELTA);
        drag(image, 100, 100, -5000, -5000);
        // A far drag the other way stops with the right and bottom edges on the view's edges, so
        // each translation is view size minus drawn size.
        assertEquals(width - 200 * fit, value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(height - 160 * fit, value(image, Matrix.MTRANS_Y), DELTA);

        image = openDoneScreen(100, 80).findViewById(R.id.imageview_res);
        drag(image, 100, 100, 70, 150);
        // At fit, a drag of -30, +50 moves the image by exactly that amount.
        assertEquals(x - 30, value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(y + 50, value(image, Matrix.MTRANS_Y), DELTA);
        drag(image, 100, 100, -5000, -5000);
        // The expected stops for a far drag up and left are 0.9 of the view width to the left in x
        // and 0 in y.
        assertEquals(-0.9f * width, value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(0, value(image, Matrix.MTRANS_Y), DELTA);
        drag(image, 100, 100, 5000, 5000);
        // A far drag down and right stops where the image's right and bottom edges meet the view's
        // edges.
        assertEquals(width - 100 * fit, value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(height - 80 * fit, value(image, Matrix.MTRANS_Y), DELTA);
    }

    @Test
    @Config(qualifiers = "w1000dp-h1000dp")
    public void editorImageFitsThenPinchesBetweenHalfAndEightTimesFitAndPansWhereItOverflows() {
        // With no image at the first layout a drag and a pinch do nothing, and an image set later is fitted.
        ActivityController<SelectedImageActivity> editor = Robolectric.buildActivity(SelectedImageActivity.class).create();
        CustomImageVIew image = editor.get().findViewById(R.id.imageview_edit);
        // Clearing the drawable before start means the first layout runs with no image.
        image.setImageDrawable(null);
        editor.start().resume().visible();
        drag(image, 500, 500, 400, 400);
        pinch(image, 500, 500, 200, 300);
        lift(image, 350, 500, 650, 500);
        image.setImageBitmap(Bitmap.createBitmap(2000, 400, Bitmap.Config.ARGB_8888));
        // Idling the main looper runs the layout pass that fits the new bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, image.getWidth());
        assertTrue(image.getHeight() > 400);
        float fit = 0.5f;
        // The view is 1000 wide and the bitmap 2000, so fitting scales by 0.5 and draws the image
        // 1000 by 200 inside a view taller than 400.
        assertEquals(fit, value(image, Matrix.MSCALE_X), DELTA);
        float centerY = image.getHeight() / 2f;

        // Squeezing stops at half the fit scale, and letting go below fit snaps back to fit.
        pinch(image, 500, centerY, 2000, 1900, 400);
        // Spans from 2000 down to 400 would shrink the image far below half, so the scale stops at
        // 0.25.
        assertEquals(fit / 2, value(image, Matrix.MSCALE_X), DELTA);
        lift(image, 300, centerY, 700, centerY);
        assertEquals(fit, value(image, Matrix.MSCALE_X), DELTA);

        // At fit the image overflows neither axis, so a drag leaves it in place.
        float x = value(image, Matrix.MTRANS_X);
        float y = value(image, Matrix.MTRANS_Y);
        drag(image, 500, centerY, 400, centerY - 100);
        // At fit the drawn image, 1000 by 200, is no wider or taller than the view, so both
        // offsets stay.
        assertEquals(x, value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(y, value(image, Matrix.MTRANS_Y), DELTA);

        // Spreading far past 8x stops at 8x of the fit scale.
        pinch(image, 500, centerY, 200, 300, 600, 1200, 2400, 4800);
        // Spans from 200 to 4800 would grow the image far past 8x, so the scale stops at 4.0.
        assertEquals(8 * fit, value(image, Matrix.MSCALE_X), DELTA);
        lift(image, 500 - 2400, centerY, 500 + 2400, centerY);

        // At 2x of fit it overflows only the width: a drag pans across, never up or down.
        pinch(image, 500, centerY, 1700, 1600, 400);
        lift(image, 300, centerY, 700, centerY);
        assertEquals(2 * fit, value(image, Matrix.MSCALE_X), DELTA);
        x = value(image, Matrix.MTRANS_X);
        y = value(image, Matrix.MTRANS_Y);
        drag(image, 500, centerY, 600, centerY - 100);
        // At scale 1.0 the drawn image is 2000 by 400; only its width exceeds the 1000-pixel view,
        // so x moves by 100 and y stays.
        assertEquals(x + 100, value(image, Matrix.MTRANS_X), DELTA);
        assertEquals(y, value(image, Matrix.MTRANS_Y), DELTA);
        // A drag that would bare the view's edge is undone.
        drag(image, 500, centerY, 2500, centerY);
        // Another 2000 to the right would pull the image's left edge past the view's, so the
        // offset is expected to stay at x + 100.
        assertEquals(x + 100, value(image, Matrix.MTRANS_X), DELTA);
    }
}
