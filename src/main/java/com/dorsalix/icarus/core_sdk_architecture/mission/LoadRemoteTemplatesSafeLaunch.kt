/*
 * Fetches mission templates page by page inside a launched coroutine, drops entries without
 * waypoints, converts the rest and stores the combined list in the caller's Ref holder; join()
 * makes the caller suspend until loading ends. A null page stores null, while a thrown exception
 * is only logged and leaves the holder untouched.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.extensions.asSmartInspectTemplate
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import kotlin.jvm.internal.Ref
import timber.log.Timber

@Suppress("unused")
internal suspend fun CoroutineScope.loadRemoteTemplatesSafeLaunch(
    result: Ref.ObjectRef<List<SmartInspectTemplate>?>,
    repository: AutoflyMissionsRepository,
) = launch(
    CoroutineExceptionHandler { _, exception ->
        Timber.tag(AutoflyMissionsRepository.TAG).e("loadRemoteTemplates error $exception")
    },
) {
    val aggregated = mutableListOf<SmartInspectTemplate>()
    // A null token requests the first page; each response's nextToken then drives the following
    // request.
    var token: String? = null
    do {
        val response = repository.apiInterface.getMissionTemplates(token, 50)
        // a missing page discards everything loaded so far
        if (response == null) {
            result.element = null
            return@launch
        }
        val items = response.items?.filter { it.waypoints.isNullOrEmpty().not() }.orEmpty()
        aggregated += items.map {
            it.asSmartInspectTemplate()
        } // convert network DTOs to templates
        token = response.nextToken
        // The cap applies only while more pages remain: ten pages of 50 kept templates reach 500
        // and stop here.
        if (token != null && aggregated.size >= 500) {
            Timber
                .tag(AutoflyMissionsRepository.TAG)
                .w("Stopped loading templates at ${aggregated.size} (cap reached)")
            break
        }
    } while (token != null)
    result.element = aggregated
}.join()
