/*
 * Stores AutoflyStickState as JSON through BaseConverter, passing the exact type for reading it
 * back.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyStickState

class AutoflyStickStateConverter : BaseConverter<AutoflyStickState>(
    object : TypeToken<AutoflyStickState>() {}.type
)
