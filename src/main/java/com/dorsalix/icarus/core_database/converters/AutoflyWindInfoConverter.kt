/*
 * Stores AutoflyWindInfo as JSON text, with BaseConverter doing the Gson work.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyWindInfo

class AutoflyWindInfoConverter : BaseConverter<AutoflyWindInfo>(
    object : TypeToken<AutoflyWindInfo>() {}.type
)
