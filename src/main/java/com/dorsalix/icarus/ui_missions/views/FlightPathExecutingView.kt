/*
 * A custom Android view for a flight path that is running. It acts as its own LifecycleOwner,
 * moving its registry on window attach and detach so that lifecycleScope coroutines have a scope.
 * handleState shows the path title and its executing status. The stop button or any status tap
 * reveals a hold-to-confirm slider and status choices, which hide again after a five-second
 * timeout. Confirming reports the chosen status to the listener and restores the stop button 500
 * ms later.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope

import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.extensions.colorRes
import com.dorsalix.icarus.core_common.extensions.textRes
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_models.local.mission.FlightPathState
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.ui_common.ConfirmHoldListener
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewFlightPathExecutingBinding
import com.dorsalix.icarus.ui_missions.models.FlightPathExecutingListener

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FlightPathExecutingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {
    
    /**
     * Set only outside edit mode, so in the layout editor handleState and onFinishStatusSelected
     * return early.
     */
    private var _binding: ViewFlightPathExecutingBinding? = null
    
    /**
     * Starts INITIALIZED and is moved only by onAttachedToWindow and onDetachedFromWindow.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    
    /**
     * Gets onStopConfirmedClick with the chosen status. If it is null, confirming still hides the
     * controls.
     */
    var listener: FlightPathExecutingListener? = null
    
    /**
     * Holds only the five-second auto-hide coroutine, so a later showStopConfirmation or a detach
     * can cancel it.
     */
    private var hideSliderJob: Job? = null
    /**
     * Kept in a field so detach can clear it. Each initViews call builds a new one.
     */
    private var confirmCallback: ConfirmHoldListener? = null
    /**
     * Reported if the user confirms without tapping a status. It keeps its value across timeouts
     * and re-attaches.
     */
    private var selectedStatus: UserTaskStatus = UserTaskStatus.COMPLETED
    
    init {
        if (!isInEditMode) {
            _binding = ViewFlightPathExecutingBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            )
            initViews()
        } else {
            // Minimal inflation for editor preview
            LayoutInflater.from(context).inflate(R.layout.view_flight_path_executing, this, true)
        }
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Back from a detach: the slider callback that detach dropped is hooked up again.
            if (lifecycleRegistry.currentState == Lifecycle.State.CREATED) initViews()
            // On the first attach the registry goes from INITIALIZED to RESUMED and dispatches the
            // create, start and resume events in order.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // Dropping to CREATED does not cancel lifecycleScope, so the pending auto-hide is
            // cancelled explicitly here.
            cancelHideSliderJob()
            _binding?.flightPathExecutingConfirmSlider?.callback = null
            confirmCallback = null
            // A view never attached stays INITIALIZED. Otherwise it drops back to CREATED, not
            // DESTROYED, so that a later attach can resume it again and lifecycleScope stays usable.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, so handleState and status taps still work after a re-attach.
        }
    }
    
    private fun initViews() {
        // This is non-null here because initViews is only called from init, right after a
        // successful inflate, and on a re-attach; the binding is kept.
        val binding = _binding!!
        // Tapping the stop button only reveals the confirmation controls. Stopping needs the
        // slider hold.
        binding.stopButton.setOnClickListener { showStopConfirmation() }
        
        binding.flightPathExecutingConfirmSlider.apply {
            setText(R.string.hold_to_stop_flight_path)
            setTextSize(R.dimen.font_subtitle)
        }
        
        confirmCallback = object : ConfirmHoldListener {
            override fun onHoldStart() { /* No action */ }
            
            override fun onConfirmed() {
                // The listener is called at once. The controls disappear only after the 500 ms
                // delay below.
                listener?.onStopConfirmedClick(selectedStatus)
                // This coroutine is not kept in hideSliderJob, so cancelHideSliderJob does not
                // stop it. The empty handler swallows any exception it throws.
                lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    delay(500)
                    _binding?.slideToStopGroup?.gone()
                    binding.statusGroup.gone()
                    _binding?.stopButton?.visible()
                }
            }
        }
        binding.flightPathExecutingConfirmSlider.callback = confirmCallback
        
        // One listener serves all three status views and branches on the tapped view's id.
        val selectStatusListener = OnClickListener { onFinishStatusSelected(it.id) }
        with(binding) {
            statusInProgress.setOnClickListener(selectStatusListener)
            statusFailed.setOnClickListener(selectStatusListener)
            statusCompleted.setOnClickListener(selectStatusListener)
        }
    }
    
    /**
     * Returns silently when there is no binding. The title falls back to the generic flight path
     * string when no path is selected or its title is null. The label text and colour both come
     * from executingState.
     */
    fun handleState(state: FlightPathState) {
        val binding = this._binding ?: return
        
        binding.titleLabel.text = state.selectedFlightPath?.title ?: context.getString(R.string.flight_path)
        
        binding.statusLabel.apply {
            text = context.getString(state.executingState.textRes())
            textColor(state.executingState.colorRes())
        }
    }
    
    /**
     * Also calls showStopConfirmation, so a status tap restarts the five-second timeout. Exactly
     * one choice is highlighted at a time. An id matching no branch changes nothing, though the
     * controls are still shown.
     */
    private fun onFinishStatusSelected(viewId: Int) {
        val binding = this._binding ?: return
        
        showStopConfirmation()
        
        when (viewId) {
            R.id.statusInProgress -> {
                selectedStatus = UserTaskStatus.IN_PROGRESS
                binding.statusInProgress.setBackgroundColor(context.color(R.color.autofly_blue))
                binding.statusFailed.setBackgroundColor(context.color(R.color.transparent))
                binding.statusCompleted.setBackgroundColor(context.color(R.color.transparent))
            }
            R.id.statusFailed -> {
                selectedStatus = UserTaskStatus.FAILED
                binding.statusInProgress.setBackgroundColor(context.color(R.color.transparent))
                binding.statusFailed.setBackgroundColor(context.color(R.color.autofly_red))
                binding.statusCompleted.setBackgroundColor(context.color(R.color.transparent))
            }
            R.id.statusCompleted -> {
                selectedStatus = UserTaskStatus.COMPLETED
                binding.statusInProgress.setBackgroundColor(context.color(R.color.transparent))
                binding.statusFailed.setBackgroundColor(context.color(R.color.transparent))
                binding.statusCompleted.setBackgroundColor(context.color(R.color.autofly_green))
            }
        }
    }
    
    /**
     * Every call restarts the timer. For example, a stop tap at 0 s followed by a status tap at 3
     * s hides the controls at 8 s.
     */
    private fun showStopConfirmation() {
        _binding?.stopButton?.gone()
        _binding?.slideToStopGroup?.visible()
        _binding?.statusGroup?.visible()
        
        cancelHideSliderJob()
        // Hide the confirmation controls again after a timeout
        hideSliderJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(5000)
            _binding?.slideToStopGroup?.gone()
            _binding?.statusGroup?.gone()
            _binding?.stopButton?.visible()
        }
    }
    
    /**
     * Nulls the field after cancelling so that neither a finished nor a cancelled job is kept.
     */
    private fun cancelHideSliderJob() {
        hideSliderJob.cancelCoroutine()
        hideSliderJob = null
    }
}
