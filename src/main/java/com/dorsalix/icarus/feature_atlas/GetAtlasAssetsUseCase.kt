/*
 * Fetches the atlas asset list from the API interface and returns it unchanged; any failure from
 * that call reaches the caller.
 */
package com.dorsalix.icarus.feature_atlas

import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import com.dorsalix.icarus.core_network.ApiInterface

public class GetAtlasAssetsUseCase(private val apiInterface: ApiInterface) {
    public suspend fun execute(): List<AtlasAssetDTO> {
        val atlasAssets = apiInterface.getAtlasAssets();
        return atlasAssets;
    }
}
