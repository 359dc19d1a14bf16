/*
 * Request body that names a tag by its name; retained defaults to false.
 */
package com.dorsalix.icarus.core_models.rest

data class DeviceTagByNameBody(
    val name: String,
    val retained: Boolean = false,
)
