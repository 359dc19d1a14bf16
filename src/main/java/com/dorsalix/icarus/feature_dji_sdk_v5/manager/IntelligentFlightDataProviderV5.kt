/*
 * Mirrors the SDK's intelligent-flight data into one observable state: supported missions,
 * detected auto-sensing targets and whether auto-sensing is running. Two SDK listeners, added by
 * startListening and removed by stopListening, each rewrite only their own fields of that state.
 * startAutoSensing and stopAutoSensing suspend until the SDK's completion callback fires, then
 * update the active flag. Extension functions at the end convert the SDK's mission, target and
 * rectangle types into the app's models.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingInfo
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightDataProvider
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.intelligent.AutoSensingInfo
import dji.v5.manager.intelligent.AutoSensingInfoListener
import dji.v5.manager.intelligent.AutoSensingTarget
import dji.v5.manager.intelligent.IntelligentFlightInfo
import dji.v5.manager.intelligent.IntelligentFlightInfoListener
import dji.v5.manager.intelligent.IntelligentFlightManager
import dji.v5.manager.intelligent.IntelligentModel
import dji.v5.manager.interfaces.IIntelligentFlightManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingType
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyRectF
import com.dorsalix.icarus.core_models.local.AutoflyTargetType
import dji.v5.manager.intelligent.AutoSensingTargetType
import dji.v5.manager.intelligent.MissionType
import dji.v5.manager.intelligent.TargetType

/** DJI-backed implementation of [AutoflyIntelligentFlightDataProvider] using Intelligent Flight APIs. */
internal class IntelligentFlightDataProviderV5 : AutoflyIntelligentFlightDataProvider {

    /**
     * Every writer uses update, which copies the current value atomically, so concurrent listener
     * callbacks do not overwrite each other's fields.
     */
    private val _stateFlow = MutableStateFlow(AutoflyAutoSensingInfo())
    override val stateFlow: Flow<AutoflyAutoSensingInfo> = _stateFlow.asStateFlow()

    override val state: AutoflyAutoSensingInfo get() = _stateFlow.value

    /**
     * Fetched from the SDK singleton on each access and may be null, so every call through it is
     * null-safe.
     */
    private val intelligentFlightManager: IIntelligentFlightManager?
        get() = IntelligentFlightManager.getInstance()

    private val intelligentFlightInfoListener = object : IntelligentFlightInfoListener {
        override fun onIntelligentFlightInfoUpdate(info: IntelligentFlightInfo) {
            Timber.tag(TAG).d("onIntelligentFlightInfoUpdate: ${info.supportedMissions}")
            // A null mission list counts as empty. Missions without an app counterpart are
            // dropped, so [POI, TRACK, some other type] becomes {POI, SMART_TRACK}.
            val supportedMissions = (info.supportedMissions ?: emptyList())
                .mapNotNull { it.toAutoflyMissionType() }
                .toSet()
            _stateFlow.update { it.copy(supportedMissions = supportedMissions) }
        }

        // Errors are logged only and leave the state unchanged.
        override fun onIntelligentFlightErrorUpdate(error: IDJIError) {
            Timber.tag(TAG).d("onIntelligentFlightErrorUpdate: $error")
        }
    }

    private val autoSensingInfoListener = object : AutoSensingInfoListener {
        override fun onAutoSensingInfoUpdate(info: AutoSensingInfo) {
            // Targets with an incomplete rectangle are skipped, and each update replaces the whole
            // target list.
            val targets = (info.targets ?: emptyList()).mapNotNull { it.toAutoflyTarget() }
            _stateFlow.update { it.copy(autoSensingTargets = targets) }
        }

        override fun onIntelligentModelUpdate(models: List<IntelligentModel>) = Unit

        override fun onRunningIntelligentModelUpdate(modelId: Int) = Unit

        override fun onTrackingTargetUpdate(target: AutoSensingTarget) = Unit
    }

    /**
     * Any exception from registration is swallowed. A null manager also leaves nothing registered,
     * without any signal to the caller.
     */
    override fun startListening() {
        runCatching {
            intelligentFlightManager?.addIntelligentFlightInfoListener(intelligentFlightInfoListener)
            intelligentFlightManager?.addAutoSensingInfoListener(autoSensingInfoListener)
        }
    }

    override fun stopListening() {
        runCatching {
            intelligentFlightManager?.removeIntelligentFlightInfoListener(intelligentFlightInfoListener)
            intelligentFlightManager?.removeAutoSensingInfoListener(autoSensingInfoListener)
        }
        // This reset sits outside runCatching, so the state is cleared even if removing the
        // listeners failed.
        _stateFlow.update { it.copy(isAutoSensingActive = false, autoSensingTargets = emptyList()) }
    }

