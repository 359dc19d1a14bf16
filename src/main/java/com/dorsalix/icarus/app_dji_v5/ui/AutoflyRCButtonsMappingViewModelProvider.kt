/*
 * Produces the AutoflyRCButtonsMappingViewModel for a fragment through Koin. The view model is
 * stored in whichever ViewModelStoreOwner the owner producer returns, so that choice controls
 * sharing: an owner whose store already holds the view model gets the same instance back. The Koin
 * scope always comes from the fragment itself.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.dorsalix.icarus.core_sdk_architecture.AutoflyRCButtonsMappingViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyRCButtonsMappingViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?,
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The owner is fetched on each call rather than at construction, so a producer that needs
        // an attached fragment works as long as invoke runs after attachment.
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Without explicit extras, use the owning activity's defaults, else the fragment's
        val extras = extrasProducer?.invoke()
            ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras
            ?: fragment.defaultViewModelCreationExtras
        // The scope comes from the fragment even when the store belongs to another owner, so
        // definitions and parameters resolve against the fragment's scope.
        val koinScope = fragment.getKoinScope()
        return resolveViewModel(
            AutoflyRCButtonsMappingViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters,
        )
    }
}
