/*
 * Static helpers over the private SharedPreferences file "data". It holds an ad flag, a fetched
 * access token, and a timestamp for VIP refreshes. getBaiduToken fetches the token asynchronously
 * and stores it, and getBaiduToke reads it back. getVip combines the user's login data with that
 * timestamp to throttle refreshes. The class also gives latitude and longitude from last known
 * fixes, the build's version code, and a cell location type picked from the SIM operator code.
 */
package com.calroren.voice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import cn.pinode.serveradapter.UserCenter;
import cn.pinode.serveradapter.model.LoginData;

import com.calroren.voice.http.RxRemoteDataFetcher;
import com.dalritor.voice.BuildConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SpUtil {
    public static String CHANNEL = "oppo";

    /**
     * Stored under the key "ad". apply writes to disk asynchronously.
     */
    public static void saveSp(Context context, boolean show) {
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = data.edit();
        edit.putBoolean("ad", show);
        edit.apply();
    }

    /**
     * Uses the best enabled provider's last fix and falls back to the network provider's last fix.
     * It returns 0 when neither has a fix or any exception is thrown, for example when location
     * permission is missing.
     */
    public static double getLat(Context context) {
        double lat=0;
        try {
            Location location=getLocation(context);
            LocationManager locationManager;
            locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if(location!=null){
                lat=location.getLatitude();
            }else{
                location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location!=null){
                    lat=location.getLatitude();
                }
            }
        }catch (Exception e){

        }
        return lat;
    }
    /**
     * Asks for a fine-accuracy, low-power provider that may cost money, among enabled providers
     * only. It returns null when there is no such provider or the lookup throws.
     */
    private static Location getLocation(Context context){
        Location location=null;
        try{
            LocationManager locationManager;
            locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria=new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            String provider=locationManager.getBestProvider(criteria,true);
            if(provider!=null && provider.length()>0){
                location=locationManager.getLastKnownLocation(provider);
            }
        }catch (Exception e){
        }
        return location;
    }
    /**
     * The same lookup as getLat, run again separately. A latitude and longitude read one after the
     * other can therefore come from different fixes.
     */
    public static double getLng(Context context) {
        double lng=0;
        try {
            Location location=getLocation(context);
            LocationManager locationManager;
            locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if(location!=null){
                lng=location.getLongitude();
            }else{
                location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location!=null){
                    lng=location.getLongitude();
                }
            }
        }catch (Exception e){

        }
        return lng;
    }


    public static int getVersionCode(Context context) {
        // The build's, whatever package is installed.
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Returns a fixed class name: "46003" or "46007" gives "CdmaCellLocation", and any other code
     * gives "GsmCellLocation". A null operator throws.
     */
    public static String randCellLocation(String simOperator) {
        String cellLocation = "GsmCellLocation";
        if (simOperator.equals("46003") || simOperator.equals("46007")) {
            cellLocation = "CdmaCellLocation";
        }
        return cellLocation;

    }

    /**
     * False when the flag was never saved.
     */
    public static boolean getSp(Context context) {
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return data.getBoolean("ad", false);
    }

    /**
     * Sends a GET request on OkHttp's background thread. A network failure is ignored. On a
     * response, payload.access_token is saved under "access_token", and a JSON error only prints a
     * stack trace.
     */
    public static void getBaiduToken(Context mContext) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(RxRemoteDataFetcher.BASE_URL + "/api/baidu/token")
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. An IOException here propagates to OkHttp rather
                // than being caught below.
                String string = response.body().string();
                Log.e("voice_log", "baidutoken received");
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject payload = jsonObject.getJSONObject("payload");
                    String access_token = payload.getString("access_token");
                    SharedPreferences data = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = data.edit();
                    edit.putString("access_token", access_token);
                    edit.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Null until a getBaiduToken fetch has stored a token.
     */
    public static String getBaiduToke(Context context) {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("access_token", null);
    }

    /**
     * Returns the VIP flag from the cached login data without waiting for any refresh. For a VIP
     * user, once more than 180 s have passed since the stored updateTime, it stamps the time now
     * and asks UserCenter to refresh. Example: a stamp of 1000 and a current time of 1200 gives
     * 200 > 180, so it refreshes. With no stamp the default is the current time, so the difference
     * is 0 and no refresh happens.
     */
    public static boolean getVip(Context context) {
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        LoginData loginData = UserCenter.getInstance(context).getData();
        boolean isVip = loginData == null ? false : loginData.isVip();
        if (isVip && (System.currentTimeMillis() / 1000 - data.getLong("updateTime", System.currentTimeMillis() / 1000)) > 3 * 60) {
            updateUserInfo(context);
            UserCenter.getInstance(context).updateUserInfo();
        }
        return isVip;
    }

    /**
     * Stores the time in seconds, the same unit getVip compares against.
     */
    public static void updateUserInfo(Context context) {
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        data.edit().putLong("updateTime", System.currentTimeMillis() / 1000).apply();
    }

}
