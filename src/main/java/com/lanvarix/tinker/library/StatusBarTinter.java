/*
 * Places a dark, semi-transparent strip under the status bar of an activity. The constructor picks
 * a path by platform level. From Lollipop on, the layout extends under a transparent status bar.
 * On KitKat, the translucent-status flag is set instead. Both paths insert a status-bar-high view
 * into the content frame, and setTintResource can later replace its background. Below KitKat no
 * view is made, so tintView stays null.
 */
package com.lanvarix.tinker.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanvarix.tinker.library.util.StatusBarHeight;

public class StatusBarTinter {

    private View tintView;

    public StatusBarTinter(Activity activity) {
        applyTint(activity, activity.getWindow());
    }

    private void applyTint(Activity activity, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyTintLollipop(activity, window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyTintKitKat(activity, window);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyTintKitKat(Activity activity, Window window) {
        setTranslucentFlag(window, true);
        // The content frame is a FrameLayout, so FrameLayout.LayoutParams and gravity apply to the
        // added strip.
        ViewGroup group = activity.findViewById(android.R.id.content);
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, StatusBarHeight.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        // Alpha 0x99 is 153 of 255, about 60% opaque black.
        tintView.setBackgroundColor(0x99000000);
        // Index 0 puts the strip at the bottom of the child order, so existing content draws over
        // it.
        group.addView(tintView, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTintLollipop(Activity activity, Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets content start at the top of the screen; LAYOUT_STABLE keeps
        // insets fixed when system bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT); // 设置拓展进状态栏
        ViewGroup group = activity.findViewById(android.R.id.content);
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, StatusBarHeight.getStatusBarHeight(activity));
        tintView.setLayoutParams(params);
        tintView.setBackgroundColor(0x99000000);
        group.addView(tintView, 0);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(Window window, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // getAttributes is edited in place, and setAttributes is what applies the changed flags to
        // the window.
        window.setAttributes(winParams);
    }

    public void setTintResource(int resId) {
        // Null only when the platform is older than KitKat.
        if (tintView != null) {
            tintView.setBackgroundResource(resId);
        }
    }

}
