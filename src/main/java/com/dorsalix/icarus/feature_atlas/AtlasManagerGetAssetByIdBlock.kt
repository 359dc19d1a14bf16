/*
 * Looks up the atlas asset for the given id through the manager's database use case and writes
 * whatever it returns into the shared result reference.
 */
package com.dorsalix.icarus.feature_atlas

import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import kotlin.jvm.internal.Ref

internal class AtlasManagerGetAssetByIdBlock(
    private val result: Ref.ObjectRef<AtlasAssetDTO?>,
    private val manager: AtlasManager,
    private val id: String
) {
    suspend operator fun invoke() {
        result.element = manager.dbUseCase.getAtlasAsset(id)
    }
}
