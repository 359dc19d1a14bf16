/*
 * Wraps one Preferences DataStore: a read exposes a key as a flow, and each write is one atomic
 * edit.
 */
package com.dorsalix.icarus.core_datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps a single DataStore per process for the file name "settings".
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Reads and writes the app's single preferences file, one typed key at a time.
 */
class DataStoreManager(context: Context) {
    // Uses the application context, so every manager shares that one store.
    private val dataStore = context.applicationContext.dataStore

    // Emits null while the key is absent.
    fun <T> readValue(key: Preferences.Key<T>): Flow<T?> = dataStore.data.map { it[key] }

    suspend fun <T> setValue(key: Preferences.Key<T>, value: T) {
        dataStore.edit { it[key] = value }
    }

    suspend fun <T> removeValue(key: Preferences.Key<T>) {
        dataStore.edit { it.remove(key) }
    }

    suspend fun removeValues(keys: List<Preferences.Key<*>>) {
        // All keys are removed in one edit, so observers see a single change.
        dataStore.edit { preferences -> keys.forEach { preferences.remove(it) } }
    }
}
