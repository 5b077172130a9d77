/*
 * Holds the app-wide custom Typeface, chosen by a persisted index into fontNames, and pushes it
 * onto TextViews. load reads the index from PrefsManager and creates the typeface from assets. It
 * must run, through init or setFont, before applyFont has anything to apply. applyFont walks an
 * Activity's decor view or a fragment's view recursively.
 */
package com.cyleto.russiantool.helper

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.get
import com.cyleto.russiantool.App
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.widget.FontTextView

object FontManager {
    val instance get() = this

    var typeface: Typeface? = null
        private set
    val fontNames: ArrayList<String> = arrayListOf(
        "系统",
        "fonts/times.ttf"
    )
    private var position = 0

    fun init(context: Context) { load(context) }

    fun load(context: Context) {
        position = PrefsManager.getFontIndex()
        // Index 0 and the stored default of -1 both mean the system font and leave typeface null;
        // index 1 loads fonts/times.ttf from assets.
        typeface = if (position > 0 && position < fontNames.size) {
            Typeface.createFromAsset(context.assets, fontNames[position])
        } else null
    }

    fun getFontName(): String =
        if (position in fontNames.indices) fontNames[position] else "系统"

    fun isSystemFont(): Boolean = "系统" == getFontName()

    fun setFont(font: String?) {
        try {
            // Null or unknown names are ignored, so the saved index always points into fontNames.
            if (font != null && fontNames.contains(font)) {
                PrefsManager.setFontIndex(fontNames.indexOf(font))
                load(App.getContext())
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun applyFont(activity: Activity?) {
        if (activity != null) {
            try {
                val decorView = activity.window.decorView
                if (decorView is ViewGroup) applyToGroup(decorView)
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun applyFont(f: BaseFragment?) {
        try {
            val v = f?.view
            if (v is ViewGroup) applyToGroup(v)
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun applyToGroup(group: ViewGroup) {
        if (group.childCount <= 0) return
        for (i in 0 until group.childCount) {
            val v = group[i]
            when {
                v is ViewGroup -> applyToGroup(v)
                // FontTextView instances are skipped and every other TextView gets the typeface;
                // while typeface is null, views are left unchanged.
                v !is FontTextView && v is TextView -> applyToView(v)
            }
        }
    }

    private fun applyToView(v: TextView) { typeface?.let { v.typeface = it } }
}
