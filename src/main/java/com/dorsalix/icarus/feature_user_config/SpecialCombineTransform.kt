/*
 * Builds a CloudConfig from one snapshot of combined values. The last value is parsed as User
 * JSON, and the others are read by fixed index. Every read uses as?, so a value of the wrong type
 * becomes null instead of throwing.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.rest.CloudConfig
import com.dorsalix.icarus.core_models.rest.User

import kotlinx.coroutines.flow.FlowCollector

internal class SpecialCombineTransform(private val manager: UserConfigManager) :
    suspend (FlowCollector<CloudConfig?>, Array<Any?>) -> Unit {
    // The last value carries the user JSON; the others are single settings addressed by position.
    override suspend fun invoke(collector: FlowCollector<CloudConfig?>, values: Array<Any?>) {
        val cloudConfig =
            runCatching { manager.gson.fromJson(values.last() as? String, User::class.java) }.getOrNull()
                ?.let { user ->
                    val missionsConfig = manager.missionsConfig(values[1] as? String)
                    val mediaConfig =
                        manager.mediaConfig(values[2] as? Boolean, values[3] as? Boolean)
                    val ntripConfig = manager.rtkNTRIPConfig(values[4] as? String, user.config?.rtkNTRIPConfigs)
                    val streamConfig = manager.streamConfig(
                        values[5] as? Int,
                        values[6] as? Boolean,
                        (values[7] as? Boolean)?.not(),
                        (values[8] as? Boolean)?.not(),
                        values[9] as? Int,
                        values[10] as? Int,
                        values[11] as? Boolean,
                    )
                    // The buttons config is built only when index 30 holds a string. Otherwise it
                    // is null, whatever slots 12 to 25 contain.
                    val customActions = (values[30] as? String)?.let { customActions ->
                        val data = values.slice(12..25).map { it as? String }
                        manager.buttonsConfig(customActions, data, user.config?.buttonsConfig)
                    }
                    val uiSettingsConfig = manager.uiSettingsConfig(
                        values[26] as? String,
                        values[27] as? Boolean,
                        values[28] as? Int,
                        values[29] as? Int,
                    )
                    // true gives "metric", false gives "imperial", and a missing value leaves the
                    // measurement system null.
                    val measurementUnit = (values[0] as? Boolean)?.let { isMetric ->
                        if (isMetric) "metric" else "imperial"
                    }
                    CloudConfig(
                        measurementSystem = measurementUnit,
                        buttonsConfig = customActions,
                        streamConfig = streamConfig,
                        missionConfig = missionsConfig,
                        mediaConfig = mediaConfig,
                        rtkNTRIPConfigs = ntripConfig,
                        uiSettings = uiSettingsConfig,
                    )
                }
        // Emits once per combined snapshot, even when the result is null.
        collector.emit(cloudConfig)
    }
}
