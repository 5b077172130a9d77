/*
 * Lightweight key view that draws its text centered, its bitmap icon centered, or both, using one
 * antialiased black Paint. The text size must be set through setTextSize so the Paint stays in
 * step with it.
 */
package com.cyleto.russiantool.widget.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class KeyButton extends View {
    private Paint paint;

    private float textSize = 30.0f;

    private String text = null;
    private Bitmap bitmap = null;

    public KeyButton(Context context) {
        super(context);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When both text and bitmap are set, the bitmap is drawn over the text.
        if (text != null && text.length() > 0) {
            int x = (int) (getWidth() / 2 - paint.measureText(text) / 2);
            // Placing the baseline a third of the text size below center roughly centers the
            // glyphs vertically; with height 136 and size 50 the baseline is at y = 84.
            int y = (int) (getHeight() / 2 + textSize / 3);

            canvas.drawText(text, x, y, paint);
        }

        if (bitmap != null) {
            int x = getWidth() / 2 - bitmap.getWidth() / 2;
            int y = getHeight() / 2 - bitmap.getHeight() / 2;
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    /**
     * A zero resource id is ignored and leaves any current icon in place; otherwise the old bitmap
     * is recycled before the new one is decoded.
     */
    public void setDrawableId(int resId) {
        if (resId == 0)
            return;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        try {
            // If decoding returns null or throws, bitmap stays null and onDraw draws no icon.
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
        } catch (Exception e) {
            // 解码失败时不显示图标
        }

        invalidate();
    }

    public void setText(String text) {
        // Unlike setDrawableId, this does not invalidate, so the change appears on the next
        // redraw.
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        paint.setTextSize(this.textSize);
    }
}
