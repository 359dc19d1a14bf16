/*
 * Holds a generic page of items with an optional nextToken, both defaulting to null.
 */
package com.dorsalix.icarus.core_models.rest

data class ListPageResponse<T>(
    val nextToken: String? = null,

    val items: kotlin.collections.List<T>? = null
)
