/*
 * Thin layer over ApiInterface for media metadata: getMetadata fetches one page, by default up to
 * 500 items, optionally bounded by from and to, and syncMetadata uploads a list.
 */
package com.dorsalix.icarus.core_network.use_cases

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import com.dorsalix.icarus.core_network.ApiInterface

class ApiMediaMetadataUseCase(private val apiInterface: ApiInterface) {

    suspend fun getMetadata(
        nextToken: String? = null,
        limit: Int = 500,
        from: Long? = null,
        to: Long? = null
    ): ListPageResponse<AutoflyMediaMetadata> {
        // Arguments are reordered to the interface's order: from, to, nextToken, limit.
        return apiInterface.getImagesMetadata(from, to, nextToken, limit)
    }

    suspend fun syncMetadata(metadata: List<AutoflyMediaMetadata>) {
        apiInterface.syncImagesMetadata(metadata)
    }
}
