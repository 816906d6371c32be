/*
 * A TextView whose measured height comes from the device's screen width rather than from its text
 * or parent: height = screenWidth * aspectRatio, and the width from the normal measure is kept.
 * The bold typeface is set again on each measure pass.
 */
package com.briviren.cameraeffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ResultTextView extends TextView {

    private float aspectRatio = 1.0f;
    private int screenWidth;

    public ResultTextView(Context context) {
        super(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public ResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        loadAttributes(attrs);
    }

    public ResultTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs){
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ResultTextView);
            // Runs only when XML attributes are passed, and a missing aspectRatio gives 0.0625: a
            // 1080-pixel-wide screen yields 1080 * 0.0625 = 67 pixels. The one-argument
            // constructor keeps 1.0, so the height equals the screen width.
            aspectRatio  = a.getFloat(R.styleable.ResultTextView_aspectRatio, 0.0625f);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height follows the screen width
        setMeasuredDimension(getMeasuredWidth(), (int) (screenWidth * aspectRatio));
        this.setTypeface(null, Typeface.BOLD);
    }
}
