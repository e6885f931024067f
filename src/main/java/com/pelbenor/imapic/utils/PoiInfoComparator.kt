/*
 * Sorts places by straight-line distance from a fixed center.
 */
package com.pelbenor.imapic.utils

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.utils.DistanceUtil

/** Orders places by distance from [center], nearest first. */
class PoiInfoComparator(private val center: LatLng) : Comparator<PoiInfo> {
    /**
     * Both distances are recomputed on each comparison, and equal distances compare as 0.
     */
    override fun compare(a: PoiInfo, b: PoiInfo): Int =
        DistanceUtil.getDistance(center, a.location).compareTo(DistanceUtil.getDistance(center, b.location))
}
