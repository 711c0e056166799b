package com.calroren.voice.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per category: whether page 1 of the package list was fetched, and the last page the server named.
 */
public class FetchStratgyManager {
    public enum FetchStatus { NONE, FETCHED_SUCCEED }

    private static FetchStratgyManager instance;
    private final Map<Integer, FetchStatus> firstPageStatus = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> lastPages = new ConcurrentHashMap<>();

    public static synchronized FetchStratgyManager getInstance() {
        if (instance == null) {
            instance = new FetchStratgyManager();
        }
        return instance;
    }

    public boolean isPackageListFirstPageFetched(int category) {
        return firstPageStatus.get(category) == FetchStatus.FETCHED_SUCCEED;
    }

    public void setPackageListFirstPageFetchStatus(int category, FetchStatus status) {
        firstPageStatus.put(category, status);
    }

    /** 0 until a page of the category has been fetched. */
    public int getPackageListLastPage(int category) {
        return lastPages.getOrDefault(category, 0);
    }

    public void setPackageListLastPage(int category, int lastPage) {
        lastPages.put(category, lastPage);
    }
}
