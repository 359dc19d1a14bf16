/*
 * Stores AutoflyPoint2D as JSON text, relying on BaseConverter for both directions.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyPoint2D

class AutoflyPoint2DConverter : BaseConverter<AutoflyPoint2D>(
    object : TypeToken<AutoflyPoint2D>() {}.type
)
