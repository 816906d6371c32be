/*
 * An ImageView that fits its drawable to the view once, after the first layout that has an image,
 * and then lets the user pinch-zoom around the fingers and drag the image when it is larger than
 * the view. All scale and translation live in one Matrix, imageMatrix, which centerImage creates
 * and onScale, onScaleEnd and onTouch then change in place before pushing it back with
 * setImageMatrix. Touch events reach onTouch, which handles dragging and then passes every event
 * on to the ScaleGestureDetector. Zoom is kept between half and eight times the fit scale from
 * computeBaseScale, and a pinch that ends below the fit scale snaps back to it.
 */
package com.briviren.cameraeffect;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class CustomImageVIew extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * Scale that fits the image to the view, set by computeBaseScale. onScaleEnd returns to it,
     * and the zoom limits are derived from it.
     */
    private float baseScale;

    /**
     * Upper and lower zoom limits used in onScale. They are recomputed together with baseScale.
     */
    private float maxScale;

    private float minScale;

    /**
     * Position of the latest ACTION_MOVE, in view coordinates.
     */
    private float touchX;

    private float touchY;

    private float downX;

    private float downY;

    /**
     * Stays null until the first layout that has a drawable. Every path that uses it first checks
     * drawable, which is set in that same layout pass.
     */
    private Matrix imageMatrix;

    /**
     * Cleared on a new touch and whenever a finger is added or lifted, so the next move sets a
     * fresh anchor instead of jumping.
     */
    private boolean isDragging = false;

    /**
     * Anchor for the drag delta. It is updated after each move.
     */
    private float lastX;

    private float lastY;

    /**
     * Intrinsic size of the drawable in pixels, read once at layout.
     */
    private int imageWidth;
    private int imageHeight;

    private Drawable drawable;

    /**
     * View size taken in onGlobalLayout. The bounds checks use the live getWidth()/getHeight()
     * instead.
     */
    private int viewWidth;

    private int viewHeight;


    private ScaleGestureDetector scaleDetector;

    public CustomImageVIew(Context context){
        this(context, null);
    }

    public CustomImageVIew(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. The view listens to its own touches, and the real sizing waits
     * for layout through initView.
     */
    public CustomImageVIew(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, this);
        initView();
    }

    /**
     * Maps the drawable's bounds through the matrix to get where the image sits on screen. For
     * example, a 100x50 image scaled by 2 and shifted right by 10 gives (10, 0, 210, 100). Returns
     * null when there is no drawable.
     */
    private RectF getDisplayRect(Matrix matrix) {
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF();
        rect.set(0, 0, imageWidth, imageHeight);
        matrix.mapRect(rect);

        return rect;
    }



    private void initView(){
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on the first call with an image so a later layout doesn't reset the
                // user's zoom and pan. Sizes are read here because width and height are 0 before
                // layout.
                viewWidth = getWidth();
                viewHeight = getHeight();

                // If there is no image yet, the listener stays registered, so sizing happens on a
                // later layout once an image is present.
                drawable = getDrawable();
                if (drawable == null){
                    return;
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageWidth = drawable.getIntrinsicWidth();
                imageHeight = drawable.getIntrinsicHeight();

                computeBaseScale();

                centerImage();

            }
        });
    }

    //越界时撤销对应方向的平移
    private void translateWithinBounds(float dx, float dy){
        // The caller has already applied dx and dy. An axis is rolled back only if the move left a
        // gap between an image edge and the view edge on that axis.
        if (!isWithinHorizontalBounds()){
            imageMatrix.postTranslate(-dx, 0);
        }
        if (!isWithinVerticalBounds()){
            imageMatrix.postTranslate(0, -dy);
        }
        setImageMatrix(imageMatrix);
    }




    /**
     * Example: a 2000x400 image in a 1000x800 view gives 0.5, and a 500x400 image in 1000x1000
     * gives min(2.5, 2) = 2. An image that matches the view on one side and is smaller on the other
     * keeps the scale 1.
     */
    private void computeBaseScale() {
        if (drawable == null){
            return;
        }
        float scale = 1.0f;

        //图片宽度大于控件宽度，图片高度不大于控件高度
        if (imageWidth > viewWidth && imageHeight <= viewHeight){
            scale = 1.0f * viewWidth / imageWidth;
        }
        //图片高度大于控件高度，图片宽度不大于空间宽度
        else if (imageHeight > viewHeight && imageWidth <= viewWidth){
            scale = 1.0f * viewHeight / imageHeight;
        }
        //图片宽度大于空间宽度，图片高度大于空间高度，选择高和宽小的比例
        else if (imageHeight > viewHeight && imageWidth > viewWidth){
            scale = Math.min(1.0f * viewHeight / imageHeight, 1.0f * viewWidth / imageWidth);
        }
        //图片高度小于空间高度，图片宽度小于空间宽度，选择高和宽比例小的方式进行放大
        else if (imageHeight < viewHeight && imageWidth < viewWidth){
            // Here the image is smaller on both sides, so it is scaled up until one side fills the
            // view.
            scale = Math.min(1.0f * viewHeight / imageHeight, 1.0f * viewWidth / imageWidth);
        }
        // Example: a fit scale of 0.5 allows zooming from 0.25 up to 4.
        baseScale = scale;
        maxScale = baseScale * 8;
        minScale = baseScale * 0.5f;
    }



    private void centerImage(){
        float scale = baseScale;

        //将图片先移动至控件中心
        float dx = viewWidth / 2 - imageWidth / 2;
        // The halves use integer division before the result becomes a float. For example, a
        // 1001-wide view and a 500-wide image give 500 - 250 = 250.
        float dy = viewHeight / 2 - imageHeight / 2;
        // A new matrix replaces any earlier transform, so this resets the zoom and pan.
        imageMatrix = new Matrix();
        imageMatrix.postTranslate(dx, dy);

        //以控件中心为支点，将图片进行缩放
        imageMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        // Because the image is centered first and then scaled about the view center, it stays
        // centered at any scale.
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns true only when the image covers the whole width. An image narrower than the view is
     * never within bounds. The rect is null without a drawable, so callers must only reach this
     * once an image is set.
     */
    private boolean isWithinHorizontalBounds() {

        RectF rect = getDisplayRect(imageMatrix);

        if (rect.left > 0 || rect.right < getWidth()) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isWithinVerticalBounds() {
        RectF rect = getDisplayRect(imageMatrix);

        if (rect.top > 0 || rect.bottom < getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only uniform scales and translations are ever posted, so the X scale entry equals the
     * overall zoom.
     */
    private float getCurrentScale(){
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (drawable == null){
            return true;
        }

        float scaleFactor = detector.getScaleFactor();
        float oldFactor = getCurrentScale();
        float factor = oldFactor * scaleFactor;

        // Example: with a maximum of 4, a current scale of 3.5 and a factor of 1.2, the result
        // would be 4.2. The factor becomes 4/3.5 ≈ 1.143, so the zoom lands exactly on 4.
        if (factor >= maxScale && scaleFactor > 1.0f){
            scaleFactor = maxScale / oldFactor;
        }
        if (factor <= minScale && scaleFactor < 1.0f){
            scaleFactor = minScale / oldFactor;
        }

        // Scaling about the gesture focus keeps the point between the fingers still.
        imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

        RectF rect = getDisplayRect(imageMatrix);

        float dx = 0;
        float dy = 0;

        // An image taller than the view may not leave a gap at the top or bottom. If both checks
        // match, the bottom check wins.
        if (rect.height() >= viewHeight){
            if (rect.top > 0){
                dy = -rect.top;
            }

            if (rect.bottom < viewHeight){
                dy = viewHeight - rect.bottom;
            }
        }
        if (rect.width() >= viewWidth){
            if (rect.left > 0){
                dx = -rect.left;
            }
            if (rect.right < viewWidth){
                dx = viewWidth - rect.right;
            }
        }

        // A narrower image is centered: view center minus image center. Example: view 1000, rect
        // from 100 to 500 gives 500 - 500 + 200 = 200, so the image moves to 300–700.
        if (rect.width() < viewWidth){
            dx = viewWidth / 2 - rect.right + rect.width() / 2;
        }

        if (rect.height() < viewHeight){
            dy = viewHeight / 2 - rect.bottom + rect.height() / 2;
        }

        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);

        // Returning true makes the detector start the next scale factor from this event, so
        // factors don't add up across events.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on with the gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (drawable == null){
            return;
        }
        float scale = getCurrentScale();
        if (scale < baseScale){
            // Example: a fit scale of 1 and an end scale of 0.6 scale by 1/0.6 about the view
            // center, which brings the image back to 1.
            imageMatrix.postScale(baseScale / scale, baseScale / scale, viewWidth / 2, viewHeight / 2);
            setImageMatrix(imageMatrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index, so the ACTION_POINTER_* cases match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (drawable == null){
                    break;
                }
                touchX = event.getX();
                touchY = event.getY();
                // The first move after a reset only records the anchor, so its delta is zero.
                if (!isDragging){
                    isDragging = true;
                    lastX = touchX;
                    lastY = touchY;
                }

                float dx = 0, dy = 0;

                RectF rect = getDisplayRect(imageMatrix);

                // An axis pans only when the image is larger than the view on that axis and
                // currently covers it.
                if (rect.height() > viewHeight && isWithinVerticalBounds()){
                    dy = touchY - lastY;
                }

                if (rect.width() > viewWidth && isWithinHorizontalBounds()){
                    dx = touchX - lastX;
                }

                imageMatrix.postTranslate(dx, dy);
                // This rolls back any axis where the move just opened a gap.
                translateWithinBounds(dx, dy);
                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isDragging = false;
                break;
        }
        // Every event, dragged or not, also goes to the scale detector, and its result becomes
        // this listener's result.
        return scaleDetector.onTouchEvent(event);

    }


}
