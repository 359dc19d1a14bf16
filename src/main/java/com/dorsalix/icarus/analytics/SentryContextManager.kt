/*
 * Attaches the signed-in user and a snapshot of database table state to Sentry, so that later
 * error reports carry them. The public update methods run their work on a private IO coroutine
 * scope and return at once, while clearUserContext runs on the caller's thread. Every public
 * method and both private helpers return early when SentryConfig.needLogging is false.
 * initializeContext sets the user first and then adds the database breadcrumb, and each update
 * method redoes only one of those two steps.
 */
package com.dorsalix.icarus.analytics

import com.google.gson.Gson
import com.dorsalix.icarus.core_database.util.AppDatabaseStateProvider
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.User
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.protocol.User as SentryUser
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class SentryContextManager(private val dataStoreRepository: DataStoreRepository,
    private val dbStateProvider: AppDatabaseStateProvider) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later update calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    /**
     * Initialize Sentry context with user and database state
     */
    fun initializeContext() {
        if (!SentryConfig.needLogging) return
        // The empty handler discards any throwable that escapes the try below, which only catches
        // Exception.
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            try {
                // The user and breadcrumb are attached 3000 ms after the call, not when
                // initializeContext returns.
                delay(3000)
                setUserContext()
                addDatabaseStateBreadcrumb()
                Timber.tag(TAG).d("Sentry context initialized successfully")
            } catch (e: Exception) {
                Timber.tag(TAG).e("Failed to initialize Sentry context: ${e.message}")
            }
        }
    }

    /**
     * Update Sentry user context
     */
    fun updateUserContext() {
        if (!SentryConfig.needLogging) return
        scope.launch {
            try {
                setUserContext()
            } catch (e: Exception) {
                Timber.tag(TAG).e("Failed to update user context: ${e.message}")
            }
        }
    }

    /**
     * Update database state breadcrumb
     */
    fun updateDatabaseState() {
        if (!SentryConfig.needLogging) return
        scope.launch {
            try {
                addDatabaseStateBreadcrumb()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to update database state")
            }
        }
    }

    private suspend fun setUserContext() {
        if (!SentryConfig.needLogging) return
        try {
            // Reads the stored user as a JSON string; Gson returns null for null input, and then
            // the let below skips it.
            val userJson = dataStoreRepository.getString("current_user")
            val currentUser = gson.fromJson(userJson, User::class.java)
            // Sentry's user changes only when a user was parsed; otherwise the previous user stays
            // set. Team and company ids go into the user's extra map, and a missing id becomes an
            // empty string.
            currentUser?.let { user ->
                val sentryUser = SentryUser().apply {
                    id = user.id
                    email = user.email
                    username = user.username
                    // Add team and company information if available
                    user.activeTeamAndCompany?.let { activeTeamAndCompany ->
                        unknown = mutableMapOf(
                            "teamId" to (activeTeamAndCompany.teamId ?: ""),
                            "companyId" to (activeTeamAndCompany.companyId ?: "")
                        )
                    }
                }

                Sentry.setUser(sentryUser)
                Timber.tag(TAG).d("User context set: user = ${user.email}")
            }
        } catch (e: Throwable) {
            // Catching Throwable means bad JSON, such as a JsonSyntaxException, is logged here and
            // never reaches the callers' catch blocks.
            Timber.tag(TAG).e("Failed to set user context: ${e.message}")
        }
    }

    private suspend fun addDatabaseStateBreadcrumb() {
        if (!SentryConfig.needLogging) return
        try {
            // Each map entry becomes one data field on the breadcrumb under the same key.
            val dbState = dbStateProvider.getDatabaseTablesState()

            val breadcrumb = Breadcrumb().apply {
                category = "database.state"
                message = "Database state snapshot"
                level = SentryLevel.INFO
                dbState.forEach { (key, value) ->
                    setData(key, value)
                }
            }
            Timber.tag(TAG).d("Database state breadcrumb added: $dbState")
            // A breadcrumb is not sent on its own; Sentry attaches it to events captured after
            // this point.
            Sentry.addBreadcrumb(breadcrumb)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to add database state breadcrumb")
        }
    }

    /**
     * Clear user context
     */
    fun clearUserContext() {
        if (!SentryConfig.needLogging) return
        // Only removes the user from later events; breadcrumbs already added remain.
        Sentry.setUser(null)
        Timber.tag(TAG).d("User context cleared")
    }

    companion object {
        private const val TAG = "SentryContextManager"
    }
}
