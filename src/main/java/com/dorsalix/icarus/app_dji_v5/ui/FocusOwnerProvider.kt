/*
 * Hands back the fragment's hosting activity; requireActivity throws if the fragment is detached.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FocusOwnerProvider(private val fragment: Fragment) : (() -> FragmentActivity) {
    override fun invoke() = fragment.requireActivity()
}
