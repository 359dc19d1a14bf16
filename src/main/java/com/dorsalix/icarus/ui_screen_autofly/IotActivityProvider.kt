/*
 * Returns the fragment's host activity when invoked; requireActivity throws IllegalStateException
 * if it is detached.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class IotActivityProvider(private val fragment: Fragment) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
