package com.dorsalix.icarus.analytics.di

import com.dorsalix.icarus.analytics.SentryContextManager
import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.core_database.util.AppDatabaseStateProvider
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import org.koin.dsl.module

/**
 * Koin module for the analytics feature.
 *
 * Provides the singleton Sentry context manager and Mixpanel tracker.
 */
val analyticsModule = module {
    single { SentryContextManager(get<DataStoreRepository>(), get<AppDatabaseStateProvider>()) }
    // Single instance so events buffered before initialize() are replayed by the same tracker;
    // get() resolves the Application.
    single { MixpanelAnalyticsTracker(get()) }
}
