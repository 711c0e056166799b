package com.calroren.voice.config;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The ad SDK's manager and the reward video slot of the package list.
 */
public class TTAdManagerHolder {
    public static final String VIDEO_ID = "your_reward_video_code_id";

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
