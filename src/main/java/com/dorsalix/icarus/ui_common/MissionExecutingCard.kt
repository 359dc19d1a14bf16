/*
 * Card for a running mission that shows a status line with pause/resume, stop and hold-to-stop
 * controls. It turns each tap into a MissionExecutingCardEvent passed to callback. initViews wires
 * the listeners once after inflation. updateState then sets the text, color, icon and which
 * controls show, based on the mission status and UI state. The card is its own lifecycle owner:
 * RESUMED on attach and DESTROYED on detach. Detaching also drops the binding and all callbacks,
 * so updateState must only be called while attached.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.extensions.statusTextColorRes
import com.dorsalix.icarus.core_common.extensions.statusTextRes
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.ui_common.databinding.ViewMissionExecutingCardBinding

class MissionExecutingCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private var _binding: ViewMissionExecutingCardBinding? = null
    /**
     * Throws once detached or in edit mode.
     */
    private val binding get() = _binding!!

    /**
     * Kept in a field as well as on the button, so detach can clear both references.
     */
    private var confirmCallback: ConfirmHoldListener? = null
    /**
     * Read at tap time; while null, events are dropped without notice.
     */
    var callback: MissionExecutingCardCallback? = null

    init {
        if (!isInEditMode) {
            _binding = ViewMissionExecutingCardBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_mission_executing_card, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // Observers tied to this lifecycle see it end on detach, not just pause; a card that
            // never attached stays INITIALIZED.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
            // The button's callback is cleared before the binding is dropped, since the binding is
            // the only path to the button.
            _binding?.executingCardConfirmButton?.callback = null
            callback = null
            confirmCallback = null
            _binding = null
        }
    }

    private fun initViews() {
        binding.apply {
            pauseResumeButton.setOnClickListener { callback?.onClick(MissionExecutingCardEvent.PAUSE_RESUME_CLICK) }
            stopButton.setOnClickListener { callback?.onClick(MissionExecutingCardEvent.STOP_CLICK) }
            close.setOnClickListener { callback?.onClick(MissionExecutingCardEvent.CLOSE) }
            settings.setOnClickListener { callback?.onClick(MissionExecutingCardEvent.OPEN_MISSION_VIEW) }

            // Only a completed hold reports an event, STOP_CONFIRMED.
            confirmCallback = object : ConfirmHoldListener {
                override fun onHoldStart() {

                }

                override fun onConfirmed() {
                    callback?.onClick(MissionExecutingCardEvent.STOP_CONFIRMED)
                }
            }

            executingCardConfirmButton.callback = confirmCallback
            executingCardConfirmButton.setText(R.string.hold_to_stop_mission)
        }
    }

    /**
     * The restarting flag overrides both status text and color; otherwise each comes from the
     * MissionStatus extensions.
     */
    fun updateState(missionStatus: MissionStatus, uiState: MissionUIState) {
        binding.apply {
            status.text = context.getString(
                if (uiState.isRestartingMission) R.string.restarting_mission else missionStatus.statusTextRes())
            status.setTextColor(ContextCompat.getColor(
                context,
                if (uiState.isRestartingMission) R.color.white else missionStatus.statusTextColorRes())
            )

            // An in-progress mission offers pause; any other status offers play.
            pauseResumeButton.setImageResource(if (missionStatus.isInProgress()) {
                R.drawable.ic_pause_24px
            } else {
                R.drawable.ic_play_arrow_24dp
            })

            // The hold button and the pause/stop pair show alternately; for example,
            // isStopConfirmationVisible true shows only the hold button.
            executingCardConfirmButton.visibleElseGone(uiState.isStopConfirmationVisible)
            pauseResumeButton.visibleElseGone(!uiState.isStopConfirmationVisible)
            stopButton.visibleElseGone(!uiState.isStopConfirmationVisible)

            // Hidden on every update, whatever the arguments.
            restartFromContainer.gone()
        }
    }
}
