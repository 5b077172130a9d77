/*
 * Custom view that draws a ring badge: a dark green disc, a lighter inner disc 20 px smaller, a
 * fixed caption, a large centered learn count and a small line of text below it. Sizes come from
 * the measure specs, and drawing uses fixed pixel offsets from the center.
 */
package com.cyleto.russiantool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private int width = 50;
    private int height = 50;

    private String learnText = "10";
    private String lastText = "还剩2345 >";

    Paint paint = new Paint();

    /**
     * Only the single-argument constructor turns on antialiasing, so a view inflated from XML
     * through this one draws with the Paint defaults.
     */
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stores the raw spec sizes for onDraw; in a 400x300 spec the circles are centered at
        // (200,150).
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CircleView(Context context) {
        super(context);
        paint.setAntiAlias(true);  //设置抗锯齿
    }

    public String getLastText() {
        return lastText;
    }

    public String getLearnText() {
        return learnText;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //底圆
        paint.setARGB(0xff, 0x4, 0xA6, 0x7A);
        int cx = width / 2;
        int cy = height / 2;
        // Radius is half the shorter side, so 400x300 gives 150 and the disc always fits.
        int radius = width >= height ? height / 2 : width / 2;
        canvas.drawCircle(cx, cy, radius, paint);

        //小圆
        paint.setARGB(0xff, 0xdb, 0xf0, 0xe8);
        radius = width >= height ? height / 2 : width / 2;
        // The inner disc is 20 px smaller in radius, which leaves a 20 px ring of the darker color
        // showing.
        canvas.drawCircle(width / 2, height / 2, radius - 20, paint);

        paint.setTextSize(50);
        paint.setARGB(0xff,29,191,141);
        // The caption starts at a fixed 100 px left of center rather than being measured, so it is
        // only roughly centered.
        canvas.drawText("累计学习", width / 2 - 100, height / 2 - 50, paint);
        //中心文字
        paint.setTextSize(90);
        // Measured width is used to center the count horizontally at the current 90 px size.
        float textWidth=paint.measureText(learnText);
        canvas.drawText(learnText, width / 2-textWidth/2, height / 2 + 45, paint);

        //底部文字
        paint.setARGB(0xff,75,78,77);
        paint.setTextSize(30);
        textWidth=paint.measureText(lastText);
        // Baseline sits 100 px below center, under the count's baseline at +45.
        canvas.drawText(lastText, width / 2-textWidth/2, height / 2 + 30 + 90-20, paint);
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
        this.invalidate();
    }

    /**
     * No invalidate here, so the new count shows only on the next redraw, for example after
     * setLastText.
     */
    public void setLearnText(String learnText) {
        this.learnText = learnText;
    }
}
