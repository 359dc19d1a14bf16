/*
 * Holds an optional result and an optional error, and derives a loading, success or error status
 * from which one is set.
 */
package com.dorsalix.icarus.core_common

import java.util.Objects

class ApiResource<T> constructor(
    var data: T? = null,
    var error: Throwable? = null
) {

    val status: ApiResourceStatus
        get() = when {
            // Data wins over error, so an instance with both set reports SUCCESS, and one with
            // neither reports LOADING.
            this.data != null -> ApiResourceStatus.SUCCESS
            this.error != null -> ApiResourceStatus.ERROR
            else -> ApiResourceStatus.LOADING
        }

    override fun equals(other: Any?): Boolean =
        status == (other as? ApiResource<*>)?.status &&
                data == (other as? ApiResource<*>)?.data &&
                error == (other as? ApiResource<*>)?.error

    /**
     * Equal instances share the same error object, so they also share its message and hash to the
     * same value.
     */
    override fun hashCode(): Int = Objects.hash(status.name, data, error?.message)

    companion object {

        fun <T> success(data: T): ApiResource<T> =
            ApiResource(data = data)

        fun <T> error(error: Throwable): ApiResource<T> =
            ApiResource(error = error)

        fun <T> loading(): ApiResource<T> =
            ApiResource()

    }

}
