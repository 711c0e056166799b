package com.calroren.voice.http;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.PackageEntity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches package pages from the API server and stores them in DataManager.
 */
public class RxRemoteDataFetcher {
    /** The API server's address: the system property voice.api, else the app's server. */
    public static String BASE_URL = System.getProperty("voice.api", "https://api.voiceapp.example");
    private static RxRemoteDataFetcher instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized RxRemoteDataFetcher getInstance() {
        if (instance == null) {
            instance = new RxRemoteDataFetcher();
        }
        return instance;
    }

    /**
     * Emits the page's packages once they are stored, with the category's last page noted in
     * FetchStratgyManager. An HTTP error or a body without payload.list is an error with a message.
     */
    public Observable<List<PackageEntity>> fetchPackageListInCategory(int category, int page) {
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder()
                    .url(BASE_URL + "/api/package/list?category=" + category + "&page=" + page)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("加载失败：HTTP " + response.code());
                }
                JSONObject payload = new JSONObject(response.body().string()).getJSONObject("payload");
                JSONArray array = payload.getJSONArray("list");
                List<PackageEntity> packages = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    PackageEntity entity = new PackageEntity();
                    entity.id = item.getInt("id");
                    entity.name = item.getString("name");
                    entity.type = item.getInt("type");
                    entity.url = item.getString("url");
                    packages.add(entity);
                }
                DataManager.getInstance().savePackageListPage(category, page, packages);
                FetchStratgyManager.getInstance().setPackageListLastPage(category, payload.getInt("last_page"));
                return packages;
            }
        }).subscribeOn(Schedulers.io());
    }
}
