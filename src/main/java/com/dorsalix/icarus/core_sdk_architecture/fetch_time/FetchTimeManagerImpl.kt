/*
 * Stores last-fetch timestamps per string key as Long values in the DataStoreRepository, readable
 * as a Flow or by a one-shot call. Reads and writes run on the IO dispatcher, inside a
 * supervisorScope whose child job has an empty exception handler, so storage failures are
 * swallowed instead of thrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.fetch_time

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class FetchTimeManagerImpl(
  private val dataStoreRepository: DataStoreRepository,
) : BaseManager(), FetchTimeManager {
  
  /**
   * clearAllFetchTimes reaches only these keys; a timestamp stored under any other key survives
   * that call.
   */
  private fun getAllFetchKeys() = listOf(
    "atlas_fetch_timestamp",
    "user_fetch_timestamp",
    "tasks_fetch_timestamp",
    "jobs_fetch_timestamp",
    "devices_fetch_timestamp",
    "missions_fetch_timestamp"
  )
  
  override fun fetchTimeFlow(key: String): Flow<Long?> =
    dataStoreRepository.getLongFlow(key)
  
  override suspend fun getFetchTime(key: String): Long? = withContext(Dispatchers.IO) {
    var result: Long? = null
    // Failures are swallowed by the handler; the result then stays null
    supervisorScope {
      launch(CoroutineExceptionHandler { _, _ -> }) {
        result = dataStoreRepository.getLong(key)
      }.join()
    }
    result
  }
  
  /**
   * result is set only after setLong returns, so callers get Unit on success and null if the write
   * threw.
   */
  override suspend fun setFetchTime(key: String, time: Long) = withContext(Dispatchers.IO) {
    var result: Unit? = null
    supervisorScope {
      launch(CoroutineExceptionHandler { _, _ -> }) {
        dataStoreRepository.setLong(key, time)
        result = Unit
      }.join()
    }
    result
  }
  
  override suspend fun updateFetchTime(key: String) {
    // Epoch milliseconds from the wall clock.
    val currentTimestamp = System.currentTimeMillis()
    setFetchTime(key, currentTimestamp)
  }
  
  override suspend fun clearFetchTime(key: String) = withContext(Dispatchers.IO) {
    var result: Unit? = null
    supervisorScope {
      launch(CoroutineExceptionHandler { _, _ -> }) {
        // Writes null instead of a timestamp, with the same Unit-or-null result as setFetchTime.
        dataStoreRepository.setLong(key, null)
        result = Unit
      }.join()
    }
    result
  }
  
  override suspend fun clearAllFetchTimes() = withContext(Dispatchers.IO) {
    // Clear all fetch timestamps
    getAllFetchKeys().forEach { key ->
      var result: Unit? = null
      // Each key gets its own scope, so a failed write is swallowed and the loop still clears the
      // remaining keys.
      supervisorScope {
        launch(CoroutineExceptionHandler { _, _ -> }) {
          dataStoreRepository.setLong(key, null)
          result = Unit
        }.join()
      }
    }
  }
}
