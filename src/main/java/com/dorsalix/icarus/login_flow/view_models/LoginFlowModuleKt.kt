/*
 * Registers the login screens' view models with Koin, where each get() resolves a constructor
 * argument from definitions that other loaded modules must provide.
 */
@file:JvmName("LoginFlowModuleKt")

package com.dorsalix.icarus.login_flow.view_models

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val loginFlowModule = module {
    viewModel {
        SignInViewModel(
            context = get(),
            identityRepository = get(),
            dataStoreRepository = get()
        )
    }
    viewModel {
        SignUpViewModel()
    }
    viewModel {
        ForgotPasswordViewModel(
            context = get(),
            identityRepository = get()
        )
    }
}
