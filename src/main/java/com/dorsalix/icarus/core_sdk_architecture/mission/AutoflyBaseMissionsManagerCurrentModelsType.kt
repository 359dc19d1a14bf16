/*
 * Gson type token for parsing a JSON array into favorite mission entries.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.mission.FavoriteSIMissions

internal class AutoflyBaseMissionsManagerCurrentModelsType :
    TypeToken<List<FavoriteSIMissions>>()
