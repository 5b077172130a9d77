/* Stand-in for the Tencent ad SDK's older banner view (not served by any registry); it never shows an ad. */
package com.qq.e.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
