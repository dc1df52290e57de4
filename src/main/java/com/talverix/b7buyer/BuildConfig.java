package com.talverix.b7buyer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talverix.b7buyer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1013;
  public static final String VERSION_NAME = "1.9.1";
}
