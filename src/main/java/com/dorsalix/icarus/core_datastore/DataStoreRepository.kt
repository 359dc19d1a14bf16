package com.dorsalix.icarus.core_datastore

import kotlinx.coroutines.flow.Flow

/**
 * Typed key-value settings of the app. A flow emits the current value (null when the key is not
 * stored) and every later change; a null value given to a setter removes the key.
 */
interface DataStoreRepository {
    suspend fun getString(key: String): String?
    fun getStringFlow(key: String): Flow<String?>
    suspend fun setString(key: String, value: String?)

    suspend fun getBoolean(key: String): Boolean?
    fun getBooleanFlow(key: String): Flow<Boolean?>
    suspend fun setBoolean(key: String, value: Boolean?)

    suspend fun getLong(key: String): Long?
    fun getLongFlow(key: String): Flow<Long?>
    suspend fun setLong(key: String, value: Long?)

    suspend fun setFloat(key: String, value: Float)
    suspend fun getFloat(key: String): Float?
    fun getFloatFlow(key: String): Flow<Float?>

    suspend fun setInt(key: String, value: Int?)
    suspend fun getInt(key: String): Int?
    fun getIntFlow(key: String): Flow<Int?>

    suspend fun removeValues(keys: List<KeyTypeData>)
}
