/* Stand-in for the Xiaomi ad SDK (not served by any registry): the listener the app implements. */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdLoaded(int size);
    void onStimulateSuccess();
    void onAdPresent();
    void onAdClick();
    void onAdDismissed();
    void onAdFailed(String error);
}
