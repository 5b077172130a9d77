/*
 * Shows the keyboard layout in a full-width popup anchored to the bottom of the anchor's window.
 * The popup and its KeyBoardView are created on the first show() and reused afterward. The
 * listener is handed to the keyboard view only at that creation, so setListener must be called
 * before the first show().
 */
package com.cyleto.russiantool.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyleto.russiantool.R;

public class KeyBoardPopup {
    private KeyBoardListener listener;

    private Context context;
    View anchor;
    private KeyBoardView keyboardView;
    private PopupWindow popup;
    public KeyBoardPopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }
    private PopupWindow createPopup() {
        // Inflated with no parent because the PopupWindow becomes its container.
        View v = LayoutInflater.from(context).inflate(R.layout.qwert, null);
        keyboardView = v.findViewById(R.id.keyboard);
        // The listener is copied once here; later setListener calls do not reach an existing
        // keyboard view.
        keyboardView.setListener(listener);

        PopupWindow popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.main_menu_animstyle);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the transparent background drawable, this lets a touch outside the popup
        // dismiss it.
        popup.setOutsideTouchable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return popup;
    }
    public void setListener(KeyBoardListener listener) {
        this.listener = listener;
    }
    public boolean isShowing(){
        // Reports false before the first show(), when no popup exists yet.
        return (popup==null)?false:popup.isShowing();
    }
    public void show() {

        // The popup is built once and kept, so the keys and their state survive repeated show and
        // dismiss calls.
        if (popup == null)
            popup = createPopup();

        // Gravity.BOTTOM with zero offsets places the popup at the bottom of the window that holds
        // the anchor.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
