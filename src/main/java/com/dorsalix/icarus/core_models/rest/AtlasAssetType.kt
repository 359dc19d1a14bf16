/*
 * Pairs each asset kind with the type string that asset records carry.
 */
package com.dorsalix.icarus.core_models.rest

enum class AtlasAssetType(val assetName: String) {
    FLIGHT_LOG("flightlog"),
    GEOJSON("geojson"),
    KML("kml"),
    HEATMAP("csv-heat"),
    ORTHOPHOTOMAP("ortho"),
    DEMO("demo")
}
