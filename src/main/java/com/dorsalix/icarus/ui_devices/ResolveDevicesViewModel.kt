/*
 * Builds a DevicesViewModel through Koin when invoked, so it can serve as a lazy view model
 * factory for a fragment. The store owner and creation extras are produced at call time, not at
 * construction, and the view model's dependencies come from the fragment's Koin scope.
 */
package com.dorsalix.icarus.ui_devices

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class ResolveDevicesViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    override fun invoke(): ViewModel {
        // The owner returned by the producer decides which store holds the view model, and so its
        // lifetime and who shares the same instance.
        val viewModelStore = ownerProducer().viewModelStore
        // Custom extras take priority; without a producer the fragment's default creation extras
        // are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // An existing DevicesViewModel in that store is returned as is; otherwise one is created
        // from the fragment's scope with the given qualifier and parameters.
        return resolveViewModel(
            vmClass = DevicesViewModel::class,
            viewModelStore = viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
