/*
 * Base for centered dialogs built on a ViewBinding. Before inflating, it sets the window's
 * background color and whether touches outside cancel the dialog. On every resume it sizes the
 * window to match or wrap content in both dimensions. Subclasses tune this through the open
 * members.
 */
package com.dorsalix.icarus.core_common.base

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

import com.dorsalix.icarus.core_common.BaseActivity
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.color

abstract class BaseDialogFragment<T : ViewBinding>(
    private val inflate: Inflate<T>,
) : DialogFragment() {

    private var _binding: T? = null
    protected val binding: T get() = _binding!!

    open fun isFullscreen(): Boolean = false
    open fun getWindowBackground(): Int = R.color.white
    open val dismissOnClickOutside: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Uses the dialog that DialogFragment creates before onCreateView; when context is null,
        // neither the background nor the outside-touch setting is applied.
        initBackground()
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Sized in onResume, after the dialog has been shown in onStart, so the layout set here is
        // the one left in effect.
        initSize()
    }

    private fun initBackground() {
        context?.let { dialogContext ->
            dialog?.window?.setBackgroundDrawable(
                ColorDrawable(
                    dialogContext.color(getWindowBackground())
                )
            )
            dialog?.setCanceledOnTouchOutside(dismissOnClickOutside)
        }
    }

    private fun initSize() {
        dialog?.window?.setLayout(
            if (isFullscreen()) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT,
            if (isFullscreen()) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    fun showToast(toastMsg: String) {
        (activity as? BaseActivity)?.showToast(toastMsg)
    }

    fun showToast(toastMsg: Int) {
        (activity as? BaseActivity)?.showToast(toastMsg)
    }
}
