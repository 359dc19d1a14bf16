/*
 * Renders the DevicesItem composable for one device in a bare ComponentActivity and finds its
 * clickable node through the Compose semantics tree. It checks that the node carries both the name
 * and the id, then invokes the node's click action directly. Finally it checks that onClick
 * received that same state exactly once. semanticsNodes reaches the tree by searching the
 * activity's window views for the Compose root.
 */
package com.dorsalix.icarus.ui_common_compose

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DevicesItemTest {

    @Test
    fun rowShowsItsDeviceAndReportsTheClick() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The state has selected = true, but the assertions cover only the two texts and the
        // click.
        val state = DeviceItemUiState(deviceName = "Drone 1", deviceId = "id-1", selected = true)
        val clicks = mutableListOf<DeviceItemUiState>()
        activity.setContent { DevicesItem(uiState = state, onClick = { clicks += it }) }
        shadowOf(Looper.getMainLooper()).idle()

        // The clickable row merges the texts of its name and id labels.
        val row = semanticsNodes(activity).single { it.config.getOrNull(SemanticsActions.OnClick) != null }
        val texts = row.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        assertTrue(texts.toString(), "Drone 1" in texts && "id-1" in texts)

        // The action lambda is nullable in the semantics API, hence the !!; invoking it runs the
        // row's click handler without a touch event.
        row.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()

        // Equality with a one-element list proves exactly one click arrived, carrying the state
        // the row was given.
        assertEquals(listOf(state), clicks)
    }

    private fun semanticsNodes(activity: ComponentActivity): List<SemanticsNode> {
        // Returns the first RootForTest found in a depth-first search of the view hierarchy, or
        // null when no view is one.
        fun find(view: View): RootForTest? = view as? RootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val root = find(activity.window.decorView) ?: error("no compose root")
        // The merged tree is the form the single-node assertion relies on; with merging off, the
        // texts would sit on separate child nodes.
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }
}
