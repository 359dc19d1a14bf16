/*
 * Wraps one required, non-null library item id string in an object.
 */
package com.dorsalix.icarus.core_models.rest

data class LibraryItemIdBody(
    val libraryItemId: String
)
