/*
 * Base fragment that can route system back presses to handledBackPress before default back
 * handling. When needRegisterBackCallback is true, attachToBinding registers an
 * OnBackInvokedCallback on API 33 and above, or an OnBackPressedCallback below it, and
 * detachFromBinding undoes that. Subclasses that override either hook must call super to keep this
 * behavior.
 */
package com.dorsalix.icarus.core_common.base

import android.content.Intent
import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.dorsalix.icarus.core_common.BaseActivity
import com.dorsalix.icarus.core_models.local.ConfirmMessage

open class BaseFragment : Fragment() {

    /**
     * Read at both register and unregister time, so it must not change while the view exists.
     */
    open val needRegisterBackCallback: Boolean = false

    private var onBackInvolvedCallback: OnBackInvokedCallback? = null
    private var onBackPressedCallback: OnBackPressedCallback? = null

    open fun attachToBinding() {
        registerBackCallbacks()
    }

    open fun detachFromBinding() {
        unregisterBackCallbacks()
    }

    /**
     * Return true to consume the back press; false lets it fall through to the activity's back
     * dispatcher.
     */
    open fun handledBackPress(): Boolean = false

    open fun showConfirmationDialog(confirmMessage: ConfirmMessage) { }

    private fun registerBackCallbacks() {
        if (needRegisterBackCallback) {
            if (Build.VERSION.SDK_INT >= 33) {
                onBackInvolvedCallback = OnBackInvokedCallback {
                    if (!handledBackPress()) {
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }
                }.also {
                    activity
                        ?.onBackInvokedDispatcher
                        ?.registerOnBackInvokedCallback(
                            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                            it
                        )
                }
            } else {
                onBackPressedCallback = object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        if (!handledBackPress()) {
                            // Disabling itself first stops onBackPressed from re-entering this
                            // callback, so the next callback or the activity's default handling
                            // takes the press. It stays disabled until the next attach creates a
                            // new one.
                            isEnabled = false
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        }
                    }
                }.also {
                    // Tied to the fragment's lifecycle, so the dispatcher removes it when the
                    // fragment is destroyed; detach only disables it.
                    activity?.onBackPressedDispatcher?.addCallback(this, it)
                }
            }
        }
    }

    private fun unregisterBackCallbacks() {
        if (needRegisterBackCallback) {
            if (Build.VERSION.SDK_INT >= 33) {
                onBackInvolvedCallback?.let {
                    activity
                        ?.onBackInvokedDispatcher
                        ?.unregisterOnBackInvokedCallback(it)
                }
            } else {
                onBackPressedCallback?.isEnabled = false
            }
        }
    }

    fun showToast(toastMsg: String) {
        (activity as? BaseActivity)?.showToast(toastMsg)
    }

    fun showToast(toastMsg: Int) {
        (activity as? BaseActivity)?.showToast(toastMsg)
    }

    protected fun restartApp() {
        // Relaunches the package's launch activity as a new task, then ends the process with exit
        // code 0.
        val intent = Intent.makeRestartActivityTask(
            requireContext().packageManager.getLaunchIntentForPackage(requireContext().packageName)?.component
        )
        requireContext().startActivity(intent)
        Runtime.getRuntime().exit(0)
    }
}
