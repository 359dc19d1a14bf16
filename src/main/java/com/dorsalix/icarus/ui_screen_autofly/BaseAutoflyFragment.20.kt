package com.dorsalix.icarus.ui_screen_autofly

import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.ui_common_compose.PoiComponent
import com.dorsalix.icarus.ui_common_compose.SpotlightComponent
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import kotlinx.coroutines.flow.distinctUntilChangedBy

abstract class BaseAutoflyFragment<B : ViewBinding> : BaseBindingFragment<B>() {

    private var poiViewId: Int? = null
    private var spotlightViewId: Int? = null

    private fun addPoiView() {
        // The stored id guards against adding a second overlay. It is set before addView, so a
        // failure later in this block still leaves it set.
        if (poiViewId != null) return

        val remoteAccessSelector = remoteAccessSelector ?: return
        val remoteAccessSelectorId = remoteAccessSelector.id
        val remoteAccessSelectorLeftId = remoteAccessSelector.id
        // The end edge anchors to topRightPanel, or to rightTakeOffPanel when that is null. If
        // neither exists, no view is added.
        val remoteAccessSelectorRightId = (topRightPanel ?: rightTakeOffPanel)?.id ?: return

        runCatching {
            ComposeView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                poiViewId = id
                // Removing the view from the window disposes the composition, which stops
                // collecting the state flow.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    val state by
                        intelligentFlightManager.stateFlow.distinctUntilChangedBy { it.poi }
                            .collectAsState(intelligentFlightManager.state.poi)
                    AppTheme {
                        PoiComponent(
                            modifier = Modifier.fillMaxWidth(),
                            state = state,
                            onPitchLockClick = remember {
                                {
                                    // Read before the toggle so tracking gets the prior lock
                                    // state. This is null when there is no poiManager.
                                    val wasLocked =
                                        intelligentFlightManager.poiManager?.state?.isPitchLocked()
                                    intelligentFlightManager.togglePoiPitchLock()
                                    trackPoiLock("pitch", wasLocked)
                                }
                            },
                            onSpeedLockClick = remember {
                                {
                                    val wasLocked =
                                        intelligentFlightManager.poiManager?.state?.isSpeedLocked()
                                    intelligentFlightManager.togglePoiSpeedLock()
                                    trackPoiLock("speed", wasLocked)
                                }
                            }
                        )
                    }
                }
                // Insert below the drawer button; fall back to a fixed index if the lookup fails
                val index = try {
                    // indexOfChild returns -1 when the button is not a child, and addView with -1
                    // appends at the end.
                    mainContainer.indexOfChild(openDrawerButton)
                } catch (e: Throwable) {
                    15
                }
                mainContainer.addView(this, index)

                val padding = resources.getDimensionPixelSize(R.dimen.half_padding)
                ConstraintSet().apply {
                    // Cloning first keeps the other children's constraints, because applyTo
                    // replaces every constraint in the container.
                    clone(mainContainer)
                    // Raises the overlay above siblings with lower elevation.
                    setTranslationZ(id, 2f)
                    constrainMaxWidth(id, resources.getDimensionPixelSize(R.dimen.poi_component_max_width))
                    // With a width cap, a zero bias pins the view to its start edge instead of
                    // centring it.
                    setHorizontalBias(id, 0f)
                    // The start edge sits after the selector's end, offset by half_padding. The
                    // top edge aligns with the selector's top.
                    connect(id, ConstraintSet.START, remoteAccessSelectorLeftId, ConstraintSet.END, padding)
                    connect(id, ConstraintSet.END, remoteAccessSelectorRightId, ConstraintSet.START, padding)
                    connect(id, ConstraintSet.TOP, remoteAccessSelectorId, ConstraintSet.TOP)
                    applyTo(mainContainer)
                }
            }
        }
    }

    fun removePoiView() {
        if (poiViewId == null) return
        runCatching {
            poiView?.let {
                mainContainer.removeView(it)
            }
        }
        // Cleared even if removal threw, so a later add can create a fresh view.
        poiViewId = null
    }

    /**
     * Shown only while a spotlight is executing and the screen is neither missions nor fullscreen.
     * Otherwise the view is removed, which does nothing when none exists.
     */
    private fun updateSpotlightView(uiState: AutoflyUIState = baseUIViewModel.uiState) {
        if (
            intelligentFlightManager.state.spotlight.isExecuting()
            && !uiState.isMissions
            && !uiState.isFullscreen
        ) {
            addSpotlightView()
        } else {
            removeSpotlightView()
        }
    }

    private fun addSpotlightView() {
        // Same single-instance guard as the POI overlay, using its own id field.
        if (spotlightViewId != null) return

        val remoteAccessSelector = remoteAccessSelector ?: return
        val remoteAccessSelectorId = remoteAccessSelector.id
        val remoteAccessSelectorLeftId = remoteAccessSelector.id
        val remoteAccessSelectorRightId = (topRightPanel ?: rightTakeOffPanel)?.id ?: return

        runCatching {
            ComposeView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                spotlightViewId = id
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    val state by
                        intelligentFlightManager.stateFlow.distinctUntilChangedBy { it.spotlight }
                            .collectAsState(intelligentFlightManager.state.spotlight)
                    AppTheme {
                        SpotlightComponent(
                            modifier = Modifier.fillMaxWidth(),
                            state = state,
                            onStopClick = remember {
                                {
                                    intelligentFlightManager.stopSpotlight()
                                }
                            }
                        )
                    }
                }
                // Insert below the drawer button; fall back to a fixed index if the lookup fails
                val index = try {
                    mainContainer.indexOfChild(openDrawerButton)
                } catch (e: Throwable) {
                    15
                }
                mainContainer.addView(this, index)

                val padding = resources.getDimensionPixelSize(R.dimen.half_padding)
                ConstraintSet().apply {
                    clone(mainContainer)
                    setTranslationZ(id, 2f)
                    constrainMaxWidth(
                        id,
                        resources.getDimensionPixelSize(R.dimen.spotlight_component_max_width)
                    )
                    setHorizontalBias(id, 0f)
                    connect(id, ConstraintSet.START, remoteAccessSelectorLeftId, ConstraintSet.END, padding)
                    connect(id, ConstraintSet.END, remoteAccessSelectorRightId, ConstraintSet.START, padding)
                    connect(id, ConstraintSet.TOP, remoteAccessSelectorId, ConstraintSet.TOP)
                    applyTo(mainContainer)
                }
            }
        }
    }

    fun removeSpotlightView() {
        if (spotlightViewId == null) return
        runCatching {
            spotlightView?.let {
                mainContainer.removeView(it)
            }
        }
        spotlightViewId = null
    }

    /**
     * Same visibility rule as the spotlight, driven by the conductor autopilot flow's current
     * value.
     */
    private fun updateConductorAutopilotView(uiState: AutoflyUIState = baseUIViewModel.uiState) {
        if (
            baseDroneViewModel.conductorAutopilotFlow.value.isVisible
            && !uiState.isMissions
            && !uiState.isFullscreen
        ) {
            addConductorAutopilotView()
        } else {
            removeConductorAutopilotView()
        }
    }

    /**
     * Forwards the action unchanged to baseDroneViewModel.
     */
    private fun onConductorAction(action: AutoflyScreenAction.ConductorAutopilot) {
        baseDroneViewModel.onAction(action)
    }

}
