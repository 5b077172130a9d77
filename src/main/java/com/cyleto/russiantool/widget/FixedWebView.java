/*
 * Wraps WebView so that on API 21 and 22 each constructor passes a context built with
 * createConfigurationContext from an empty Configuration, while every other version receives the
 * caller's context unchanged. The other constructor arguments are passed through as given.
 */
package com.cyleto.russiantool.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

public class FixedWebView extends WebView {

    public FixedWebView(Context context) {
        super(fixContext(context));
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists.
     */
    private static Context fixContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(fixContext(context), attrs);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(fixContext(context), attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(fixContext(context), attrs, defStyleAttr, defStyleRes);
    }
}
