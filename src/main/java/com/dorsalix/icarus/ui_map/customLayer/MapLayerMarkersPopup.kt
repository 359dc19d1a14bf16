/*
 * A ConstraintLayout popup with close, drone-position, manual and LRF-target controls, which is
 * also its own LifecycleOwner. Its lifecycle state follows window attachment: it moves to RESUMED
 * on attach and drops to CREATED on detach. Outside edit mode the view inflates through view
 * binding, and the close control hides the popup. In the layout editor it inflates the raw layout
 * without a binding, so the public methods, which all go through binding, need a non-edit-mode
 * view. Callers attach actions through the add...Marker methods.
 */
package com.dorsalix.icarus.ui_map.customLayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.databinding.ViewMapLayerMarkersPopupBinding

class MapLayerMarkersPopup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private var _binding: ViewMapLayerMarkersPopupBinding? = null
    /**
     * requireNotNull throws IllegalArgumentException whenever _binding is null, which is the case
     * in edit mode.
     */
    private val binding: ViewMapLayerMarkersPopupBinding
        get() = requireNotNull(_binding)

    init {
        if (!isInEditMode) {
            _binding =
                ViewMapLayerMarkersPopupBinding.inflate(LayoutInflater.from(context), this, true)
            binding.close.setOnClickListener { this.gone() }
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_map_layer_markers_popup, this, true)
        }
    }

    /**
     * The state stays INITIALIZED until the first attach to a window.
     */
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // The state is only lowered once it has advanced, and only to CREATED so that a later
            // attach can move it back to RESUMED.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) lifecycleRegistry.currentState =
                Lifecycle.State.CREATED
            // init runs once, so the binding is kept and the methods below still work when the
            // view is attached again.
        }
    }

    fun toggleLRFVisibility(visible: Boolean) {
        binding.lrfTarget.visibleElseGone(visible)
    }

    fun addDroneMarker(function: () -> Unit) {
        // A view keeps one click listener, so calling this again replaces the earlier action, and
        // the same holds for the two methods below.
        binding.dronePosition.setOnClickListener { function() }
    }

    fun addManuallyMarker(function: () -> Unit) {
        binding.manually.setOnClickListener { function() }
    }

    fun addLRFMarker(function: () -> Unit) {
        binding.lrfTarget.setOnClickListener { function() }
    }
}
