/*
 * Enumerates two UI event kinds, SORT_TYPE and MISSION_TYPE.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

enum class UIEvent { SORT_TYPE, MISSION_TYPE }
