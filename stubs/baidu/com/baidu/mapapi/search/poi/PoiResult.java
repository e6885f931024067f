// Stand-in for the Baidu Map SDK's PoiResult (not served here): one page of places matching a search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi, int totalPoiNum) {
        this.allPoi = allPoi;
        error = totalPoiNum == 0 ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    /** The places of the requested page (a list the caller may sort). */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    @Override
    public String toString() {
        return error + " " + allPoi;
    }
}
