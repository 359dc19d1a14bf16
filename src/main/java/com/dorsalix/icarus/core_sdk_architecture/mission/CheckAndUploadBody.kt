/*
 * Triggers the check of not-uploaded missions, but only while the network is reported available.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

internal suspend inline fun AutoflyMissionImportManager.checkAndUploadBody() {
    if (networkConnectivityManager.isNetworkAvailable()) checkNotUploadedMissions()
}
