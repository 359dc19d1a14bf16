package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.IotMessage
import com.dorsalix.icarus.core_models.local.IotSeverity
import java.io.File
import timber.log.Timber

/** Marks the updater as installing, announces the install over IoT and
 *  either runs the silent update action (which launches the install intent
 *  when done) or launches the install intent directly. */
internal fun installUpdateRcBody(
    updater: AutoflyUpdater,
    apkFile: File,
) {
    // Set before the announcement and before either install path starts, so the state already
    // shows installing when the message goes out.
    updater.state = updater.state.copy(isInstallingUpdate = true)
    updater.iotManager.sendMessage(
        IotMessage(
            null,
            title = "Updating ${updater.visibleAppName}",
            message = "Installing new version, app will restart itself in a second.",
            severity = IotSeverity.INFO,
        )
    )
    if (updater.silentUpdateAvailable) {
        Timber.tag(AutoflyUpdater.TAG).i("installUpdateRC start silentUpdateAction")
        // No intent is launched here; InstallUpdateRcResultHandler launches it once the silent
        // action reports back.
        updater.silentUpdateAction(InstallUpdateRcResultHandler(updater, apkFile))
    } else {
        Timber.tag(AutoflyUpdater.TAG)
            .i("installUpdateRC launching install intent without silent update")
        updater.launchInstallIntent(apkFile)
    }
}
