/*
 * Builds typed DataStore keys from plain names.
 */
package com.dorsalix.icarus.core_datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Typed preference keys by name.
 */
object PreferencesKeys {
    /**
     * Keys are compared by name, so two keys made from the same name address the same stored
     * entry, whatever their type.
     */
    fun stringKey(name: String) = stringPreferencesKey(name)
    fun booleanKey(name: String) = booleanPreferencesKey(name)
    fun longKey(name: String) = longPreferencesKey(name)
    fun floatKey(name: String) = floatPreferencesKey(name)
    fun intKey(name: String) = intPreferencesKey(name)
}
