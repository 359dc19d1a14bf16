package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref

/**
 * Deletes the files from the drone and then all files from phone storage.
 */
suspend fun <T> AutoflyMediaRepository<T>.deleteAllFilesBody(result: Ref.ObjectRef<Any?>) {
    deleteManager.deleteFilesFromDrone(sdkMediaManager.filesSnapshot)
    deleteManager.deleteAllFilesFromPhoneSuspend()
    // Unit is set only after both deletions return without throwing.
    result.element = Unit
}
