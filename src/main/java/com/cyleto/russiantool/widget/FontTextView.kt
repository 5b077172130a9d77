/*
 * TextView that applies the shared FontManager typeface once at construction if one is loaded,
 * otherwise keeping the default font.
 */
package com.cyleto.russiantool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.cyleto.russiantool.helper.FontManager

class FontTextView(context: Context, attrs: AttributeSet) :
    TextView(context, attrs) {
    init {
        if (FontManager.instance.typeface != null) {
            setTypeface(FontManager.instance.typeface)
        }
    }
}
