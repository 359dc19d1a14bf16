/*
 * Predicate over metadata: metadata without a usage key yields false; otherwise the result comes
 * from manager.metadataUsedByOther for that key and fileName.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata

internal class RemoteMetadataFilter(
    private val manager: AutoflyUploadMediaManager,
    private val fileName: String
) : (AutoflyMediaMetadata) -> Boolean {
    override fun invoke(metadata: AutoflyMediaMetadata): Boolean {
        val usageKey = with(manager) { metadata.usageKey() } ?: return false
        return manager.metadataUsedByOther(usageKey, fileName)
    }
}
