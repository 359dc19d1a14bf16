/*
 * Registers the app's local database layer with Koin dependency injection. One database instance
 * is built from the Android application and kept as a singleton. Each DAO singleton is taken from
 * that shared instance, and each use-case singleton gets its dependency by type-based lookup.
 * Definitions declared with single are built lazily on first request and then reused, while the
 * state provider is built fresh on every request. If a requested type has no matching binding in
 * any loaded module, the failure happens when that type is resolved, not when the module is
 * declared.
 */
package com.dorsalix.icarus.core_database

import com.dorsalix.icarus.core_database.use_case.AtlasUseCase
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.ElevationUseCase
import com.dorsalix.icarus.core_database.use_case.FlightInfoUseCase
import com.dorsalix.icarus.core_database.use_case.FlightJobUseCase
import com.dorsalix.icarus.core_database.use_case.FlightLogUseCase
import com.dorsalix.icarus.core_database.use_case.FlightPathRouteHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_database.use_case.LastFlightUseCase
import com.dorsalix.icarus.core_database.use_case.LibraryItemUseCase
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_database.use_case.MediaSyncUseCase
import com.dorsalix.icarus.core_database.use_case.MissionHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.MissionTemplatesDbUseCase
import com.dorsalix.icarus.core_database.use_case.MissionsDbUseCase
import com.dorsalix.icarus.core_database.use_case.TeamsDBUseCase
import com.dorsalix.icarus.core_database.util.AppDatabaseStateProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val databaseModule = module {
	// This is the only definition built straight from the application context, and every DAO below
	// is fetched from this one instance, so they all share it.
	single {
		AppDatabase.provideDatabase(androidApplication())
	}
	// Each DAO is bound to its own type so that get() calls asking for that type find it. The
	// provider functions below only forward to the matching AppDatabase accessor.
	single<DevicesDao> {
		provideDevicesDao(get())
	}
	single<MediaSyncDao> {
		provideMediaSyncDao(get())
	}
	single<MissionsDao> {
		provideMissionsDao(get())
	}
	single<MissionTemplatesDao> {
		provideMissionTemplatesDao(get())
	}
	
	single<AtlasAssetsDao> {
		provideAtlasAssetsDao(get())
	}
	
	single<FlightInfoDao> {
		provideFlightInfoDao(get())
	}
	single<TeamsDao> {
		provideTeamsDao(get())
	}
	single<FlightTaskDao> {
		provideFlightTasksDao(get())
	}
	single<FlightJobDao> {
		provideFlightJobsDao(get())
	}
	single<MediaMetadataDao> {
		provideMediaMetadataDao(get())
	}
	
	single<LastFlightDao> {
		provideLastFlightInfoDao(get())
	}
	single<FlightRecordFrameDao> {
		provideFlightRecordFramesDao(get())
	}
	
	single<AutoflyFlightLogsDao> {
		provideAutoflyFlightLogsDao(get())
	}
	single<MissionHistoryDao> {
		provideMissionHistoryDao(get())
	}
	single<LibraryItemDao> {
		provideLibraryItemDao(get())
	}
	
	single<FlightPathRouteHistoryDao> {
		provideFlightPathHistoryDao(get())
	}
	
	single<FlightLogDao> {
		provideFlightLogDao(get())
	}
	
	single<ElevationDao> {
		provideElevationDao(get())
	}
	
	// Each use case passes one untyped get(), so Koin infers the wanted type from the constructor
	// parameter. Changing that parameter's type changes which binding is looked up.
	single<TeamsDBUseCase> {
		TeamsDBUseCase(get())
	}
	single<FlightTasksUseCase> {
		FlightTasksUseCase(get())
	}
	single<FlightJobUseCase> {
		FlightJobUseCase(get())
	}
	single<MediaMetadataUseCase> {
		MediaMetadataUseCase(get())
	}
	
	single<FlightInfoUseCase> {
		FlightInfoUseCase(get())
	}
	
	single<AtlasUseCase> {
		AtlasUseCase(get())
	}
	
	single<LastFlightUseCase> {
		LastFlightUseCase(get())
	}
	single<FlightRecordFramesUseCase> {
		FlightRecordFramesUseCase(get())
	}
	
	single<AutoflyFlightLogsUseCase> {
		AutoflyFlightLogsUseCase(get())
	}
	
	single<MediaSyncUseCase> {
		MediaSyncUseCase(get())
	}
	single<MissionHistoryUseCase> {
		MissionHistoryUseCase(get())
	}
	single<LibraryItemUseCase> {
		LibraryItemUseCase(get())
	}
	single<FlightPathRouteHistoryUseCase> {
		FlightPathRouteHistoryUseCase(get())
	}
	single<MissionsDbUseCase> {
		MissionsDbUseCase(get())
	}
	single<MissionTemplatesDbUseCase> {
		MissionTemplatesDbUseCase(get())
	}
	single<FlightLogUseCase> {
		FlightLogUseCase(get())
	}
	single<ElevationUseCase> {
		ElevationUseCase(get())
	}
	
	// Unlike single, factory makes a new provider for every request, but the objects it receives
	// through get() are still whatever single instances match their types. Each of the twelve
	// get() calls is matched by the type of the constructor parameter in that position, not by the
	// order of the definitions in this module.
	factory {
		AppDatabaseStateProvider(
			androidApplication(),
			get(), get(), get(), get(), get(),
			get(), get(), get(), get(), get(),
			get(), get()
		)
	}
}

