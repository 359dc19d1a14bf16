/*
 * Binds BaseConverter to AutoflyLocationCoordinate3D through the Type of an anonymous TypeToken
 * subclass.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

class Location3DConverter : BaseConverter<AutoflyLocationCoordinate3D>(object : TypeToken<AutoflyLocationCoordinate3D>() {}.type)
