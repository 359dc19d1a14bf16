/*
 * Supplies MediaSelectionViewModel through Koin, resolving it in the ViewModelStore of whatever
 * owner the given producer returns rather than always the fragment's own. It implements Function0
 * so it can be passed anywhere a factory lambda is expected, such as to lazy.
 */
package com.dorsalix.icarus.ui_media

import org.koin.core.annotation.KoinInternalApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

/**
 * resolveViewModel is marked as internal Koin API, so using it requires this opt-in.
 */
@OptIn(KoinInternalApi::class)
class MediaSelectionViewModelProducer(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : Function0<MediaSelectionViewModel> {

    /**
     * The store returns an existing instance when one is present, so repeated calls for the same
     * owner yield the same view model.
     */
    override fun invoke(): MediaSelectionViewModel {
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // Falls back to the fragment's default creation extras when no extras producer is given.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // Passes null as the key, so the store entry is not named explicitly. The fragment's Koin
        // scope is used for injection.
        return resolveViewModel(
            MediaSelectionViewModel::class,
            store,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
