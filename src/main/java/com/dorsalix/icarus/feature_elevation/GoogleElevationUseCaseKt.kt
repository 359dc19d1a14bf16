/*
 * Formats a coordinate as "lat,lng" with six decimals, using a dot as decimal separator.
 */
@file:JvmName("GoogleElevationUseCaseKt")

package com.dorsalix.icarus.feature_elevation

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import java.util.Locale

internal fun AutoflyLocationCoordinate2D.asRequestParam() =
    "%.6f,%.6f".format(Locale.US, latitude, longitude)
