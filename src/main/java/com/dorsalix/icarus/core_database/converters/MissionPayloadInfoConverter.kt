/*
 * Lets Room store a PayloadInfo column by giving BaseConverter the full type captured by a
 * TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.mission.PayloadInfo

class MissionPayloadInfoConverter : BaseConverter<PayloadInfo>(object : TypeToken<PayloadInfo>() {}.type)
