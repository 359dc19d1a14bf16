/*
 * Copies the string stored under "photo_custom_message" into the caller's reference holder, since
 * the function itself returns nothing.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_datastore.DataStoreRepository

import kotlin.jvm.internal.Ref

suspend fun loadCachedCustomMessage(
    result: Ref.ObjectRef<String?>,
    repository: DataStoreRepository
) {
    result.element = repository.getString("photo_custom_message")
}
