/*
 * Inflates the sessions fragment's view binding, passing the inflater, parent and attach flag
 * straight through to FragmentSessionsBinding.inflate.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorsalix.icarus.ui_media.databinding.FragmentSessionsBinding

internal object SessionsBindingInflater {
    fun inflate(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentSessionsBinding = FragmentSessionsBinding.inflate(inflater, parent, attachToParent)
}
