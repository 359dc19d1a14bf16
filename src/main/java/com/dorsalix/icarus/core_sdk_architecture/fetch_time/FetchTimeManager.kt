package com.dorsalix.icarus.core_sdk_architecture.fetch_time

import kotlinx.coroutines.flow.Flow

/**
 * Keeps one fetch time per key. updateFetchTime takes no time argument, unlike setFetchTime.
 */
interface FetchTimeManager {
    fun fetchTimeFlow(key: String): Flow<Long?>

    /**
     * Fetches the stored fetch time for a given key.
     * @param key The key to get.
     * @return The fetch time.
     */
    suspend fun getFetchTime(key: String): Long?

    /**
     * Updates the stored fetch time for a given key.
     * @param key The key to update.
     */
    suspend fun updateFetchTime(key: String)

    /**
     * Sets the stored fetch time for a given key.
     * @param key The key to set.
     */
    suspend fun setFetchTime(key: String, time: Long): Unit?

    /**
     * Clears the stored fetch time for a given key.
     * @param key The key to clear.
     */
    suspend fun clearFetchTime(key: String): Unit?

    /**
     * Clears every key, not just one as clearFetchTime does.
     */
    suspend fun clearAllFetchTimes()
}
