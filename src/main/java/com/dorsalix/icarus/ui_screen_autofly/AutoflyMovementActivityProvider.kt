/*
 * Returns the fragment's host activity when invoked; requireActivity throws IllegalStateException
 * if the fragment is not attached.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class AutoflyMovementActivityProvider(private val fragment: Fragment) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
