/*
 * Carries a folder name and a payload position index, both nullable.
 */
package com.dorsalix.icarus.core_models.rest

data class FolderParam(
    val folderName: String?,
    val payloadPositionIndex: Int?
)
