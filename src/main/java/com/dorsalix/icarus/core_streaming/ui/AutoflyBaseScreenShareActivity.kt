/*
 * Bridges the streaming view model's share requests to a screen-share service and forwards some
 * physical keys as app events. While the activity is resumed, booleans from
 * streamingViewModel.startOrStopScreenShare drive shareScreenViewModel. Its startScreenCapturing
 * signal either opens the system screen-capture consent dialog or starts the service directly, and
 * stopScreenCapturing stops it. Subclasses supply the service control and app restart. F1–F6
 * presses and releases become remote-control button events.
 */
package com.dorsalix.icarus.core_streaming.ui

import android.content.Context
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.BaseActivity
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_streaming.AutoflyStreamingViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AutoflyBaseScreenShareActivity : BaseActivity() {

    private val eventsManager: AutoflyEventsManager by inject()

    internal val shareScreenViewModel: AutoflyScreenShareViewModel by viewModel()
    protected val streamingViewModel by viewModel<AutoflyStreamingViewModel>()

    /**
     * Registered as a field so it exists before the activity starts, as the activity-result API
     * requires. A cancelled dialog or missing data stops sharing and reports denial. On consent,
     * the projection data goes to the view model only from the service-started callback.
     */
    private val screenCaptureIntentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode != RESULT_OK || data == null) {
            shareScreenViewModel.stopScreenShare()
            streamingViewModel.onScreenShareDenied()
        } else {
            startOrStopShareService(true) {
                streamingViewModel.onScreenServiceStarted(data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Removed again in onDestroy, so the view model's observer follows only this activity
        // instance.
        lifecycle.addObserver(shareScreenViewModel.lifecycleObserver)

        shareScreenViewModel.startScreenCapturing.observe(this) {
            // Without a consent intent, the service starts with no callback and the start is
            // reported at once with null instead of projection data.
            if (streamingViewModel.needScreenShareRequestIntent) {
                requestScreenCapture()
            } else {
                startOrStopShareService(true)
                streamingViewModel.onScreenServiceStarted(null)
            }
        }
        shareScreenViewModel.stopScreenCapturing.observe(this) {
            startOrStopShareService(false)
        }

        lifecycleScope.launch {
            // Collection is cancelled whenever the activity leaves RESUMED and restarts on return,
            // so requests are handled only while it is in the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // errors from the flow are ignored
                streamingViewModel.startOrStopScreenShare
                    .catch { }
                    .collect {
                        if (it) {
                            shareScreenViewModel.startScreenShare()
                        } else {
                            shareScreenViewModel.stopScreenShare()
                        }
                    }
            }
        }

        shareScreenViewModel.restartAppEvent.observe(this) {
            restartApp()
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(shareScreenViewModel.lifecycleObserver)
        // Runs on every destroy, including recreation after a configuration change.
        startOrStopShareService(false)
        super.onDestroy()
    }

    /**
     * The consent path depends on startedCallback being invoked once the service is running.
     */
    abstract fun startOrStopShareService(isStart: Boolean, startedCallback: (() -> Unit)? = null)

    abstract fun restartApp()

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // handle events
        keyCodeToRCEvent(keyCode)?.let {
            eventsManager.provideEvent(AutoflyEvent.PhysicalButtonPressed(it))
        }
        // The super result is returned, so mapped keys are not consumed and default handling still
        // runs.
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // handle events
        keyCodeToRCEvent(keyCode)?.let {
            eventsManager.provideEvent(AutoflyEvent.PhysicalButtonReleased(it))
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun requestScreenCapture() {
        val screenCaptureIntent =
            (getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
                .createScreenCaptureIntent()
        screenCaptureIntentLauncher.launch(screenCaptureIntent)
    }

    /**
     * F1–F3 map to L1–L3 and F4–F6 to R1–R3. For example, pressing F5 emits
     * PhysicalButtonPressed(R2), while any other key yields null and no event.
     */
    private fun keyCodeToRCEvent(keyCode: Int): AutoflyRCButtonEvent? {
        return when (keyCode) {
            KeyEvent.KEYCODE_F1 -> AutoflyRCButtonEvent.L1
            KeyEvent.KEYCODE_F2 -> AutoflyRCButtonEvent.L2
            KeyEvent.KEYCODE_F3 -> AutoflyRCButtonEvent.L3
            KeyEvent.KEYCODE_F4 -> AutoflyRCButtonEvent.R1
            KeyEvent.KEYCODE_F5 -> AutoflyRCButtonEvent.R2
            KeyEvent.KEYCODE_F6 -> AutoflyRCButtonEvent.R3
            else -> null
        }
    }
}
