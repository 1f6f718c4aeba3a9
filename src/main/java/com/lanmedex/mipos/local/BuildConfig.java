package com.lanmedex.mipos.local;

/**
 * Constantes de configuración fijadas en tiempo de compilación.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.lanmedex.mipos.local.debug";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0-debug";

  public static final String DEFAULT_SERVER_URL = "http://192.168.1.240:8000";
  public static final String INTERNAL_HOSTS = "";
  public static final boolean PULL_TO_REFRESH = true;
}
