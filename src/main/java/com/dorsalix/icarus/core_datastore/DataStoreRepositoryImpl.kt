/*
 * Stores and reads typed preferences by turning each plain string name into a typed key from
 * PreferencesKeys and passing it to DataStoreManager. Each type follows one shape: a suspend
 * getter takes the first value of readValue, a flow getter returns that stream unchanged, and a
 * setter writes the value. Nullable setters remove the entry on null, and removeValues clears a
 * batch in one call.
 */
package com.dorsalix.icarus.core_datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

class DataStoreRepositoryImpl(private val dataStoreManager: DataStoreManager): DataStoreRepository {
    /**
     * firstOrNull reads one value and stops collecting, giving null if the flow emits null or ends
     * without emitting.
     */
    override suspend fun getString(key: String): String? =
        dataStoreManager.readValue(PreferencesKeys.stringKey(key)).firstOrNull()

    /**
     * Returns the flow without collecting it, so the caller decides how long to observe the value.
     */
    override fun getStringFlow(key: String) =
        dataStoreManager.readValue(PreferencesKeys.stringKey(key))

    // A null value removes the stored entry instead of writing it.
    override suspend fun setString(key: String, value: String?) {
        value?.let {
            dataStoreManager.setValue(PreferencesKeys.stringKey(key), value)
        } ?: dataStoreManager.removeValue(PreferencesKeys.stringKey(key))
    }

    override suspend fun getBoolean(key: String) =
        dataStoreManager.readValue(PreferencesKeys.booleanKey(key)).firstOrNull()

    override fun getBooleanFlow(key: String) = dataStoreManager.readValue(PreferencesKeys.booleanKey(key))

    /**
     * Follows the same rule as setString: a null value removes the boolean entry.
     */
    override suspend fun setBoolean(key: String, value: Boolean?) {
        value?.let {
            dataStoreManager.setValue(PreferencesKeys.booleanKey(key), value)
        } ?: dataStoreManager.removeValue(PreferencesKeys.booleanKey(key))
    }

    override suspend fun getLong(key: String): Long? =
        dataStoreManager.readValue(PreferencesKeys.longKey(key)).firstOrNull()

    override fun getLongFlow(key: String): Flow<Long?> = dataStoreManager.readValue(PreferencesKeys.longKey(key))

    override suspend fun setLong(key: String, value: Long?) {
        value?.let {
            dataStoreManager.setValue(PreferencesKeys.longKey(key), value)
        } ?: dataStoreManager.removeValue(PreferencesKeys.longKey(key))
    }

    /**
     * Float is non-null here, so this setter cannot remove an entry; a float is cleared only
     * through removeValues with PreferenceKeyType.FLOAT.
     */
    override suspend fun setFloat(key: String, value: Float) {
        dataStoreManager.setValue(PreferencesKeys.floatKey(key), value)
    }

    override suspend fun getFloat(key: String): Float? =
        dataStoreManager.readValue(PreferencesKeys.floatKey(key)).firstOrNull()

    override fun getFloatFlow(key: String): Flow<Float?> = dataStoreManager.readValue(PreferencesKeys.floatKey(key))

    override suspend fun setInt(key: String, value: Int?) {
        value?.let {
            dataStoreManager.setValue(PreferencesKeys.intKey(key), value)
        } ?: dataStoreManager.removeValue(PreferencesKeys.intKey(key))
    }

    override suspend fun getInt(key: String): Int? =
        dataStoreManager.readValue(PreferencesKeys.intKey(key)).firstOrNull()

    override fun getIntFlow(key: String): Flow<Int?> = dataStoreManager.readValue(PreferencesKeys.intKey(key))

    /**
     * The when covers every PreferenceKeyType value, so a new enum value will not compile until it
     * gets a branch here.
     */
    override suspend fun removeValues(keys: List<KeyTypeData>) {
        dataStoreManager.removeValues(keys.map {
            when (it.type) {
                PreferenceKeyType.BOOLEAN -> PreferencesKeys.booleanKey(it.key)
                PreferenceKeyType.INT -> PreferencesKeys.intKey(it.key)
                PreferenceKeyType.STRING -> PreferencesKeys.stringKey(it.key)
                PreferenceKeyType.LONG -> PreferencesKeys.longKey(it.key)
                PreferenceKeyType.FLOAT -> PreferencesKeys.floatKey(it.key)
            }
        })
    }
}
