/*
 * Gives Gson the full generic type List<AutoflyNTRIPConfig>, which erasure would otherwise lose.
 */
package com.dorsalix.icarus.feature_user_config

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig

internal class RtkNTRIPConfigTypeToken : TypeToken<List<AutoflyNTRIPConfig>>()
