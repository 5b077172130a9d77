/*
 * Stand-in for the Xiaomi ad SDK (not served by any registry). No ad network is reached: every
 * load answers "no ad" through the listener.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return posId -> listener.onAdFailed("no ad");
    }
}
