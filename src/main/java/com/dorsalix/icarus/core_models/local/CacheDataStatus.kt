/*
 * Whether data is cached and, if so, how its refetch stands.
 */
package com.dorsalix.icarus.core_models.local

enum class CacheDataStatus {
    NOT_CACHED,
    CACHED_AND_FETCHING,
    CACHED_FETCHING_ERROR,
    CACHED_FETCHING_SUCCEED
}
