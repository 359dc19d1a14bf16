/*
 * Helpers that move an OkHttp request's query parameters and body into an AWS DefaultRequest for
 * signing, copy the signed headers back, and normalize the URL path.
 */
package com.dorsalix.icarus.feature_aws

import com.amazonaws.DefaultRequest
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import java.io.ByteArrayInputStream

internal fun setQueryParams(
    request: DefaultRequest<*>,
    url: HttpUrl
) {
    for (parameter in url.queryParameterNames) {
        // For a repeated name such as a=1&a=2, queryParameter gives only the first value.
        request.addParameter(parameter, url.queryParameter(parameter))
    }
}

internal fun setBody(
    request: DefaultRequest<*>,
    body: RequestBody?
) {
    if (body == null) return

    // The whole body is read into memory, and its byte count becomes Content-Length.
    Buffer().use { buffer ->
        body.writeTo(buffer)
        val bytes = buffer.readByteArray()
        request.content = ByteArrayInputStream(bytes)
        request.addHeader("Content-Length", bytes.size.toString())
    }
}

internal fun applyAwsHeaders(
    builder: Request.Builder,
    headers: MutableMap<String, String?>
): Request.Builder= builder.apply {
    // Headers with null values are skipped.
    headers.forEach { (name, value) ->
        value?.let {
            header(name, it)
        }
    }
    runCatching {
        AmplifyCredentialsProvider.instance.idToken()?.let {
            header("X-Amz-Cognito-Security-Token", it)
        }
    }
}


// Appends a trailing slash when the path does not already end with one.
internal fun canonicalized(url: HttpUrl): HttpUrl {
    // OkHttp always reports at least one path segment, so last() never throws: /v1/items becomes
    // /v1/items/, and / stays unchanged.
    return if (url.pathSegments.last().isNotEmpty()) {
        url.newBuilder()
            .addPathSegment("")
            .build()
    } else {
        url
    }
}
