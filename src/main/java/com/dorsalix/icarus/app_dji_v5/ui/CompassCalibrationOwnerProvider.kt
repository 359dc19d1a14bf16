/*
 * Supplies the fragment's host activity on each call; requireActivity throws IllegalStateException
 * if the fragment is detached.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class CompassCalibrationOwnerProvider(private val fragment: Fragment) : (() -> FragmentActivity) {
    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
