/*
 * Shows a title and a current value, and on a tap on the value opens a single-select popup over
 * the values list. The chosen string is only reported through onValueChange; the view does not
 * change currentValue itself, so the owner has to set it back. The binding is nulled on detach and
 * restored from inflatedBinding on attach, where the stored label and value are written to the
 * labels again. The view is its own LifecycleOwner, following attach and detach the same way.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ViewPreFlightSelectableValueBinding

/**
 * A selectable value view that allows users to choose a value from a list of options.
 */
class SelectableValueView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * The one inflated binding, kept for the view's whole life so attach can restore binding from
     * it.
     */
    private val inflatedBinding: ViewPreFlightSelectableValueBinding? = if (!isInEditMode) {
        ViewPreFlightSelectableValueBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        ).apply { initViews() }
    } else null
    /**
     * Null while detached and in edit mode, so every write through it is skipped at those times.
     */
    var binding: ViewPreFlightSelectableValueBinding? = inflatedBinding

    /**
     * The setter writes through to the view. With a null binding the value is only stored, and
     * it is pushed to the label when the view is attached again.
     */
    var label: String? = null
        set(value) {
            field = value
            binding?.titleLabel?.text = value
        }
    var currentValue: String? = null
        set(value) {
            field = value
            binding?.valueLabel?.text = value
        }
    /**
     * The popup's options; setting it changes no visible text.
     */
    var values: List<String>? = null
    /**
     * Receives the picked string; the view does not update currentValue on its own.
     */
    var onValueChange: ((String) -> Unit)? = null


    init {
        if (isInEditMode) LayoutInflater.from(context).inflate(R.layout.view_pre_flight_selectable_value, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            binding = inflatedBinding
            label?.let { binding?.titleLabel?.text = it }
            currentValue?.let { binding?.valueLabel?.text = it }
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // CREATED, not DESTROYED, so that a later attach can resume the registry again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED)
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            // While this is null the label and currentValue setters only store their values.
            binding = null
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private fun ViewPreFlightSelectableValueBinding.initViews() {
        valueLabel?.setOnClickListener {
            // With values ["A", "B", "C"] and currentValue "B" this gives 1; an absent value gives
            // -1, which becomes null and then 0 below, as does a null values list.
            val currentIndex = values?.indexOf(currentValue).takeIf { it != -1 }
            // A null index, or one past the end of values, reaches getOrNull or the let and
            // invokes nothing.
            CommonPopups
                .showSingleSelectPopup(
                    anchor = binding?.valueLabel!!,
                    values = values ?: emptyList(),
                    initValuePosition = currentIndex ?: 0,
                    selectedCallback = { index ->
                        index?.let { values?.getOrNull(index)?.let { onValueChange?.invoke(it) } }
                    }
                )
        }
    }
}
