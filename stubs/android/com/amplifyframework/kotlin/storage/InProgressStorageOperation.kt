// Stand-in for the running-transfer handle of Amplify's Kotlin facade (core-kotlin, not served here):
// the progress events, the result and cancel of an upload of the Storage stand-in.
package com.amplifyframework.kotlin.storage

import com.amplifyframework.storage.result.StorageTransferProgress
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow

class InProgressStorageOperation<T> internal constructor(
    private val transfer: Deferred<T>,
    private val progress: Flow<StorageTransferProgress>,
) {
    fun progress(): Flow<StorageTransferProgress> = progress

    suspend fun result(): T = transfer.await()

    fun cancel() {
        transfer.cancel()
    }
}
