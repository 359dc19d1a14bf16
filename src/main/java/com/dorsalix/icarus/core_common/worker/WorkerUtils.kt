/*
 * Builds and enqueues a one-time request for worker type T. It runs only on a connected network,
 * carries the given input and tag, and retries with linear backoff of DEFAULT_BACKOFF_TIME seconds
 * times the attempt count.
 */
package com.dorsalix.icarus.core_common.worker

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

const val DEFAULT_BACKOFF_TIME = 60L

fun getNetworkConstraints(): Constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

inline fun <reified T : ListenableWorker> WorkManager.enqueueWork(
    name: String,
    tag: String,
    policy: ExistingWorkPolicy,
    data: Data,
): OneTimeWorkRequest = OneTimeWorkRequest.Builder(T::class.java)
    .setConstraints(getNetworkConstraints())
    .setInputData(data)
    .setBackoffCriteria(BackoffPolicy.LINEAR, DEFAULT_BACKOFF_TIME, TimeUnit.SECONDS)
    .addTag(tag)
    .build()
    .also {
        // The policy decides what happens when work with this name is already queued. The request
        // is returned so callers can read its id.
        enqueueUniqueWork(name, policy, it)
    }
