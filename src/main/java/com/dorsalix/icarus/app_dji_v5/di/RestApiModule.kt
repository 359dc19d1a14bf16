/*
 * Registers with Koin the JSON, HTTP and Retrofit objects behind the app's REST, Atlas, flights
 * and elevation services. Each service interface resolves a qualified Retrofit, which in turn
 * resolves a qualified OkHttpClient, the Gson binding and a base URL. The base URL comes from a
 * JVM system property, with a fixed default when the property is unset. Every binding is a
 * factory, so each injection of a service interface builds a new Gson, OkHttpClient and Retrofit
 * rather than sharing one. An Application binding must be resolvable in the same Koin graph.
 */
package com.dorsalix.icarus.app_dji_v5.di

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.Strictness
import com.dorsalix.icarus.core_models.rest.Bounds
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_network.AtlasApiInterface
import com.dorsalix.icarus.core_network.BoundsAdapter
import com.dorsalix.icarus.core_network.FlightsApi
import com.dorsalix.icarus.core_network.GoogleElevationApi
import com.dorsalix.icarus.core_network.MapboxElevationApi
import com.dorsalix.icarus.core_network.MissionActionsAdapter
import com.dorsalix.icarus.core_network.RetrofitClient
import com.dorsalix.icarus.feature_aws.AutoflyIdentityManager
import io.sentry.okhttp.SentryOkHttpEventListener
import io.sentry.okhttp.SentryOkHttpInterceptor
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Each Retrofit qualifier pairs with one HTTP client qualifier. Both elevation Retrofits share
 * ELEVATION_HTTP_CLIENT.
 */
const val API_RETROFIT_CLIENT = "apiRetrofitClient"
const val API_HTTP_CLIENT = "restHttpClient"
const val ATLAS_RETROFIT_CLIENT = "atlasRetrofitClient"
const val ATLAS_HTTP_CLIENT = "atlasHttpClient"
const val FLIGHTS_RETROFIT_CLIENT = "flightsRetrofitClient"
const val FLIGHTS_HTTP_CLIENT = "flightsHttpClient"
const val MAPBOX_ELEVATION_RETROFIT_CLIENT = "mapboxElevationRetrofitClient"
const val GOOGLE_ELEVATION_RETROFIT_CLIENT = "googleElevationRetrofitClient"
const val ELEVATION_HTTP_CLIENT = "elevationHttpClient"

/**
 * The custom adapters take over (de)serialization of Bounds and MissionActionWithParam. LENIENT
 * strictness lets Gson accept JSON that strict parsing would reject.
 */
fun getGson(): Gson {
    return GsonBuilder()
        .registerTypeAdapter(Bounds::class.java, BoundsAdapter())
        .registerTypeAdapter(MissionActionWithParam::class.java, MissionActionsAdapter())
        .setStrictness(Strictness.LENIENT)
        .create()
}

val restApiModule = module {

    factory<Gson> {
        getGson()
    }

    // OkHttp runs application interceptors in the order they are added. The AWS interceptor
    // therefore sees the request before the Sentry interceptor does.
    factory<OkHttpClient>(named(API_HTTP_CLIENT)) {
        RetrofitClient.httpClient(get<Application>())
            .addInterceptor(AutoflyIdentityManager.awsInterceptor())
            .addInterceptor(SentryOkHttpInterceptor())
            .eventListener(SentryOkHttpEventListener())
            .build()
    }
    // The Atlas client adds no interceptors or event listener, so its calls carry no AWS
    // interceptor and no Sentry tracing.
    factory<OkHttpClient>(named(ATLAS_HTTP_CLIENT)) {
        RetrofitClient.httpClient(get<Application>()).build()
    }

    factory<OkHttpClient>(named(FLIGHTS_HTTP_CLIENT)) {
        RetrofitClient.httpClient(get<Application>()).build()
    }

    // Traces calls with Sentry but has no AWS interceptor.
    factory<OkHttpClient>(named(ELEVATION_HTTP_CLIENT)) {
        RetrofitClient.httpClient(get<Application>())
            .addInterceptor(SentryOkHttpInterceptor())
            .eventListener(SentryOkHttpEventListener())
            .build()
    }

    // The unqualified get() resolves its binding from the parameter type. Retrofit rejects a base
    // URL whose path lacks a trailing slash, so an override through the property must keep the
    // final "/".
    factory<Retrofit>(named(API_RETROFIT_CLIENT)) {
        RetrofitClient.retrofit(
            get(named(API_HTTP_CLIENT)),
            get(),
            System.getProperty("autofly.api.url", "https://api.vendor.example/v1/")
        )
    }

    factory<Retrofit>(named(ATLAS_RETROFIT_CLIENT)) {
        RetrofitClient.retrofit(
            get(named(ATLAS_HTTP_CLIENT)),
            get(),
            System.getProperty("autofly.atlas.url", "https://atlas.vendor.example/")
        )
    }

    factory<Retrofit>(named(FLIGHTS_RETROFIT_CLIENT)) {
        RetrofitClient.retrofit(
            get(named(FLIGHTS_HTTP_CLIENT)),
            get(),
            System.getProperty("autofly.flights.url", "https://flights.vendor.example/")
        )
    }

    // Mapbox and Google use the same client qualifier. Because the binding is a factory, each one
    // still receives its own OkHttpClient instance.
    factory<Retrofit>(named(MAPBOX_ELEVATION_RETROFIT_CLIENT)) {
        RetrofitClient.retrofit(
            get(named(ELEVATION_HTTP_CLIENT)),
            get(),
            System.getProperty("autofly.elevation.mapbox.url", "https://api.mapbox.com/")
        )
    }

    factory<Retrofit>(named(GOOGLE_ELEVATION_RETROFIT_CLIENT)) {
        RetrofitClient.retrofit(
            get(named(ELEVATION_HTTP_CLIENT)),
            get(),
            System.getProperty("autofly.elevation.google.url", "https://maps.googleapis.com/")
        )
    }

    // create returns a dynamic proxy that implements the interface's annotated methods over the
    // resolved Retrofit.
    factory<ApiInterface> {
        get<Retrofit>(named(API_RETROFIT_CLIENT)).create(ApiInterface::class.java)
    }

    factory<AtlasApiInterface> {
        get<Retrofit>(named(ATLAS_RETROFIT_CLIENT)).create(AtlasApiInterface::class.java)
    }

    factory<FlightsApi> {
        get<Retrofit>(named(FLIGHTS_RETROFIT_CLIENT)).create(FlightsApi::class.java)
    }

    factory<MapboxElevationApi> {
        get<Retrofit>(named(MAPBOX_ELEVATION_RETROFIT_CLIENT)).create(MapboxElevationApi::class.java)
    }

    factory<GoogleElevationApi> {
        get<Retrofit>(named(GOOGLE_ELEVATION_RETROFIT_CLIENT)).create(GoogleElevationApi::class.java)
    }
}
