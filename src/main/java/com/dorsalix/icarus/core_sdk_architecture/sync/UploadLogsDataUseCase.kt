/*
 * Declares a suspending source of the current upload data, which may be null.
 */
package com.dorsalix.icarus.core_sdk_architecture.sync

import com.dorsalix.icarus.core_models.local.UploadData

interface UploadLogsDataUseCase {
    suspend fun getActualUploadData(): UploadData?
}