/**
 * These helpers are private to this file, and each one returns the DAO from the database passed
 * in. The module always passes them the singleton defined above.
 */
private fun provideDevicesDao(appDatabase: AppDatabase): DevicesDao {
	return appDatabase.devicesDao()
}

private fun provideMediaSyncDao(appDatabase: AppDatabase): MediaSyncDao {
	return appDatabase.mediaSyncDao()
}

private fun provideMissionsDao(appDatabase: AppDatabase): MissionsDao {
	return appDatabase.missionsDao()
}

private fun provideMissionTemplatesDao(appDatabase: AppDatabase): MissionTemplatesDao {
	return appDatabase.missionTemplatesDao()
}

private fun provideAtlasAssetsDao(appDatabase: AppDatabase): AtlasAssetsDao {
	return appDatabase.atlasAssetsDao()
}

private fun provideFlightInfoDao(appDatabase: AppDatabase): FlightInfoDao {
	return appDatabase.flightInfoDao()
}

private fun provideTeamsDao(appDatabase: AppDatabase): TeamsDao {
	return appDatabase.teamsDao()
}

private fun provideFlightTasksDao(appDatabase: AppDatabase): FlightTaskDao {
	return appDatabase.flightTasksDao()
}

private fun provideFlightJobsDao(appDatabase: AppDatabase): FlightJobDao {
	return appDatabase.flightJobsDao()
}

private fun provideMediaMetadataDao(appDatabase: AppDatabase): MediaMetadataDao {
	return appDatabase.mediaMetadataDao()
}

private fun provideLastFlightInfoDao(appDatabase: AppDatabase): LastFlightDao {
	return appDatabase.lastFlightDao()
}

private fun provideFlightRecordFramesDao(appDatabase: AppDatabase): FlightRecordFrameDao {
	return appDatabase.flightRecordsDao()
}

private fun provideAutoflyFlightLogsDao(appDatabase: AppDatabase): AutoflyFlightLogsDao {
	return appDatabase.autoflyFlightLogsDao()
}

private fun provideMissionHistoryDao(appDatabase: AppDatabase): MissionHistoryDao {
	return appDatabase.missionHistoryDao()
}

private fun provideLibraryItemDao(appDatabase: AppDatabase): LibraryItemDao {
	return appDatabase.libraryItemDao()
}

private fun provideFlightPathHistoryDao(appDatabase: AppDatabase): FlightPathRouteHistoryDao {
	return appDatabase.flightPathHistoryDao()
}


/**
 * Like the other providers, this one keeps no cache of its own; the reuse comes from the single
 * definition that calls it.
 */
private fun provideFlightLogDao(appDatabase: AppDatabase): FlightLogDao {
	return appDatabase.flightLogDao()
}

private fun provideElevationDao(appDatabase: AppDatabase): ElevationDao {
	return appDatabase.elevationDao()
}
