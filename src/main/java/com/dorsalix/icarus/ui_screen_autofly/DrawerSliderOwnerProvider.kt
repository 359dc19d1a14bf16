/*
 * Produces the host FragmentActivity of fragment on each call; requireActivity throws when the
 * fragment has no activity.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class DrawerSliderOwnerProvider(
    private val fragment: Fragment,
): () -> FragmentActivity {
    override fun invoke() = fragment.requireActivity()
}
