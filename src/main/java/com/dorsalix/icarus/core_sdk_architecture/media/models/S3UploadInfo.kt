/*
 * Pairs an upload key string with a Long session value.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

data class S3UploadInfo(
    val uploadKey: String,
    val session: Long
)
