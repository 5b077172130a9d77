/*
 * A FrameLayout that caps its own measured width and height. Each cap comes from an optional
 * dimension attribute and a ratio of the screen size. The constructor sets the caps once, calling
 * readAttributes and then clampToScreen. onMeasure then narrows the parent's measure specs to
 * those caps before FrameLayout measures the children.
 */
package com.cyleto.lib.maxlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class 	MaxLayout extends FrameLayout {
    private float maxHeight = 0;
    private float heightRatio = 1f;

    private float maxWidth = 0;
    private float widthRatio = 1f;

    public MaxLayout(Context context) {
        super(context);
        clampToScreen(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaxLayout);

        int indexCount = attributes.getIndexCount();
        // Only attributes actually set in XML appear in this loop, so unset ones keep the field
        // defaults of a zero cap and ratio 1.
        for (int i = 0; i < indexCount; i++) {
            int attr = attributes.getIndex(i);
            if (attr == R.styleable.MaxLayout_ml_HeightRatio)
                heightRatio = attributes.getFloat(attr, 1f);
            else if (attr == R.styleable.MaxLayout_ml_HeightDimen)
                maxHeight = attributes.getDimension(attr, 0);
            else if (attr == R.styleable.MaxLayout_ml_WidthRatio)
                widthRatio = attributes.getFloat(attr, 1f);
            else if (attr == R.styleable.MaxLayout_ml_WidthDimen)
                maxWidth = attributes.getDimension(attr, 0);
        }

        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                resolveMeasureSpec((int) maxWidth, widthMeasureSpec),
                resolveMeasureSpec((int) maxHeight, heightMeasureSpec));
    }

    public MaxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        clampToScreen(context);
    }

    /**
     * Each cap becomes the smaller of the given dimension and ratio times the screen side, or just
     * the latter if no dimension was given. On a 2000 px tall screen with ratio 0.5, a 1200 px
     * dimension gives 1000, and no dimension also gives 1000. The one-argument constructor reads
     * no attributes, so its caps equal the screen size.
     */
    private void clampToScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (maxHeight <= 0)
            maxHeight = heightRatio * metrics.heightPixels;
        else
            maxHeight = Math.min(maxHeight, heightRatio * metrics.heightPixels);

        if (maxWidth <= 0)
            maxWidth = widthRatio * metrics.widthPixels;
        else
            maxWidth = Math.min(maxWidth, widthRatio * metrics.widthPixels);
    }

    public MaxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        clampToScreen(context);
    }

    /**
     * An exact size above the cap is cut to the cap and stays EXACTLY. An AT_MOST limit is lowered
     * the same way, so AT_MOST 1500 with a cap of 1000 becomes AT_MOST 1000. The caller's int cast
     * truncates fractional caps, so 999.6 becomes 999.
     */
    private int resolveMeasureSpec(int maxSize, int spec) {
        int mode = MeasureSpec.getMode(spec);
        int maxMeasure = MeasureSpec.getSize(spec);
        int size = maxMeasure;
        if (mode == MeasureSpec.EXACTLY) {
            if (size > maxSize)
                size = maxSize;
        }

        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                // A parent that sets no limit, such as a scroll view, gets the cap as an upper limit.
                size = maxSize;
                mode = MeasureSpec.AT_MOST;
                break;
            case MeasureSpec.AT_MOST:
                if (size > maxSize)
                    size = maxSize;
        }

        return MeasureSpec.makeMeasureSpec(size, mode);
    }
}
