/*
 * Turns a Koin lookup for AutoflySDKRegisterManager into a Function0, so callers resolve the
 * manager lazily by invoking it.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflySDKRegisterManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AutoflySDKRegisterManager> {
    override fun invoke(): AutoflySDKRegisterManager {
        // Each invoke asks the scope returned by getKoinScope for these callbacks; whether a new
        // or shared instance comes back depends on how AutoflySDKRegisterManager is declared, and
        // an absent definition throws.
        return callbacks.getKoinScope().get(
            clazz = AutoflySDKRegisterManager::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
