package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import timber.log.Timber

/** Loads the remote download link, stores it in the state, logs it and
 *  marks [result] as completed. */
internal suspend fun loadDownloadLinkBody(
    updater: AutoflyUpdater,
    result: Ref.ObjectRef<Any?>,
) {
    val loadDownloadLink: String? = updater.loadRemoteDownloadLink()
    // A null link is stored as is and replaces any earlier link.
    updater.state = updater.state.copy(remoteDownloadLink = loadDownloadLink, remoteDownloadLinkDownloading = false)
    Timber.tag(AutoflyUpdater.TAG).d("loadDownloadLink link = $loadDownloadLink")
    result.element = Unit
}
