/*
 * Narrows a cloud config stream to the delete-files-on-sync media flag. Collecting this flow
 * collects the upstream, and each received config is forwarded one-for-one to the caller's
 * collector.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeleteFilesOnSyncFlow(
    private val upstream: Flow<CloudConfig>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(DeleteFilesOnSyncCollector<CloudConfig>(collector))
    }
}

class DeleteFilesOnSyncCollector<T>(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<CloudConfig> {
    /**
     * Null is passed through unchanged when media settings are absent, unlike the UI settings
     * flows, which substitute defaults.
     */
    override suspend fun emit(value: CloudConfig) = collector.emit(value.mediaConfig?.deleteFilesOnSync)
}
