/*
 * A drawer-opening button that is also its own LifecycleOwner, moving its lifecycle with window
 * attachment so lifecycle-aware code can observe it. The view binding is created once in init,
 * kept in inflatedBinding and reconnected to _binding on each attach. The public setters go
 * through binding, which throws while _binding is null. They must therefore be called outside edit
 * mode and not while the view is detached.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.databinding.ViewDrawerOpenButtonBinding

class DrawerOpenButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * The lifecycle follows the window: RESUMED on attach, CREATED on detach.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private var _binding: ViewDrawerOpenButtonBinding? = null
    private var inflatedBinding: ViewDrawerOpenButtonBinding? = null
    private val binding get() = _binding!!

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    init {
        if (!isInEditMode) {
            inflatedBinding = ViewDrawerOpenButtonBinding.inflate(LayoutInflater.from(context), this, true)
            _binding = inflatedBinding
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_drawer_open_button, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In edit mode neither the binding nor the lifecycle is touched, so the registry stays
        // INITIALIZED.
        if (!isInEditMode) {
            _binding = inflatedBinding
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A registry still in INITIALIZED is left there. It drops back to CREATED, not
            // DESTROYED, because LifecycleRegistry rejects moving out of DESTROYED on re-attach.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED)
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            _binding = null
        }
    }

    fun setOnDrawerClickListener(onClickListener: View.OnClickListener) {
        // The same listener goes on both the button and its icon, so a tap on either one triggers
        // it.
        listOf(binding.openDrawerButton, binding.drawerOpenIcon)
            .forEach { view -> view.setOnClickListener(onClickListener) }
    }

    fun setNotificationIconVisibility(isVisible: Boolean) {
        binding.notificationIcon.visibleElseGone(isVisible)
    }
}
