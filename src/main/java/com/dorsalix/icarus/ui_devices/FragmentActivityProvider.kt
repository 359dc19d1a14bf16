/*
 * Supplies the fragment's host activity lazily; requireActivity throws if the fragment is not
 * attached when invoked.
 */
package com.dorsalix.icarus.ui_devices

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FragmentActivityProvider(private val fragment: Fragment) : Function0<FragmentActivity> {
    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
