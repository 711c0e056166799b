package com.dalritor.voice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jugao.voice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jugao_comOppo";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Field from product flavor: jugao_com
  public static final String FLAVOR_company = "jugao_com";
  // Field from product flavor: oppo
  public static final String FLAVOR_channels = "oppo";
}
