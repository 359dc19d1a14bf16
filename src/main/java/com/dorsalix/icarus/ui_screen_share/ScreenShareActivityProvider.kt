/*
 * Returns the fragment's host activity when invoked, throwing IllegalStateException if the
 * fragment is not attached.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal class ScreenShareActivityProvider(private val fragment: Fragment) : Function0<FragmentActivity> {
        override fun invoke(): FragmentActivity = fragment.requireActivity()
}
