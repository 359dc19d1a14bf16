package com.dorsalix.icarus.ui_screen_autofly

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.extensions.colorRes
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.isMap
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.core_sdk_architecture.isNormal
import com.dorsalix.icarus.ui_map.street_map.AutoflyStreetMap
import com.dorsalix.icarus.ui_missions.databinding.PopupGeofenceStatusBinding
import com.dorsalix.icarus.ui_screen_autofly.right_panel.AutoflyRightPanel
import com.dorsalix.icarus.ui_screen_autofly.top_panel.AutoflyTopPanel

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    private var streetMapViewId: Int? = null

    private var topPanelViewId: Int? = null

    private var rightPanelViewId: Int? = null

    private var geofenceStatusBinding: PopupGeofenceStatusBinding? = null

    // Keeps the street map frame in sync with the FPV widget's layout
    private val streetMapFpvLayoutListener =
        View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateStreetMapFrameSize() }

    internal fun updateGeofencePopupStatus(
        geofenceState: GeofencingStatus?,
        dynamicGeofenceState: AutoflyDynamicGeofenceState
    ) {
        topPanelView?.binding?.geofenceStateView?.let {
            // The view shows while any static geofence is present or the dynamic geofence is
            // enabled.
            visibleElseGone(it, geofenceState != GeofencingStatus.NotPresent || dynamicGeofenceState.isEnabled)
        }
        topPanelView?.binding?.geofenceStateView?.updateState(
            geofenceState is GeofencingStatus.Allowed ||
                    geofenceState is GeofencingStatus.Violation ||
                    geofenceState is GeofencingStatus.Warning || dynamicGeofenceState.isEnabled
        )
        // A null state leaves the label text null and falls back to white.
        geofenceStatusBinding?.geofenceStatusLabel?.text = geofenceState?.visibleNameRes()?.let { context?.getString(it) }
        geofenceStatusBinding?.geofenceStatusLabel?.textColor(geofenceState?.colorRes() ?: R.color.white)

        geofenceStatusBinding?.dynamicGeofenceStatusLabel?.text =
            if (dynamicGeofenceState.isEnabled) {
                context?.getString(R.string.lrf_enable)
            } else {
                context?.getString(R.string.disabled)
            }
        geofenceStatusBinding?.dynamicGeofenceStatusLabel?.textColor(
            if (dynamicGeofenceState.isEnabled) R.color.autofly_green else R.color.white
        )

        geofenceStatusBinding?.dynamicGeofenceMinHeightLabel?.textColor(
            if (dynamicGeofenceState.isEnabled) R.color.autofly_green else R.color.white
        )

        geofenceStatusBinding?.dynamicGeofenceMinHeightLabel?.text =
            metricCheckFormatted(
                dynamicGeofenceState.minHeight.toInt(),
                telemetryViewModel.isMetricSystem
            )
    }

    private fun addStreetMap() {
        // A non-null id means the map is already attached, so repeated calls add nothing.
        if (streetMapViewId != null) return

        runCatching {
            // Without an FPV widget nothing is added and the id stays null, so a later call can
            // try again.
            val fpvView = fpvWidget ?: return@runCatching

            val streetMapView = AutoflyStreetMap(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                )
                id = View.generateViewId()
                // The map neither handles clicks nor takes focus, and FOCUS_BLOCK_DESCENDANTS
                // keeps its children from taking focus too.
                isClickable = false
                isFocusable = false
                isFocusableInTouchMode = false
                (this as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }.also {
                streetMapViewId = it.id
                // Index 2 places the map above the first two children of mainContainer and below
                // any later ones, so its drawing order does not depend on when it is added.
                mainContainer.addView(it, 2)
            }

            // The container's current constraints are cloned first so that applyTo keeps them. The
            // map is then pinned to all four edges of the FPV widget, so both share the same
            // frame.
            ConstraintSet().run {
                clone(mainContainer)
                connect(streetMapView.id, ConstraintSet.START, fpvView.id, ConstraintSet.START)
                connect(streetMapView.id, ConstraintSet.END, fpvView.id, ConstraintSet.END)
                connect(streetMapView.id, ConstraintSet.BOTTOM, fpvView.id, ConstraintSet.BOTTOM)
                connect(streetMapView.id, ConstraintSet.TOP, fpvView.id, ConstraintSet.TOP)
                applyTo(mainContainer)
            }

            updateStreetMapFrameSize()

            // The listener is registered only after the first sizing pass. removeStreetMap
            // unregisters it before removing the view.
            fpvWidget?.addOnLayoutChangeListener(streetMapFpvLayoutListener)
        }
    }

    private fun removeStreetMap() {
        if (streetMapViewId == null) return

        fpvWidget?.removeOnLayoutChangeListener(streetMapFpvLayoutListener)

        streetMapView?.let {
            mainContainer.removeView(it)
        }

        // The id is cleared even when no view was found, so the next add builds a new map.
        streetMapViewId = null
    }

    private fun addTopPanelView() = runCatching {
        val topPanelView = AutoflyTopPanel(this.requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
            topPanelViewId = id
        }

        topPanel.addView(topPanelView)

        initTopPanelRelatedViews()
    }

    private fun removeTopPanelView() {
        if (topPanelViewId == null) return

        runCatching {
            topPanelView?.let {
                topPanel.removeView(it)
            }
        }

        // The id is cleared even if removal threw inside runCatching.
        topPanelViewId = null
    }

    private fun addRightPanelView() = runCatching {
        // An existing panel is reused. Visibility and the related-view setup in apply run only
        // when a new panel is created.
        rightPanelView ?: AutoflyRightPanel(this.requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            rightPanelViewId = id

            visibleElseGone(
                this,
                isNormal(baseUIViewModel.uiState)
                        && !baseUIViewModel.uiState.isFullscreen
                        && djiManager.isProductInit()
            )
            rightTakeOffPanel?.addView(this)

            initRightPanelRelatedViews()
        }

        // This makes the result Result<Unit> instead of carrying the panel.
        Unit
    }

    private fun removeRightPanelView() {
        rightPanelViewId ?: return

        runCatching {
            rightPanelView?.let { rightPanelView ->
                rightTakeOffPanel?.let { rightTakePanelView ->
                    rightTakePanelView.removeView(rightPanelView)
                }
            }
        }

        rightPanelViewId = null
    }

    private fun updateTelemetryView(uiState: AutoflyUIState) {
        // The DJI widget is used only when it is available and the UI state asks for it.
        val isDJI = isDjiTelemetryViewAvailable() && uiState.screenUIState.usingDjiTelemetryWidget

        // In each branch the other widget is removed before one is added, so both are never shown
        // together.
        if (isNormal(uiState)) {
            if (uiState.isFullscreen) {
                // remove
                removeAutoflyTelemetryView()
                removeDJITelemetryView()
            } else if (isDJI) {
                // replace with DJI
                removeAutoflyTelemetryView()
                addDjiTelemetryView()
            } else {
                // replace with Autofly
                removeDJITelemetryView()
                addAutoflyTelemetryView()
            }
        } else if (isMap(uiState)) {
            if (uiState.isFullscreen) {
                // remove
                removeAutoflyTelemetryView()
                removeDJITelemetryView()
            } else if(uiState.screenUIState.showTelemetryInMapFullscreen) {
                if (isDJI) {
                    // replace with DJI
                    removeAutoflyTelemetryView()
                    addDjiTelemetryView()
                } else {
                    // replace with Autofly
                    removeDJITelemetryView()
                    addAutoflyTelemetryView()
                }
            } else {
                removeAutoflyTelemetryView()
                removeDJITelemetryView()
            }
        } else if (isMissions(uiState)) {
            removeDJITelemetryView()
            addAutoflyTelemetryView()
        }
    }
}
