/*
 * Shows a pre-flight health summary as a coloured status label above a vertical list of health
 * messages. The view is its own LifecycleOwner: it moves to RESUMED on attach and back to CREATED
 * on detach. Construction inflates the binding and connects the RecyclerView to a FastAdapter
 * backed by an ItemAdapter. Callers then pass each PreFlightCheckState to updateState, which sets
 * the label text and colour and replaces the list. In edit mode only the layout is inflated, so
 * binding and the adapters stay null and updateState changes nothing.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.dorsalix.icarus.core_common.createRoundedRectangleDrawable
import com.dorsalix.icarus.core_common.extensions.colorRes
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ViewHealthStatusBinding

class PreFlightHealthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), LifecycleOwner {

    /**
     * Null in edit mode, which is why every access below uses safe calls.
     */
    var binding: ViewHealthStatusBinding? = null

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private var layoutManager: LinearLayoutManager? = null
    private var itemAdapter: ItemAdapter<ItemHealthStatus>? = null
    private var adapter: FastAdapter<ItemHealthStatus>? = null

    init {
        if (!isInEditMode) {
            binding =
                ViewHealthStatusBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            // The editor preview gets the plain layout with no binding or adapter wiring.
            LayoutInflater.from(context).inflate(R.layout.view_health_status, this, true)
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
            // Lifecycle drops back to CREATED only if it left INITIALIZED, so a later attach can
            // resume it. The binding is kept, because init runs once, so updateState still works
            // after a re-attach.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    private fun initViews() {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        itemAdapter = ItemAdapter()
        // itemAdapter is assigned on the line above, so the non-null assertion holds here.
        adapter = FastAdapter.with(itemAdapter!!)
        binding?.let {
            it.list.layoutManager = layoutManager
            it.list.adapter = adapter
            // With no item animator, each new list appears without change animations.
            it.list.itemAnimator = null
        }
    }

    fun updateState(state: PreFlightCheckState) = with(state) {

        // Fall back to a generic label when the device status carries no message
        binding?.normalStatusLabel?.let { lb ->
            lb.text = deviceStatus?.message ?: run {
                // Used only when deviceStatus has no message. A disconnected product wins; a
                // connected one with null or empty messages shows unknown; otherwise it shows
                // warning.
                if (!state.isProductConnected) {
                    context.getString(R.string.product_disconnected)
                } else if (healthMessages.isNullOrEmpty()) {
                    context.getString(R.string.unknown)
                } else {
                    context.getString(R.string.warning)
                }
            }
        }
        // The colour checks the device warning level before the message list. A connected product
        // with a warning level takes that level's colour, or light gray if none resolves, even
        // when messages exist.
        val labelColor = if (!state.isProductConnected) {
            R.color.autofly_red
        } else if (deviceStatus?.warningLevel != null) {
            deviceStatus?.warningLevel?.colorRes() ?: R.color.autofly_light_gray2
        } else if (healthMessages.isNullOrEmpty()) {
            R.color.autofly_light_gray2
        } else {
            R.color.orange
        }
        binding?.normalStatusLabel?.background = createRoundedRectangleDrawable(
            context,
            labelColor,
            R.dimen.quarter_padding
        )

        val healthMessages = state.healthMessages
        if (!state.isProductConnected || healthMessages == null) {
            binding?.list?.gone()
        } else if (healthMessages.isEmpty()) {
            binding?.list?.gone()
        } else {
            val data = healthMessages
                .sortedByDescending { it.warningLevel?.ordinal }
                .map { ItemHealthStatus(it) }

            // The previous messages are replaced, not appended to.
            itemAdapter?.setNewList(data)
            adapter?.notifyAdapterDataSetChanged()
            binding?.list?.visible()
        }
    }
}