    override suspend fun startAutoSensing() {
        // A null manager throws at once, so the caller gets an exception instead of suspending
        // forever on a callback that never comes.
        awaitCallback(name = "startAutoSensing") { callback ->
            intelligentFlightManager?.startAutoSensing(callback)
                ?: throw Throwable("IntelligentFlightManager unavailable")
        }
        // Reached only after onSuccess; a failure throws first and leaves the flag unchanged.
        _stateFlow.update { it.copy(isAutoSensingActive = true) }
    }

    override suspend fun stopAutoSensing() {
        awaitCallback(name = "stopAutoSensing") { callback ->
            intelligentFlightManager?.stopAutoSensing(callback)
                ?: throw Throwable("IntelligentFlightManager unavailable")
        }
        // The targets are cleared along with the flag, so stale boxes are not shown after
        // stopping.
        _stateFlow.update { it.copy(isAutoSensingActive = false, autoSensingTargets = emptyList()) }
    }

    /** Adapts a DJI completion-callback based call into a suspend function. */
    private suspend fun awaitCallback(
        name: String,
        block: (CommonCallbacks.CompletionCallback) -> Unit,
    ) {
        // No cancellation handler is registered, so cancelling the coroutine does not abort the
        // SDK call. The isActive checks stop a late or repeated callback from resuming twice.
        suspendCancellableCoroutine<Unit> { continuation ->
            block.invoke(
                object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        Timber.tag(TAG).d("$name: success")
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onFailure(error: IDJIError) {
                        Timber.tag(TAG).w("$name: failure: $error")
                        if (continuation.isActive) {
                            // The SDK error is surfaced only as text inside a plain Throwable that
                            // carries the operation name.
                            continuation.resumeWithException(
                                Throwable("$name failed: $error"),
                            )
                        }
                    }
                },
            )
        }
    }

    companion object {
        private const val TAG = "IntelligentFlightDPV5"
    }
}

/**
 * A null list yields an empty set. The when covers all three SDK values, and duplicates collapse
 * in the set.
 */
fun List<TargetType>?.toAutoflyTargetTypes(): Set<AutoflyTargetType> {
    return (this ?: emptyList()).map { type ->
        when (type) {
            TargetType.INDEX -> AutoflyTargetType.INDEX
            TargetType.LOCATION -> AutoflyTargetType.LOCATION
            TargetType.RECT -> AutoflyTargetType.RECT
        }
    }.toSet()
}

internal fun MissionType.toAutoflyMissionType(): AutoflyMissionType? {
    return when (this) {
        MissionType.POI -> AutoflyMissionType.POI
        MissionType.SPOTLIGHT -> AutoflyMissionType.SPOTLIGHT
        MissionType.FLY_TO -> AutoflyMissionType.FLY_TO
        // TRACK maps to SMART_TRACK. Unmapped types return null so callers can drop them with
        // mapNotNull.
        MissionType.TRACK -> AutoflyMissionType.SMART_TRACK
        else -> null
    }
}

/**
 * A null or unlisted target type becomes UNKNOWN instead of failing.
 */
private fun AutoSensingTargetType?.toAutoflyType(): AutoflyAutoSensingType {
    return when (this) {
        AutoSensingTargetType.PERSON -> AutoflyAutoSensingType.PERSON
        AutoSensingTargetType.CAR -> AutoflyAutoSensingType.CAR
        AutoSensingTargetType.BOAT -> AutoflyAutoSensingType.BOAT
        AutoSensingTargetType.CUSTOM -> AutoflyAutoSensingType.CUSTOM
        else -> AutoflyAutoSensingType.UNKNOWN
    }
}

internal fun AutoSensingTarget.toAutoflyTarget(): AutoflyAutoSensingTarget? {
    // The SDK rect is given by its centre and size; convert it to edges.
    val doubleRect = rect ?: return null
    // Any missing component returns null, so partial boxes never reach the state.
    val centerX = doubleRect.x ?: return null
    val centerY = doubleRect.y ?: return null
    val width = doubleRect.width ?: return null
    val height = doubleRect.height ?: return null
    // Example: centre (0.5, 0.5) with width 0.2 and height 0.4 gives left 0.4, top 0.3, right 0.6
    // and bottom 0.7.
    val halfWidth = width.div(2.0)
    val halfHeight = height.div(2.0)

    return AutoflyAutoSensingTarget(
        index = targetIndex,
        rect = AutoflyRectF(
            left = centerX - halfWidth,
            top = centerY - halfHeight,
            right = centerX + halfWidth,
            bottom = centerY + halfHeight,
        ),
        label = label,
        type = targetType.toAutoflyType(),
    )
}
