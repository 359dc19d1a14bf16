/*
 * Suspends until the repository's signOut returns; any exception reaches the caller.
 */
package com.dorsalix.icarus.feature_aws

internal suspend fun signOutFromAuthEvents(
    repository: IdentityRepository
) {
    repository.signOut()
}
