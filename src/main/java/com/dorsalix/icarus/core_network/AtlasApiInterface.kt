/*
 * Fetches raw response bodies from URLs supplied at call time, one as a Call and one by
 * suspending.
 */
package com.dorsalix.icarus.core_network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface AtlasApiInterface {
    @GET()
    fun loadAtlasByKey(@Url url: String): Call<ResponseBody>

    @GET()
    suspend fun getAtlasAssetGeoJSON(@Url url: String): Response<ResponseBody>
}
