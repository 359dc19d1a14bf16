/*
 * Registers both confirm-dialog view models in a Koin module so dialogs can obtain them by
 * injection.
 */
package com.dorsalix.icarus.ui_dialogs

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val dialogsModule = module {
    viewModel { ConfirmDialogSliderViewModel() }
    viewModel { ConfirmDialogViewModel() }
}
