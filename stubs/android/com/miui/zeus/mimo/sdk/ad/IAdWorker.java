/* Stand-in for the Xiaomi ad SDK (not served by any registry): an ad worker. */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String posId);
}
