package com.dorsalix.icarus.core_sdk_architecture

import java.io.File
import timber.log.Timber

/** Callback for the silent update action: logs its result and launches the
 *  install intent regardless of it. */
internal class InstallUpdateRcResultHandler(
    private val updater: AutoflyUpdater,
    private val apkFile: File,
) : (@ParameterName("result") Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        Timber.tag(AutoflyUpdater.TAG).i("installUpdateRC silentUpdateAction result = $result")
        // Runs for both true and false, so a failed silent update still falls back to the install
        // intent.
        updater.launchInstallIntent(apkFile)
    }
}
