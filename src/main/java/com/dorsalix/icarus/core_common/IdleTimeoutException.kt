/*
 * Exception whose message holds the wait, in milliseconds, that passed with no value.
 */
package com.dorsalix.icarus.core_common

class IdleTimeoutException(timeoutMs: Long) : Exception("No value received within $timeoutMs ms")
