/*
 * Compound view showing a team name, a selection icon and a loading spinner; a tap on the
 * container calls teamSwitchListener. It is its own LifecycleOwner, moving to RESUMED on attach
 * and back to CREATED on detach. Detaching also clears the listener, so an owner that re-attaches
 * the view must assign it again. Every setter writes through the non-null binding and must not be
 * used in edit mode.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_common.databinding.ViewTeamSwitchSelectorBinding

class TeamSwitchSelector @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Cleared on every detach, so it must be set again after the view is re-attached.
     */
    var teamSwitchListener: TeamSwitchListener? = null

    private var _binding: ViewTeamSwitchSelectorBinding? = null
    /**
     * Throws in edit mode, since _binding is null then.
     */
    private val binding get() = _binding!!

    init {
        if (!isInEditMode) {
            _binding = ViewTeamSwitchSelectorBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_team_switch_selector, this, true)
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
            // Dropping the listener keeps a detached view from calling back into its former owner.
            teamSwitchListener = null
            // This only happens after an attach; CREATED lets a later attach resume it again. The
            // binding is kept.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    private fun initViews() {
        // Reads the listener at tap time, so a listener assigned after init is still picked up.
        binding.container.setOnClickListener { teamSwitchListener?.onTeamClick() }
    }

    fun setTeam(teamName: String) {
        binding.name.text = teamName
    }

    fun setSelectionEnable(isEnable: Boolean) {
        // Invisible rather than gone keeps the icon's space, so the layout does not shift when
        // selection is toggled.
        binding.icon.visibleElseInvisible(isEnable)
    }

    fun setLoadingVisibility(isLoading: Boolean) {
        binding.progressBar.visibleElseInvisible(isLoading)
    }

    fun setExpandedIconRotation(isExpanded: Boolean) {
        // Animates from the current angle to an absolute value: 0 degrees when expanded and 180
        // when collapsed, so repeating the same call leaves the icon unchanged.
        binding.icon.animate().rotation(if (isExpanded) 0f else 180f).start()
    }
}
