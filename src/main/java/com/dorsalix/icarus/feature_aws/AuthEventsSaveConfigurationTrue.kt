/*
 * Suspends until the repository has saved the configuration as true.
 */
package com.dorsalix.icarus.feature_aws

internal suspend fun saveAuthConfigurationTrue(
    repository: IdentityRepository
) {
    repository.saveConfiguration(true)
}
