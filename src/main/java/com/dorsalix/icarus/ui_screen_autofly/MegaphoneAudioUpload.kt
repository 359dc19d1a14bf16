/*
 * Suspending fragment extension that starts a megaphone file upload for the given URI and shows a
 * success or failure toast.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun BaseAutoflyFragment<*>.uploadMegaphoneAudio(uri: Uri) {
  // The upload runs on the IO dispatcher, and the caller suspends until it finishes.
  withContext(Dispatchers.IO) {
    megaphoneManager.startFileUpload(uri)
      .onFailure {
        showToast(getString(R.string.megaphone_file_upload_failed))
      }
      .onSuccess {
        showToast(getString(R.string.megaphone_file_upload_success))
      }
  }
}
