/*
 * Resolves IdentityRepository from Koin lazily, each time invoke is called, behind a plain
 * no-argument function type.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.feature_aws.IdentityRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class IdentityRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<IdentityRepository> {
    override fun invoke(): IdentityRepository {
        // The lookup uses the scope tied to the given callbacks with the optional qualifier and
        // parameters; null values fall back to the default definition, and a missing one makes
        // Koin throw.
        return callbacks.getKoinScope().get(
            clazz = IdentityRepository::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
