/*
 * Looks up the DataStoreRepository in Koin on every invocation, using the scope of the given
 * component callbacks together with the optional qualifier and parameters, so it can serve as a
 * lazy initializer.
 */
package com.dorsalix.icarus.ui_screen_share

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_datastore.DataStoreRepository

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class DataStoreRepositoryProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
) : Function0<DataStoreRepository> {
        override fun invoke(): DataStoreRepository {
                return callbacks.getKoinScope().get(DataStoreRepository::class, qualifier, parameters)
        }
}
