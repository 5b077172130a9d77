/*
 * A TextView that paints its own background by state and relabels itself. setState and setProgress
 * store the value, rewrite the text through updateText and invalidate, so onDraw repaints with the
 * new fill. The view is its own click listener and forwards each click to the one
 * OnProgressClickListener method that matches the current state. State and progress are
 * independent: progress is kept in any state but shown only while downloading.
 */
package com.cyleto.lib.progresslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A button that shows a download: idle (0), downloading (1, with a percentage and a filled bar)
 * and done (2). A click goes to the listener method of the current state.
 */
public class DownloadProgressButton extends TextView implements View.OnClickListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISH = 2;

    public interface OnProgressClickListener {
        void onDownloadClick(View v);

        void onFinishClick(View v);

        void onStartClick(View v);
    }

    private OnProgressClickListener listener;
    /**
     * Starts idle, so the constructor's updateText call shows the start label.
     */
    private int state = STATE_IDLE;
    private int progress = 0;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#9E9E9E"));
        progressPaint.setColor(Color.parseColor("#3F51B5"));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setClickable(true);
        // Makes this view its own click listener, so clicks reach onClick below; a later
        // setOnClickListener call from outside would replace it and skip the state dispatch.
        super.setOnClickListener(this);
        updateText();
    }

    public void setOnProgressClickListener(OnProgressClickListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * No range check: any value other than 1 or 2 is labelled and drawn as idle, and its clicks go
     * to onStartClick through the default branches.
     */
    public void setState(int state) {
        this.state = state;
        updateText();
        invalidate();
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        // Clamped so the fill stays inside the view: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        updateText();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private void updateText() {
        switch (state) {
            case STATE_DOWNLOADING:
                setText("下载中 " + progress + "%");
                break;
            case STATE_FINISH:
                setText("下载完成");
                break;
            default:
                setText("开始下载");
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (state == STATE_DOWNLOADING) {
            canvas.drawRect(0, 0, width, height, backPaint);
            // The fill width is a share of the view. At width 400 and progress 25 it is 400 * 25 /
            // 100f = 100 pixels; the float divisor keeps fractions instead of truncating them.
            canvas.drawRect(0, 0, width * progress / 100f, height, progressPaint);
        } else {
            canvas.drawRect(0, 0, width, height, progressPaint);
        }
        // Drawn after the rectangles so the text lies on top of the fill.
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing.
        if (listener == null) {
            return;
        }
        switch (state) {
            case STATE_DOWNLOADING:
                listener.onDownloadClick(v);
                break;
            case STATE_FINISH:
                listener.onFinishClick(v);
                break;
            default:
                listener.onStartClick(v);
                break;
        }
    }
}
