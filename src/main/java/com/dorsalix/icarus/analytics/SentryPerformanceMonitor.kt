/*
 * Wraps blocks of work in Sentry child spans when SentryConfig.needLogging is set, and otherwise
 * just runs them. The core is trace for suspending blocks and traceSync for plain ones. The domain
 * helpers build an operation name and a small data map, log through Timber, then delegate to one
 * of these. A span is created only as a child of the span currently on the Sentry scope, so a
 * transaction must already be active, for example one from startTransaction with scope binding;
 * otherwise blocks still run but nothing is recorded.
 */
package com.dorsalix.icarus.analytics

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SpanStatus
import io.sentry.TransactionOptions
import timber.log.Timber

/**
 * Sentry Performance Monitoring utilities
 * Provides easy-to-use methods for tracking performance metrics
 */
object SentryPerformanceMonitor {

    /**
     * Tag for the Timber debug lines that every domain helper writes before running its block.
     */
    private const val TAG = "SentryPerformance"

    /**
     * Trace a suspending operation with automatic error handling
     */
    suspend fun <T> trace(
        operation: String,
        description: String? = null,
        data: Map<String, Any?>? = null,
        block: suspend () -> T
    ): T {
        // With logging off, the block runs directly: no span, no data and no Sentry call.
        if (!SentryConfig.needLogging) {
            return block()
        }

        val parentSpan = Sentry.getSpan()
        // With no active scope span, span is null and every later span?. call does nothing, but
        // the block still runs and its result or exception passes through unchanged.
        val span = parentSpan?.startChild(operation, description)

        // Entries are copied one by one with setData, and null values are passed on as they are.
        data?.forEach { (key, value) ->
            span?.setData(key, value)
        }

        return try {
            val result = block()
            span?.status = SpanStatus.OK
            result
        } catch (e: Exception) {
            span?.status = SpanStatus.INTERNAL_ERROR
            span?.throwable = e
            // Rethrowing keeps tracing transparent: callers see the same exception they would
            // without tracing.
            throw e
        } finally {
            // Running finish in finally closes the span on success, on caught exceptions and on
            // other throwables that skip the catch.
            span?.finish()
        }
    }

    /**
     * Trace a synchronous operation
     */
    fun <T> traceSync(
        operation: String,
        description: String? = null,
        data: Map<String, Any?>? = null,
        block: () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        // Same flow as trace, but for non-suspending blocks.
        val parentSpan = Sentry.getSpan()
        val span = parentSpan?.startChild(operation, description)

        data?.forEach { (key, value) ->
            span?.setData(key, value)
        }

        return try {
            val result = block()
            span?.status = SpanStatus.OK
            result
        } catch (e: Exception) {
            span?.status = SpanStatus.INTERNAL_ERROR
            span?.throwable = e
            throw e
        } finally {
            span?.finish()
        }
    }

    /**
     * Start a new transaction manually
     */
    fun startTransaction(
        name: String,
        operation: String,
        bindToScope: Boolean = true
    ) {
        if (!SentryConfig.needLogging) {
            return
        }

        // With bindToScope false, the new transaction is not placed on the scope, so later trace
        // calls will not find it as their parent.
        val options = TransactionOptions().apply {
            isBindToScope = bindToScope
        }

        // The returned transaction is not kept by this object.
        Sentry.startTransaction(name, operation, options)
    }

    /**
     * Track database operations
     */
    suspend fun <T> traceDatabaseQuery(
        queryName: String,
        tableName: String? = null,
        block: suspend () -> T
    ): T {
        // Checking here as well as in trace also skips the Timber log and map building when
        // logging is off.
        if (!SentryConfig.needLogging) {
            return block()
        }

        // Example: queryName "loadMissions" with table "missions" gives op "db.query", description
        // "loadMissions" and data {table=missions}. A null table passes null data.
        return trace("db.query", queryName, tableName?.let { mapOf("table" to it) }) {
            Timber.tag(TAG).d("DB Query: $queryName")
            block()
        }
    }

