package com.dorsalix.icarus.ui_screen_autofly

import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_screen_autofly.left_panel.AutoflyLeftPanel
import com.dorsalix.icarus.ui_screen_autofly.left_panel.leftPanelBadgeOverhang
import com.dorsalix.icarus.ui_screen_autofly.left_panel.leftPanelButtonId
import com.dorsalix.icarus.ui_screen_autofly.left_panel.toRenderState
import com.dorsalix.icarus.ui_screen_autofly.thermal_pallete.AutoflyThermalPalettePanel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Base for autofly fragments that host Compose panels inside the binding's main container and keep
 * their ConstraintSet layout in step with view-model state.
 */
abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {
    private var leftPanelViewId: Int? = null
    private var thermalPaletteViewId: Int? = null

    /**
     * Adds the Compose-based left panel to the main container at the index
     * of the drawer open button, once, and only if that button exists.
     * The panel's constraints follow its hidden state.
     */
    private fun addLeftPanelView() {
        val drawerButton = openDrawerButton ?: return
        if (leftPanelViewId != null) return
        runCatching {
            val context = requireContext()
            val view = ComposeView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                )
                id = View.generateViewId()
            }
            // The id is recorded before the view is inserted. The constraint code and the early
            // return above both key off this field.
            leftPanelViewId = view.id
            // The composition and its collectAsState collectors are released when the view leaves
            // the window, for example on removeView.
            view.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )
            view.setContent {
                val leftPanelState by baseDroneViewModel.leftPanelFlow.collectAsState()
                val autoflyUiState by baseUIViewModel.uiStateFlow.collectAsState()
                AppTheme {
                    AutoflyLeftPanel(
                        state = leftPanelState.toRenderState(),
                        missions = autoflyUiState.isMissions(),
                        onButtonClick = { buttonId ->
                            leftPanelButtonId(buttonId)?.let { action ->
                                baseDroneViewModel.onAction(
                                    AutoflyScreenAction.LeftPanel.ButtonClick(action),
                                )
                            }
                        },
                        onHoldButtonClick = { onHoldButtonClicked() },
                        onHiddenChange = { hidden ->
                            baseDroneViewModel.onAction(
                                AutoflyScreenAction.LeftPanel.SetHidden(hidden),
                            )
                        },
                        onExplainerOpened = { displayName, source ->
                            eventsManager.provideEvent(
                                AutoflyEvent.LeftPanelExplainerOpened(
                                    displayName,
                                    source,
                                ),
                            )
                        },
                    )
                }
            }
            // Insert at the drawer open button's index, so the panel draws
            // below the button; falls back to index 15.
            val drawerIndex = runCatching { mainContainer.indexOfChild(drawerButton) }
                .getOrDefault(15)
            // Inserting at the button's index shifts the button one place later, so the panel is
            // drawn first and the button stays on top. If indexOfChild finds no such child it
            // returns -1, and addView then appends the panel at the end.
            mainContainer.addView(view, drawerIndex)
            // Applied immediately so the first layout is right before the collector below starts.
            // That collector also receives the current value first, so these constraints are
            // applied a second time with the same result.
            applyLeftPanelConstraints(hidden = baseDroneViewModel.leftPanelFlow.value.isHidden)
            // Re-applies the constraints whenever the panel's hidden state changes.
            baseDroneViewModel.leftPanelFlow
                .map { it.isHidden }
                .distinctUntilChanged()
                .onEach { hidden -> applyLeftPanelConstraints(hidden = hidden) }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    /**
     * Places the left panel below the drawer open button. When hidden it is
     * sized to its content and aligned with the button's start and end; when
     * shown it stretches down to the map's top (or the container's bottom).
     */
    private fun applyLeftPanelConstraints(hidden: Boolean) {
        // Does nothing until the panel has been added and the drawer button exists.
        val viewId = leftPanelViewId ?: return
        val drawerId = openDrawerButton?.id ?: return
        runCatching {
            val gap = resources.getDimensionPixelSize(R.dimen.half_padding)
            // The shown panel's top gap is reduced by the badge overhang.
            val badgeOverhang = (leftPanelBadgeOverhang * resources.displayMetrics.density).toInt()
            val effectiveGap = if (hidden) {
                gap
            } else {
                (gap - badgeOverhang).coerceAtLeast(0)
            }
            ConstraintSet().apply {
                // Cloning copies every child's current constraints, so applyTo leaves the other
                // children as they were.
                clone(mainContainer)
                setTranslationZ(viewId, 3f)
                connect(viewId, TOP, drawerId, BOTTOM, effectiveGap)
                if (hidden) {
                    // Only as tall as its content, aligned with the button.
                    clear(viewId, BOTTOM)
                    constrainHeight(viewId, ConstraintSet.WRAP_CONTENT)
                    // With the bottom cleared, the wrapped height is not limited by constraints.
                    constrainedHeight(viewId, false)
                    connect(viewId, START, drawerId, START, 0)
                    connect(viewId, END, drawerId, END, 0)
                } else {
                    // Fills down to the map's top, or to the container's
                    // bottom when there is no map.
                    clear(viewId, END)
                    constrainHeight(viewId, ConstraintSet.MATCH_CONSTRAINT)
                    connect(viewId, START, mainContainer.id, START, gap)
                    val mapId = autoflyMap?.id
                    connect(
                        viewId,
                        BOTTOM,
                        mapId ?: mainContainer.id,
                        if (mapId != null) TOP else BOTTOM,
                        gap,
                    )
                    constrainedHeight(viewId, true)
                }
                applyTo(mainContainer)
            }
        }
    }

    private fun removeLeftPanelView() {
        if (leftPanelViewId == null) return
        runCatching { leftPanelView?.let { mainContainer.removeView(it) } }
        // Cleared so a later add call can insert a new panel.
        leftPanelViewId = null
    }

    /**
     * Adds the thermal palette panel as a Compose view anchored to the
     * bottom start of the main container.
     */
    fun addThermalPaletteView() {
        if (thermalPaletteViewId != null) return //if controls were already added

        runCatching {
            val context = requireContext()
            val view = ComposeView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                )
                id = View.generateViewId()
            }
            thermalPaletteViewId = view.id
            view.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )

            view.setContent {
                val thermalState by baseDroneViewModel.thermalPaletteFlow.collectAsState()
                AppTheme {
                    AutoflyThermalPalettePanel(
                        state = thermalState,
                        onAction = { baseDroneViewModel.onAction(it) },
                        onBackgroundTap = {
                            baseDroneViewModel.onAction(AutoflyScreenAction.Camera.DismissThermalPalettePanel)
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // Inserting before the last two children means those two are drawn above this panel.
            mainContainer.addView(view, mainContainer.childCount - 2)
            ConstraintSet().apply {
                clone(mainContainer)
                // A higher Z than the left panel's 3 keeps the palette above it where they
                // overlap.
                setTranslationZ(view.id, 30f)
                // The width is MATCH_PARENT, so only the start and bottom anchors are needed to
                // pin it to the bottom start.
                connect(view.id, START, mainContainer.id, START, 0)
                connect(view.id, BOTTOM, mainContainer.id, BOTTOM, 0)
                applyTo(mainContainer)
            }
        }
    }
}
