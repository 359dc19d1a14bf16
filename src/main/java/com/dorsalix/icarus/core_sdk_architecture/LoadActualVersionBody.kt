package com.dorsalix.icarus.core_sdk_architecture

import java.io.File
import kotlin.jvm.internal.Ref
import timber.log.Timber

/** Loads the remote version, looks for an already downloaded package of it,
 *  stores both in the state and marks [result] as completed. */
internal suspend fun loadActualVersionBody(
    updater: AutoflyUpdater,
    result: Ref.ObjectRef<Any?>,
) {
    val actualVersion: Int? = updater.loadRemoteVersion()
    val presentApk: File? = updater.findUpdatePackage(actualVersion)
    Timber.tag(AutoflyUpdater.TAG).i(
        "loadActualVersion: actual version = $actualVersion; presentApk = ${presentApk?.path}"
    )

    // A single copy clears the fetch flag together with storing the new version and the downloaded flag.
    updater.state =
        updater.state.copy(
            remoteVersionCodeDownloading = false,
            remoteVersionCode = actualVersion,
            remoteApkDownloaded = presentApk != null,
        )

    // Assigned last, so result.element stays untouched when any earlier step throws.
    result.element = Unit
}
