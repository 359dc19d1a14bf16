/*
 * Resolves a CompassCalibrationViewModel through Koin on each invoke. The ViewModelStore comes
 * from the owner producer, and creation extras are chosen next. Both go to resolveViewModel along
 * with the qualifier and parameters.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.CompassCalibrationViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

@OptIn(KoinInternalApi::class)
class CompassCalibrationViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: ParametersDefinition?
) : (() -> CompassCalibrationViewModel) {
    override fun invoke(): CompassCalibrationViewModel {
        val owner = this.ownerProducer()
        val store = owner.viewModelStore
        // Extras fall back when the producer is absent or returns null. An activity owner supplies
        // its own defaults, and any other owner gets this fragment's defaults instead.
        val extras = this.extrasProducer?.invoke() ?: run {
            if (owner is ComponentActivity) {
                owner.defaultViewModelCreationExtras
            } else {
                fragment.defaultViewModelCreationExtras
            }
        }
        // The Koin scope always comes from the fragment, even when the store belongs to another
        // owner.
        val koinScope = fragment.getKoinScope()
        return resolveViewModel(
            CompassCalibrationViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters
        )
    }
}
