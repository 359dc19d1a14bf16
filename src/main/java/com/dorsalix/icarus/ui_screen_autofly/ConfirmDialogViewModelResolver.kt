/*
 * Lazily resolves a ConfirmDialogViewModel through Koin: each invoke reads the ViewModelStore of
 * the owner from ownerProducer, picks creation extras, and has Koin return the stored instance or
 * create one.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class ConfirmDialogViewModelResolver(private val fragment: Fragment, private val qualifier: Qualifier?, private val ownerProducer: () -> ViewModelStoreOwner, private val extrasProducer: (() -> CreationExtras?)?, private val parameters: (() -> ParametersHolder)?) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Extras come from extrasProducer when non-null, else from the owner's defaults if it is a
        // ComponentActivity, else from the fragment's defaults.
        val extras = extrasProducer?.invoke() ?: if (owner is ComponentActivity) owner.defaultViewModelCreationExtras else fragment.defaultViewModelCreationExtras
        // The Koin scope is always the fragment's, whichever owner supplies the store.
        val koinScope = fragment.getKoinScope()
        return resolveViewModel(ConfirmDialogViewModel::class, viewModelStore, null, extras, qualifier, koinScope, parameters)
    }
}
