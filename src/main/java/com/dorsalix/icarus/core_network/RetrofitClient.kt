/*
 * Builds the OkHttp client and Retrofit instance for network calls. httpClient returns an unbuilt
 * builder carrying the timeout interceptor, plus Chucker in debug. The caller builds it and passes
 * it to retrofit, which adds the Gson converter and base URL. createWebService then turns that
 * Retrofit into a service implementation. Per-request timeouts travel as headers that the
 * interceptor reads and removes. isDebug must be set before httpClient is called, because it is
 * read only at that point.
 */
package com.dorsalix.icarus.core_network

import android.app.Application
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Header names a request can carry to override a timeout for that call only; each value is
     * whole seconds.
     */
    const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
    const val READ_TIMEOUT = "READ_TIMEOUT"
    const val WRITE_TIMEOUT = "WRITE_TIMEOUT"

    private const val DEFAULT_CONNECT_TIMEOUT = 20L
    const val SKYCHARGE_CONNECT_TIMEOUT = 30L

    var isDebug: Boolean = false

    // Per-request timeouts (in seconds) can be overridden through the timeout headers,
    // which are stripped before the request is sent.
    private fun getTimeoutInterceptor(): Interceptor = Interceptor { chain ->
        val request: Request = chain.request()
        // The chain reports milliseconds, and integer division truncates to seconds, so 20000 ms
        // becomes 20 and 1500 ms becomes 1.
        var connectTimeout: Int = chain.connectTimeoutMillis() / 1000
        var readTimeout: Int = chain.readTimeoutMillis() / 1000
        var writeTimeout: Int = chain.writeTimeoutMillis() / 1000

        val connectNew = request.header(CONNECT_TIMEOUT) ?: ""
        val readNew = request.header(READ_TIMEOUT) ?: ""
        val writeNew = request.header(WRITE_TIMEOUT) ?: ""

        if (connectNew.isNotEmpty()) {
            // The header text is parsed as whole seconds, so a CONNECT_TIMEOUT of "30" gives 30 s
            // for this request.
            connectTimeout = connectNew.toInt()
        }

        if (readNew.isNotEmpty()) {
            readTimeout = readNew.toInt()
        }

        if (writeNew.isNotEmpty()) {
            writeTimeout = writeNew.toInt()
        }

        val reqBuilder: Request.Builder = request.newBuilder()

        // Strips the override headers so they are not sent to the server.
        reqBuilder.removeHeader(CONNECT_TIMEOUT)
        reqBuilder.removeHeader(READ_TIMEOUT)
        reqBuilder.removeHeader(WRITE_TIMEOUT)

        // These chain timeouts apply only to this proceed call; the client-wide values stay
        // unchanged.
        chain.withConnectTimeout(connectTimeout, TimeUnit.SECONDS)
            .withReadTimeout(readTimeout, TimeUnit.SECONDS)
            .withWriteTimeout(writeTimeout, TimeUnit.SECONDS)
            .proceed(reqBuilder.build())
    }

    /**
     * Reified T lets the Retrofit service interface class be taken from the call site's type
     * argument.
     */
    inline fun <reified T> createWebService(retrofit: Retrofit): T =
        retrofit.create(T::class.java)

    fun retrofit(client: OkHttpClient, gson: Gson, baseUrl: String): Retrofit =
        Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(baseUrl)
            .build()

    /**
     * The read timeout also defaults to DEFAULT_CONNECT_TIMEOUT, so both are 20 s unless given.
     */
    fun httpClient(
        context: Application,
        connectTimeout: Long = DEFAULT_CONNECT_TIMEOUT,
        readTimeout: Long = DEFAULT_CONNECT_TIMEOUT
    ): OkHttpClient.Builder =
        OkHttpClient.Builder().apply {
            // The timeout interceptor is always added; Chucker only when isDebug is true at build time.
            addInterceptor(getTimeoutInterceptor())
            if (isDebug) {
                addInterceptor(
                    ChuckerInterceptor.Builder(context)
                        .build()
                )
            }
            // These client-wide values are what the interceptor reads from the chain when no
            // override header is present.
            connectTimeout(connectTimeout, TimeUnit.SECONDS)
            readTimeout(readTimeout, TimeUnit.SECONDS)
        }
}
