/*
 * Click handler that clears the sync result in the fragment's sync reducer and then dismisses the
 * given snackbar.
 */
package com.dorsalix.icarus.ui_media

import android.view.View
import com.google.android.material.snackbar.Snackbar

internal class SyncOverlaysClickListener(
    private val fragment: MediaFragment,
    private val snackbar: Snackbar
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.syncReducer.resetSyncResult()
        snackbar.dismiss()
    }
}
