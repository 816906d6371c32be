/*
 * Shows the image file saved by app.selectedImageActivity, lets the user drag and pinch-zoom it,
 * and offers sharing and a way back to MainActivity. onTouch keeps two matrices. savedMatrix holds
 * the image matrix at the start of a gesture, and matrix is rebuilt from it on each move and then
 * written back to the view. touchMode is 0 when idle, 1 while one finger drags and 2 while two
 * fingers zoom. goHome finishes the editor activity and sets MyCommon2020.toShowAdmob, which
 * MainActivity.onResume reads.
 */
package com.briviren.cameraeffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import extra2020.MyCommon.MyCommon2020;

public class SaveDoneActivity extends AppCompatActivity implements View.OnTouchListener {
    CustomImageVIew imageView;
    Global app;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    int touchMode = 0;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing when the second finger went down; the zoom scale is measured against it.
     */
    float oldDist = 1f;
    private FrameLayout photoBox;
    /**
     * Reused buffer for matrix.getValues on each drag move.
     */
    private float[] matrixValues = new float[9];
    float transX = 0;
    float transY = 0;
    float scaledWidth = 0;
    float scaledHeight = 0;
    private float translateX;
    private float translateY;

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_save_done);
        getSupportActionBar().hide();
        app = (Global) getApplication();
        imageView = (CustomImageVIew) findViewById(R.id.imageview_res);
        imageView.setOnTouchListener(this);
        // If the editor or the saved file is missing, the view stays empty.
        if (app.selectedImageActivity != null && app.selectedImageActivity.savedFile != null && app.selectedImageActivity.savedFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(app.selectedImageActivity.savedFile.getAbsolutePath());
            imageView.setImageBitmap(bitmap);
        }

        photoBox = (FrameLayout) findViewById(R.id.fotoBox);
    }

    @Override
    protected void onStart() {
        Log.i(Global.logTag, "activity 完了 onStart!");
        super.onStart();
        MyCommon2020.viewControlChangedTo_withInter(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(Global.logTag, "activity 完了 onPause!");
    }

    @Override
    protected void onResume() {
        Log.i(Global.logTag, "activity 完了 onResume!");
        super.onResume();
    }


    public void goHome(View view) {
        try {
            // A failure here, such as no editor being held, is logged, and the finally block still
            // runs.
            app.selectedImageActivity.finish();
        }catch (Exception e){ MyCommon2020.NSLog("error222:"+e.getLocalizedMessage());}
        finally {

            MyCommon2020.toShowAdmob=true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Straight-line distance between the first two pointers; it is only called once a second
     * pointer is down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the centre point of the first two pointers into the given PointF.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void share_new(View view) {
        if (app.selectedImageActivity != null && app.selectedImageActivity.savedFile != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri imageUri = Uri.fromFile(app.selectedImageActivity.savedFile);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, "Share image using"));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from the matrix the view is showing, so new moves and zooms
                // build on earlier ones.
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            // ACTION_UP falls through, so both kinds of lift end the gesture; once a second finger
            // lifts, the remaining one does nothing until a new touch down.
            case MotionEvent.ACTION_UP:
                Log.i(Global.logTag, "   ACTION_UP   ");
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers 10 pixels apart or closer don't start a zoom, which keeps the later
                // newDist / oldDist ratio away from a tiny divisor.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1 && imageView.getDrawable() != null) {
                    // Starting again from savedMatrix makes translateX and translateY the total
                    // offset from the touch-down point rather than a step per event.
                    matrix.set(savedMatrix);
                    matrix.getValues(matrixValues);

                    transX = matrixValues[Matrix.MTRANS_X];
                    transY = matrixValues[Matrix.MTRANS_Y];
                    scaledWidth = matrixValues[Matrix.MSCALE_X] * imageView.getDrawable()
                            .getIntrinsicWidth();
                    scaledHeight = matrixValues[Matrix.MSCALE_Y] * imageView.getDrawable()
                            .getIntrinsicHeight();


                    translateX = event.getX() - startPoint.x;
                    translateY = event.getY() - startPoint.y;

                    // Keep the image inside the view while dragging; one larger than the view keeps
                    // covering it, so that each of its edges can be reached
                    float minX = Math.min(imageView.getWidth() * (-0.9f), imageView.getWidth() - scaledWidth);
                    // For an 800-pixel-high view and a 1200-pixel-high image, minY = -400 and maxY
                    // = 0; a 500-pixel-high image gives 0 to 300. Horizontally the lower bound
                    // also allows -0.9 times the view width: a 1000-pixel view and a 600-pixel
                    // image let the left edge range from -900 to 400.
                    float maxX = Math.max(0, imageView.getWidth() - scaledWidth);
                    float minY = Math.min(0, imageView.getHeight() - scaledHeight);
                    float maxY = Math.max(0, imageView.getHeight() - scaledHeight);
                    // Each offset that would pass a bound is cut so the image lands exactly on
                    // that bound.
                    if (transX + translateX < minX) {
                        translateX = minX - transX;
                    }
                    if (transX + translateX > maxX) {
                        translateX = maxX - transX;
                    }
                    if (transY + translateY < minY) {
                        translateY = minY - transY;
                    }
                    if (transY + translateY > maxY) {
                        translateY = maxY - transY;
                    }
                    matrix.postTranslate(translateX, translateY);
                } else if (touchMode == 2) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The scale is relative to the gesture start: fingers moving from 200 to
                        // 300 pixels apart give 1.5, applied around the midpoint stored at pointer
                        // down, with no limit on it.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }

        // The matrix is pushed to the view on every event, and returning true keeps the gesture's
        // later events coming to this listener.
        imageView.setImageMatrix(matrix);
        return true;
    }
}
