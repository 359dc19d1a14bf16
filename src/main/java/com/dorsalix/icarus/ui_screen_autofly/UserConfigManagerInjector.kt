/*
 * Resolves a UserConfigManager from the Koin scope of a ComponentCallbacks holder on each call,
 * letting callers defer the lookup.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UserConfigManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<UserConfigManager> {
    /**
     * Any failure in Koin resolution propagates to the caller unhandled.
     */
    override fun invoke(): UserConfigManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = UserConfigManager::class)
}
