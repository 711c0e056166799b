/*
 * Tests the helpers in SpUtil: storing the token from a server answer, the ad flag, the location
 * read from LocationManager, the cell location type chosen by code, and when getVip refreshes the
 * user. The token test points RxRemoteDataFetcher.BASE_URL at a local HttpServer and then restores
 * it. The VIP test decides staleness from updateTime in the "data" preferences, which it sets by
 * hand.
 */
package com.calroren.voice.util;

import static com.calroren.voice.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import cn.pinode.serveradapter.UserCenter;
import cn.pinode.serveradapter.VipUser;
import cn.pinode.serveradapter.model.LoginData;

import com.calroren.voice.AppTestSupport;
import com.calroren.voice.http.RxRemoteDataFetcher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {
    @Rule
    public final AppTestSupport app = new AppTestSupport();
    /**
     * The application context, shared by every SpUtil call in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void baiduTokenIsStoredFromTheServerAndNotFromABodyWithoutOne() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer noToken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noToken.createContext("/", exchange -> {
            // 14 is the exact byte length of the JSON body written below, which has a payload but
            // no token.
            exchange.sendResponseHeaders(200, 14);
            exchange.getResponseBody().write("{\"payload\":{}}".getBytes());
            exchange.close();
        });
        noToken.start();
        String server = RxRemoteDataFetcher.BASE_URL;
        // BASE_URL is a static field, so it is saved here and put back before the second request.
        RxRemoteDataFetcher.BASE_URL = "http://127.0.0.1:" + noToken.getAddress().getPort();
        SpUtil.getBaiduToken(context);
        // Waits for the one log line under voice_log. The extra 200 ms gives any later step of the
        // response handling time to run before the server stops.
        waitFor(() -> ShadowLog.getLogsForTag("voice_log").size() == 1);
        Thread.sleep(200);
        noToken.stop(0);
        // getBaiduToke, the reader of the stored value, must still be null after a body without a
        // token.
        assertNull(SpUtil.getBaiduToke(context));

        RxRemoteDataFetcher.BASE_URL = server;
        // With the original server restored, the token must eventually be stored.
        SpUtil.getBaiduToken(context);
        waitFor(() -> SpUtil.getBaiduToke(context) != null);
    }

    @Test
    public void adFlagRoundTrips() {
        // Before anything is saved the flag reads false.
        assertFalse(SpUtil.getSp(context));
        SpUtil.saveSp(context, true);
        assertTrue(SpUtil.getSp(context));
    }

    @Test
    public void locationIsTheLastFixOfTheBestProviderElseZero() {
        // Without a last known location, both values are exactly 0, checked with a delta of 0.
        assertEquals(0, SpUtil.getLat(context), 0);
        assertEquals(0, SpUtil.getLng(context), 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // A GPS location set on the shadow LocationManager becomes the source of both values.
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals(31.23, SpUtil.getLat(context), 1e-9);
        assertEquals(121.47, SpUtil.getLng(context), 1e-9);
    }

    @Test
    public void cellLocationIsCdmaOnlyForTheCdmaCodes() {
        // Only 46003 and 46007 map to the CDMA type; 46000 gets the GSM type.
        assertEquals("CdmaCellLocation", SpUtil.randCellLocation("46003"));
        assertEquals("CdmaCellLocation", SpUtil.randCellLocation("46007"));
        assertEquals("GsmCellLocation", SpUtil.randCellLocation("46000"));
    }

    @Test
    public void getVipRefreshesOnlyAVipUserPastThreeMinutes() {
        List<LoginData> told = new ArrayList<>();
        UserCenter.getInstance(context).setWatchers(told::add);
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // updateTime is in seconds. Taking 181 off the current time puts it just past three
        // minutes (180 s).
        long old = System.currentTimeMillis() / 1000 - 181;
        data.edit().putLong("updateTime", old).commit();
        // A user who is not VIP gets false, and the watchers are not told, even with a stale time.
        assertFalse(SpUtil.getVip(context));
        assertTrue(told.isEmpty());

        VipUser.make();
        // For a VIP with a stale time, getVip returns true, tells the watchers once and moves
        // updateTime forward.
        assertTrue(SpUtil.getVip(context));
        assertEquals(1, told.size());
        assertTrue(data.getLong("updateTime", 0) > old);
        // The updated time is fresh, so a second call tells the watchers nothing new.
        SpUtil.getVip(context);
        assertEquals(1, told.size());
    }
}
