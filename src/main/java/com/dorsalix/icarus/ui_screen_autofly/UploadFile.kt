/*
 * Starts uploading the named recent file, then sends the upload's success flag to the events
 * manager in an event.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyEvent

internal suspend fun BaseAutoflyFragment<*>.uploadFile(fileName: String) {
    megaphoneManager.startRecentFileUpload(fileName)
        .also {
            eventsManager.provideEvent(AutoflyEvent.MegaphoneFileUploaded(it.isSuccess, true))
        }
}
