/*
 * Stand-in for the AMap search SDK's POI search (no registry serves that SDK). The real search
 * asks the map maker's cloud, which is not rebuilt, so searchPOIAsyn answers on the main looper
 * with an empty result for the current query and code 0 ("done"), which the app reads as "nothing
 * found nearby". So the query's keyword, category and paging and the search bound are not kept.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        public Query(String keyword, String category) {
        }

        public void setPageSize(int pageSize) {
        }

        public void setPageNum(int pageNum) {
        }
    }

    public static class SearchBound {
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>());
        main.post(() -> {
            if (l != null) {
                l.onPoiSearched(result, 0);
            }
        });
    }
}
