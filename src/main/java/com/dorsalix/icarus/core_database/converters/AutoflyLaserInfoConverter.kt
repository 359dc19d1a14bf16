/*
 * Stores AutoflyLaserInfo as JSON through BaseConverter, whose TypeToken type tells Gson the
 * target class.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo

class AutoflyLaserInfoConverter : BaseConverter<AutoflyLaserInfo>(
    object : TypeToken<AutoflyLaserInfo>() {}.type
)
