/*
 * Runs the launcher screen from a main method. main runs withScreenshot through JUnitCore under
 * native graphics: it launches the app, prints the toolbar title, the screen's texts and any
 * showing dialog, and draws the decor view into target/start.png. If that run fails, main runs
 * textOnly and prints the failure traces.
 */
package ecommerce.com.masikini

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command: starts the stand-in server, builds MainActivity as the launcher would,
 * prints the text the screen shows and writes target/start.png. Run by
 * `mvn -B test-compile exec:java -Dexec.mainClass=ecommerce.com.masikini.StartApp -Dexec.classpathScope=test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun withScreenshot() = start(true)

    @Test
    fun textOnly() = start(false)

    private fun start(screenshot: Boolean) {
        val activity = Backend.launch()
        println("== toolbar: " + activity.supportActionBar?.title)
        println("== screen:\n" + Backend.texts(activity.window.decorView).joinToString("\n"))
        // Only a dialog still showing is printed; a dismissed one is skipped.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog:\n" + Backend.texts(it).joinToString("\n")) }
        if (screenshot) {
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
            // createBitmap throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target").mkdirs()
            // PNG is lossless, so the quality of 100 has no effect.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: target/start.png")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Request.method runs just that one test method under the Robolectric runner.
            val result = JUnitCore().run(Request.method(StartApp::class.java, "withScreenshot"))
            if (!result.wasSuccessful()) {
                println("== no screenshot: native graphics did not run here (" + result.failures.first().message + "); text only")
                JUnitCore().run(Request.method(StartApp::class.java, "textOnly")).failures.forEach { println(it.trace) }
            }
            // Exits with 0 even after failures, ending the JVM even if other threads are still
            // running.
            System.exit(0)
        }
    }
}
