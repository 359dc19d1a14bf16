/*
 * Fragment base that inflates a ViewBinding through the constructor's Inflate function and holds
 * it only between onCreateView and onDestroyView. It brackets that span with BaseFragment's
 * attachToBinding and detachFromBinding hooks.
 */
package com.dorsalix.icarus.core_common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

abstract class BaseBindingFragment<T : ViewBinding>(
    private val inflate: Inflate<T>
) : BaseFragment() {

    protected var _binding: T? = null
    /**
     * Throws if read outside the view's lifetime.
     */
    val binding: T get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = inflate(inflater, container, false)
        attachToBinding()
        return binding.root
    }

    override fun onDestroyView() {
        detachFromBinding()
        _binding = null
        super.onDestroyView()
    }
}
