package com.telritra.live;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.telritra.magic";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "googlePlay";

  public static final int VERSION_CODE = 190032008;

  public static final String VERSION_NAME = "19.32.7";

  public static final String FLAVOR_distribution = "website";

  public static final String FLAVOR_environment = "ultimate";

  public static final String LINK_SCHEME = "telritra-ultimate";

  public static final String LINK_URL = "link.sample.example";

  public static final String NATIVE_STARTUP_PROBE = "off";

  public static final String QUAGO_APP_TOKEN = "YOUR_QUAGO_APP_TOKEN";

  public static final String SERVER_ENVIRONMENT = "production";
}
