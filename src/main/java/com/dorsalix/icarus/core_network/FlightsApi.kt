/*
 * Fetches a JSON object from a path given by the caller, which Retrofit inserts without
 * URL-encoding.
 */
package com.dorsalix.icarus.core_network

import com.google.gson.JsonObject
import retrofit2.http.GET
import retrofit2.http.Path

interface FlightsApi {
    @GET("{path}")
    suspend fun getLog(@Path("path", encoded = true) path: String): JsonObject
}
