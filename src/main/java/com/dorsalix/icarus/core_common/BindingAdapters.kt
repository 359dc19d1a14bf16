/*
 * Static helpers, visible to Java callers through @JvmStatic, that set a view's visibility or
 * enabled state from a Boolean or a LiveData, treating null as false.
 */
package com.dorsalix.icarus.core_common

import android.view.View
import androidx.lifecycle.LiveData

object BindingAdapters {
    @JvmStatic
    fun visibleOrGone(view: View, visible: Boolean?) {
        val visibility = if (visible ?: false) View.VISIBLE else View.GONE
        // Assigns only on a change, so an unchanged state leaves the view untouched.
        if (visibility != view.visibility) {
            view.visibility = visibility
        }
    }

    @JvmStatic
    fun visibleOrGone(view: View, visible: LiveData<Boolean>?) {
        // Reads the LiveData's current value once and does not observe later changes.
        view.visibility = if (visible?.value ?: false) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun visibleOrInvisible(view: View, visible: LiveData<Boolean>?) {
        view.visibility = if (visible?.value ?: false) View.VISIBLE else View.INVISIBLE
    }

    @JvmStatic
    fun visibleOrInvisible(view: View, visible: Boolean?) {
        val visibility = if (visible ?: false) View.VISIBLE else View.INVISIBLE
        if (visibility != view.visibility) {
            view.visibility = visibility
        }
    }

    @JvmStatic
    fun enableOrDisable(view: View, enable: LiveData<Boolean>?) {
        // A null LiveData or a null value disables the view.
        view.isEnabled = enable?.value ?: false
    }

    @JvmStatic
    fun enableOrDisable(view: View, enable: Boolean?) {
        view.isEnabled = enable ?: false
    }
}
