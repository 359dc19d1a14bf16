/*
 * Obtains DrawerSliderViewModel for the fragment by resolving it in the owner's ViewModelStore
 * through Koin, so repeated calls against the same store return one instance until that store is
 * cleared.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.dorsalix.icarus.ui_drawer.DrawerSliderViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class DrawerSliderViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> DrawerSliderViewModel {

    override fun invoke(): DrawerSliderViewModel {

        // ownerProducer runs on every invoke, and extras default to the owner's only when it is a
        // ComponentActivity; any other owner falls back to the fragment's extras.
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Fall back to the owner's default extras, then to the fragment's
        val extras = (extrasProducer?.invoke()) ?: when (owner) {
            is ComponentActivity -> owner.defaultViewModelCreationExtras
            else -> fragment.defaultViewModelCreationExtras
        }

        // A null key leaves the store key to resolveViewModel, and the qualifier and parameters
        // reach the Koin definition only when a new instance must be created.
        return resolveViewModel(
            DrawerSliderViewModel::class,
            viewModelStore,
            key = null,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters,
        )
    }
}
