package com.dorsalix.icarus.core_sdk_architecture

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.MetadataSyncState

/**
 * Gson type for the persisted list of sync states.
 */
class SyncStatesTypeToken internal constructor() : TypeToken<List<MetadataSyncState>>()
