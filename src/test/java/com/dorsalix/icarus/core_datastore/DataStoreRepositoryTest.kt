/*
 * Tests DataStoreRepository as dataStoreModule provides it under Robolectric. setUp starts Koin
 * and fetches the repository, and tearDown stops Koin so the next setUp can start it again. Tests
 * write typed values and read them back through the suspend getters and the first value of the
 * flows. They also check that null writes and removeValues delete keys. Each test uses its own key
 * prefix (t_, n_, r_), so no two tests share a key.
 */
package com.dorsalix.icarus.core_datastore

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/**
 * The repository as the program gets it: from dataStoreModule through Koin.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DataStoreRepositoryTest {
    private lateinit var repository: DataStoreRepository

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(dataStoreModule)
        }
        // Fetched after startKoin; the lateinit field throws if it is read before setUp has run.
        repository = KoinJavaComponent.get(DataStoreRepository::class.java)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun keepsAndReturnsEachType() = runBlocking {
        repository.setString("t_string", "pilot@example.com")
        repository.setBoolean("t_boolean", true)
        repository.setLong("t_long", 1_700_000_000_000L)
        repository.setInt("t_int", 7)
        repository.setFloat("t_float", 2.5f)

        assertEquals("pilot@example.com", repository.getString("t_string"))
        assertEquals(true, repository.getBoolean("t_boolean"))
        assertEquals(1_700_000_000_000L, repository.getLong("t_long"))
        assertEquals(7, repository.getInt("t_int"))
        assertEquals(2.5f, repository.getFloat("t_float"))
        // Only the first emission of each flow is checked, and it must already hold the value just
        // set.
        assertEquals("pilot@example.com", repository.getStringFlow("t_string").first())
        assertEquals(7, repository.getIntFlow("t_int").first())
    }

    @Test
    fun nullRemovesTheKey() = runBlocking {
        repository.setString("n_string", "x")
        repository.setBoolean("n_boolean", false)
        repository.setLong("n_long", 1L)
        repository.setInt("n_int", 1)

        // A null write removes the key, so each getter and the string flow then return null rather
        // than a default.
        repository.setString("n_string", null)
        repository.setBoolean("n_boolean", null)
        repository.setLong("n_long", null)
        repository.setInt("n_int", null)

        assertNull(repository.getString("n_string"))
        assertNull(repository.getBoolean("n_boolean"))
        assertNull(repository.getLong("n_long"))
        assertNull(repository.getInt("n_int"))
        assertNull(repository.getStringFlow("n_string").first())
    }

    @Test
    fun removeValuesRemovesOnlyTheTypedKeysGiven() = runBlocking {
        repository.setFloat("r_float", 1f)
        repository.setString("r_string", "kept")
        repository.setBoolean("r_boolean", true)

        // Each key is named together with its PreferenceKeyType; r_string is not listed and keeps
        // its value.
        repository.removeValues(
            listOf(
                KeyTypeData("r_float", PreferenceKeyType.FLOAT),
                KeyTypeData("r_boolean", PreferenceKeyType.BOOLEAN)
            )
        )

        assertNull(repository.getFloat("r_float"))
        assertNull(repository.getBoolean("r_boolean"))
        assertEquals("kept", repository.getString("r_string"))
    }
}
