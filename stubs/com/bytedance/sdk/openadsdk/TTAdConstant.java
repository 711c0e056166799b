// Stand-in for the ad SDK's constants (no ad service here).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;

    enum RitScenes { CUSTOMIZE_SCENES }
}
