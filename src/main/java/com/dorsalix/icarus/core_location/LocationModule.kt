/*
 * Registers the location classes with Koin: one shared provider instance, with a new use case and
 * manager built per request.
 */
package com.dorsalix.icarus.core_location

import org.koin.dsl.module

val locationModule = module(createdAtStart = false) {
    single { AutoflyUserLocationProvider(get()) }
    factory { PublishUserLocationUseCase(get(), get(), get()) }
    factory {
        AutoflyUserLocationManager(
            get(),
            get(),
            get(),
            get()
        )
    }
}
