/*
 * Compound view that shows the current remote-access mode, outgoing stream bitrate and frame rate,
 * and local and remote audio icons. Tapping the container while the network is available opens a
 * single-select popup of every RemoteAccess entry. The chosen entry goes only to onClickCallback.
 * The selector does not store the choice, so the owner must call onCurrentRemoteAccessChanged to
 * move the icon and the popup's initial position. All setters write straight into the binding, so
 * they must not be called on an instance built in edit mode.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.visibleName
import com.dorsalix.icarus.core_models.local.AudioStatus
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.ui_common.databinding.ViewRemoteAccessSelectorBinding
import org.koin.java.KoinJavaComponent

/**
 * Compound view that is its own LifecycleOwner: RESUMED while attached and CREATED on detach.
 */
class RemoteAccessSelector @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Resolved through Koin as a lazy delegate, so the lookup first happens when
     * isNetworkAvailable is read.
     */
    private val networkConnectivityManager: NetworkConnectivityManager by KoinJavaComponent.inject(
        NetworkConnectivityManager::class.java
    )
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Drives both the stream icon and the row that is preselected when the popup opens.
     */
    private var currentRemoteAccess: RemoteAccess = RemoteAccess.NO_BROADCAST
    /**
     * Read only when the popup is built, so a change applies from the next tap and does not affect
     * a popup that is already shown.
     */
    private var fullControlEnabled = true

    /**
     * Receives the entry picked in the popup; any exception it throws is swallowed by runCatching
     * in initView.
     */
    var onClickCallback: ((RemoteAccess) -> Unit)? = null

    private var _binding: ViewRemoteAccessSelectorBinding? = null
    /**
     * Throws in edit mode, where _binding is never set.
     */
    private val binding get() = _binding!!

    /**
     * Queried fresh on each read rather than cached, so a tap always sees the current
     * connectivity.
     */
    private val isNetworkAvailable
        get() = networkConnectivityManager.isNetworkAvailable()

    /**
     * In edit mode the layout is inflated without a binding and initView is skipped, so no
     * listeners or initial state are set for the preview.
     */
    init {
        if (!isInEditMode) {
            _binding = ViewRemoteAccessSelectorBinding.inflate(LayoutInflater.from(context), this, true)
            initView()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_remote_access_selector, this, true)
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A registry still at INITIALIZED is left there. Otherwise it drops back to CREATED so
            // that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, so updates still reach the views after a re-attach.
        }
    }

    /**
     * Callers use this to confirm a selection, because the popup itself never updates
     * currentRemoteAccess.
     */
    fun onCurrentRemoteAccessChanged(currentRemoteAccess: RemoteAccess) {
        this.currentRemoteAccess = currentRemoteAccess
        updateStreamIconState()
    }

    fun setFullControlEnable(isEnable: Boolean) {
        fullControlEnabled = isEnable
    }

    /**
     * The bitrate is divided by 1000 before display, so 2500 becomes 2.5f; a null stats object
     * hides both groups.
     */
    fun updateStreamStats(stats: StreamStats?) {
        updateStreamStatsUI(
            txKBitRate = stats?.txVideoKBitRate?.let { it / 1000f },
            txFrameRate = stats?.fps
        )
    }

    fun updateAudioStatus(
        isLocal: Boolean, audioStatus: AudioStatus?
    ) {
        // isLocal picks both the target icon and whether the mic or the speaker drawables are
        // used.
        updateAudioStatus(
            isLocal = isLocal, imageView = if (isLocal) {
                binding.agoraLocalParticipantAudioImageState
            } else {
                binding.agoraRemoteParticipantAudioImageState
            }, status = audioStatus
        )
    }

    private fun initView() {
        // Taps while offline do nothing at all; no popup and no feedback beyond the disabled
        // background.
        binding.remoteAccessSelectContainer.setOnClickListener {
            if (isNetworkAvailable) {
                // Any failure while building or showing the popup is swallowed, so a tap can
                // silently do nothing.
                runCatching {
                    CommonPopups.showSingleSelectPopup(
                        binding.remoteAccessSelectContainer,
                        values = RemoteAccess.entries.map { it.visibleName(context) },
                        disabledValues = listOfNotNull(
                            RemoteAccess.FULL_CONTROL.takeIf { !fullControlEnabled }
                                ?.visibleName(context)
                        ),
                        initValuePosition = RemoteAccess.entries.indexOf(currentRemoteAccess),
                    ) { selection ->
                        selection?.let {
                            // A null selection invokes nothing; otherwise the index is looked up
                            // in entries and passed to the callback, with any exception discarded.
                            runCatching {
                                onClickCallback?.invoke(RemoteAccess.entries[it])
                            }
                        }
                    }
                }
            }
        }

        // Starts every instance at NO_BROADCAST so the icon shows the off state until the owner
        // reports otherwise.
        onCurrentRemoteAccessChanged(RemoteAccess.NO_BROADCAST)
        // This is the only caller, so the enabled or disabled background reflects connectivity at
        // construction time and is not refreshed later.
        updateRemoteAccessState()
    }

    private fun updateRemoteAccessState() {
        if (isNetworkAvailable) {
            binding.remoteAccessSelectContainer.background =
                ContextCompat.getDrawable(context, R.drawable.drawable_drone_remote_access_selector_background)
        } else {
            binding.remoteAccessSelectContainer.background = ContextCompat.getDrawable(
                context, R.drawable.drawable_drone_remote_access_selector_disabled_background
            )
        }
    }

    private fun updateAudioStatus(
        isLocal: Boolean,
        imageView: ImageView,
        status: AudioStatus?,
    ) {
        // A null status falls into else and returns, leaving the icon's previous image and tint
        // untouched.
        when (status) {
            AudioStatus.ACTIVE -> {
                imageView.setTint(R.color.autofly_green)
                imageView.setImageResource(
                    when (isLocal) {
                        true -> R.drawable.ic_mic_black_24dp
                        else -> R.drawable.ic_volume_up_24px
                    }
                )
            }

            // Idle differs from ACTIVE only by the gray tint locally, while the remote side also
            // switches to the mute drawable.
            AudioStatus.ENABLE_IDLE -> {
                imageView.setTint(R.color.autofly_light_gray2)
                imageView.setImageResource(
                    when (isLocal) {
                        true -> R.drawable.ic_mic_black_24dp
                        else -> R.drawable.ic_volume_mute_24px
                    }
                )
            }

            AudioStatus.DISABLED -> {
                imageView.setTint(R.color.autofly_light_gray2)
                imageView.setImageResource(
                    when (isLocal) {
                        true -> R.drawable.ic_mic_off_black_24dp
                        else -> R.drawable.ic_volume_off_black_24dp
                    }
                )
            }

            else -> return
        }
    }

    private fun updateStreamIconState() {
        // Every mode other than NO_BROADCAST counts as broadcasting and gets the green camera.
        if (currentRemoteAccess != RemoteAccess.NO_BROADCAST) {
            binding.raIcon.setImageResource(R.drawable.ic_videocam_outlined_24)
            binding.raIcon.setTint(R.color.autofly_green)
        } else {
            binding.raIcon.setImageResource(R.drawable.ic_videocam_off_outlined_24px)
            binding.raIcon.setTint(R.color.remote_access_text)
        }
    }

    private fun updateStreamStatsUI(txKBitRate: Float? = null, txFrameRate: Int? = null) {
        binding.speedGroup.visibleElseGone(txKBitRate != null)
        binding.fpsGroup.visibleElseGone(txFrameRate != null)
        // The fallback texts only show while their groups are gone, since a null value is also
        // what hides each group.
        binding.speed.text = txKBitRate?.formatSpeed() ?: "0.0"
        binding.fps.text = txFrameRate?.toString() ?: "--"
    }
}
