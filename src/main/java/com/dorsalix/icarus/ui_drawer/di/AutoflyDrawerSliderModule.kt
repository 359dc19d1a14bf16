/*
 * Registers a Koin view-model factory for DrawerSliderViewModel: the first dependency must be
 * bound, while the other three resolve to null when unbound.
 */
package com.dorsalix.icarus.ui_drawer.di

import com.dorsalix.icarus.ui_drawer.DrawerSliderViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val drawerSliderModule = module {
    viewModel {
        DrawerSliderViewModel(
            get(),
            getOrNull(),
            getOrNull(),
            getOrNull()
        )
    }
}
