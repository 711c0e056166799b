// Stand-in for the ad SDK's manager (no ad service here): every request is answered, on the main
// thread, with a blank reward ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return (adSlot, listener) -> new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    /** The stand-in needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
