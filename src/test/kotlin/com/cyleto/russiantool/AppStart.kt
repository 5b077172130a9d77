/*
 * Robolectric test with native graphics. It builds the manifest's launcher activity through its
 * full lifecycle and drains the main looper. It then collects texts from the activity window and
 * from any shown dialogs, and draws all those windows into one bitmap. The test passes when at
 * least one visible, non-blank text is found.
 */
package com.cyleto.russiantool

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (README): launches the app as the launcher does — the launcher activity from
 * the manifest, the real App class — and reports the screen the user sees: its visible texts, and
 * a screenshot in target/screen.png. The user's taps are not scripted here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the !!
        // then fails the test at once.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // before they are read.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Runs posted main-thread work, such as a dialog shown from a post, before the windows are
        // read.
        ShadowLooper.idleMainLooper()

        // Dialogs have their own windows, so their decor views are added after the activity's.
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().map { it.window!!.decorView }
        val texts = windows.flatMap { visibleTexts(it) }
        println("== Screen: ${cls.name}")
        texts.forEach { println("  $it") }

        val root = activity.window.decorView
        // maxOf 1 keeps createBitmap from throwing on a zero-sized decor view.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        windows.forEach { w ->
            canvas.save()
            // Each window is centred on the activity window: a 200-wide dialog on a 480-wide
            // screen shifts by (480 - 200) / 2 = 140, and the activity window itself shifts by 0.
            canvas.translate(((root.width - w.width) / 2).toFloat(), ((root.height - w.height) / 2).toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        // The path is relative to the test's working directory.
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: target/screen.png")
        assertTrue(texts.isNotEmpty())
    }

    private fun visibleTexts(view: View): List<String> = when {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        !view.isShown -> emptyList()
        // TextView subclasses such as Button and EditText count too; blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
