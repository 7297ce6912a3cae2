package com.telvanex.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvanex.main.contextcloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "@string/app_version";
  public static final String PROVIDER_AUTHORITIES1 = "com.telvanex.main.data.AccountProvider.contextcloud";
  public static final String PROVIDER_AUTHORITIES2 = "com.mozillaonline.downloads.contextcloud";
  public static final String BASE_URL = "https://www.appserver.example";
  public static final Boolean GUIDE = true;
}
