/*
 * Binds BaseConverter to a List of AutoflyLocationCoordinate3D, with TypeToken preserving the
 * element type that erasure would lose.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

class Location3DListConverter : BaseConverter<List<AutoflyLocationCoordinate3D>>(object : TypeToken<List<AutoflyLocationCoordinate3D>>() {}.type)
