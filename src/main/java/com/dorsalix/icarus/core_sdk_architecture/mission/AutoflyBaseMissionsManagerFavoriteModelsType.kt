/*
 * Gson type token describing a list of favorite mission entries for JSON conversion.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.mission.FavoriteSIMissions

internal class AutoflyBaseMissionsManagerFavoriteModelsType :
    TypeToken<List<FavoriteSIMissions>>()
