/*
 * Signs each outgoing OkHttp request with AWS Signature Version 4 and reports unauthorized
 * replies. intercept sends the request through sign, which copies the URL, query and body into an
 * AWS request, signs it, and copies the resulting headers back onto a rebuilt OkHttp request. A
 * 401 response, or a failure that shouldTriggerTokenRefresh accepts, emits on a shared flow and
 * sets the identity manager's refresh flag.
 */
package com.dorsalix.icarus.feature_aws

import com.amazonaws.DefaultRequest
import com.amazonaws.auth.AWS4Signer
import com.amazonaws.http.HttpMethodName
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

class AutoflyAWSInterceptor(
    private val serviceName: String,
    private val region: String
) : Interceptor {
    companion object {
        /**
         * Every interceptor instance shares this flow. With no replay, errors emitted while nobody
         * collects are lost. The single buffer slot lets tryEmit succeed without suspending while
         * one value waits for a collector.
         */
        private val _unAuthorizedErrorFlow: MutableSharedFlow<Throwable> =
            MutableSharedFlow(replay = 0, extraBufferCapacity = 1)
        val unAuthorizedErrorFlow: SharedFlow<Throwable> = _unAuthorizedErrorFlow.asSharedFlow()
    }

    /**
     * Built on the first sign call from the constructor's service and region, then reused for
     * every later request.
     */
    private val signer by lazy {
        AWS4Signer().apply {
            setServiceName(serviceName)
            setRegionName(region)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val response = chain.proceed(sign(chain.request()))
            // The message check ignores case, so a status message of "Unauthorized" counts even
            // when the code is not 401.
            if (response.code == 401 || response.message.lowercase().contains("unauthorized")) {
                _unAuthorizedErrorFlow.tryEmit(Throwable("Unauthorized request"))
                AutoflyIdentityManager.needRefreshSession = true
            }
            return response
        } catch (e: Exception) {
            if (shouldTriggerTokenRefresh(e)) {
                _unAuthorizedErrorFlow.tryEmit(e)
                AutoflyIdentityManager.needRefreshSession = true
            }
            // Network failures are rethrown unchanged so the call fails as an I/O error.
            if (e is IOException) throw e
            // Any other exception, including one from an unknown HTTP method in sign(), becomes a
            // synthetic 400 response, so callers never see the throw.
            Response.Builder()
                .code(400)
                .message(e.message ?: "Error happened")
                .request(chain.request())
                .protocol(Protocol.HTTP_2)
                .body("Error happened".toResponseBody())
                .build()
        }
    }

    private fun sign(request: Request): Request {
        // The trailing-slash URL is both signed and sent, so the signed path matches the path that
        // goes out.
        val url = canonicalized(request.url)
        val awsRequest = DefaultRequest<Any>(serviceName).apply {
            endpoint = url.toUri()
            httpMethod = HttpMethodName.valueOf(request.method)
        }

        // Query parameters and body are copied in before signing because the signature covers
        // them.
        setQueryParams(awsRequest, url)
        setBody(awsRequest, request.body)

        // Signing failures are ignored; the request is sent with whatever headers are present.
        runCatching {
            val credentials = AmplifyCredentialsProvider.instance.credentials
            signer.sign(awsRequest, credentials)
        }
        // The original headers are kept, and signed headers with the same name replace them.
        val builder = request.newBuilder().url(url)
        val headers = awsRequest.headers
        return applyAwsHeaders(builder, headers).build()
    }
}
