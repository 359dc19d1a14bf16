/*
 * Tracks update flags and an optional version code, with everything defaulting to false or null.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyUpdateState(
    val updateAvailable: Boolean = false,
    val isDownloadingUpdate: Boolean = false,
    val isReadyToInstall: Boolean = false,
    val isInstallingUpdate: Boolean = false,
    val updateVersionCode: Int? = null,
) {
    /**
     * True if any of the four flags is set, so a default instance is not visible.
     */
    val uiVisible: Boolean
        get() = updateAvailable || isDownloadingUpdate || isReadyToInstall || isInstallingUpdate
}
