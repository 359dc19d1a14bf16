/*
 * Obtains the AutoflyStreamingViewModel via Koin from the ViewModelStore of the owner returned by
 * ownerProducer, so with an activity owner the instance outlives the fragment and is shared with
 * sibling fragments.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.dorsalix.icarus.core_streaming.AutoflyStreamingViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

internal class StreamingViewModelProvider(
        private val fragment: Fragment,
        private val qualifier: Qualifier?,
        private val ownerProducer: () -> ViewModelStoreOwner,
        private val extrasProducer: (() -> CreationExtras)?,
        private val parameters: (() -> ParametersHolder)?
) : Function0<AutoflyStreamingViewModel> {
        override fun invoke(): AutoflyStreamingViewModel {
                // The owner is produced anew on each call, so the store that is used follows
                // whatever the producer returns at that moment.
                val storeOwner = ownerProducer()
                // Without an extras producer, a ComponentActivity owner supplies its default
                // extras; otherwise the fragment's defaults are used.
                val extras = extrasProducer?.invoke() ?:
                if (storeOwner is ComponentActivity) storeOwner.defaultViewModelCreationExtras
                else fragment.defaultViewModelCreationExtras
                return resolveViewModel(
                        AutoflyStreamingViewModel::class,
                        storeOwner.viewModelStore,
                        null,
                        extras,
                        qualifier,
                        fragment.getKoinScope(),
                        parameters
                )
        }
}
