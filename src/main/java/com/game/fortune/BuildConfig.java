package com.game.fortune;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.share";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "example";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.8";
  public static final String DOMAIN_CONFIG = "https://file.example/domain/addressesUrl.json";
  public static final long RELEASE_TIME = 1756721364460L;
}
