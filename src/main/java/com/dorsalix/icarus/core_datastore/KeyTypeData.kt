/*
 * Pairs a preference name with its value type for typed removal.
 */
package com.dorsalix.icarus.core_datastore

data class KeyTypeData(val key: String, val type: PreferenceKeyType)
