package com.dorsalix.icarus.ui_screen_autofly

import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.ui_common.TelemetryState
import com.dorsalix.icarus.ui_common.TelemetryType
import com.dorsalix.icarus.ui_common.TelemetryView

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    private var telemetryViewId: Int? = null

    private fun addAutoflyTelemetryView() {
        // The id doubles as the "already added" marker, so repeated calls never stack a second
        // telemetry view.
        if (telemetryViewId != null) return
        val isMissionsScreen = isMissions(baseUIViewModel.uiState)
        // Any exception, such as requireContext() on a detached fragment, is swallowed and the
        // rest of the setup is skipped.
        runCatching {
            TelemetryView(requireContext())
                .apply {
                    layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                    id = View.generateViewId()
                }.also {
                    // The id is recorded before the view is attached, so the guard above treats it
                    // as added from this point on.
                    telemetryViewId = it.id
                    // Insert just below the drawer button so the button stays on top
                    val openDrawerButtonIndex = runCatching {
                        mainContainer.indexOfChild(openDrawerButton)
                    }.getOrDefault(15)
                    mainContainer.addView(it, openDrawerButtonIndex)
                }
            val setConstraintSet = ConstraintSet().apply {
                // Cloning keeps the existing constraints of every other child; a fresh set applied
                // alone would drop them.
                clone(mainContainer)
                setTranslationZ(telemetryViewId ?: return@runCatching, 2f)
                // The elvis sits inside the if branch. On the missions screen it anchors to
                // fpvWidget, or to mainContainer when fpvWidget is null. Elsewhere it anchors to
                // the parent.
                connect(
                    (telemetryViewId ?: return@runCatching),
                    ConstraintSet.START,
                    (if (isMissionsScreen) fpvWidget?.id
                        ?: mainContainer.id else ConstraintSet.PARENT_ID),
                    ConstraintSet.START
                )
                // Start and end on the same anchor centre the view horizontally.
                connect(
                    (telemetryViewId ?: return@runCatching),
                    ConstraintSet.END,
                    (if (isMissionsScreen) fpvWidget?.id
                        ?: mainContainer.id else ConstraintSet.PARENT_ID),
                    ConstraintSet.END
                )
                // With no top constraint, the view rests on the anchor's bottom edge.
                connect(
                    (telemetryViewId ?: return@runCatching),
                    ConstraintSet.BOTTOM,
                    (if (isMissionsScreen) fpvWidget?.id
                        ?: mainContainer.id else ConstraintSet.PARENT_ID),
                    ConstraintSet.BOTTOM
                )
            }
            // This must run after addView, since the set refers to the new child by id.
            setConstraintSet.applyTo(mainContainer)
            // Seeds the view from the view model values current at insertion. Null text becomes
            // "".
            telemetryView?.run {
                setState(
                    if (isMissions(baseUIViewModel.uiState)) TelemetryState.MINI
                    else TelemetryState.NORMAL
                )
                setTelemetryMetric(TelemetryType.VERTICAL_SPEED, telemetryViewModel.speedMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.HORIZONTAL_SPEED, telemetryViewModel.speedMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.WIND, telemetryViewModel.speedMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.HOME_DISTANCE, telemetryViewModel.homeDistanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.HOME_HEIGHT, telemetryViewModel.distanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.ASL_ALTITUDE, telemetryViewModel.distanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.LRF_DISTANCE, telemetryViewModel.lrfDistanceMetrics.value ?: "")
                setTelemetryMetric(TelemetryType.RC_DRONE_DISTANCE, telemetryViewModel.rcLateralDistanceMetrics.value ?: "")
                // Shadows the property so the calls below read one captured reference.
                val telemetryViewModel = telemetryViewModel
                setTelemetryMetric(
                    TelemetryType.VERTICAL_SPEED,
                    telemetryViewModel.speedMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.HORIZONTAL_SPEED,
                    telemetryViewModel.speedMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.WIND,
                    telemetryViewModel.speedMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.HOME_DISTANCE,
                    telemetryViewModel.distanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.HOME_HEIGHT,
                    telemetryViewModel.distanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.ASL_ALTITUDE,
                    telemetryViewModel.distanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.LRF_DISTANCE,
                    telemetryViewModel.distanceMetrics.value ?: ""
                    )
                setTelemetryMetric(
                    TelemetryType.RC_DRONE_DISTANCE,
                    telemetryViewModel.distanceMetrics.value ?: ""
                    )
                setTelemetryValue(
                    TelemetryType.HOME_DISTANCE,
                    telemetryViewModel.distanceToHomeValue.value ?: ""
                    )
                setTelemetryValue(
                    TelemetryType.HOME_HEIGHT,
                    telemetryViewModel.heightFromHomeValue.value ?: ""
                    )
                // A null altitude hides the row instead of showing an empty value.
                telemetryViewModel.aslAltitudeValue.value?.let { value ->
                    setTelemetryValue(TelemetryType.ASL_ALTITUDE, value)
                    setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, true)
                } ?: setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, false)
                setTelemetryValue(
                    TelemetryType.HORIZONTAL_SPEED,
                    telemetryViewModel.horizontalSpeedValue.value ?: ""
                    )
                setTelemetryValue(
                    TelemetryType.VERTICAL_SPEED,
                    telemetryViewModel.verticalSpeedValue.value ?: ""
                    )
                telemetryViewModel.windValue.value?.let { value ->
                    setTelemetryVisibility(TelemetryType.WIND, true)
                    setTelemetryValue(TelemetryType.WIND, value)
                } ?: setTelemetryVisibility(TelemetryType.WIND, false)
                setTelemetryMetric(
                    TelemetryType.WIND,
                    telemetryViewModel.windMetric.value ?: ""
                    )
                // A null heading or yaw leaves the compass as it was.
                telemetryViewModel.headingValue.value?.let {
                    setCompassHeading(it)
                }
                telemetryViewModel.gimbalYawValue.value?.let {
                    setCompassGimbalYaw(it)
                }
                telemetryViewModel.lrfValue.value?.let { value ->
                    setTelemetryVisibility(TelemetryType.LRF_DISTANCE, true)
                    setTelemetryValue(TelemetryType.LRF_DISTANCE, value)
                } ?: setTelemetryVisibility(TelemetryType.LRF_DISTANCE, false)
                telemetryViewModel.rcLateralDistanceValue.value?.let { value ->
                    setTelemetryValue(TelemetryType.RC_DRONE_DISTANCE, value)
                    setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, true)
                } ?: setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, false)
            }
        }
    }

    private fun removeAutoflyTelemetryView() {
        if (telemetryViewId == null) return
        // Removal failures are ignored, and the id is cleared anyway so a later add builds a fresh
        // view.
        runCatching {
            telemetryView?.let {
                mainContainer.removeView(it)
            }
        }
        telemetryViewId = null
    }

    private fun updatePoiView(uiState: AutoflyUIState = baseUIViewModel.uiState) {
        // The POI view shows only while a POI is executing, off the missions screen and outside
        // fullscreen.
        if (intelligentFlightManager.state.poi.isExecuting && !isMissions(uiState) && !uiState.isFullscreen) {
            addPoiView()
        } else {
            removePoiView()
        }
    }
}