    /**
     * Track mission operations
     */
    suspend fun <T> traceMissionOperation(
        operationType: String,
        missionId: String? = null,
        waypointCount: Int? = null,
        block: suspend () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        // Only non-null arguments become entries. For example, missionId "m1" with no waypoint
        // count gives {mission_id=m1}.
        val data = buildMap<String, Any> {
            missionId?.let { put("mission_id", it) }
            waypointCount?.let { put("waypoint_count", it) }
        }

        // For example, operationType "upload" gives op "mission.upload" with description "Mission
        // upload".
        return trace("mission.$operationType", "Mission $operationType", data) {
            Timber.tag(TAG).d("Mission $operationType: id=$missionId, waypoints=$waypointCount")
            block()
        }
    }

    /**
     * Track streaming operations
     */
    fun <T> traceStreamingOperation(
        operationType: String,
        codec: String? = null,
        resolution: String? = null,
        block: () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        val data = buildMap<String, Any> {
            codec?.let { put("codec", it) }
            resolution?.let { put("resolution", it) }
        }

        // Uses traceSync because this block is not suspending.
        return traceSync("streaming.$operationType", "Streaming $operationType", data) {
            Timber.tag(TAG).d("Streaming $operationType: codec=$codec, resolution=$resolution")
            block()
        }
    }

    /**
     * Track file operations
     */
    suspend fun <T> traceFileTransfer(
        transferType: String,
        fileName: String? = null,
        fileSize: Long? = null,
        block: suspend () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        val data = buildMap<String, Any> {
            fileName?.let { put("file_name", it) }
            // The size is stored as a Long under file_size_bytes.
            fileSize?.let { put("file_size_bytes", it) }
        }

        return trace("file.$transferType", "File $transferType", data) {
            Timber.tag(TAG).d("File $transferType: name=$fileName, size=$fileSize bytes")
            block()
        }
    }

    /**
     * Track API calls
     */
    suspend fun <T> traceApiCall(
        endpoint: String,
        method: String = "GET",
        block: suspend () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        // Example: endpoint "/missions" with method "POST" gives description "POST /missions" and
        // data {http.method=POST, http.url=/missions}.
        return trace("http.client", "$method $endpoint", mapOf("http.method" to method, "http.url" to endpoint)) {
            Timber.tag(TAG).d("API Call: $method $endpoint")
            block()
        }
    }

    /**
     * Track DJI SDK operations
     */
    suspend fun <T> traceDJIOperation(
        operationType: String,
        component: String? = null,
        block: suspend () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        // The component is added only when given. Otherwise the data map is null.
        return trace("dji.$operationType", "DJI $operationType", component?.let { mapOf("component" to it) }) {
            Timber.tag(TAG).d("DJI $operationType: component=$component")
            block()
        }
    }

    /**
     * Track AWS operations
     */
    suspend fun <T> traceAWSOperation(
        service: String,
        operation: String,
        resourceName: String? = null,
        block: suspend () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        val data = buildMap<String, Any> {
            put("service", service)
            put("operation", operation)
            resourceName?.let { put("resource", it) }
        }

        // The op is grouped per service, so service "S3" with operation "putObject" gives op
        // "aws.S3" and description "S3 putObject". The log line prints "null" when there is no
        // resource, even though the data map omits it.
        return trace("aws.$service", "$service $operation", data) {
            Timber.tag(TAG).d("AWS $service: $operation on $resourceName")
            block()
        }
    }

    /**
     * Track KML parsing
     */
    suspend fun <T> traceKMLParsing(
        fileName: String,
        fileSize: Long? = null,
        block: suspend () -> T
    ): T {
        if (!SentryConfig.needLogging) {
            return block()
        }

        val data = buildMap<String, Any> {
            put("file_name", fileName)
            fileSize?.let { put("file_size_bytes", it) }
        }

        // Fixed op name under the mission prefix, whatever the file.
        return trace("mission.parse.kml", "Parse KML file", data) {
            Timber.tag(TAG).d("KML Parse: $fileName, size=$fileSize bytes")
            block()
        }
    }

    /**
     * Add performance breadcrumb
     */
    fun addPerformanceBreadcrumb(
        message: String,
        category: String,
        data: Map<String, Any?>? = null
    ) {
        // Breadcrumbs go to the scope directly, so they do not need an active span or transaction.
        if (!SentryConfig.needLogging) return

        val breadcrumb = Breadcrumb().apply {
            this.message = message
            this.category = category
            this.level = SentryLevel.INFO
            // Null values are passed through to the breadcrumb data unchanged.
            data?.forEach { (key, value) ->
                setData(key, value)
            }
        }

        Sentry.addBreadcrumb(breadcrumb)
    }
}
