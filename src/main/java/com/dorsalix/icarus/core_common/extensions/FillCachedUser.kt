/*
 * Reads the JSON stored under "current_user" from the repository, deserializes it into a User with
 * Gson, and puts it in the holder.
 */
package com.dorsalix.icarus.core_common.extensions

import com.google.gson.Gson
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.User
import kotlin.jvm.internal.Ref

suspend fun fillCachedUser(result: Ref.ObjectRef<User?>, repository: DataStoreRepository) {
    val gson = Gson()
    result.element = gson.fromJson(repository.getString("current_user"), User::class.java)
}
