/*
 * Supports the launch run with two kinds of helpers. idleUntil runs Robolectric's main looper
 * between checks. hasFilledList, showsPicture and countTexts walk the view tree to decide when the
 * screen is ready. The two dump overloads print the shown views as indented text. A wait that runs
 * out of time does not fail the run, so the dump and the PNG record whatever state the screen
 * reached.
 */
package com.pelbenor.imapic.launch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbenor.imapic.server.startServerForApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start, as its users do it (not a unit test: its name does not match Surefire's patterns). Starts the stand-in
 * backend and points the app at it, launches the manifest's launcher Activity, taps its start button, waits for
 * MainActivity's first tab to show the photos from the server, prints the visible screen as text and writes a PNG
 * of it (only with NATIVE graphics; build/start.sh picks it where the machine has its native library).
 *   bash build/start.sh
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchAppRun {
    @Test
    fun launch() {
        val server = startServerForApp()
        println("stand-in backend: ${server.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is taken from the manifest through the package manager, not named
        // in the code, and its class is loaded by reflection.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher activity")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        println("launcher activity: ${cls.name}")
        val splash = Robolectric.buildActivity(cls, launch).setup().get()
        // The condition is always false, so this only runs the main looper for about 3 seconds to
        // let the launcher screen settle.
        idleUntil(3000) { false }
        dump(splash, "launcher")
        // The start button's id is looked up by its entry name at run time, with getIdentifier,
        // instead of through the R class.
        splash.findViewById<View>(splash.resources.getIdentifier("UI_TvStart", "id", app.packageName)).performClick()
        // Started activities are recorded on the application's shadow. The intent taken here
        // builds the next screen, again by reflection.
        val started = shadowOf(app).nextStartedActivity ?: error("the start button opened nothing")
        @Suppress("UNCHECKED_CAST")
        val main = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<out Activity>, started).setup().get()
        // The first tab's photo list fills from the server.
        idleUntil(15000) { countTexts(main.window.decorView) > 0 && hasFilledList(main.window.decorView) }
        // ... and Glide puts the photos' pictures in.
        idleUntil(5000) { showsPicture(main.window.decorView) }
        val tree = dump(main, "after start")
        // Output goes to the directory named by the launch.out system property, or target/launch
        // when it is unset, and mkdirs creates it if needed.
        val out = File(System.getProperty("launch.out", "target/launch")).apply { mkdirs() }
        File(out, "view-tree.txt").writeText(tree)
        // Any value of robolectric.graphicsMode other than NATIVE, including no value, ends the
        // run after the text dump has been written.
        if (GraphicsMode.Mode.NATIVE.name != System.getProperty("robolectric.graphicsMode")) {
            println("no PNG written: the screen is drawn only with NATIVE graphics, whose native library this machine lacks")
            return
        }
        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out width and height, and draw then renders the
        // whole view tree onto it.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val png = File(out, "screen.png")
        FileOutputStream(png).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${root.width}x${root.height}: ${png.absolutePath} (${png.length()} bytes)")
    }

    /**
     * Checks done every 50 ms and idles the main looper before each check, so that posted
     * callbacks and answers have run. When time runs out it simply returns, and callers carry on
     * either way.
     */
    private fun idleUntil(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Searches depth first and stops at the first shown RecyclerView whose adapter has at least
     * one item. A missing adapter counts as 0 items.
     */
    private fun hasFilledList(v: View): Boolean = v.isShown &&
        ((v is android.support.v7.widget.RecyclerView && (v.adapter?.itemCount ?: 0) > 0) || (v is ViewGroup && (0 until v.childCount).any { hasFilledList(v.getChildAt(it)) }))

    /**
     * An ImageView counts only once its drawable is a BitmapDrawable; drawables of any other type
     * do not count.
     */
    private fun showsPicture(v: View): Boolean = v.isShown &&
        ((v is android.widget.ImageView && v.drawable is android.graphics.drawable.BitmapDrawable) || (v is ViewGroup && (0 until v.childCount).any { showsPicture(v.getChildAt(it)) }))

    /**
     * Counts shown TextViews with non-empty text, which also covers TextView subclasses such as
     * Button and EditText.
     */
    private fun countTexts(v: View): Int = (if (v is TextView && v.isShown && v.text.isNotEmpty()) 1 else 0) +
        (if (v is ViewGroup) (0 until v.childCount).sumOf { countTexts(v.getChildAt(it)) } else 0)

    /**
     * Prints the tree under a header with the activity's class and the title, and returns the same
     * text so the caller can also write it to a file.
     */
    private fun dump(activity: Activity, title: String): String {
        val sb = StringBuilder("== ${activity.javaClass.simpleName} ($title)\n")
        dump(activity.window.decorView, 0, sb)
        println(sb)
        return sb.toString()
    }

    /**
     * Writes one line per shown view, indented two spaces per level of depth. Each line has the
     * class name, #entry when the id resolves, the quoted text, and [left,top widthxheight] in the
     * parent's coordinates.
     */
    private fun dump(v: View, depth: Int, sb: StringBuilder) {
        if (!v.isShown) return
        // getResourceEntryName throws for ids that have no resource entry. Such views are printed
        // without a #name.
        val id = if (v.id != View.NO_ID) try { "#" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        sb.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(id).append(text)
            .append(" [${v.left},${v.top} ${v.width}x${v.height}]").append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }
}
