/*
 * Deserializes the JSON stored under "current_company" into a Company with Gson and hands it back
 * through the reference holder; Gson returns null for a null string.
 */
package com.dorsalix.icarus.core_common.extensions

import com.google.gson.Gson
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.Company

import kotlin.jvm.internal.Ref

suspend fun loadCachedCompany(
    result: Ref.ObjectRef<Company?>, repository: DataStoreRepository
) {
    result.element = Gson().fromJson(
        repository
            .getString(
                "current_company"
            ), Company::class.java
    )
}
