/*
 * Defines the function type that binding base classes use to inflate their ViewBinding.
 */
package com.dorsalix.icarus.core_common.base

import android.view.LayoutInflater
import android.view.ViewGroup

typealias Inflate<T> = (LayoutInflater, ViewGroup?, Boolean) -> T
