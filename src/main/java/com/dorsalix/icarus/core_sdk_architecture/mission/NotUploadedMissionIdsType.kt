/*
 * Gives Gson the full List<String> type, which erasure would otherwise lose.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.google.gson.reflect.TypeToken

internal class NotUploadedMissionIdsType : TypeToken<List<String>>()
