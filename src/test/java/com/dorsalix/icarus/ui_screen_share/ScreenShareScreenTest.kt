package com.dorsalix.icarus.ui_screen_share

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
import androidx.compose.ui.text.AnnotatedString
import com.dorsalix.icarus.ui_screen_share.compose.ScreenShareActions
import com.dorsalix.icarus.ui_screen_share.compose.ScreenShareScreen
import com.dorsalix.icarus.ui_screen_share.compose.ScreenShareUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ScreenShareScreenTest {

    @Test
    fun asksForTheTagAndSharesTheWatchPageLink() {
        val typed = mutableListOf<String>()
        var shares = 0
        val actions = ScreenShareActions(onShare = { shares++ }, onIncidentNumberChange = { typed += it })
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ScreenShareScreen(
                state = ScreenShareUiState(streamTagFeatureAvailable = true, tagLabel = "Incident ID", shareVisible = true),
                actions = actions,
            )
        }
        shadowOf(Looper.getMainLooper()).idle()
        val nodes = semanticsNodes(activity)

        // The tag is asked for: its label shows and the first digit box takes input.
        assertTrue(nodes.any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Incident ID" } })
        val field = nodes.first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("7"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(typed.toString(), typed.any { it.startsWith("7") })

        // The watch-page link is offered and pressing it reaches the share action.
        val share = nodes.single { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Share stream link") }
        share.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(1, shares)
    }

    @Test
    fun withoutLinkOrTagFeatureNeitherIsShown() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ScreenShareScreen(state = ScreenShareUiState(), actions = ScreenShareActions()) }
        shadowOf(Looper.getMainLooper()).idle()
        val nodes = semanticsNodes(activity)

        assertTrue(nodes.none { it.config.getOrNull(SemanticsActions.SetText) != null })
        assertTrue(nodes.none { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Share stream link") })
    }

    private fun semanticsNodes(activity: ComponentActivity): List<SemanticsNode> {
        fun find(view: View): RootForTest? = view as? RootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val root = find(activity.window.decorView) ?: error("no compose root")
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }
}
