/*
 * Draws the right-hand camera and flight panel from a CameraPanelState. setState sets the capture
 * button icon, the mm:ss recording timer and the progress ring. It then passes the flight part to
 * updateFlightButtons and the camera controls to updateAlert. Every update writes through binding,
 * so setState works only after inflation outside edit mode; in edit mode no binding is kept and
 * any call throws. Each call sets the icons, tints and visibility from the given state alone, so
 * the panel shows the latest state and nothing earlier.
 */
package com.dorsalix.icarus.ui_screen_autofly.right_panel

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.CameraAlert
import com.dorsalix.icarus.core_models.local.CameraControlsState
import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.CaptureState
import com.dorsalix.icarus.core_models.local.FlightPanelState
import com.dorsalix.icarus.core_models.local.RthButtonMode
import com.dorsalix.icarus.core_models.local.TakeOffButtonMode
import com.dorsalix.icarus.ui_screen_autofly.R
import com.dorsalix.icarus.ui_screen_autofly.databinding.ViewRightPanelBinding

class AutoflyRightPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null in edit mode, because that branch inflates without creating a binding.
     */
    private var _binding: ViewRightPanelBinding? = null
    /**
     * Throws if read while _binding is null: in edit mode or before inflation.
     */
    val binding get() = _binding!!

    init {
        // In edit mode the layout is inflated straight into this view, so it can be previewed
        // without a binding.
        if (!isInEditMode) {
            val inflater = LayoutInflater.from(context)
            // With attachToRoot set to true, this ConstraintLayout becomes the parent of the
            // inflated views.
            _binding = ViewRightPanelBinding.inflate(inflater, this, /* attachToRoot = */ true)
        } else {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.view_right_panel, /* root = */ this, /* attachToRoot = */ true)
        }
    }

    fun setState(state: CameraPanelState) {
        val cc = state.cameraControls

        // Order matters: the two video states are checked before continuous shooting. For example,
        // continuous shooting while VideoIdle still shows the video idle icon.
        binding.captureButton.setImageResource(
            when {
                cc.captureState is CaptureState.VideoRecording -> R.drawable.cp_ic_capture_video_recording
                cc.captureState is CaptureState.VideoIdle -> R.drawable.cp_ic_capture_video_idle
                cc.isContinuousShooting -> R.drawable.ic_stop_white_24px
                else -> R.drawable.drawable_white_circle
            }
        )

        // Only non-null while recording, so the timer is hidden in every other capture state.
        val recTime = (cc.captureState as? CaptureState.VideoRecording)
            ?.elapsedSeconds
        binding.recordingTimer.visibleElseGone(recTime != null)
        if (recTime != null) {
            // For example, 125 seconds gives 2 and 5, which display as "02:05"; 100 minutes or
            // more prints more than two digits.
            val minutes = recTime / 60
            val seconds = recTime % 60
            binding.recordingTimer.text = String.format("%02d:%02d", minutes, seconds)
        }

        binding.progressRingView.setIndeterminate(
            cc.captureState is CaptureState.PhotoBusy
        )

        updateFlightButtons(state.flight)
        updateAlert(cc)
    }

    private fun updateFlightButtons(flight: FlightPanelState) {
        // These flags set both the cancel tint and, for takeoff, the enabled state.
        val takeoffCancelActive = flight.takeOffButton == TakeOffButtonMode.CANCEL_LAND
        val rthCancelActive = flight.rthButton == RthButtonMode.CANCEL

        // HIDDEN still falls through to the takeoff icon in the when below, but the button stays
        // gone.
        binding.takeOffButton.visibleElseGone(flight.takeOffButton != TakeOffButtonMode.HIDDEN)
        binding.takeOffButton.setImageResource(
            when (flight.takeOffButton) {
                TakeOffButtonMode.LAND -> R.drawable.uxsdk_ic_land_yellow
                TakeOffButtonMode.CANCEL_LAND -> R.drawable.ic_cancel_flight
                else -> R.drawable.uxsdk_ic_takeoff_yellow
            }
        )
        applyCancelTint(binding.takeOffButton, takeoffCancelActive)

        // Disabled only when in CANCEL_LAND with isCancelEnabled false; this method never changes
        // the return home button's enabled state.
        binding.takeOffButton.isEnabled = !takeoffCancelActive || flight.isCancelEnabled

        binding.returnHomeButton.visibleElseGone(flight.rthButton != RthButtonMode.HIDDEN)
        binding.returnHomeButton.setImageResource(
            if (rthCancelActive) R.drawable.ic_cancel_flight else R.drawable.uxsdk_ic_return_home_yellow
        )
        applyCancelTint(binding.returnHomeButton, rthCancelActive)
    }

    /**
     * The tint is set on every call, so a button that leaves cancel mode goes back to white
     * instead of staying yellow.
     */
    private fun applyCancelTint(button: ImageView, cancelActive: Boolean) {
        val tintRes = if (cancelActive) com.dorsalix.icarus.core_common.R.color.yellow
        else com.dorsalix.icarus.core_common.R.color.white
        button.imageTintList = ColorStateList.valueOf(button.context.getColor(tintRes))
    }

    private fun updateAlert(cc: CameraControlsState) {
        // Busy means a photo is in progress or video is recording.
        val busy = cc.captureState is CaptureState.PhotoBusy
                || cc.captureState is CaptureState.VideoRecording
        when (cc.alert) {
            is CameraAlert.StorageNotInserted -> {
                binding.captureErrorIcon.setImageResource(R.drawable.cp_ic_config_sd_none)
                binding.captureErrorIcon.visible()
                binding.warningButton.gone()
            }
            is CameraAlert.ShootPhotoNotAllowed -> {
                // While a capture is already under way, the can't-capture icon is hidden.
                if (busy) {
                    // Resource 0 clears the drawable, so no old icon remains behind the gone view.
                    binding.captureErrorIcon.setImageResource(0)
                    binding.captureErrorIcon.gone()
                } else {
                    binding.captureErrorIcon.setImageResource(R.drawable.ic_cant_capture)
                    binding.captureErrorIcon.visible()
                }
                binding.warningButton.gone()
            }
            is CameraAlert.StorageFull,
            is CameraAlert.StorageFormatNeeded,
            is CameraAlert.StorageFormatting,
            is CameraAlert.StorageError,
            is CameraAlert.SsdNotAvailable,
            is CameraAlert.StorageNotSupported -> {
                // These storage problems show both the error icon and the warning button.
                binding.captureErrorIcon.setImageResource(R.drawable.ic_cant_capture)
                binding.captureErrorIcon.visible()
                binding.warningButton.visible()
            }
            is CameraAlert.RecordingTimeLimitApproaching,
            is CameraAlert.StorageWritingSlow -> {
                // These alerts leave capture possible, so only the warning button is shown.
                binding.captureErrorIcon.setImageResource(0)
                binding.captureErrorIcon.gone()
                binding.warningButton.visible()
            }
            is CameraAlert.None -> {
                binding.captureErrorIcon.setImageResource(0)
                binding.captureErrorIcon.gone()
                binding.warningButton.gone()
            }
        }
    }
}
