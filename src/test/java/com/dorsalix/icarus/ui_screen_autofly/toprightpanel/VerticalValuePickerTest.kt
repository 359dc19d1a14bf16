/*
 * Composes VerticalValuePicker in a bare ComponentActivity under Robolectric and records every
 * index its callback reports. It checks that opening on auto reports nothing, and that one scroll
 * through the ScrollToIndex semantics action reports exactly once.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class VerticalValuePickerTest {

    @Test
    fun aPickerOpenedInAutoKeepsAutoUntilThePilotScrolls() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val picked = mutableListOf<Int>()
        // Selected and auto index are both 0, the "AUTO" label, so the picker opens already on
        // auto.
        val iso = AutoflyValueRange(labels = listOf("AUTO", "100", "200", "400"), selectedIndex = 0, autoIndex = 0)
        activity.setContent { VerticalValuePicker(iso, { picked += it }) }
        shadowOf(Looper.getMainLooper()).idle()
        // Idling the main looper runs the first composition; an empty list means the opening
        // itself reports no pick.
        assertEquals(emptyList<Int>(), picked)

        // The pilot's first scroll, to the third value ("400"), is committed.
        fun find(view: View): RootForTest? = view as? RootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // find walks the view tree depth-first to the first RootForTest; single() fails unless
        // exactly one merged node offers ScrollToIndex.
        find(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .single { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
            .config[SemanticsActions.ScrollToIndex].action!!.invoke(2)
        shadowOf(Looper.getMainLooper()).idle()
        // A scroll to list index 2 is expected to report 3, the index of "400" in labels.
        assertEquals(listOf(3), picked)
    }
}
