/*
 * Puts the stored "metadata_mapping_completed" flag into the holder, using false when the
 * repository returns null.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_datastore.DataStoreRepository
import kotlin.jvm.internal.Ref

suspend fun fillMediaMapped(result: Ref.ObjectRef<Boolean>, repository: DataStoreRepository) {
    result.element = repository.getBoolean("metadata_mapping_completed") ?: false
}
