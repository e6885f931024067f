// Stand-in for the Baidu Map SDK's PoiSearch (not served here): answers a city search from the local list of places
// in stubs/baidu/places.tsv (or the file the system property baidu.places names), filtered by city and keyword,
// one page at a time; the result reaches the listener on the main thread, as the SDK's would.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Starts the search; false when it can't start (no listener, destroyed, or no city). */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (listener == null || destroyed || option.city == null || option.city.trim().isEmpty()) {
            return false;
        }
        List<PoiInfo> matches = new ArrayList<>();
        String city = withoutCitySuffix(option.city);
        String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
        if (!keyword.isEmpty()) {
            for (PoiInfo place : places()) {
                if (withoutCitySuffix(place.city).equals(city)
                        && (place.name.toLowerCase().contains(keyword) || place.address.toLowerCase().contains(keyword))) {
                    matches.add(place);
                }
            }
        }
        int from = Math.min(matches.size(), Math.max(0, option.pageNum) * option.pageCapacity);
        int to = Math.min(matches.size(), from + option.pageCapacity);
        final PoiResult result = new PoiResult(new ArrayList<>(matches.subList(from, to)), matches.size());
        final OnGetPoiSearchResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onGetPoiResult(result));
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static String withoutCitySuffix(String city) {
        String trimmed = city.trim();
        return trimmed.endsWith("市") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    /** Lines of uid, name, city, address, latitude, longitude, phone, separated by tabs; # starts a comment. */
    private static List<PoiInfo> places() {
        List<PoiInfo> places = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(placesFile().toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                PoiInfo place = new PoiInfo();
                place.uid = f[0];
                place.name = f[1];
                place.city = f[2];
                place.address = f[3];
                place.location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                place.phoneNum = f[6];
                places.add(place);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in place list unreadable", e);
        }
        return places;
    }

    private static File placesFile() {
        String setting = System.getProperty("baidu.places");
        if (setting != null) {
            return new File(setting);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/baidu/places.tsv");
            if (candidate.isFile()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/baidu/places.tsv not found above " + System.getProperty("user.dir"));
    }
}
