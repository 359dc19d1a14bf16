package com.dorsalix.icarus.start

import android.app.Activity
import android.app.Application
import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.grantManifestPermissions
import com.dorsalix.stubs.drone.phoneStorage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the program under Robolectric from its manifest (the Application,
 * then the launcher activity), follows the steps given in -Dsteps, and after each step saves what the
 * screen shows under target/screen/ (NN-step.png and NN-step.txt, the view tree).
 *
 * Steps, separated by ';': `wait:MS`, `click:ID` (a view id name), `click:TEXT` (a view or compose
 * node showing that text), `type:ID=TEXT`, `back`, `grant`, `online`, `scroll:ID` (a list one screen on), `press:TEXT` (a long press), `hold:TEXT` (a finger held 1.5 s on a hold-to-confirm button). The phone's shared storage is the folder -Dphone.storage.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w840dp-h420dp-land-mdpi")
class ProgramRunner {

    private val out = File(System.getProperty("screen.dir", "target/screen")).apply { mkdirs() }
    private var shot = 0
    private var toasts = 0

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val intent = requireNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)) { "no launcher activity" }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // A frame only when the clock reaches the next vsync: unpaused, each frame moves the clock on and
        // posts the next one due at once, so an endless animation (a spinner) keeps idleFor from returning
        ShadowChoreographer.setPaused(true)
        phoneStorage(app, File(System.getProperty("phone.storage", "target/phone-storage")))
        val controller = Robolectric.buildActivity(cls, intent).setup()
        val activity = controller.get()
        idle(1500)
        save("start")
        System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            val (verb, arg) = step.substringBefore(':') to step.substringAfter(':', "")
            when (verb) {
                "wait" -> idle(arg.toLong())
                "back" -> (activity as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: activity.onBackPressed()
                "click" -> check(click(arg)) { "nothing to click for '$arg'" }
                // the user holding a view (a list's row) that shows the text
                "press" -> check(roots().reversed().firstNotNullOfOrNull { textView(it, arg) }
                    ?.let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.isLongClickable }?.also { it.performLongClick() } } != null) { "nothing to press for '$arg'" }
                // the user's finger held on the view that shows the text (or has the id) for 1.5 s, then lifted
                "hold" -> {
                    val v = checkNotNull(roots().reversed().firstNotNullOfOrNull { textView(it, arg) } ?: findById(arg)) { "nothing to hold for '$arg'" }
                    val at = IntArray(2).also { v.getLocationInWindow(it) }
                    fun touch(action: Int) = SystemClock.uptimeMillis().let { t ->
                        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
                    }
                    touch(MotionEvent.ACTION_DOWN)
                    idle(1500)
                    touch(MotionEvent.ACTION_UP)
                }
                // the user allowing every permission the manifest asks for in the system's dialog, which
                // pauses the activity while it shows (Robolectric shows no system dialog)
                "grant" -> {
                    grantManifestPermissions(app)
                    controller.pause().resume()
                }
                // the phone's network coming up (Robolectric reports none): a validated Wi-Fi connection
                "online" -> goOnline(app)
                // the user swiping a list (a view by its id) one screen on
                "scroll" -> (findById(arg) ?: error("no view '$arg'")).let { it.scrollBy(0, it.height) }
                "type" -> {
                    val field = findById(arg.substringBefore('=')) as? EditText ?: error("no text field '${arg.substringBefore('=')}'")
                    field.setText(arg.substringAfter('='))
                }
                else -> error("unknown step '$step'")
            }
            idle(500)
            runServices(app)
            save(step.replace(Regex("[^A-Za-z0-9]+"), "_").take(40))
        }
    }

    /** Moves the main looper's clock on by [ms] and lets as much real time pass, for the work on other threads. */
    private fun idle(ms: Long) {
        val main = shadowOf(Looper.getMainLooper())
        val start = System.nanoTime()
        var passed = 0L
        while (passed < ms) {
            main.idleFor(Duration.ofMillis(100)); passed += 100
            // real time keeps up with the clock; meanwhile the looper runs what those threads post to it
            while (System.nanoTime() - start < passed * 1_000_000) { Thread.sleep(10); main.idle() }
        }
    }

    private val services = mutableMapOf<String, ServiceController<Service>>()

    /** The host starts the services the app starts and ends those stopped, as a device does (Robolectric only records them). */
    private fun runServices(app: Application) {
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            @Suppress("UNCHECKED_CAST")
            services.getOrPut(intent.component!!.className) {
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
            }.withIntent(intent).startCommand(0, 1)
        }
        generateSequence { shadowOf(app).nextStoppedService }.forEach { services.remove(it.component!!.className)?.destroy() }
        services.values.filter { shadowOf(it.get()).isStoppedBySelf }.forEach { services.remove(it.get().javaClass.name); it.destroy() }
    }

    private fun roots(): List<View> {
        val wmg = WindowManagerGlobal.getInstance()
        return wmg.viewRootNames.mapNotNull { wmg.getRootView(it) }.filter { it.isShown }
    }

    private fun all(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i)))
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun findById(name: String): View? =
        roots().reversed().asSequence().flatMap { all(it) }.firstOrNull { it.isShown && idName(it) == name }

    private fun textView(root: View, text: String): View? =
        all(root).firstOrNull { it.isShown && it is TextView && it.text.toString().equals(text, true) }

    private fun click(arg: String): Boolean {
        // a check box toggles on a click, though its performClick reports no click listener
        findById(arg)?.let { return it.performClick() || it is Checkable }
        for (root in roots().reversed()) {
            textView(root, arg)?.let { v ->
                var c: View? = v
                while (c != null && !c.isClickable) c = c.parent as? View
                return (c ?: v).let { it.performClick() || it is Checkable }
            }
            all(root).filterIsInstance<ViewRootForTest>().forEach { owner ->
                semantics(owner.semanticsOwner.unmergedRootSemanticsNode).firstOrNull { n ->
                    n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.equals(arg, true) } == true ||
                        n.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it.equals(arg, true) } == true
                }?.let { n ->
                    var c: SemanticsNode? = n
                    while (c != null && c.config.getOrNull(SemanticsActions.OnClick) == null) c = c.parent
                    c?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke()?.let { return it }
                }
            }
        }
        return false
    }

    private fun semantics(n: SemanticsNode): Sequence<SemanticsNode> = sequence {
        yield(n)
        n.children.forEach { yieldAll(semantics(it)) }
    }

    private fun save(name: String) {
        val tag = "%02d-%s".format(shot++, name)
        val tree = StringBuilder()
        roots().forEach { root ->
            if (root.width > 0 && root.height > 0) {
                val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                File(out, "$tag${if (root === roots().first()) "" else "-" + root.hashCode()}.png").outputStream().use {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }
            // after drawing, which lays out what compose has composed since the last frame, as the image shows it
            dump(root, 0, tree)
        }
        // a toast shown during the step (Robolectric draws none)
        ShadowToast.shownToastCount().takeIf { it > toasts }?.let { toasts = it; tree.append("Toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n") }
        File(out, "$tag.txt").writeText(tree.toString())
        println("screen: ${File(out, tag).path}")
    }

    private fun dump(v: View, depth: Int, sb: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        sb.append("  ".repeat(depth)).append(v.javaClass.simpleName)
        idName(v)?.let { sb.append(" #").append(it) }
        if (v is TextView && v.text.isNotEmpty()) sb.append(" \"").append(v.text).append('"')
        sb.append('\n')
        if (v is ViewRootForTest) semantics(v.semanticsOwner.unmergedRootSemanticsNode).forEach { n ->
            val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            val desc = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
            val click = if (n.config.getOrNull(SemanticsActions.OnClick) != null) " [clickable]" else ""
            if (text != null || desc != null) sb.append("  ".repeat(depth + 1)).append("compose").append(text?.let { " \"$it\"" } ?: "")
                .append(desc?.let { " ($it)" } ?: "").append(click).append('\n')
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }
}
