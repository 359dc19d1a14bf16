/*
 * Adds nullIfEmpty, which turns both null and empty strings into null.
 */
@file:JvmName("StringUtilsKt")

package com.dorsalix.icarus.core_common

fun String?.nullIfEmpty(): String? = if (isNullOrEmpty()) null else this
