/*
 * Builds a PreFlightView in a MaterialHostActivity and gives it one state: product connected, one
 * error-level health message. It drains the main looper, then walks the whole view tree and checks
 * that the message text is among the visible TextViews.
 */
package com.dorsalix.icarus.ui_common

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyWarningLevel
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightView
import com.dorsalix.stubs.drone.MaterialHostActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The pre-flight checklist view as PreFlightFragment shows it, given the aircraft's state. */
@RunWith(RobolectricTestRunner::class)
class PreFlightChecklistTest {

    @Test
    fun theChecklistListsTheAircraftsHealthMessages() {
        val activity = Robolectric.buildActivity(MaterialHostActivity::class.java).setup().get()
        val checklist = PreFlightView(activity)
        activity.setContentView(checklist)

        checklist.updateState(
            PreFlightCheckState(
                isProductConnected = true,
                healthMessages = listOf(AutoflyDeviceHealthMessage("Compass error", warningLevel = AutoflyWarningLevel.ERROR)),
            )
        )
        // The state may be rendered through posted work, so idling the main looper runs that work
        // before the tree is read.
        shadowOf(Looper.getMainLooper()).idle()

        // isShown counts a view only when it and every ancestor are visible, so text in hidden
        // rows is ignored; the collected list becomes the failure message.
        val shown = views(checklist).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.toList()
        assertTrue(shown.toString(), "Compass error" in shown)
    }

    /**
     * Pre-order, depth-first walk: the view itself first, then each child's subtree in child
     * order; a plain View yields only itself.
     */
    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }
}
