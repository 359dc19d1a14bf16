/*
 * Fetches the AutoflySDKRegisterManager from the Koin scope of the component callbacks each time
 * it is invoked.
 */
package com.dorsalix.icarus.ui_screen_share

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class SDKRegisterManagerProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
) : Function0<AutoflySDKRegisterManager> {
        override fun invoke(): AutoflySDKRegisterManager {
                // Koin throws if no definition matches the class and qualifier; the parameters
                // producer is passed through for definitions that take arguments.
                return callbacks.getKoinScope().get(AutoflySDKRegisterManager::class, qualifier, parameters)
        }
}
