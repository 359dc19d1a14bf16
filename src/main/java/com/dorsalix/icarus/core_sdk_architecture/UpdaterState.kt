/*
 * Snapshot of the update flow covering remote version and link fetches, APK download, user consent
 * and install timing, with derived flags that choose the next step.
 */
package com.dorsalix.icarus.core_sdk_architecture

internal data class UpdaterState(
    val remoteVersionCode: Int? = null,
    val remoteVersionCodeDownloading: Boolean = false,
    val remoteDownloadLink: String? = null,
    val remoteDownloadLinkDownloading: Boolean = false,
    val remoteApkDownloading: Boolean = false,
    val remoteApkDownloaded: Boolean = false,
    val userAcceptDownloading: Boolean = false,
    val userAcceptInstalling: Boolean = false,
    val lastTimeUpdateRequestSend: Long = System.currentTimeMillis() - 10_000,
    val isInstallingUpdate: Boolean = false,
    val installationStartedTime: Long = System.currentTimeMillis() - 20_000
) {
    /**
     * True only when no version is known yet and no fetch for it is running.
     */
    val needLoadRemoteVersion
        get() = remoteVersionCode == null && !remoteVersionCodeDownloading

    val needLoadRemoteDownloadLink
        get() = remoteDownloadLink == null && !remoteDownloadLinkDownloading

    /**
     * A running install blocks readiness for 20 000 ms from installationStartedTime: an install
     * started at t=1 000 becomes ready again once the clock passes 21 000.
     */
    val readyToUpdate
        get() = remoteApkDownloaded && remoteVersionCode != null &&
                (!isInstallingUpdate || System.currentTimeMillis() - installationStartedTime > 20_000)

    val needCheckLocalVersion
        get() = remoteApkDownloading && !needLoadRemoteVersion && !isInstallingUpdate
}
