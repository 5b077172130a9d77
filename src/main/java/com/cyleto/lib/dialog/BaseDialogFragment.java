/*
 * A dialog fragment base that shows a layout supplied by the subclass in a styled window. Fluent
 * setters store width, height, gravity, dim, animation and cancel settings, and onCreateView reads
 * them through the getters and applies them to the dialog window before inflating getLayoutId(). A
 * value changed after that view is created does not restyle an open dialog. The exception is the
 * cancelable flag, which setCancelableFlag also passes straight to DialogFragment.
 */
package com.cyleto.lib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseDialogFragment extends DialogFragment {


    /**
     * 显示 fragment ，避免重复显示问题
     */
    public void showIfNotAdded(FragmentManager manager) {
        // The tag is the simple class name, so a second instance of the same subclass is skipped
        // while one is already in the manager. commitAllowingStateLoss lets the add go through
        // even after state is saved, but then the add is not kept across a restore.
        if (!this.isAdded() && manager.findFragmentByTag(this.getClass().getSimpleName()) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, this.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    public abstract int getLayoutId();

    private int gravity = Gravity.CENTER;
    private int animations;

    public int getGravity() {
        return gravity;
    }

    public BaseDialogFragment setAnimations(int animations) {
        this.animations = animations;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getAnimations() {
        return animations;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public boolean getCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    /**
     * Anchors the dialog to the bottom edge at full width with the bottom slide style. Setters
     * called later in the chain can still override any of the three values.
     */
    public BaseDialogFragment useBottomPosition() {
        this.setGravity(Gravity.BOTTOM)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimations(R.style.x_dialog_fragment_anim_bottom_in_out);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if (dialog != null) {

            dialog.setCanceledOnTouchOutside(getCanceledOnTouchOutside());
            dialog.setCancelable(getCancelable());

            Window window = dialog.getWindow();

            if (window != null) {
                // The title feature has to be requested before the window gets content, which
                // DialogFragment adds only after onCreateView returns. The transparent background
                // and zero decor padding let the inflated layout reach the window edges.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View decorView = window.getDecorView();
                decorView.setPadding(0, 0, 0, 0);
                window.setLayout(getWidth(), getHeight());
                window.setDimAmount(getDimAmount());
                window.setGravity(getGravity());
                window.setWindowAnimations(getAnimations());
            }
        }

        return inflater.inflate(getLayoutId(), container, false);
    }


    /**
     * Defaults give a wrap-content window, dimmed to 0.6, that both the back key and a touch
     * outside dismiss.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float dimAmount = 0.6F;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;

    public BaseDialogFragment setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public BaseDialogFragment setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public BaseDialogFragment setCancelableFlag(boolean cancelable) {

        this.cancelable = cancelable;
        setCancelable(cancelable);

        return this;
    }

}
