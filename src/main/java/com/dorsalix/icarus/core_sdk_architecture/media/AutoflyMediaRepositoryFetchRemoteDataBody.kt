package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref

/**
 * Checks whether there is actual upload data available.
 */
suspend fun <T> AutoflyMediaRepository<T>.fetchRemoteDataBody(result: Ref.ObjectRef<Boolean>) {
    val uploadData = uploadDataUseCase.getActualUploadData()
    // True only when getActualUploadData returns non-null data.
    result.element = uploadData != null
}
