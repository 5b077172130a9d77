/*
 * Robolectric test of how MaxLayout is measured inside a ScrollView.
 */
package com.cyleto.lib.maxlayout

import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.ScrollView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaxLayoutTest {
    @Test
    fun inAScrollViewTheHeightStaysWithinTheScreen() {
        val context = RuntimeEnvironment.getApplication()
        val layout = MaxLayout(context).apply { addView(View(context), FrameLayout.LayoutParams(10, 100_000)) }
        val exactly = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)
        // Both sides get a 300 pixel EXACTLY spec. The ScrollView measures its child with an
        // unbounded height, so the child's 100000 pixel height would pass through unless MaxLayout
        // caps it.
        ScrollView(context).apply { addView(layout) }.measure(exactly, exactly)
        // The expected cap is the display height, not the 300 pixels given to the ScrollView.
        assertEquals(context.resources.displayMetrics.heightPixels, layout.measuredHeight)
    }
}
