package com.dorsalix.icarus.core_sdk_architecture

/*
 * Call forms of the screen state checks in AutoflyUIManager.kt (isNormal, isMap, isMissions):
 * isNormal(uiState) and uiState.isNormal() give the same answer as uiState.isNormal.
 */

fun isNormal(uiState: AutoflyUIState): Boolean = uiState.isNormal

fun isMap(uiState: AutoflyUIState): Boolean = uiState.isMap

fun isMissions(uiState: AutoflyUIState): Boolean = uiState.isMissions

@JvmName("isNormalState")
fun AutoflyUIState.isNormal(): Boolean = isNormal

@JvmName("isMapState")
fun AutoflyUIState.isMap(): Boolean = isMap

@JvmName("isMissionsState")
fun AutoflyUIState.isMissions(): Boolean = isMissions
