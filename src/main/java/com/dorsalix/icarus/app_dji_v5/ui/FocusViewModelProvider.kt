/*
 * Obtains a FocusViewModel from Koin whenever invoked. It takes the store from the owner producer
 * and chooses creation extras. It passes them, with the qualifier, the parameters and the
 * fragment's Koin scope, to resolveViewModel.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel.FocusViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

@OptIn(KoinInternalApi::class)
class FocusViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: ParametersDefinition?
) : (() -> FocusViewModel) {
    override fun invoke(): FocusViewModel {
        val owner = this.ownerProducer()
        val store = owner.viewModelStore
        // A missing extras producer, or one that returns null, is replaced by the owner's defaults
        // for a ComponentActivity. Otherwise it is replaced by this fragment's defaults,
        // regardless of which fragment owns the store.
        val extras = this.extrasProducer?.invoke() ?: run {
            if (owner is ComponentActivity) {
                owner.defaultViewModelCreationExtras
            } else {
                fragment.defaultViewModelCreationExtras
            }
        }
        // The Koin scope is taken from the fragment rather than from the owner.
        val koinScope = fragment.getKoinScope()
        return resolveViewModel(
            FocusViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters
        )
    }
}
