/*
 * Models an upload's state as either in progress, with progress and total values, or finished,
 * with a success flag and an optional error.
 */
package com.dorsalix.icarus.feature_aws

sealed class UploadFileStep {
    data class Finished(
        val isSuccess: Boolean,
        val throwable: Throwable? = null
    ) : UploadFileStep()

    data class InProgress(
        val progress: Float,
        val total: Float,
    ) : UploadFileStep()
}
