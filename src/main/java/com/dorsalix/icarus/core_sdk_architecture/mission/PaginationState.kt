/*
 * Paging cursor for mission lists, where a non-null nextToken means another page exists.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

data class PaginationState(
    val nextToken: String? = null,
    val lastUpdatedTimestamp: Long? = null,
) {
    fun hasNextPage(): Boolean = nextToken != null
}
