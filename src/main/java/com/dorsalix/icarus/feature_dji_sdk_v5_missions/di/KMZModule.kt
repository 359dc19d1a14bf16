/*
 * Registers one shared KMZManager, built from the Koin-provided Application, in kmzModule.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.di

import android.app.Application
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMZManager
import org.koin.dsl.module

val kmzModule = module {
	single { KMZManager(get<Application>()) }
}
