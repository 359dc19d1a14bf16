/*
 * Holds two nullable media flags, autoUpload and deleteFilesOnSync, both defaulting to false.
 */
package com.dorsalix.icarus.core_models.rest

data class MediaConfig(
    val autoUpload: Boolean? = false,

    val deleteFilesOnSync: Boolean? = false
)
