/*
 * Supplies the fragment's host activity on demand; requireActivity throws when the fragment is not
 * attached.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class AutoflyFragmentActivityProvider(
    private val fragment: Fragment,
) : Function0<FragmentActivity> {
    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
