/*
 * Renders one sort option as a row with a left icon, a name and a right arrow, and acts as its own
 * LifecycleOwner. Init creates the binding outside the layout preview. Attaching to a window
 * resumes the lifecycle, and detaching destroys it and drops the binding. Callers set the option
 * with setSortType and mark it with setTypeSelected before detach, since every setter goes through
 * the binding and silently does nothing once it is null.
 */
package com.dorsalix.icarus.ui_missions.views.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.MissionSortType
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ItemSortBinding

class SortItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Null in the layout preview and after detach, which is why every access below uses safe
     * calls.
     */
    private var _binding: ItemSortBinding? = null
    init {
        // The IDE layout preview gets a plain inflation without a binding
        if (!isInEditMode) {
            _binding = ItemSortBinding.inflate(LayoutInflater.from(context), this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_sort, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Each attach moves the registry straight to RESUMED, and observers receive the
            // CREATED and STARTED steps on the way.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view detached before any attach stays INITIALIZED. Otherwise the lifecycle ends in
            // DESTROYED and the binding is released, so setter calls after detach have no effect
            // even if the view is attached again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
            _binding = null
        }
    }

    fun setTypeSelected(isSelected: Boolean) {
        // Only true changes anything, tinting both icons and the name green; false leaves whatever
        // colours the views already have.
        if (isSelected) {
            _binding?.leftIcon?.setTint(R.color.autofly_green)
            _binding?.sortName?.textColor(R.color.autofly_green)
            _binding?.rightIcon?.setTint(R.color.autofly_green)
        }
    }

    /**
     * Each branch sets the left icon, the text, the arrow and its visibility together, so a new
     * type fully overwrites the old one; for example, NAME_ASC gives the alphabet icon, the
     * name_asc string and an upward arrow.
     */
    fun setSortType(sortType: MissionSortType) {
        when (sortType) {
            MissionSortType.DATE_DEST -> {
                setLeftIcon(R.drawable.ic_calendar_month)
                setText(R.string.date_desc)
                setRightIcon(R.drawable.ic_arrow_downward)
                setRightVisibility(true)
            }

            MissionSortType.DATE_ASC -> {
                setLeftIcon(R.drawable.ic_calendar_month)
                setText(R.string.date_asc)
                setRightIcon(R.drawable.ic_arrow_upward)
                setRightVisibility(true)
            }

            MissionSortType.NAME_DEST -> {
                setLeftIcon(R.drawable.ic_sort_by_alpha)
                setText(R.string.name_desc)
                setRightIcon(R.drawable.ic_arrow_downward)
                setRightVisibility(true)
            }

            MissionSortType.NAME_ASC -> {
                setLeftIcon(R.drawable.ic_sort_by_alpha)
                setText(R.string.name_asc)
                setRightIcon(R.drawable.ic_arrow_upward)
                setRightVisibility(true)
            }

            // SUGGESTED still loads an upward arrow but hides it, so the row shows only the radar
            // icon and its text.
            MissionSortType.SUGGESTED -> {
                setLeftIcon(R.drawable.ic_radar)
                setText(R.string.suggested)
                setRightIcon(R.drawable.ic_arrow_upward)
                setRightVisibility(false)
            }
        }
    }

    /**
     * Registers on the whole row, so a tap anywhere on the item reaches the listener.
     */
    fun setOnItemClickListener(listener: OnClickListener) {
        setOnClickListener(listener)
    }

    private fun setLeftIcon(@DrawableRes res: Int) {
        _binding?.leftIcon?.setImageResource(res)
    }

    private fun setRightIcon(@DrawableRes res: Int) {
        _binding?.rightIcon?.setImageResource(res)
    }

    private fun setRightVisibility(isVisible: Boolean) {
        _binding?.rightIcon?.visibleElseGone(isVisible)
    }

    private fun setText(@StringRes res: Int) {
        _binding?.sortName?.text = context.getString(res)
    }
}
