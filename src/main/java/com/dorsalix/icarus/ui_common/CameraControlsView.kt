/*
 * Builds a camera control cluster from an inflated layout and maps a CameraControlsState onto it.
 * Clicks on the settings, mode-switch and capture buttons are forwarded to nullable callback
 * properties that the host assigns. setState picks icons for the camera mode and capture state and
 * shows a timer only while video is recording. In the layout editor the layout is inflated without
 * a binding, so setState and the callbacks have no effect there.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.CameraControlsState
import com.dorsalix.icarus.core_models.local.CaptureState
import com.dorsalix.icarus.ui_common.databinding.ViewCameraControlsBinding

/**
 * Camera control cluster: photo/video mode switch, capture button
 * with state-specific icon (photo / video-idle / video-recording),
 * and a settings cog.
 */
class CameraControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var _binding: ViewCameraControlsBinding? = null
        private set

    init {
        if (isInEditMode) {
            LayoutInflater.from(context).inflate(R.layout.view_camera_controls, this as ViewGroup, true)
        } else {
            val inflater = LayoutInflater.from(context)
            _binding = ViewCameraControlsBinding.inflate(inflater, this, true).also { binding ->
                binding.cameraSettingsButton.setOnClickListener { onSettingsClick?.invoke() }
                binding.photoVideoSwitchButton.setOnClickListener { onPhotoVideoSwitchClick?.invoke() }
                binding.captureButton.setOnClickListener { onCaptureClick?.invoke() }
            }
        }
    }

    var onSettingsClick: (() -> Unit)? = null
    var onPhotoVideoSwitchClick: (() -> Unit)? = null
    var onCaptureClick: (() -> Unit)? = null

    fun setState(state: CameraControlsState) {
        // Does nothing without a binding, in the layout editor.
        val binding = _binding ?: return
        binding.photoVideoSwitchButton.setImageResource(
            when (state.cameraMode) {
                // Every mode other than RECORD_VIDEO shows the photo icon.
                AutoflyCameraMode.RECORD_VIDEO -> R.drawable.cp_ic_camera_mode_video
                else -> R.drawable.cp_ic_camera_mode_photo
            }
        )

        binding.captureButton.setImageResource(
            when (state.captureState) {
                is CaptureState.PhotoIdle, is CaptureState.PhotoBusy -> R.drawable.cp_ic_capture_photo
                is CaptureState.VideoIdle -> R.drawable.cp_ic_capture_video_idle
                is CaptureState.VideoRecording -> R.drawable.cp_ic_capture_video_recording
            }
        )

        // Binding the when subject to capture lets the VideoRecording branch read elapsedSeconds
        // through a smart cast.
        when (val capture = state.captureState) {
            is CaptureState.VideoRecording -> {
                binding.recordingTimer.visibleElseGone(true)
                binding.recordingTimer.text = formatElapsed(capture.elapsedSeconds)
            }
            else -> binding.recordingTimer.visibleElseGone(false)
        }
    }

    /**
     * Minutes are not wrapped into hours: 125 gives "02:05" and 6000 gives "100:00", since %02d
     * only sets a minimum width.
     */
    private fun formatElapsed(totalSeconds: Int): String {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }
}
