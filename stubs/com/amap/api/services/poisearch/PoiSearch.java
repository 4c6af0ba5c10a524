// Stand-in for com.amap.api.services.poisearch.PoiSearch (the AMap search SDK asks AMap's servers,
// which cannot be reached here): a small working replacement that searches the place file
// "/pois.json" on the class path (stubs/pois.json) by keyword (in name or address), city (name,
// city code or ad code; empty means any) and, when a bound is set, distance from its centre,
// nearest first. It answers on the main thread through OnPoiSearchListener.onPoiSearched with
// code 1000 (success). When the city has no match but other cities do, the result lists those
// cities as suggestions.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final int SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            // The type is stored but nothing in this stub filters by it; the AMap SDK limits the
            // search to that place category.
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** 从 1 开始 */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    /** pois.json 中的一条：地点与它所在城市的编码 */
    private static class Place {
        PoiItem item;
        String cityCode;
        String adCode;
    }

    private static List<Place> places;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // The whole search runs here on the calling thread, and only the callback is posted to the
        // main looper, so the first call also reads and parses the file before returning; the
        // SDK's searchPOIAsyn does its search off the calling thread.
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                // Every answer carries code 1000, even when nothing matched; the SDK passes other
                // codes to onPoiSearched when a search fails.
                listener.onPoiSearched(result, SUCCESS);
            }
        });
    }

    private PoiResult search() {
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        List<Place> inCity = new ArrayList<>();
        List<SuggestionCity> suggestions = new ArrayList<>();
        List<String> suggested = new ArrayList<>();
        for (Place place : loadPlaces()) {
            PoiItem item = place.item;
            if (!item.getTitle().contains(keyword) && !item.getSnippet().contains(keyword)) {
                continue;
            }
            if (bound != null && distance(bound.center, item.getLatLonPoint()) > bound.radiusInMeters) {
                continue;
            }
            if (isInCity(place, query.city)) {
                inCity.add(place);
            } else if (!suggested.contains(item.getCityName())) {
                suggested.add(item.getCityName());
                suggestions.add(new SuggestionCity(item.getCityName(), place.cityCode, place.adCode));
            }
        }
        if (bound != null) {
            inCity.sort(Comparator.comparingDouble(p -> distance(bound.center, p.item.getLatLonPoint())));
        }
        List<PoiItem> page = new ArrayList<>();
        int from = Math.max(query.pageNum - 1, 0) * query.pageSize;
        for (int i = from; i < inCity.size() && i < from + query.pageSize; i++) {
            page.add(inCity.get(i).item);
        }
        return new PoiResult(query, page, inCity.isEmpty() ? suggestions : new ArrayList<>());
    }

    private static boolean isInCity(Place place, String city) {
        if (city == null || city.isEmpty()) {
            return true;
        }
        return place.item.getCityName().startsWith(city) || city.equals(place.cityCode) || city.equals(place.adCode);
    }

    /** 两点间的球面距离（米） */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static synchronized List<Place> loadPlaces() {
        if (places != null) {
            return places;
        }
        try (InputStream in = PoiSearch.class.getResourceAsStream("/pois.json")) {
            if (in == null) {
                throw new IllegalStateException("/pois.json is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            List<Place> loaded = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Place place = new Place();
                place.item = new PoiItem(o.getString("name"), o.getString("address"), o.getString("province"),
                        o.getString("city"), o.getString("district"),
                        new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")));
                place.cityCode = o.getString("citycode");
                place.adCode = o.getString("adcode");
                loaded.add(place);
            }
            places = loaded;
            return places;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /pois.json", e);
        }
    }
}
