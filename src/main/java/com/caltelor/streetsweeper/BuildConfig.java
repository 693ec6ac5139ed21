package com.caltelor.streetsweeper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caltelor.streetsweeper";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 40004;
  public static final String VERSION_NAME = "4.00.04";
}
