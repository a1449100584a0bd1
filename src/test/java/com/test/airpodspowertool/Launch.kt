/*
 * Builds MainActivity from a launcher intent in Robolectric with native graphics and forces its
 * decor view to the display size. It then renders the view into an ARGB bitmap and walks the view
 * tree depth-first for visible text.
 */
package com.test.airpodspowertool

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.test.airpodspowertool.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: opens the main screen as the launcher does, saves it as target/main-screen.png and
 * prints the texts it shows. Run with `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName("com.test.airpodspowertool", MainActivity::class.java.name))
        // setup() drives the activity through create, start and resume before the view is read.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val screen = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // Measuring and laying out with EXACTLY specs gives the decor view the display's size.
        // Without this step its width and height stay 0, and createBitmap throws on a zero size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, screen.measuredWidth, screen.measuredHeight)
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // A relative path, resolved against the working directory of the test run.
        val file = File("target/main-screen.png")
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
        printTexts(screen)
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any of its ancestors is hidden, so hidden texts are
        // skipped.
        if (view is TextView && view.isShown) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
