/*
 * Builds a DirectoryPickerViewModel on demand. The store owner and creation extras are produced
 * only when invoke runs, and the ViewModel is resolved through Koin in the fragment's scope.
 */
package com.dorsalix.icarus.ui_media

import org.koin.core.annotation.KoinInternalApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

/**
 * The key is null, so the ViewModel is kept under a default key in the owner's store, and repeated
 * calls with one owner return the same instance. Without an extras producer, the fragment's
 * default extras are used.
 */
@OptIn(KoinInternalApi::class)
class DirectoryPickerViewModelProvider(private val fragment:Fragment,private val qualifier:Qualifier?,private val ownerProducer:()->ViewModelStoreOwner,private val extrasProducer:(()->CreationExtras)?,private val parameters:(()->ParametersHolder)?):Function0<DirectoryPickerViewModel> { override fun invoke():DirectoryPickerViewModel{ val owner=ownerProducer.invoke(); return resolveViewModel(DirectoryPickerViewModel::class,owner.viewModelStore,null,extrasProducer?.invoke()?:fragment.defaultViewModelCreationExtras,qualifier,fragment.getKoinScope(),parameters) }
}
