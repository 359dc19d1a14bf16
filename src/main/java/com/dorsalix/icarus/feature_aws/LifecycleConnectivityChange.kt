/*
 * Calls the repository's handleConnectivityChange and suspends until it finishes; failures reach
 * the caller.
 */
package com.dorsalix.icarus.feature_aws

internal suspend fun handleLifecycleConnectivityChange(
    repository: IdentityRepository
) {
    repository.handleConnectivityChange()
}
