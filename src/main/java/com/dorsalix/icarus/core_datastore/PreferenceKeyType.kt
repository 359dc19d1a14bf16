/*
 * Lists the value types that removeValues can map to typed keys.
 */
package com.dorsalix.icarus.core_datastore

enum class PreferenceKeyType {
    BOOLEAN, INT, STRING, LONG, FLOAT
}
