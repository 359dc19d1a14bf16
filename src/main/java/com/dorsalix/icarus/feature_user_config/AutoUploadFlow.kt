/*
 * Maps each cloud config from the upstream flow to its media auto-upload flag. Every collect
 * starts a new upstream collection, and each config yields exactly one emitted value.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoUploadFlow(
    private val upstream: Flow<CloudConfig>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(AutoUploadCollector<CloudConfig>(collector))
    }
}

class AutoUploadCollector<T>(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<CloudConfig> {
    /**
     * A config with no media section emits null, so consumers must treat null as "not set" rather
     * than false.
     */
    override suspend fun emit(value: CloudConfig) = collector.emit(value.mediaConfig?.autoUpload)
}
