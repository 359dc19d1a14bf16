package com.dorsalix.icarus.ui_screen_autofly

import android.view.View
import androidx.annotation.LayoutRes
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
import com.dorsalix.icarus.ui_common_compose.ConductorAutopilotComponent
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

abstract class BaseAutoflyFragment<T : ViewBinding>(
	@LayoutRes private val layoutId: Int
) : BaseBindingFragment<T>(layoutId) {

	// region conductor autopilot compose view

	private var conductorAutopilotViewId: Int? = null

	private fun addConductorAutopilotView() {
		// Guards against inserting a second autopilot view on repeated calls.
		if (conductorAutopilotViewId != null) return

		// Without the drawer button there is no anchor, so nothing is added and the id stays null,
		// letting a later call retry.
		val openDrawerButtonId = openDrawerButton?.id ?: return
		val rightTakeOffPanelId = rightTakeOffPanel.id

		// Any failure while building or attaching the view is swallowed, not thrown to the caller.
		runCatching {
			val composeView = ComposeView(requireContext()).apply {
				// A width of 0 lets the start and end constraints set the width.
				layoutParams = ConstraintLayout.LayoutParams(
					0,         // MATCH_CONSTRAINT (0dp)
					ConstraintLayout.LayoutParams.WRAP_CONTENT
				)
				id = View.generateViewId()
				// Recorded before the view is attached. This id is what marks the view as added
				// for both the add and remove paths.
				conductorAutopilotViewId = id
				// The composition is disposed when the view leaves the window.
				setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
				setContent {
					val state by baseDroneViewModel
						.conductorAutopilotFlow
						.collectAsState()
					AppTheme {
						// Callbacks are remembered per fragment so their identities stay stable
						// while state recomposes.
						ConductorAutopilotComponent(
							modifier = Modifier
								.fillMaxWidth(),
							state = state,
							onStart = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Start)
							} },
							onPause = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Pause)
							} },
							onResume = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Resume)
							} },
							onExit = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.Exit)
							} },
							onSetSpeed = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.SetSpeed(it))
							} },
							onSetCorrectionRadius = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.SetCorrection(it))
							} },
							onSetFocusLock = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.SetFocusLock(it))
							} },
							onMeasureFocusDistance = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.MeasureFocusDistance)
							} },
							onAdjustFocusDistance = remember(this@BaseAutoflyFragment) { {
								this@BaseAutoflyFragment.onConductorAction(AutoflyScreenAction.ConductorAutopilot.AdjustFocusDistance(it))
							} },
						)
					}
				}
			}

			// Insert below the drawer button; fall back to a fixed index if lookup fails
			val openButtonIdx = runCatching {
				mainContainer.indexOfChild(openDrawerButton)
			}.getOrElse { 15 }

			mainContainer.addView(composeView, openButtonIdx)

			val margin = composeView.resources.getDimensionPixelSize(R.dimen.half_padding)

			// Cloning first keeps the container's existing constraints, since applyTo replaces
			// them all.
			ConstraintSet().apply {
				clone(mainContainer)
				// Raises it above siblings regardless of its child index.
				setTranslationZ(composeView.id, 2f)
				connect(composeView.id, ConstraintSet.START, openDrawerButtonId, ConstraintSet.END, margin)
				connect(composeView.id, ConstraintSet.END, rightTakeOffPanelId, ConstraintSet.START, margin)
				connect(composeView.id, ConstraintSet.TOP, openDrawerButtonId, ConstraintSet.TOP)
				applyTo(mainContainer)
			}
		}
	}

	private fun removeConductorAutopilotView() {
		if (conductorAutopilotViewId == null) return
		runCatching {
			conductorAutopilotView?.let { mainContainer.removeView(it) }
		}
		// Cleared even if removal fails, so the next add is not skipped.
		conductorAutopilotViewId = null
	}

	// endregion
}
