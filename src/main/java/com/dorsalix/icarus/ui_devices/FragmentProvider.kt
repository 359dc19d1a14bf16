/*
 * Returns the wrapped fragment itself each time, as a no-argument function.
 */
package com.dorsalix.icarus.ui_devices

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
