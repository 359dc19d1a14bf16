/*
 * Keeps a fixed set of DJI SDK v5 area codes that count as the European remote ID region, so
 * callers can classify an area code by checking membership.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.manager.areacode.AreaCode

/**
 * Area codes that map to the European remote ID region.
 */
object SdkV5RemoteIdRegions {
    /**
     * Read-only set of 30 area codes; any code not listed, including unknown ones, is treated as
     * outside the European region.
     */
    val EUROPEAN_AREA_CODES: Set<AreaCode> = setOf(
        AreaCode.AUSTRIA, AreaCode.BELGIUM, AreaCode.BULGARIA, AreaCode.CROATIA,
        AreaCode.CYPRUS, AreaCode.CZECH_REPUBLIC, AreaCode.DENMARK, AreaCode.ESTONIA,
        AreaCode.FINLAND, AreaCode.GERMANY, AreaCode.GREECE, AreaCode.HUNGARY,
        AreaCode.IRELANE, AreaCode.ITALY, AreaCode.LATVIA, AreaCode.LITHUANIA,
        AreaCode.LUXEMBOURG, AreaCode.MALTA, AreaCode.NETHERLANDS, AreaCode.POLAND,
        AreaCode.PORTUGAL, AreaCode.ROMANIA, AreaCode.SLOVAKIA, AreaCode.SLOVENIA,
        AreaCode.SPAIN, AreaCode.SWEDEN,
        // Non-EU EEA / EFTA members.
        AreaCode.ICELAND, AreaCode.LIECHTENSTEIN, AreaCode.NORWAY, AreaCode.SWITZERLAND,
    )
}
