/*
 * Fetches one page of metadata for pageFrom to pageTo using the current continuation token. The
 * response goes into the caller's shared result reference.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

internal suspend fun AutoflyMediaMetadataSyncManager.fetchSinglePageMetadata(
    result: Ref.ObjectRef<Any?>,
    nextToken: Ref.ObjectRef<String>,
    pageFrom: Long,
    pageTo: Long,
) {
    // Reads nextToken.element but never updates it here.
    result.element = apiUseCase.getMetadata(
        nextToken = nextToken.element,
        from = pageFrom,
        to = pageTo
    )
}
