/*
 * Suspends until the repository has saved the configuration as false.
 */
package com.dorsalix.icarus.feature_aws

internal suspend fun saveAuthConfigurationFalse(
    repository: IdentityRepository
) {
    repository.saveConfiguration(false)
}
