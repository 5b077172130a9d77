/*
 * WebView subclass that passes each scroll-position change to one optional listener, after the
 * base class has handled it. setXOnScrollChangeListener replaces any earlier listener, and null
 * removes it.
 */
package com.cyleto.russiantool.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.cyleto.russiantool.widget.FixedWebView

/**
 * 支持滚动监听的WebView
 */
class WebView(context: Context, attrs: AttributeSet?) : FixedWebView(context, attrs) {

    private var scrollListener: OnScrollChangeListener? = null

    /**
     * This constructor is for creating the view in code; it passes null attributes to the primary
     * constructor.
     */
    constructor(context: Context) : this(context, null)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        // The listener gets the new x and y first and then the old ones, the same order the
        // override receives.
        scrollListener?.onWebViewScrollChanged(x, y, oldx, oldy)
    }

    fun setXOnScrollChangeListener(listener: OnScrollChangeListener?) {
        this.scrollListener = listener
    }

    interface OnScrollChangeListener {
        fun onWebViewScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int)
    }

    fun setXOnMoveListener(listener: OnMoveListener?) {
    }

    interface OnMoveListener {
        fun selectNextTab()
        fun selectPreviousTab()
    }

}
