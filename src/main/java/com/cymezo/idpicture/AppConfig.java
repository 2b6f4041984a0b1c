/*
 * Static final build constants: the debug flag, application and build identifiers, version code
 * and name, service base addresses, build time and source revision.
 */
package com.cymezo.idpicture;

/**
 * Build configuration values.
 */
public final class AppConfig {
  /**
   * parseBoolean gives true only for a case-insensitive "true", so this is false and, being a call
   * result, not a compile-time constant.
   */
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elvera.mugshot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "camcap";
  public static final int VERSION_CODE = 1001403;
  public static final String VERSION_NAME = "1.0.14";
  public static final String BASE_URL = "https://idp.photo-host.example/ipd/";
  public static final String API_BASE_URL = "https://api.app-host.example/v1/";
  public static final String BUILD_TIME = "2024-12-30T06:57Z";
  public static final String GIT_COMMIT = "154a617ca";
  public static final String SCHOOL_BASE_URL = "https://idp.photo-host.example/ipd/school/";
}
