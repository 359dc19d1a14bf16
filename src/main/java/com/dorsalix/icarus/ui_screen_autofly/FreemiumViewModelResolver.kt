/*
 * Lazily resolves a FreemiumViewModel through Koin: each invoke takes the ViewModelStore of the
 * owner from ownerProducer, picks creation extras, and has Koin return the instance held there or
 * create one.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.dorsalix.icarus.ui_freemium.FreemiumViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class FreemiumViewModelResolver(private val fragment: Fragment, private val qualifier: Qualifier?, private val ownerProducer: () -> ViewModelStoreOwner, private val extrasProducer: (() -> CreationExtras?)?, private val parameters: (() -> ParametersHolder)?) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Extras come from extrasProducer when non-null, else from the owner's defaults for a
        // ComponentActivity, else from the fragment's defaults.
        val extras = extrasProducer?.invoke() ?: if (owner is ComponentActivity) owner.defaultViewModelCreationExtras else fragment.defaultViewModelCreationExtras
        val koinScope = fragment.getKoinScope()
        return resolveViewModel(FreemiumViewModel::class, viewModelStore, null, extras, qualifier, koinScope, parameters)
    }
}
