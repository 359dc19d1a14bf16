/*
 * Carries one frame's byte array together with its pixel width and height.
 */
package com.dorsalix.icarus.core_common

data class YuvData(
    val mediaFormatDjiName: String?=null,
    val frame: ByteArray,
    val width: Int,
    val height: Int,
)
