/*
 * Wraps AtlasAssetsDao so callers can read atlas assets either as DAO entities or mapped to
 * AtlasAssetDTO through asExternalModel, while writes and deletions go straight to the DAO with no
 * extra logic.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.AtlasAssetsDao
import com.dorsalix.icarus.core_database.models.AtlasAssetEntity
import com.dorsalix.icarus.core_database.models.asExternalModel
import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO

class AtlasUseCase(private val atlasAssetsDao: AtlasAssetsDao) {

	/**
	 * Loads every stored entity in one DAO call, then maps each one to a DTO; an empty table gives
	 * an empty list.
	 */
	suspend fun getAllAtlasAssets(): List<AtlasAssetDTO> {
		val atlasAssetEntities = atlasAssetsDao.getAllAtlasAssets()
		return atlasAssetEntities.map { atlasAssetEntity ->
			atlasAssetEntity.asExternalModel()
		}
	}

	suspend fun getAllAtlasAssetsEntities(): List<AtlasAssetEntity> =
		atlasAssetsDao.getAllAtlasAssets()

	/**
	 * A missing id yields null instead of an error, because the safe call skips the mapping.
	 */
	suspend fun getAtlasAsset(id: String): AtlasAssetDTO? {
		return atlasAssetsDao.getAtlasAsset(id)?.asExternalModel()
	}

	suspend fun insertAsset(asset: AtlasAssetEntity) {
		atlasAssetsDao.insertAsset(asset)
	}

	suspend fun saveAssets(assets: List<AtlasAssetEntity>) {
		atlasAssetsDao.saveAssets(assets)
	}

	suspend fun deleteTempAtlasAssets() {
		atlasAssetsDao.deleteTemporaryAtlasAssets()
	}

	suspend fun deleteOtherUserAtlasAssets(userId: String) {
		atlasAssetsDao.deleteOtherUserAtlasAssets(userId)
	}

	suspend fun deleteAtlasAssets(ids: List<String>) {
		atlasAssetsDao.deleteAtlasAssets(ids)
	}

	suspend fun deleteALl() {
		atlasAssetsDao.deleteAllAtlasAssets()
	}

}
